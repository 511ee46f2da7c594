package com.selnolia.api.apps.configService;

import java.io.Serializable;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders models by name, allowing for i18n.
 */
class NameComparator implements Comparator, Serializable  {

	/**
	 * Compare the two models by name, then by id.
	 */
	public int compare (Object one, Object two)
	{
		// Anything other than ModelMetaData is rejected with ClassCastException, as the Comparator
		// contract allows.
		if(!(one instanceof ModelMetaData ))
			throw new ClassCastException();
		if(!(two instanceof ModelMetaData ))
			throw new ClassCastException();
			
		int ret = getResult ((ModelMetaData)one,
								(ModelMetaData)two);
	
		return ret;
	}

	/**
	*       Returns the result of comparing the names, and on a tie the ids,
	*       with a collator for the default locale.
	*/
	private int getResult (ModelMetaData one, ModelMetaData two)
	{
		// The default locale is read on every comparison, so ordering follows changes to it. Equal
		// names fall back to comparing ids.
		Locale l = Locale.getDefault();
		String name1 = one.getModelName();
		String name2 = two.getModelName();
		Collator c = Collator.getInstance(l);
		int i = c.compare(name1, name2);
		if (i == 0)
		{
			String id1 = one.getModelId();
			String id2 = two.getModelId();
			i = c.compare(id1, id2);
		}
		return i;
	}
	
	/**
	 * Compare the two objects to see if they are the same.
	 */
	public boolean equals (Object obj)
	{
		// All instances are equal because the comparator holds no state.
		if(!(obj instanceof NameComparator))
			return false;
		else
			return true;
	}
}

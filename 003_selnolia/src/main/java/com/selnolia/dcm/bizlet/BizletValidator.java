/*
 * Wraps another Bizlet as a validating front. init(Bizlet) must run first, since
 * init(BizletSession) forwards the session to that wrapped bizlet; subclasses check arguments and
 * collect failures with addViolation.
 */
package com.selnolia.dcm.bizlet;

public class BizletValidator implements Bizlet {

	protected Bizlet m_bizlet;

	protected BizletValidator()
	{
		super();
	}

	public void init(Bizlet bizlet)
	{
		m_bizlet = bizlet;
	}

	public void init(BizletSession state)
	{
		m_bizlet.init(state);
	}

    public void remove()
    {
		/* do nothing */
    }

	/**
	 * Creates the list on the first violation and files each entry under its parameter name;
	 * callers must keep the returned list, because a null input yields a new one.
	 */
	protected final InputValues addViolation(InputValues violationList, ConstraintViolation violation)
	{
		if (violationList == null) {
			violationList = new InputValues();
		}
		violationList.addInputValue(violation.getParameterName(), violation);
		return violationList;
	}
}

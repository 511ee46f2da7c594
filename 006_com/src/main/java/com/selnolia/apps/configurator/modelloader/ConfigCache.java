package com.selnolia.apps.configurator.modelloader;

import com.selnolia.api.apps.configurator.IConfigCache;

/**
 * Base for model caches; subclasses supply indexed access, and this class builds the status
 * report.
 */
abstract public class ConfigCache
    implements IConfigCache {

/**
 * Returns the number of entries in the cache
 *
 * @return number of entries in the cache
 *
**/
    protected abstract int size();
/**
 * Returns the element at the given index
 *
 * @param index Index in the cache to return
 *
 * @return Cache IModelBean
 *
**/
    protected abstract com.selnolia.api.apps.configurator.IModelBean get(int index);

/**
 * Returns the properties for the cache
 *
 * @return The current state and configuration of the model cache
 *
**/
	synchronized public com.selnolia.api.appservices.rulesEngine.IPropertyList getStatus()
	{
		com.selnolia.apps.configurator.model.ConfigProperties ret = new com.selnolia.apps.configurator.model.ConfigProperties();
		long cacheSize= 0;

		// size always exists
		ret.set("cache.count", this.size());

		// export each cache item in order
		for (int i = 0; i < this.size(); i++) {
			String index = Integer.toString(i);
			// Indexes are zero-padded to four digits, so 7 becomes "0007" and keys sort in order
			// up to 9999.
			while (index.length() < 4) {
				index = "0" + index;
 			}
			try {
				com.selnolia.api.apps.configurator.IModelBean element = this.get(i);
				if (element == null) { // bad entry
					ret.set("cache[" + index + "].status", "doesn't exist");
				} else {
					String key = element.getCacheKey();

					String modStr = Long.toString(element.getLastModified());
					String sizeStr = Long.toString(element.getFileSize());
					// Only valid entries add to "cache.cachesize"; null and failing entries add
					// nothing to the total.
					long fileSize = Long.parseLong(sizeStr);
					cacheSize += fileSize;

					ret.set("cache[" + index + "].key", key);
					ret.set("cache[" + index + "].modified", modStr);
					ret.set("cache[" + index + "].size", sizeStr);
					ret.set("cache[" + index + "].status", "good entry");
				}

			} catch (com.selnolia.api.appservices.rulesEngine.BadTypeException bte) {
				// A bad entry is reported under its own index and the loop moves on to the rest.
				ret.set("cache[" + index + "].status", "invalid entry" + bte.toString());
			}
		}
		ret.set("cache.cachesize", Long.toString(cacheSize));

		return ret;
	}

}

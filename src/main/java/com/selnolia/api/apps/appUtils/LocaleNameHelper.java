/*
 * Builds the LocaleNameData list by restoring a fresh list bean through a new data context.
 */
package com.selnolia.api.apps.appUtils;

import com.selnolia.api.exception.ICCException;
import com.selnolia.api.dataservices.DataContext;
import com.selnolia.bean.simple.IRdLocaleNameDataList;
import com.selnolia.bean.simple.LocaleNameDataListBean;

/**
 * The locales models are translated for (LocaleNameData).
 */
public class LocaleNameHelper {
    public static IRdLocaleNameDataList getNameListBean() throws ICCException {
        LocaleNameDataListBean list = new LocaleNameDataListBean();
        DataContext dc = new DataContext();
        // The result limit of -1 is set before the restore, because restore takes this context.
        dc.setMaxResults(-1);
        // The second argument is passed as null.
        list.restore(dc, null);
        return list;
    }
}

package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataListBean;

/**
 * The locales models are translated for.
 */
public class LocaleNameDataListBean extends DataListBean implements IRdLocaleNameDataList {
}

package com.selnolia.dcm.bizlet;

/**
 * Converter for beans; both conversions currently return null.
 */
public class BeanConverter implements Converter {

    public BeanConverter() {

    }

    public Object convert(Class beanClass, ParameterAccessor parameters) {
        return null;
    }

    public Object convert(String beanType, ParameterAccessor parameters) {
        return null;
    }

}

package com.selnolia.api.apps.visualModeler;

/**
 * A property definition. Types: 0 number, 1 string, 2 list, 3 date.
 */
public interface IPresProperty {
    public Long getId();

    public String getName();

    public Long getType();

    public Long getPropertyType();

    public String getPropertyTypeAsString();

    public Boolean getLocalizable();

    /**
     * A String for every type, numbers and dates included.
     */
    public String getDefaultValue();
}

package com.selnolia.api.apps.configurator;

/**
 * An ISubAssembly represents a subassembly -- a model that
 * has been pulled into another model.
 */

public interface ISubAssembly extends IPresSubAssembly, IItemBean
{

    /**
     * Takes CLASS or ITEM.
     */
    public void setSubassemblyType(int subassemblyType);

    /**
     * The parameter is the referenced model's name.
     */
    public void setModelName(String modelReference);

    public void setLoaded(boolean isLoaded);

    /**
     * Narrowed to public so that callers can copy a subassembly.
     */
    @Override
    public Object clone();

}

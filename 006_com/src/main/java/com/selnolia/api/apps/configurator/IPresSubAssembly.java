package com.selnolia.api.apps.configurator;

/**
 * An IPresSubassembly represents a subassembly -- a model that
 * has been pulled into another model.
 */

public interface IPresSubAssembly extends IPresItemBean
{
    /**
     * Subassembly kinds: 1 and 2 match IPresItemBean's OPTION_CLASS and OPTION_ITEM.
     */
    public static final int CLASS = 1;
    public static final int ITEM = 2;

    @Override
    public int getType();

    public int getSubassemblyType();

    public String getModelName();

    /**
     * getModel can throw ConfiguratorException when the model still has to be loaded.
     */
    public boolean isModelLoaded();

    public IItemBean getModel() throws ConfiguratorException;

}

package com.selnolia.bean.simple;

/**
 * Read access to a model bean.
 */
public interface IRdModelsAndSubassemblies {
    /**
     * IAccModelsAndSubassemblies adds nothing, so implementers need only these two getters.
     */
    Long getModelKey();

    Long getParentKey();
}

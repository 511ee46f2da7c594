package com.selnolia.bean.simple;

/**
 * Access to a model group bean.
 */
public interface IAccModelGroups {
    /**
     * These are the same two getters as IRdModelsAndSubassemblies, but the interfaces are
     * unrelated.
     */
    Long getModelKey();

    Long getParentKey();
}

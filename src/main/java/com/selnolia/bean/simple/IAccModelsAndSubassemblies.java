package com.selnolia.bean.simple;

/**
 * Access to a model bean.
 */
public interface IAccModelsAndSubassemblies extends IRdModelsAndSubassemblies {
}

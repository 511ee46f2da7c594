package com.selnolia.apps.configurator.modelloader;

/**
 * Marker interface for poolable objects
 *
 */
public interface Poolable
{


}

/*
 * Checked exception declared by IConfigCache.get and IConfigCache.clear(String); its constructors
 * only forward an optional message and cause to Exception.
 */
package com.selnolia.api.apps.configurator;

public class CacheConsistencyException extends Exception
{
	public CacheConsistencyException() {}
	public CacheConsistencyException(String msg) { super(msg); }
	public CacheConsistencyException(Exception e) { super(e); }
	public CacheConsistencyException(String msg, Exception e) { super(msg, e); }
}

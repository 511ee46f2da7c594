/*
 * Checked exception that IConfigCache.put declares; its four constructors pass an optional message
 * and cause straight to Exception.
 */
package com.selnolia.api.apps.configurator;

public class BadCacheElementException extends Exception
{
	public BadCacheElementException() {}
	public BadCacheElementException(String msg) { super(msg); }
	public BadCacheElementException(Exception e) { super(e); }
	public BadCacheElementException(String msg, Exception e) { super(msg, e); }
}

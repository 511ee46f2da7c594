package com.selnolia.api.resourceLocator;

import java.net.URL;

/**
 * Finds a resource of the running program by its name, e.g. a file of the web application.
 */
public interface GetResource {
    /** The resource's URL, or null when there is none. */
    URL getResource(String resourceName);
}

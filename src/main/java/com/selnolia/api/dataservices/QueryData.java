package com.selnolia.api.dataservices;

import java.io.Serializable;

/**
 * The query state a service hands back with its result beans, which the simple controller passes
 * to the page as the request attribute "queryData".
 */
public class QueryData implements Serializable {
}

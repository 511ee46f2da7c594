package com.selnolia.dcm.caf;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * The request of an out of band call (OutOfBandHelper): the parent request, with attributes of
 * its own over the parent's, so that what the call sets stays out of the parent request.
 */
public class OutOfBandServletRequest extends HttpServletRequestWrapper
{
    private final Map attributes = new HashMap();

    public OutOfBandServletRequest(HttpServletRequest request) {
        super(request);
    }

    public Object getAttribute(String name) {
        return attributes.containsKey(name) ? attributes.get(name) : super.getAttribute(name);
    }

    public Enumeration getAttributeNames() {
        Set names = new HashSet(attributes.keySet());
        names.addAll(Collections.list(super.getAttributeNames()));
        return Collections.enumeration(names);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public void removeAttribute(String name) {
        attributes.put(name, null);
    }
}

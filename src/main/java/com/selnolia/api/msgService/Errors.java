/*
 * Collects the Error entries of one failure reply. They are written, in the order added, as
 * children of a single Errors element. The constructor takes the first error, so an Errors built
 * this way starts with one entry.
 */
package com.selnolia.api.msgService;

import com.selnolia.api.xml.XMLUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The Errors of a failure reply.
 */
public class Errors {
    private final List<Error> m_errors = new ArrayList<Error>();

    public Errors(Error error) {
        add(error);
    }

    public void add(Error error) {
        m_errors.add(error);
    }

    void appendTo(Document doc, Element parent) {
        Element errors = XMLUtils.addTextElement(doc, parent, "Errors", null);
        for (Error error : m_errors) {
            error.appendTo(doc, errors);
        }
    }
}

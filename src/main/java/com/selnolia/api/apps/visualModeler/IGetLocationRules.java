package com.selnolia.api.apps.visualModeler;

/**
 * Where translated models go: the configurator's model directory, which holds a directory per
 * locale.
 */
public interface IGetLocationRules {
    /**
     * The directory path; each locale has its own directory beneath it.
     */
    public String getModelRepository();
}

/*
 * Decides whether a model node passes a filter built from inclusion and exclusion specs, each
 * holding a class name, name, path and type. Specs are added through addInclusion and
 * addExclusion, which create their lists on first use. The include method then asks both lists
 * about the node: it passes only if some inclusion spec matches, or none were added, and no
 * exclusion spec matches. Matching itself is left to FilterSpec.isMatch.
 */
package com.selnolia.api.apps.configService;

import com.selnolia.api.objmgr.OMWrapper;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.util.ArrayList;

import org.apache.log4j.Level;

/**
 * Helper class to filter model nodes by inclusion and exclusion specs
 *
 */
public class ModelNodeFilter {

    protected ArrayList m_include = null;
    protected ArrayList m_exclude = null;

    /**
     * With no inclusion spec added, every node counts as included; after the first one, a node
     * must match at least one spec. The loop stops at the first match, so later specs are neither
     * tested nor logged.
     */
    protected boolean isIncluded(String className, String name, String path, String type) {
        boolean ret = true;

        if (m_include != null) {
            ret = false;
            for(int i=0; !ret && (i < m_include.size()); i++) {
                FilterSpec spec = (FilterSpec)m_include.get(i);
                ret = spec.isMatch(className, name, path, type);

                ConfiguratorLogger.debug(getClass(), "  classname: " + className + "," + spec.getClassName(), null);
                ConfiguratorLogger.debug(getClass(), "       name: " + name + "," + spec.getName(), null);
                ConfiguratorLogger.debug(getClass(), "       path: " + path + "," + spec.getPath(), null);
                ConfiguratorLogger.debug(getClass(), "       type: " + type + "," + spec.getType(), null);
                ConfiguratorLogger.debug(getClass(), "include=" + Boolean.toString(ret), null);
            }
        }
        else {
            ret = true;
        }
        return(ret);
    }

    /**
     * Mirrors isIncluded with the opposite default: with no exclusion specs nothing is excluded,
     * otherwise the first matching spec excludes the node and ends the loop. Its debug lines are
     * built only when debug logging is enabled.
     */
    protected boolean isExcluded(String className, String name, String path, String type) {
        boolean ret = false;

        if (m_exclude != null) {
            ret = false;
            for(int i=0; !ret && (i < m_exclude.size()); i++) {
                FilterSpec spec = (FilterSpec)m_exclude.get(i);
                ret = spec.isMatch(className, name, path, type);
                if (ConfiguratorLogger.isLoggingEnabled(getClass(), Level.DEBUG)) {
                    ConfiguratorLogger.debug(getClass(), "  classname: " + className + "," + spec.getClassName(), null);
                    ConfiguratorLogger.debug(getClass(), "       name: " + name + "," + spec.getName(), null);
                    ConfiguratorLogger.debug(getClass(), "       path: " + path + "," + spec.getPath(), null);
                    ConfiguratorLogger.debug(getClass(), "       type: " + type + "," + spec.getType(), null);
                    ConfiguratorLogger.debug(getClass(), "exclude=" + Boolean.toString(ret), null);
                }
            }
        }
        else {
            ret = false;
        }
        return(ret);
    }

    public boolean include(String className, String name, String path, String type) {
        boolean isInc, isExc;

        // Both checks always run and exclusion wins, so a node matched by one inclusion spec and
        // one exclusion spec is rejected.
        isInc = isIncluded(className, name, path, type);
        isExc = isExcluded(className, name, path, type);

        if (isInc && !isExc)
            return(true);
        else
            return(false);
    }

    public void addExclusion(String className, String name, String path, String type) {
        // The list stays null until the first exclusion is added, and isExcluded reads null as
        // nothing excluded.
        if(m_exclude == null) {
            m_exclude = new ArrayList();
        }
        m_exclude.add((FilterSpec)OMWrapper.getObject(FilterSpec.class, className, name, path, type));
    }

    public void addInclusion(String className, String name, String path, String type) {
        // Adding the first inclusion switches the filter from accepting every node to accepting
        // only matching nodes.
        if(m_include == null) {
            m_include = new ArrayList();
        }
        m_include.add((FilterSpec)OMWrapper.getObject(FilterSpec.class, className, name, path, type));
    }

    /**
     * Returns the field itself, so it is null before any addition and changes to the list affect
     * the filter.
     */
    public ArrayList getInclusions() {
        return(m_include);
    }
    public ArrayList getExclusions() {
        return(m_exclude);
    }
}

package com.selnolia.dcm.bizlet;

import bsh.Interpreter;
import bsh.NameSpace;

import com.selnolia.api.objmgr.OMFactory;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.api.preferences.LegacyPreferences;
import com.selnolia.dcm.core.SelnoliaSession;
import com.selnolia.dcm.core.LegacyFileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/**
 * This is factory class to instantiate proper bizlet implementation
 * object for the caller.
 */
public abstract class BizletFactory
{
    private static final Logger
        log = Logger.getLogger(BizletFactory.class);

    protected static boolean rapid = false;
    protected static String dir = "/tmp/";

    /**
     * Rapid prototyping swaps compiled invokers for BeanShell validator scripts read from the
     * configured directory; only the exact value "true", ignoring case, turns it on.
     */
    static
    {
        String srapid = LegacyPreferences.getString("C3_Commerce_Manager.General.RapidPrototyping");
        if (srapid != null) {
            if (srapid.equalsIgnoreCase("true")) {
                rapid = true;
            }
        }

        String tdir = LegacyPreferences.getString("C3_Commerce_Manager.General.ValidatorScriptDir");
        dir = LegacyFileUtils.adjustFileName(tdir, false, false, false) + File.separator;
    }

    protected static String BIZLET_INVOKER_SUFFIX = "Invoker";
    protected static String BIZLET_SESSION_SUFFIX = "Session";

    /**
     * Returns the implementation of Bizlet interface identified
     * by classID parameter.
     */
    public static Bizlet getBizlet(SelnoliaSession session, String classID)
        throws CannotCreateBizletException
    {
        try {
            Bizlet bizlet = (Bizlet)OMWrapper.getObjectByName(classID);
            if (bizlet == null) {
                throw new CannotCreateBizletException("Bizlet Mapping doesn't exist");
            }

            BizletSession bizletSession = null;

            // firstly search for a bizlet session object in session space
            bizletSession = (BizletSession)session.getAttribute(classID);

            if (bizletSession == null) {
                // if no bizlet session object exists in session
                // try to search the bizlet session object in object
                // manager
                String sessionID = classID + BIZLET_SESSION_SUFFIX;
                if (OMFactory.getObjManager().isObjectMapped(sessionID)) {
                    bizletSession = (BizletSession)OMFactory.getObjManager().getObjectByName(sessionID);
                    session.setAttribute(classID, bizletSession);
                }
                else {
                    // if no bizlet session object exists under object manager
                    // then instantiate one manually
                    bizletSession = new BizletSession();
                }
            }
            // User and locales are refreshed on every call because a cached bizlet session may
            // outlive changes in the user's session.
            bizletSession.setUser(session.getIUser());
            bizletSession.setLocale(session.getLocale());
            bizletSession.setPresentationLocale(session.getPresentationLocale());

            bizlet.init(bizletSession);

            if (!rapid) {
                BizletInvoker bizletInvoker = (BizletInvoker)OMFactory.getObjManager().getObjectByName(classID + BIZLET_INVOKER_SUFFIX);
                bizletInvoker.init(bizlet);
                return bizletInvoker;
            }
            else {
                // A null result means the script failed to load, and is reported as a creation failure.
                Bizlet validator = createScriptValidator(classID, bizlet);
                if (validator == null) {
                    throw new CannotCreateBizletException("Cannot Create Bizlet :" + classID);
                }
                return validator;
            }
        }
        catch (Exception ex) {
            throw new CannotCreateBizletException("Cannot Create Bizlet :" + classID, ex);
        }
    }

    /**
     * Returns the Invoker of Bizlet.
     */
    public static Invoker getBizletInvoker(SelnoliaSession session, String classID)
        throws CannotCreateBizletException
    {
        Bizlet bizlet = getBizlet(session, classID);
        // first check if the bizlet is already invoker
        // {from scripting validator}
        if (bizlet instanceof Invoker) {
            return (Invoker)bizlet;
        }
        try {
            BizletInvoker bizletInvoker = (BizletInvoker)OMFactory.getObjManager().getObjectByName(classID + BIZLET_INVOKER_SUFFIX);
            bizletInvoker.init(bizlet);
            return bizletInvoker;
        }
        catch (Exception e) {
            throw new CannotCreateBizletException("Cannot create Bizlet: " + classID, e);
        }
    }

    protected static Bizlet createScriptValidator(String classID, Bizlet bizlet)
    {
        NameSpace global = new NameSpace((NameSpace) null, "Bizlet Factory");
        try {
            // The script for class ID "X" is read from "dir + XValidator.bsh", and its result must
            // be a Bizlet; it sees the bizlet it validates as the variable "bizlet".
            global.setVariable("bizlet", bizlet, false);
            String fileName = dir + classID + "Validator.bsh";
            Interpreter interp = new Interpreter(null, System.out, System.err, false);
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));
            Object obj = interp.eval(in, global, "Bizlet Factory test script");
            if (log.isDebugEnabled())
            {
               log.debug("-------------  Back in Bizlet Factory with return =" + obj.toString());
            }
            return (Bizlet)obj;
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            return null;
        }
    }
}

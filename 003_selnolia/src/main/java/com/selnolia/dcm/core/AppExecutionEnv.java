package com.selnolia.dcm.core;

import com.selnolia.api.context.IUser;
import com.selnolia.api.dispatchAuthorization.DispatchAuthorizationObjectFactory;
import com.selnolia.api.dispatchAuthorization.Domain;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.messageType.AbstractObjectID;
import com.selnolia.api.messageType.ApplicationObjectID;
import com.selnolia.api.messageType.BLCObjectID;
import com.selnolia.api.messageType.MessageType;
import com.selnolia.api.messageType.MessageTypeObjectFactory;
import com.selnolia.dcm.caf.blc.ApplicationObject;

import java.io.OutputStream;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Central place for running a Business Logic Control (BLC) object. 
 */
public class AppExecutionEnv {
    private static final Logger log = Logger.getLogger(AppExecutionEnv.class);

    /**
     * @return a BizObjTable; during prolog(BizObjects), appObject adds objects to bizObjectTable; 
     * during service(), appObject may read/update objects (e.g., db updates) at resource and application level, 
     * add new objects
     */

    public static BizObjTable runAppObj(ApplicationObject appObj, BizObjTable bizObjects, OutputStream oStream) 
    throws ICCException {
        // The fixed order is init, reset, prolog, service, destroy. Destroy runs only when service
        // returns normally; an exception skips it.
        BizObjTable replyBizObject = null;

        // Initialize appObject
        appObj.init();

        // Reset appObject
        appObj.reset();

        // Execute prolog(BizObjects)
        appObj.prolog(bizObjects, oStream);

        // Execute service(); derived appObject has the opportunity to fully service the request and
        // ignore the BizObjects returned from prolog()
        if (log.isDebugEnabled()) log.debug("> BLC.service " + appObj.getClass().getName());
        // The table returned here is the reply, and it can differ from the table passed to prolog.
        replyBizObject = appObj.service();
        if (log.isDebugEnabled()) log.debug("< BLC.service " + appObj.getClass().getName());
        appObj.destroy();
        return replyBizObject;
    }


    /**
     * Executes the ApplicationObject registered for the given message type. 
     */
    public static BizObjTable runAppObj(String messageType, BizObjTable bizObjects, Listener listener) throws ICCException {       
        // The session and locale results are unused; only the BLCObjectID built from the type name
        // matters.
        SelnoliaSession session = bizObjects.getSession();
        SelnoliaI18N.getSelnoliaLocale();
        return runAppObj(new BLCObjectID(messageType), bizObjects, listener);
    }

    /**
     * Executes an ApplicationObject ("application object") using the ApplicationObjectID ("id"). 
     */
    public static BizObjTable runAppObj(ApplicationObjectID id, BizObjTable bizObjects, Listener listener) throws ICCException {       
        try   {
            BizObjTable replyBizObject = null;
            ApplicationObject appObj = null;
            SelnoliaSession session = bizObjects.getSession();
            // Entitlement is checked inside getMTInstance, so an unentitled caller fails before
            // any lifecycle step runs.
            appObj = (com.selnolia.dcm.caf.blc.ApplicationObject) getMTInstance(id);
            if (log.isDebugEnabled()) log.debug("> " + appObj.getClass().getName());
            HttpResponseOutputStream oStream;
            // Output written by the object goes to this stream, which forwards to the listener;
            // the listener may be null.
            oStream = new HttpResponseOutputStream();
            oStream.setListener(listener);
            replyBizObject = runAppObj(appObj, bizObjects, oStream);
            if (log.isDebugEnabled()) log.debug("< " + appObj.getClass().getName());
            return replyBizObject;
        } catch (ICCException e) {
            // ICCException is only rethrown unchanged, so the caller sees it as the object threw
            // it.
            throw e;            
        }
    }

    /**
     * Runs the object with no listener attached to its output stream.
     */
    public static BizObjTable runAppObj(String messageType, BizObjTable bizObjects) throws ICCException {
        return runAppObj(messageType, bizObjects, null);
    }

    public static BizObjTable runAppObj(ApplicationObjectID id, BizObjTable bizObjects) throws ICCException {
    // The cast to Listener picks this overload over the one taking an OutputStream.
    return runAppObj(id, bizObjects, (Listener) null);
    }

    /**
     * Executes an ApplicationObject ("application object") directly. 
     */
    public static BizObjTable runAppObj(ApplicationObject appObj, BizObjTable bizObjects) throws ICCException {
        HttpResponseOutputStream oStream;
        // Output from a directly supplied object goes to a stream with no listener.
        oStream = new HttpResponseOutputStream();
        oStream.setListener(null);
        return runAppObj(appObj, bizObjects, oStream);
    }      


    /**
     * Creates the type of object represented by the <b>AbstractObjectID, "id"</b>, using the 
     * current MessageType "messageType" from the MessageTypeObjectFactory. 
     * @param id  Interface for elements which uniquely identify an object. 
     * @return object Returns an Object of a particular class that is specified by the MessageType object. 
     */  
    public static Object getMTInstance(AbstractObjectID id) throws ICCException {
        MessageType messageType;
        // get messageType
        messageType = MessageTypeObjectFactory.getMessageTypeObjectFactory().getMessageType(id);
        // Must come before instance creation so that an unentitled request never builds the
        // object.
        isCallEntitled( messageType );
        return MessageTypeObjectFactory.getMessageTypeObjectFactory().getObjectInstance(messageType, id);
    }    


    /**
     * Determines whether a MessageType access is entitled. 
     * @param messageType Represents a message type defined in a configuration file. 
     */
    private static void isCallEntitled( MessageType messageType ) throws ICCException {
        // A message type entitled for everyone skips the session and role checks altogether.
        boolean isEntAll = (DispatchAuthorizationObjectFactory.getDispatchAuthorizationObjectFactory()).isEntitled(messageType);
        if (isEntAll)
            return;
        Iterator roleIter = null;
        Domain dom = null;
        IUser user = null;

        String mt = messageType.getName();
        // No current session is treated the same as an unknown user.
        SelnoliaSession cs = SelnoliaSession.getCurrentSession();
        if (cs != null) {
            user = cs.getIUser();
            dom = cs.getDomain();
        }

        // An anonymous caller gets NeedAuthenticationException so it can be sent to log in, unlike
        // a known user who lacks the role.
        if (user == null) {
            StringBuffer buf = new StringBuffer("Unknown user attempting to execute message type ");
            buf.append(mt);
            buf.append(". Needs authentication.");
            String msg = buf.toString();
            log.info( msg );
            throw new NeedAuthenticationException(msg);
        }
        roleIter = user.getRoleNameSet().iterator();
        // Entitlement depends on the user's role names together with the session's domain, which
        // may be null.
        boolean isEnt = (DispatchAuthorizationObjectFactory.getDispatchAuthorizationObjectFactory()).isEntitled(messageType, roleIter, dom);
        if (!isEnt) {
            StringBuffer buf = new StringBuffer("Execution of message type ");
            buf.append(mt);
            buf.append(" is not Entitled.");
            String msg = buf.toString();
            log.info( msg );
            throw new RequestNotEntitledException( mt );
        }
    }
}

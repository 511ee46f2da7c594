package com.selnolia.dcm.bizlet;

import com.selnolia.api.objmgr.OMFactory;
import com.selnolia.api.objmgr.ObjManager;
import com.selnolia.dcm.core.SelnoliaContext;
import com.selnolia.dcm.core.SelnoliaRequest;
import com.selnolia.dcm.core.SelnoliaResponse;
import com.selnolia.dcm.core.SelnoliaSession;

public  abstract class JSPInvokerFactory {


    // *******************************************************************
    // ************** Constants and Members and Accessors ****************
    // *******************************************************************

    protected static ObjManager m_objManager;


    /**
     * A String that is appended to the end of a Bizlet Invoker ID to arrive
     * at a Class Name.
     */
    protected static String BIZLET_INVOKER_SUFFIX = "Invoker";


    // *******************************************************************
    // ************** Constructors and Factory Methods *******************
    // *******************************************************************
    static {
        // The object manager is fetched once when the class loads and shared by every call.
        m_objManager = OMFactory.getObjManager();
    }

    /**
     * Return an Invoker for a given JSP
     */
    public static Invoker getInvoker(String JSPID, SelnoliaRequest request, SelnoliaResponse response, SelnoliaSession session, SelnoliaContext context) throws CannotCreateInvokerException {

        // Derive the Invoker class name from the JSP path
        StringBuffer invokerClass = new StringBuffer("com.selnolia.jsp");
        // Removes the extension and turns slashes into dots, so "/first/second/Hello.jsp" becomes
        // ".first.second.Hello"; the leading slash gives the dot after "com.selnolia.jsp". A
        // JSPID without a dot throws StringIndexOutOfBoundsException outside the try.
        invokerClass.append(JSPID.substring(0,JSPID.lastIndexOf('.')).replace('/', '.'));
        invokerClass.append("Invoker");
        
        JSPInvoker jspInvoker;
        
        try {

            // Any failure to create, cast or init the invoker is wrapped in
            // CannotCreateInvokerException.
            jspInvoker = (JSPInvoker) m_objManager.getObjectByName(invokerClass.toString());

            // Make sure the invoker has all it needs to talk to the Model and process the request.
            jspInvoker.init(request, response, session, context);

        }
        catch (Exception ex) {
            throw new CannotCreateInvokerException("Cannot Create JSPInvoker: "+JSPID, ex);
        }

        return jspInvoker;
   }
}

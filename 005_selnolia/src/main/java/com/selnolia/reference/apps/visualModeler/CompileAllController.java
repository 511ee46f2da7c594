/*
 * Handles the visual modeler's compile-all request. When op is "compile" (case ignored), execute
 * makes sure a job record exists, reads the optional model group and locale choice, and calls
 * invokeCompileAllAppCron. That method packs these into a CompileAllBLC XML request and hands it
 * to a PostToBuilderThread, which posts it to the storefront's cron message URL. The browser is
 * then redirected to the CompileAllStatus page with the job id, and any other op just renders the
 * JSP. bCompileAllLocales is instance state that execute sets before invokeCompileAllAppCron reads
 * it, and a failed post or failure reply marks the job record failed.
 */
package com.selnolia.reference.apps.visualModeler;

import com.selnolia.api.exception.ICCException;
import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.msgService.LocalPost;
import com.selnolia.api.xml.DOMSerializer;
import com.selnolia.api.xml.XMLUtils;
import com.selnolia.apps.visualModeler.bean.BizCompileAllJobBean;
import com.selnolia.bean.simple.CompileAllParamsBean;
import com.selnolia.dcm.authentication.User;
import com.selnolia.dcm.caf.controller.ForwardController;
import com.selnolia.dcm.core.BeanTableDefault;
import com.selnolia.dcm.core.BizObjTable;
import com.selnolia.dcm.core.ControllerException;
import com.selnolia.dcm.cron.CronManagerHelper;
import com.selnolia.dcm.hosting.StorefrontContext;
import com.selnolia.dcm.messaging.MessagingHelper;
import com.selnolia.dcm.messaging.XMLRequestGenerator;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/*
*
*  CompileAllController starts a "compile all" job and redirects to its status page;
*  any other operation displays the JSP.
*
*/
public class CompileAllController extends ForwardController  {

    public CompileAllController(){}

    private static final Logger log = Logger.getLogger(CompileAllController.class);

    protected static final String USER_LOGIN = "UserLogin";
    protected static final String USER_AUTHENTICATOR = "UserAuthenticator";

    /**
     * Message name passed to beansToXMLRequest for the compile-all request.
     */
    protected static final String MSG_NAME = "CompileAllBLC";

    /**
     * Job status codes kept on the job record; this class writes only STATUS_STARTING (for a new
     * job) and STATUS_FAILURE (in markJobFailed).
     */
    public final static long STATUS_STARTING = 0;
    public final static long STATUS_STARTED = 1;
    public final static long STATUS_RUNNING = 2;
    public final static long STATUS_COMPLETED = 3;
    public final static long STATUS_SUCCESS = 4;
    public final static long STATUS_FAILURE = 5;
    public final static long STATUS_FAILURE_CYCLE_DETECTED = 6;
    public final static long STATUS_CYCLE = 7;

    /**
     * Defaults to true, but execute overwrites it on every compile request before
     * invokeCompileAllAppCron reads it.
     */
    protected boolean bCompileAllLocales = true;

    /**
     * Builds the URL for app and cmd with the given query parameter, then passes it through the
     * servlet response's encodeURL so session tracking can be added when needed.
     */
    private String link(String app, String cmd, String param) throws IOException{
        String url = request.constructAppURL(app, cmd, param);
        return response.encodeURL(url);
    }

    public void execute() throws ControllerException, ICCException, IOException {

        if (log.isDebugEnabled()) {
            log.debug("CompileAllController.execute(): begin >.");
        }

        String op = request.getParameter("op");
        String currentEntityId = request.getParameter("currentEntityId");

        User user = User.getCurrentUser();

        // Stored only as a request attribute; invokeCompileAllAppCron reads the credentials from
        // request parameters of the same name instead.
        request.setAttribute(USER_LOGIN, user.getUserLogin());

        if (log.isDebugEnabled()) {
            log.debug((String)request.getAttribute("UserLogin"));
            log.debug("CompileAllController.execute(): op was "+op);
        }

        Long modelGroupID = null;

        // Check for the presence of a Job Id for this operation
        String jobId = request.getParameter("jobId");
        // -1 means "no job yet" and stays when jobId is absent, empty or not numeric; for example
        // jobId=abc logs a warning, and a compile request then creates a new job.
        Long jobIdVal = new Long(-1);  // this is an illegal id, so use it
	if ( jobId != null && jobId.length() > 0 ) {
            try {
                jobIdVal = new Long( jobId );
            }
            catch ( java.lang.NumberFormatException e ) {
                log.warn("VisualModeler: jobId is not a number " + jobId);
            }
	}

        if (op!= null && op.equalsIgnoreCase("compile")) {

            // create the job record when no job id was given
            if ( jobIdVal.longValue() == -1 ) {
                // A new job starts at STATUS_STARTING and takes the id that create() assigns, so
                // the cron request and the redirect both refer to it.
                BizCompileAllJobBean jobBean = new BizCompileAllJobBean();
                if ( jobBean != null ) {
                    jobBean.setJobStatusCode( new Long(CompileAllController.STATUS_STARTING) );
                    jobBean.create();
                    jobIdVal = jobBean.getJobId();
                }
            }

            // Note that modelGroupID is an optional parameter
            if (currentEntityId != null && currentEntityId.length() > 0) {
                // A non-numeric currentEntityId leaves modelGroupID null, so the compile runs
                // without a model group.
                try {
                    modelGroupID = new Long(currentEntityId);
                } catch (Exception e) {
                    log.warn("CompileAllController.execute(): currentEntityId " + currentEntityId + " is not numeric");
                }
            }

            // Check whether only compile for the default locale or all locales
            String locales = request.getParameter("compileAllLocales");
            // Only "yes" (any case) compiles all locales; a missing parameter or any other value
            // limits it to the default locale.
            if (locales != null && locales.equalsIgnoreCase("yes")) {
                bCompileAllLocales = true;
            } else {
                bCompileAllLocales = false;
            }

            log.info("Start the compilation all process cron");
            invokeCompileAllAppCron(modelGroupID, jobIdVal);

            // With jobIdVal 42 the redirect is the encoded CompileAllStatus URL with op=status,
            // followed by &jobId=42.
            String url = link("*", "CompileAllStatus","op=status");
            url += "&jobId=" + jobIdVal.toString();
            log.info("Redirect URL is " + url);
            response.sendRedirect(url);

            if (log.isDebugEnabled()) {
                log.debug("CompileAllController.execute(): end <.");
            }
        }
        else {
            if (log.isDebugEnabled()) {
                log.debug("CompileAllController.execute() - non compile case: end <.");
            }
            // Any op other than compile, including none at all, only displays the page.
            callJSP(); //Display the JSP screen.
        }
    }

    /**
     * Builds the XML request from a CompileAllParamsBean and starts the post on a separate thread;
     * returns "success", or wraps any failure in an ICCException.
     */
    protected String invokeCompileAllAppCron(Long modelGroupID, Long jobId) throws ICCException {
        try {
            User.getCurrentUser();
            String msgCategory = MessagingHelper.getNativeMessageCategory();
            XMLRequestGenerator xmlGen = new XMLRequestGenerator(msgCategory);


            // Remote credentials come from the UserLogin and UserAuthenticator request parameters
            // and are passed on as null when absent.
            String userLogin = request.getParameter(USER_LOGIN);
            String password = request.getParameter(USER_AUTHENTICATOR);
            xmlGen.setRemoteUserName(userLogin);
            xmlGen.setRemotePassword(password);

            BizObjTable bizObjTable = new BeanTableDefault();
            CompileAllParamsBean bean = new CompileAllParamsBean();

            if (modelGroupID != null) {
                bean.setModelGroupID(modelGroupID);
            }

            // The -1 placeholder is not sent, so the bean then carries no job id.
            if ( jobId != null && jobId.longValue() != -1 ) {
                bean.setJobId( jobId );
            }

            bizObjTable.putBean(bean);

            // Only the all-locales case sets a locale name; otherwise the bean has none.
            if (bCompileAllLocales) {
                bean.setLocaleName("all");
                log.info("Locale = " + bean.getLocaleName());
            }

            Document doc = xmlGen.beansToXMLRequest(MSG_NAME, null, bizObjTable);

            /** Post to the cron in a separate thread
                   * so that the user will not be kept waiting any longer than necessary.
            */

            PostToBuilderThread postThread = new PostToBuilderThread(doc, User.getCurrentUser(), jobId);
            // getSuccess reads the flag as it is at that moment: it starts true, and only run()'s
            // general exception handler sets it false.
            postThread.start();

            if (!postThread.getSuccess()) {
                throw new ICCException("Failed to post the message for translate all process");
            }

	    return "success";

        } catch ( Exception e ) {
            // Every exception in the try block, including the ICCException thrown above, is
            // wrapped again in a new ICCException.
            e.printStackTrace();
            throw new ICCException(e);
        }
    }

    /**
     * Posts the serialized request and inspects the reply; the outcome reaches the job record
     * through markJobFailed rather than going back to the caller.
     */
    class PostToBuilderThread extends Thread {
        PostToBuilderThread(Document aDoc, User aUser, Long aJobId) {
            doc = aDoc;
            user = aUser;
            // The storefront key is read here on the creating thread and kept for run(), which
            // uses it to look up the cron message URL.
            storefrontKey = StorefrontContext.getStorefrontContext().getCurrentStorefrontKey();
            jobId = aJobId;
        }

        @Override
        public void run() {
            try{
                String msgURL = CronManagerHelper.getCronMessageURL(storefrontKey);
                LocalPost iccPost = new LocalPost(msgURL);

                String sendMsg = DOMSerializer.DOMtoString(doc);

                // doc is replaced by the reply document; a null reply is logged together with the
                // request that was sent.
                doc = iccPost.postString(sendMsg);
                iccPost.close();

                String msgType = null;
                if(doc != null) {
                    msgType = XMLUtils.getValue(doc, "MessageType");
                } else {
                    log.warn("LocalPost returned no result document. URL: " + msgURL);
                    log.warn("    Sent doc: " + sendMsg);
                }

                // A missing reply, a reply without MessageType or a ProcessingFailureReply marks
                // the job failed; any other message type leaves the job status untouched here.
                if(msgType == null || msgType.equals("ProcessingFailureReply")) {
                    markJobFailed();
                }

            }catch(InterruptedIOException ste){
                // A timeout only logs: success stays true and the job is not marked failed.
                log.warn("VisualModeler.CompileAllController.PostToBuilderThread - IO timeout");
            }catch(Exception e){
                // Any other failure clears success and marks the job failed; an error while
                // marking is logged rather than thrown, so the thread ends without propagating it.
                success = false;
                StringWriter w = new StringWriter();
                e.printStackTrace(new PrintWriter(w));
                log.error("VisualModeler.CompileAllController.PostToBuilderThread - Failed to request to translate all. " + w.toString());
                try {
                    markJobFailed();
                } catch (Exception ex) {
                    log.error("VisualModeler.CompileAllController.PostToBuilderThread - Failed to update the job status.", ex);
                }
            }
        }

        public boolean getSuccess() {
            return success;
        }

        /**
         * Loads the job by id, sets STATUS_FAILURE and appends the localized COMPILE_ALL_FAILED
         * comment before saving.
         */
        private void markJobFailed() throws Exception {
            BizCompileAllJobBean jobBean = new BizCompileAllJobBean( jobId );
            // The update happens only when the loaded record reports the same id that was
            // requested.
            if ( jobBean != null && jobBean.getJobId().equals(jobId) ) {
                ResourceBundle rb = SelnoliaI18N.getBundle("com.selnolia.reference.apps.visualModeler.VMResourceBundle");
                jobBean.setJobStatusCode( new Long( STATUS_FAILURE ) );
                jobBean.appendComments( rb.getString( "COMPILE_ALL_FAILED" ) );
                jobBean.update();
            }
        }

        protected Document doc = null;
        protected boolean success = true;
        protected User user = null;
        protected Long storefrontKey = null;
        protected Long jobId = null;
    }

}

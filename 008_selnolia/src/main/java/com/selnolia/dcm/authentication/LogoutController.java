package com.selnolia.dcm.authentication;

import com.selnolia.api.exception.ICCException;
import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.dcm.caf.controller.Controller;
import com.selnolia.dcm.core.SelnoliaAppEnv;
import com.selnolia.dcm.core.ControllerException;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Logs out the current session and redirects to the default app.
 */
public class LogoutController extends Controller {

       private static final Logger log = Logger.getLogger(LogoutController.class);

       /**
        * @throws ControllerException
        * @throws ICCException
        * @throws IOException
        */
       public void execute() throws ControllerException, ICCException, IOException {
              // Logs entry and exit at debug level only, so nothing is written unless debug
              // logging is on for this class.
              log.debug("> Logout Controller : execute().");

              // end current session
              session.logout();

              // reset the session locale to the default locale
              session.setLocale( SelnoliaI18N.getSelnoliaLocale());

              // after logout, redirect to the default app
              // using the full URL
              String redirect =
                      request.constructAppURL(
                              getDefaultApp(),
                              SelnoliaAppEnv.getDefaultMessageType());

              // redirect processing to the specified URL
              response.sendRedirect(
                      response.encodeRedirectURL(redirect));

              log.debug("< Logout Controller : execute().");
       }

       /**
        * Return the default app which is loaded after the redirect.
        * This method is overridable to allow Applications to define their
        * own startup page.
        *
        * @return The defaultApp value
        */
       protected String getDefaultApp() {
              // Subclasses override this to send users to a different startup app after logout.
              return "enterpriseMgr";
       }
}

/*
 * Rejects a request whose message type requires a secure connection when it arrived over a
 * non-secure one, then passes accepted requests down the chain. The check throws an ICCException
 * carrying a localized protocol-mismatch message. executeFilter prints that exception and wraps it
 * in a ServletException.
 */
package com.selnolia.dcm.core.filters;

import com.selnolia.api.exception.ICCException;
import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.messageType.MessageTypeObjectFactory;
import com.selnolia.dcm.core.SelnoliaRequest;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class AAFilter extends SelnoliaFilter {

   @Override
   public void executeFilter( ServletRequest request, ServletResponse response, FilterChain filterChain )
      throws IOException, ServletException {

      // The cast expects an earlier filter to have already replaced the request with a
      // SelnoliaRequest; any other request type throws ClassCastException.
      SelnoliaRequest selnoliaRequest = (SelnoliaRequest)request;
      try {
            String cmd = selnoliaRequest.getMessageType();
            checkProtocol(selnoliaRequest, cmd);
          } catch (ICCException e) {
              e.printStackTrace();
              throw new ServletException(e);
          }

      // Reached only when the protocol check passed; after a mismatch no later filter in the chain
      // is called.
      super.doFilter( request, response, filterChain );
   

}


   protected void checkProtocol(HttpServletRequest request, String messageTypeString) throws ICCException {
      boolean requiresSecure = MessageTypeObjectFactory.getMessageTypeObjectFactory().requiresSecureConnection(messageTypeString);

      boolean isSecure = request.isSecure();
      // Secure requests always pass, as do non-secure ones whose message type does not need
      // security.
      if( requiresSecure && !isSecure ) {
      // MessageFormat puts these values into placeholders {0} and {1} in that order.
      String[] args = {"https", "http"};
      ResourceBundle bundle = SelnoliaI18N.getBundle("com.selnolia.dcm.core.CoreResourceBundle");
         throw new ICCException(MessageFormat.format(bundle.getString("CMGT_E_PROTOCOL_MISMATCH"), args));
      }
   }
}

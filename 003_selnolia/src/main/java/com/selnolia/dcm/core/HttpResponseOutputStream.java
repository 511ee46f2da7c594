package com.selnolia.dcm.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class HttpResponseOutputStream
    extends ByteArrayOutputStream {

    SelnoliaResponse m_response;

    Listener m_listener;


    int m_dcmsStatusCode;

    /**
     * The flag becomes true only after the wrapped response accepts the redirect without an
     * IOException.
     */
    boolean isRedirected = false;

    public HttpResponseOutputStream() {
        isRedirected = false;
    }

    public HttpResponseOutputStream(SelnoliaResponse response) {
        // With the no-arg constructor the response is null; setContentType then does nothing, but
        // sendRedirect throws NullPointerException.
        m_response = response;
        isRedirected = false;
    }

    /**
     * The bytes are buffered in memory, while the content type goes straight to the wrapped
     * response.
     */
    public void setContentType(String contentType) {
        if(m_response != null)
            m_response.setContentType(contentType);
    }

    public boolean isRedirected(){
        return isRedirected;
    }

    /**
     * Send a redirect response to the URL by calling the m_response
     * facilities. This can be considered as a simple wrapper to the
     * SelnoliaResponse class.
     *
     * @param url the URL to redirect to
     */
    public void sendRedirect(String url) {

        try {
            m_response.sendRedirect(url);
            isRedirected = true;
        }
        catch(IOException e) {
            e.printStackTrace();
        }
    }

    public void setListener(Listener l) {
        m_listener = l;
    }

    public Listener getListener() {
        return m_listener;
    }

    public void setDCMSStatusCode(int c) {
        m_dcmsStatusCode = c;
    }

    public int getDCMSStatusCode() {
        return m_dcmsStatusCode;
    }

}

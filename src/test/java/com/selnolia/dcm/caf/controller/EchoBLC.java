package com.selnolia.dcm.caf.controller;

import com.selnolia.api.exception.ICCException;
import com.selnolia.bean.simple.HttpRequestBean;
import com.selnolia.dcm.caf.blc.ApplicationObject;
import com.selnolia.dcm.core.BizObjTable;
import com.selnolia.dcm.core.BizObjTableDefault;
import com.selnolia.dcm.core.FileUploadCache;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A business-logic object for the tests: from the request's business object it greets the
 * parameter name or, for an upload, gives the name with the text of the uploaded file.
 */
public class EchoBLC implements ApplicationObject {
    private BizObjTable m_input;

    public void init() {
    }

    public void reset() {
        m_input = null;
    }

    /**
     * prolog must run before service, which reads the input kept here; reset drops it.
     */
    public void prolog(BizObjTable serviceInput, OutputStream out) {
        m_input = serviceInput;
    }

    public BizObjTable service() throws ICCException {
        HttpRequestBean request = (HttpRequestBean) m_input.getBean("HttpRequest");
        // ControllersTest expects "Hello Ada" for a plain request, and "Ada: " plus the file's
        // text for an upload.
        String fileId = request.getAttribute("UploadedFileID");
        EchoBean echo = new EchoBean();
        try {
            // The whole uploaded file is read and decoded as UTF-8.
            echo.setText(fileId == null ? "Hello " + request.getAttribute("name") : request.getAttribute("name") + ": "
                + new String(FileUploadCache.getInputStream(fileId).readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            // service declares only ICCException, so read failures are wrapped in it.
            throw new ICCException(e);
        }
        BizObjTable reply = new BizObjTableDefault();
        reply.putBean(echo);
        return reply;
    }

    public void destroy() {
    }
}

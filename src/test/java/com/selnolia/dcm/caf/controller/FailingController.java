package com.selnolia.dcm.caf.controller;

import com.selnolia.api.exception.ICCException;
import com.selnolia.dcm.core.RequestNotEntitledException;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A controller for the tests that fails as the parameter fail says: "application" (an
 * ICCException), "entitlement" (not entitled), "large" (after a response larger than the
 * buffers), otherwise a runtime exception.
 */
public class FailingController extends Controller {
    /**
     * Characters written for "large": 20000 lines of 10 characters, more than the response buffers
     * hold.
     */
    public static final int LARGE = 200000;

    public void execute() throws ICCException, IOException {
        String fail = request.getParameter("fail");
        if ("application".equals(fail)) {
            throw new ICCException("No such order: " + request.getParameter("order"));
        }
        if ("entitlement".equals(fail)) {
            throw new RequestNotEntitledException(request.getMessageType());
        }
        if ("large".equals(fail)) {
            PrintWriter out = response.getWriter();
            for (int i = 0; i < LARGE / 10; i++) {
                out.print("123456789\n");
            }
        }
        // Reached by "large" too, so that case fails after its output. Also reached by any other
        // value, null included ("Broken: null").
        throw new IllegalStateException("Broken: " + fail);
    }
}

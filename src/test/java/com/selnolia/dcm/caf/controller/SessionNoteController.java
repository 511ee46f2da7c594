package com.selnolia.dcm.caf.controller;

import com.selnolia.api.exception.ICCException;
import com.selnolia.dcm.core.SelnoliaAppEnv;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

/**
 * A controller for the tests: keeps the parameter note in the session; with the parameter
 * transfer it answers the URL of the default application that hands the session on to another
 * browser (constructExternalURL), otherwise the note the session holds.
 */
public class SessionNoteController extends Controller {
    public void execute() throws ICCException, IOException {
        String note = request.getParameter("note");
        // A request without note leaves the note the session already holds.
        if (note != null) {
            session.setAttribute("note", note);
        }
        PrintWriter out = response.getWriter();
        if (request.getParameter("transfer") != null) {
            Hashtable param = new Hashtable();
            param.put("from", "transfer");
            // The test reads from=transfer and the message type back out of this URL.
            out.print(SelnoliaAppEnv.constructExternalURL("*", request.getMessageType(), param));
        } else {
            // Gives "note=null" when the session holds no note, as for a new or invalidated
            // session.
            out.print("note=" + session.getAttribute("note"));
        }
    }
}

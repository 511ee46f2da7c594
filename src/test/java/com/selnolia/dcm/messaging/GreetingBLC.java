/*
 * A test business-logic object for a greeting message type. prolog keeps the input table; service
 * takes its Greeting bean, sets the bean's text from the name and the current user's login, and
 * returns it in a new table; reset drops the input. service therefore needs prolog to have run
 * first in each cycle.
 */
package com.selnolia.dcm.messaging;

import com.selnolia.api.exception.ICCException;
import com.selnolia.bean.simple.GreetingBean;
import com.selnolia.dcm.authentication.User;
import com.selnolia.dcm.caf.blc.ApplicationObject;
import com.selnolia.dcm.core.BizObjTable;
import com.selnolia.dcm.core.BizObjTableDefault;

import java.io.OutputStream;

/**
 * The business-logic object of MessagingTest's message type: greets the name of the message's
 * Greeting for the logged-in user; fails when there is none.
 */
public class GreetingBLC implements ApplicationObject {
    private BizObjTable m_input;

    public void init() {
    }

    public void reset() {
        m_input = null;
    }

    public void prolog(BizObjTable serviceInput, OutputStream out) {
        m_input = serviceInput;
    }

    public BizObjTable service() throws ICCException {
        GreetingBean greeting = (GreetingBean) m_input.getBean("Greeting");
        // Throws if there is no Greeting bean or it has no name; the caller then sees the
        // ICCException instead of a reply.
        if (greeting == null || greeting.getName() == null) {
            throw new ICCException("No name to greet");
        }
        // With name World and login buyer the text becomes "Hello World from buyer".
        greeting.setText("Hello " + greeting.getName() + " from " + User.getCurrentUser().getUserLogin());
        BizObjTable reply = new BizObjTableDefault();
        // The input bean itself, changed in place, is what the reply carries.
        reply.putBean(greeting);
        return reply;
    }

    public void destroy() {
    }
}

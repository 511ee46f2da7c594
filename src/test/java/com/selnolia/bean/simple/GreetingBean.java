package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/** The business object of MessagingTest's messages: a name in the request, a greeting in the reply. */
public class GreetingBean extends DataBean {
    /**
     * A getter and setter share each key, "Name" or "Text", among the bean's fields.
     */
    public String getName() {
        return getString("Name");
    }

    public void setName(String value) {
        set("Name", value);
    }

    public String getText() {
        return getString("Text");
    }

    public void setText(String value) {
        set("Text", value);
    }
}

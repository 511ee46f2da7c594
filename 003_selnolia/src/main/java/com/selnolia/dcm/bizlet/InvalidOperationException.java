/*
 * Signals a BizletException carrying only a message, such as an unrecognised operation name.
 */
package com.selnolia.dcm.bizlet;

public class InvalidOperationException extends BizletException {

    public InvalidOperationException(String msg) {
        super(msg);
    }  
}

/*
 * Contract for looking up a prepared SOAP header document by message category and message type.
 */
package com.selnolia.dcm.messaging.soap;

import com.selnolia.dcm.messaging.MessagingException;

import org.w3c.dom.Document;

public interface SoapMsgHeaderFactory {
    Document getSoapMessageHeader(String msgCategory, String msgType) throws MessagingException;
}

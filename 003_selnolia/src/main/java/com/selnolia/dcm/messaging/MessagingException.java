/*
 * Base exception for message handling, extending SelnoliaException; getMessageCracker wraps
 * class-loading and instantiation failures in it.
 */
package com.selnolia.dcm.messaging;

import com.selnolia.api.exception.SelnoliaException;

/**
 * Base class for message handling exceptions
 */
public class MessagingException extends SelnoliaException {

  public MessagingException() {
  }

  public MessagingException(String s) {
    super(s);
  }

  public MessagingException(Exception e) {
    super(e);
  }

  public MessagingException(String s, Exception e) {
    super(s, e);
  }
  
}

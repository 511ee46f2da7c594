/*
 * A MessagingException that can also carry an Errors collection, given at construction, replaced
 * with setErros or grown one Error at a time with addError. The collection starts null, so
 * getErrors returns null until a constructor, the setter or addError supplies one.
 */
package com.selnolia.dcm.messaging;

import com.selnolia.api.msgService.Errors;

/**
 * Messaging exception carrying a list of errors
 */
public class MessagingErrorsException extends MessagingException {
  private Errors errors = null;

  public MessagingErrorsException() {
  }

  public MessagingErrorsException(Errors errors) {
    this.errors = errors;
  }

  public MessagingErrorsException(String msg, Errors errors) {
    super(msg);
    this.errors=errors;
  }

  public MessagingErrorsException(String msg, com.selnolia.api.msgService.Error err) {
    super(msg);
    this.errors= new Errors(err);
  }

  public MessagingErrorsException(String s) {
    super(s);
  }

  public MessagingErrorsException(Exception e) {
    super(e);
  }

  public MessagingErrorsException(String s, Exception e) {
    super(s, e);
  }

  public void setErros(Errors errors) {
    this.errors = errors;
  }
  
  /**
   * The first call builds the collection from this single error; later calls add to it.
   */
  public void addError(com.selnolia.api.msgService.Error error){
    if (this.errors == null){
      this.errors = new Errors(error);
    }
    else{
      this.errors.add(error);
    }
  }
  
  public Errors getErrors(){
    return this.errors;
  }
  
}

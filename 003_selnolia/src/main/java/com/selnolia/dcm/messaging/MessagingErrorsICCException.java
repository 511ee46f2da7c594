/*
 * Same error-carrying shape as MessagingErrorsException, but extends ICCException. When it reaches
 * MessagingController.execute, the ICCException handler catches it and replies with SERVER_ERROR
 * if no status was set.
 */
package com.selnolia.dcm.messaging;

import com.selnolia.api.exception.ICCException;
import com.selnolia.api.msgService.Errors;

public class MessagingErrorsICCException extends ICCException {
  private Errors errors = null;

  public MessagingErrorsICCException() {
  }

  public MessagingErrorsICCException(Errors errors) {
    this.errors = errors;
  }

  public MessagingErrorsICCException(String msg, Errors errors) {
    super(msg);
    this.errors=errors;
  }

  public MessagingErrorsICCException(String msg, com.selnolia.api.msgService.Error err) {
    super(msg);
    this.errors= new Errors(err);
  }

  public MessagingErrorsICCException(String s) {
    super(s);
  }

  public MessagingErrorsICCException(Exception e) {
    super(e);
  }

  public MessagingErrorsICCException(String s, Exception e) {
    super(s, e);
  }

  public void setErros(Errors errors) {
    this.errors = errors;
  }
  
  /**
   * Creates the collection on first use, so getErrors stays null only if no errors were given.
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

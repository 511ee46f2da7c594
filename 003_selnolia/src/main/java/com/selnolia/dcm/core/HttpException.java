/*
 * Checked exception carrying an HTTP status code, such as 400 or 401, with its message.
 */
package com.selnolia.dcm.core;

public class HttpException extends Exception{

  public static final int SC_BAD_REQUEST=400;
  public static final int SC_UNAUTHORIZED=401;

  int code;
  public HttpException(int code,String message){
    super(message);
    this.code=code;
  }

}

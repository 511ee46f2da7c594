/*
 * Checked configurator exception for models that contain recursive models. toString wraps the
 * plain message in a header and dashed lines, using super.getMessage to avoid recursion, and
 * getMessage returns that framed text too.
 */
package com.selnolia.apps.configurator.modelloader;

import com.selnolia.api.apps.configurator.ConfiguratorException;

public class RecursiveModelException extends ConfiguratorException {
  public RecursiveModelException() {
    super();
  }

  public RecursiveModelException(String msg) {
    super(msg);
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("ERROR: Model has Recursive models \n");
    sb.append("-----------------------------------------------------\n");
    sb.append(super.getMessage() + "\n");
    sb.append("-----------------------------------------------------");
    return sb.toString();
  }

  public String getMessage() {
    return toString();
  }
}

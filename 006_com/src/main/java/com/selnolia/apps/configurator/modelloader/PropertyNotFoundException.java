/*
 * Checked configurator exception for a model lacking property details. toString frames the plain
 * message between a header and dashed lines, reading super.getMessage so it does not recurse, and
 * getMessage returns that same framed text.
 */
package com.selnolia.apps.configurator.modelloader;

import com.selnolia.api.apps.configurator.ConfiguratorException;

public class PropertyNotFoundException extends ConfiguratorException {
  public PropertyNotFoundException() {
    super();
  }

  public PropertyNotFoundException(String msg) {
    super(msg);
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("ERROR: Model does not have the property details for: \n");
    sb.append("-----------------------------------------------------\n");
    sb.append(super.getMessage() + "\n");
    sb.append("-----------------------------------------------------");
    return sb.toString();
  }

  public String getMessage() {
    return toString();
  }
}

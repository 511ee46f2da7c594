package com.selnolia.dcm.core;

import com.selnolia.api.exception.ICCException;

/**
 * Thrown when no controller can be found for a request.
 */

public class ControllerNotFoundException extends ICCException
  {
    /**
     * Checked exception that callers of the controller lookup must handle or declare.
     */
    public ControllerNotFoundException()
    {
        super();
    }

    public ControllerNotFoundException(String msg)
    {
        super(msg);
    }

    public ControllerNotFoundException(Exception ex)
    {
        super(ex);
    }

    public ControllerNotFoundException(String msg, Exception ex)
    {
        super(msg,ex);
    }
}

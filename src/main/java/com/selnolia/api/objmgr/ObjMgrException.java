package com.selnolia.api.objmgr;

import com.selnolia.api.exception.SelnoliaRuntimeException;

/**
 * Thrown when the object manager cannot map or create an object.
 */
public class ObjMgrException extends SelnoliaRuntimeException {
    /**
     * Unchecked: addToMap(URI) throws it without declaring it.
     */
    public ObjMgrException(String message) {
        super(message);
    }

    public ObjMgrException(String message, Throwable cause) {
        super(message, cause);
    }
}

package com.selnolia.api.objmgr;

/**
 * Static access to the program's object manager: the class mapped to an interface or a name in
 * the object map is created on each call.
 */
public class OMWrapper {
    /**
     * A null args array, rather than no arguments, reaches the manager, which reads it as one null
     * argument.
     */
    public static Object getObject(Class type, Object... args) throws ObjMgrException {
        return OMFactory.getObjManager().getObject(type, args);
    }

    public static Object getObjectByName(String name) throws ObjMgrException {
        return OMFactory.getObjManager().getObjectByName(name);
    }
}

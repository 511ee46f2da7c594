package com.selnolia.api.objmgr;

/**
 * Hands out the one object manager of the program.
 */
public class OMFactory {
    /**
     * Created when the class loads, so every caller shares this one manager and its map.
     */
    private static final ObjManager s_objManager = new ObjManager();

    public static ObjManager getObjManager() {
        return s_objManager;
    }
}

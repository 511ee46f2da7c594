package com.selnolia.api.apps.visualModeler;

import com.selnolia.api.exception.ICCException;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * An item of a model version as views read it. Item types: 0 root of a model, 1 root of an option
 * class subassembly, 2 root of an option item subassembly, 3 option class, 4 option item, 5, 6
 * and 7 references to a model, option class or option item subassembly.
 */
public interface IPresItem {
    public Long getId();

    public Long getItemId();

    public Long getVersionId();

    /**
     * One of the item types 0 to 7 listed above.
     */
    public Long getItemType();

    public String getSKU();

    public Timestamp getStartDate();

    public Timestamp getEndDate();

    public ArrayList getPropVals() throws ICCException;

    /**
     * Given every item rule of the version, gives the ones of this item.
     */
    public ArrayList getItemRules(ArrayList allItemRules) throws ICCException;
}

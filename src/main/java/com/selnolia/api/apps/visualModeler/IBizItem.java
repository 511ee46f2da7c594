/*
 * Declares an item of a model version that is both a presentation item and a tree element. It
 * covers loading, creating and removing the item's row and its place in the tree: parent, version,
 * subassembly, root model and paths. It also covers the item's product data and the properties and
 * constraint tables in scope, writes the item as XML for translation, and copies or embeds it into
 * another item.
 */
package com.selnolia.api.apps.visualModeler;

import com.selnolia.api.exception.ICCException;
import com.selnolia.bean.simple.ItemsBean;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * An item of a model version, kept in the Items table (localized names in ItemsAll).
 */
public interface IBizItem extends IPresItem, IBizCmgtElement {
    public int load(Long id) throws ICCException;

    public int create() throws ICCException;

    public int remove() throws ICCException;

    public ItemsBean getItemBean();

    public void setItemBean(ItemsBean itemBean);

    public void setLocaleName(String localeName);

    public Long getParentId();

    public void setParentId(Long parentId);

    public void setVersionId(Long versionId);

    public void setItemType(Long itemType);

    public String getItemName();

    public void setItemName(String name);

    public void setItemDescription(String description);

    public void setSKU(String sku);

    public Long getSubassemblyId();

    /**
     * The parameter is named modelId, so the subassembly id is given as a model id.
     */
    public void setSubassemblyId(Long modelId);

    /**
     * Of the product getters, only this one declares ICCException.
     */
    public String getProductUOM() throws ICCException;

    public void setProductUOM(String uom);

    public String getProductName();

    public void setProductName(String name);

    public String getProductDescription();

    public void setProductDescription(String description);

    public IPresModel getModel() throws ICCException;

    public IPresItem getRootModelItem() throws ICCException;

    public Long getRootModelKey() throws ICCException;

    public String getPath() throws ICCException;

    public String getMGPath() throws ICCException;

    public ArrayList getChildren() throws ICCException;

    public ArrayList resolveAndGetChildOIsOCsAndMSAs(String idPath) throws ICCException;

    public String getIdPath();

    public ArrayList getConstraintTables() throws ICCException;

    public ArrayList getPropertiesInScope() throws ICCException;

    public IBizPropValue getPropValue(String propName) throws ICCException;

    /**
     * Writes the item into the buffer at the indent, using the compile context in the same way as
     * IBizProperty.toXML.
     */
    public void toXML(StringBuffer outBuffer, int indent, ICompileContext cc) throws ICCException;

    public void emitCheckpointRule(StringBuffer outBuffer, int indent, int index, int priority) throws ICCException;

    public boolean canCopy(Long sourceId) throws ICCException;

    /**
     * This method takes its conflicts as an ArrayList, while embed takes them as a Hashtable. A
     * caller that passes conflicts from one to the other must convert between the two types.
     */
    public boolean doNameConflictsExist(IBizItem source, String destName, ArrayList conflicts) throws ICCException;

    public IBizItem embed(IBizItem destination, String destName, Hashtable conflicts) throws ICCException;
}

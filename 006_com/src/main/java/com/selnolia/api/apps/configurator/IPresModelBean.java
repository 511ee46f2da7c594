package com.selnolia.api.apps.configurator;

import com.selnolia.api.appservices.rulesEngine.BadTypeException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * A Model is both an item and a container, so it carries both sets of members.
 */
public interface IPresModelBean extends IPresItemBean, IPresItemContainerBean
{

    /**
     * These model-level getters read typed properties and can throw BadTypeException.
     */
    public String getCacheKey() throws BadTypeException;

    public long getFileSize() throws BadTypeException;

    public String getModelName() throws BadTypeException;

    public Map getInputProperties();

    public Map getOutputProperties();

    public String getIconGraphic();

    public boolean getHasMessages();

    public boolean getHasErrors();

    public ArrayList getMessages();

    /**
     * The overloads with an item narrow the message list to messages about that item, its controls
     * or its children.
     */
    public ArrayList getMessages(IItemBean ofItem);

    public ArrayList getControlMessages(IItemBean ofItem);

    public ArrayList getChildMessages(IItemBean ofItem);

    @Override
    public int getType();

    /**
     * getChildren will return an ArrayList of IItemBeans that represent
     * the children of this Model. (Note that this Model's children will
     * typically be OptionClasses, but the children of this Model can be
     * OptionClasses OR OptionItems.)
     * @return java.util.ArrayList  An ArrayList of IItemBeans that contain
     *                              the children (typically OptionClasses) of
     *                              this Model.
     */
    @Override
    public ArrayList getChildren();

    /**
     * getChild will return the IItemBean object with the specified name.
     */
    @Override
    public IItemBean getChild(String nameOfChild);

    /**
     * The getIterator call returns an iterator
     * for the set of children included within this model.
     */
    @Override
    public Iterator getIterator();

    /**
     * getSelectedChild will return the IItemBean object that this
     * MODEL considers selected.
     */
    @Override
    public IItemBean getSelectedChild();

    // Model specific

    public boolean isDirty();
    /**
     * Lookups by id, path, item key or SKU throw ConfiguratorException when the lookup cannot be
     * resolved.
     */
    public IItemBean getParentObject(int itemId) throws ConfiguratorException;
    public ArrayList getObjectsByItemKey(int itemKey) throws ConfiguratorException;

    public IItemBean getObject(int itemId) throws ConfiguratorException;
    public IItemBean getObject(String path) throws ConfiguratorException;
    /**
     * These maps index the same objects that getObject finds by id and by path.
     */
    public Map getIdObjectMap();
    public Map getPathObjectMap();
    public ArrayList getItemsBySku(String sku) throws ConfiguratorException;
    public ArrayList getAllSkus() throws ConfiguratorException;
    /**
     * Reports at what scope the named property is defined.
     */
    public String getPropertyScope(String property);
    public String getCatalogOrgCode();

}

/*
 * Runs the data beans against an H2 in-memory database that a system property names before any
 * test, with bean classes found by name through the object map that the class setup loads. The
 * tests create rows with persist and read them back with restore, on single beans and on list
 * beans filtered by where clauses, sorts and sub-queries. They also update and erase rows, check
 * NoDataFoundException and InvalidBizobjException, and round-trip a message bean through XML. All
 * tests share the one database for the life of the class, so rows written by one test stay visible
 * to the next.
 */
package com.selnolia.dataservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.selnolia.api.dataservices.DataContext;
import com.selnolia.api.dataservices.IData;
import com.selnolia.api.dataservices.IDsQuery;
import com.selnolia.api.dataservices.InvalidBizobjException;
import com.selnolia.api.dataservices.NoDataFoundException;
import com.selnolia.api.dataservices.QueryHelper;
import com.selnolia.api.dataservices.XMLHelper;
import com.selnolia.api.objmgr.OMFactory;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.bean.simple.CompileAllParamsBean;
import com.selnolia.bean.simple.ConfigRuleBean;
import com.selnolia.bean.simple.ConfigRuleListBean;
import com.selnolia.bean.simple.ConfigVersionBean;
import com.selnolia.bean.simple.ItemRuleBean;
import com.selnolia.bean.simple.ItemsBean;
import com.selnolia.bean.simple.ItemsListBean;
import com.selnolia.bean.simple.ModelGroupsBean;
import com.selnolia.bean.simple.ModelGroupsListBean;
import com.selnolia.bean.simple.ModelSubGroupBean;
import com.selnolia.bean.simple.ModelSubGroupListBean;
import com.selnolia.bean.simple.ModelsAndSubassembliesBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The data beans as the visual modeler uses them, on a fresh in-memory database. */
public class DataServicesTest {
    @BeforeClass
    public static void database() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps H2's in-memory database open after its last connection closes,
        // so each new DataContext the tests create sees the rows the earlier ones wrote.
        System.setProperty(DataContext.URL_PREFERENCE, "jdbc:h2:mem:dataservicestest;DB_CLOSE_DELAY=-1");
        // Adds the classpath's ObjectMap.properties to the object manager before any test runs,
        // ahead of the OMWrapper.getObjectByName lookups in newModel and the list tests.
        OMFactory.getObjManager().addToMap(DataServicesTest.class.getResourceAsStream("/ObjectMap.properties"));
    }

    @AfterClass
    public static void done() {
        // Clearing the property keeps later test classes in the same JVM from inheriting this
        // database URL.
        System.clearProperty(DataContext.URL_PREFERENCE);
    }

    /**
     * Persists a model of type 1 whose description is its name plus " model", so "Laptop" gets
     * "Laptop model", which the reload check asserts later; callers read getModelKey on the
     * returned bean after persist.
     */
    private static ModelsAndSubassembliesBean newModel(String name, Long parentKey) throws Exception {
        ModelsAndSubassembliesBean model = (ModelsAndSubassembliesBean) OMWrapper.getObjectByName("com.selnolia.bean.simple.ModelsAndSubassembliesBean");
        model.setName(name);
        model.setDescription(name + " model");
        model.setModelType(Long.valueOf(1));
        model.setParentKey(parentKey);
        model.persist(new DataContext());
        return model;
    }

    /**
     * Persists a configuration rule under the given parent; callers then take its
     * getConfigRuleKey, for example to link it through an ItemRule.
     */
    private static ConfigRuleBean newRule(String name, Long parentKey) throws Exception {
        ConfigRuleBean rule = new ConfigRuleBean();
        rule.setName(name);
        rule.setParentKey(parentKey);
        rule.persist(new DataContext());
        return rule;
    }

    @Test
    public void modelGroupAndModelsRoundTrip() throws Exception {
        ModelGroupsBean group = new ModelGroupsBean();
        group.setName("Catalog");
        // The group gets parent key -1, while the two models created below take the group's key as
        // their parent.
        group.setParentKey(Long.valueOf(-1));
        group.persist(new DataContext());
        // The key is read after persist, and assertNotNull shows that persist filled it in.
        Long groupKey = group.getModelKey();
        assertNotNull(groupKey);
        ModelsAndSubassembliesBean laptop = newModel("Laptop", groupKey);
        newModel("Desktop", groupKey);

        // The model group tree loads the groups only.
        ModelGroupsListBean groups = (ModelGroupsListBean) OMWrapper.getObjectByName("com.selnolia.bean.simple.ModelGroupsListBean");
        DataContext dc = new DataContext();
        // This one context serves all three list restores in the test.
        dc.setMaxResults(-1);
        groups.restore(dc, null);
        // Only the group is listed, though two models were persisted as well, and its model type
        // reads 0 where newModel gave the models 1.
        assertEquals(1, groups.getCount());
        assertEquals(Long.valueOf(0), ((ModelGroupsBean) groups.getIterator().next()).getModelType());

        // The children of the group, by parent key and model types, sorted by name.
        List types = Arrays.asList("1", "2", "3");
        List clauses = new ArrayList();
        clauses.add(QueryHelper.newWhereClause("ModelType", 3, types));
        clauses.add(QueryHelper.newWhereClause("ParentKey", 3, groupKey));
        ModelSubGroupListBean children = (ModelSubGroupListBean) OMWrapper.getObjectByName("com.selnolia.bean.simple.ModelSubGroupListBean");
        // The sort is set before restore; ascending by name puts Desktop before Laptop, the
        // reverse of the order they were created in.
        children.addSort("Name", true);
        children.restore(dc, QueryHelper.joinWhereClauses(0, clauses));
        List names = new ArrayList();
        for (ListIterator i = children.getIterator(); i.hasNext();) {
            names.add(((ModelSubGroupBean) i.next()).getName());
        }
        assertEquals(Arrays.asList("Desktop", "Laptop"), names);

        // The rules used by the items of a version, through a sub-query on ItemRule.
        ConfigVersionBean version = new ConfigVersionBean();
        version.setModelKey(laptop.getModelKey());
        version.setVersionNo(Long.valueOf(1));
        version.persist(new DataContext());
        // Of the two rules, only "Used" gets an ItemRule row for the version, so the sub-query
        // over ItemRule for that version key must yield exactly one rule.
        ConfigRuleBean used = newRule("Used", laptop.getModelKey());
        newRule("Unused", laptop.getModelKey());
        ItemRuleBean itemRule = new ItemRuleBean();
        itemRule.setVersionKey(version.getVersionKey());
        itemRule.setRuleKey(used.getConfigRuleKey());
        itemRule.persist(new DataContext());
        IDsQuery qry = QueryHelper.newWhereClause("VersionKey", 3, version.getVersionKey());
        ConfigRuleListBean rules = (ConfigRuleListBean) OMWrapper.getObjectByName("com.selnolia.bean.simple.ConfigRuleListBean");
        rules.restore(dc, QueryHelper.newSubQuery("ConfigRuleKey", "ItemRule", "RuleKey", qry));
        assertEquals(1, rules.getCount());
        assertEquals(used.getConfigRuleKey(), ((ConfigRuleBean) rules.getIterator().next()).getConfigRuleKey());

        // Load by key, update, load again.
        ModelsAndSubassembliesBean model = new ModelsAndSubassembliesBean();
        model.setModelKey(laptop.getModelKey());
        // A null query loads the row by the key set on the bean; only the name is changed before
        // persist, so the reload below must still show the old description and parent key.
        model.restore(new DataContext(), null);
        model.setName("Notebook");
        model.persist(new DataContext());
        ModelsAndSubassembliesBean reloaded = new ModelsAndSubassembliesBean();
        reloaded.setModelKey(laptop.getModelKey());
        reloaded.restore(new DataContext(), null);
        assertEquals("Notebook", reloaded.getName());
        assertEquals("Laptop model", reloaded.getDescription());
        assertEquals(groupKey, reloaded.getParentKey());

        // Erase, then the key finds nothing.
        reloaded.erase();
        // Persist after erase removes the row; a restore by the same key must then throw
        // NoDataFoundException, which the catch below accepts as the pass.
        reloaded.persist(new DataContext());
        model = new ModelsAndSubassembliesBean();
        model.setModelKey(laptop.getModelKey());
        try {
            model.restore(new DataContext(), null);
            fail("an erased model was restored");
        } catch (NoDataFoundException expected) {
        }
    }

    @Test
    public void emptyResultsAndUnknownBizobjs() throws Exception {
        // The root item of a version that has none.
        ItemsBean item = new ItemsBean();
        // Parent key -1 together with version 999999, a version that no test creates, gives a
        // query that matches no row.
        IDsQuery query = QueryHelper.newWhereClause("ParentKey", 3, Long.valueOf(-1));
        query = QueryHelper.addWhereClause(query, 0, "VersionKey", 3, Long.valueOf(999999));
        try {
            // On no match, a single bean's restore throws NoDataFoundException, while the list
            // restore below returns a count of 0.
            item.restore(new DataContext(), query);
            fail("a missing item was restored");
        } catch (NoDataFoundException expected) {
        }
        ItemsListBean items = new ItemsListBean();
        items.restore(new DataContext(), QueryHelper.newWhereClause("SubassemblyKey", 3, Long.valueOf(999999)));
        assertEquals(0, items.getCount());

        ConfigRuleListBean rules = new ConfigRuleListBean();
        try {
            // A sub-query that names a bizobj with no definition fails with InvalidBizobjException
            // before it returns any rows.
            rules.restore(new DataContext(), QueryHelper.newSubQuery("ConfigRuleKey", "NoSuchBizobj", "RuleKey", query));
            fail("a sub-query through an unknown bizobj ran");
        } catch (InvalidBizobjException expected) {
        }
        try {
            // CompileAllParamsBean is a message bean with no table, so restoring it fails the same
            // way.
            new CompileAllParamsBean().restore(new DataContext(), query);
            fail("a bizobj without a table was restored");
        } catch (InvalidBizobjException expected) {
        }
    }

    @Test
    public void messageBeanThroughXml() throws Exception {
        CompileAllParamsBean params = new CompileAllParamsBean();
        params.setModelGroupID(Long.valueOf(7));
        params.setJobId(Long.valueOf(42));
        params.setLocaleName("all");
        // newBeanFromXML builds the bean from the document element alone; the cast and the bizobj
        // name "CompileAllParams" show that it picks the right class and keeps all three fields.
        IData bean = XMLHelper.newBeanFromXML(params.serializeToXml().getDocumentElement());
        CompileAllParamsBean read = (CompileAllParamsBean) bean;
        assertEquals("CompileAllParams", read.getBizobjName());
        assertEquals(Long.valueOf(7), read.getModelGroupID());
        assertEquals(Long.valueOf(42), read.getJobId());
        assertEquals("all", read.getLocaleName());
    }
}

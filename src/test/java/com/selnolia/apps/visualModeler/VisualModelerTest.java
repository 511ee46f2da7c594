package com.selnolia.apps.visualModeler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnolia.api.apps.configurator.IConfigurator;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.visualModeler.IBizConfigList;
import com.selnolia.api.apps.visualModeler.IBizConfigListValue;
import com.selnolia.api.apps.visualModeler.IBizItem;
import com.selnolia.api.apps.visualModeler.IBizItemRule;
import com.selnolia.api.apps.visualModeler.IBizModel;
import com.selnolia.api.apps.visualModeler.IBizModelGroup;
import com.selnolia.api.apps.visualModeler.IBizModelGroupsAndModels;
import com.selnolia.api.apps.visualModeler.IBizPropValue;
import com.selnolia.api.apps.visualModeler.IBizProperty;
import com.selnolia.api.apps.visualModeler.IBizRule;
import com.selnolia.api.apps.visualModeler.IBizRuleAction;
import com.selnolia.api.apps.visualModeler.IBizRuleFragment;
import com.selnolia.api.apps.visualModeler.IBizVersion;
import com.selnolia.api.apps.visualModeler.IGetLocationRules;
import com.selnolia.api.apps.visualModeler.IPresConfigList;
import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.dataservices.DataContext;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.api.preferences.LegacyPreferences;
import com.selnolia.apps.visualModeler.translate.Translator;
import com.selnolia.apps.visualModeler.util.CycleDetection;
import com.pelmevel.yfc.date.YTimestamp;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The visual modeler's business objects on a fresh database: a laptop model built through them
 * reads back, and its translation loads and configures in the configurator.
 */
public class VisualModelerTest {
    @ClassRule
    public static TemporaryFolder root = new TemporaryFolder();

    private static IBizModelGroup group;

    @BeforeClass
    public static void setUp() throws Exception {
        Properties prefs = new Properties();
        prefs.load(new FileInputStream("src/main/webapp/WEB-INF/properties/preferences.properties"));
        LegacyPreferences.load(prefs);
        System.setProperty(DataContext.URL_PREFERENCE, "jdbc:h2:mem:visualmodelertest;DB_CLOSE_DELAY=-1");
        System.setProperty("selnolia.webapp.dir", root.getRoot().getPath());
        ConfiguratorContext context = new ConfiguratorContext();
        context.setContextAttribute("com.selnolia.file.extraClassPath", root.newFolder("rules"));
        ContextHolder.set(context);
        IBizModelGroup top = ((IBizModelGroup) OMWrapper.getObject(IBizModelGroup.class)).getRootModelGroup();
        group = (IBizModelGroup) OMWrapper.getObject(IBizModelGroup.class);
        group.setName("Computers");
        group.setParentId(top.getId());
        group.update();
        newProperty(group.getId(), "colors", 2);
        IBizConfigList list = (IBizConfigList) make(IBizConfigList.class);
        list.setName("colorList");
        list.setParentKey(group.getId());
        list.create();
        for (String color : new String[] {"red", "black"}) {
            IBizConfigListValue value = (IBizConfigListValue) make(IBizConfigListValue.class);
            value.setListKey(list.getId());
            value.setValue(color);
            value.create();
        }
    }

    private static Object make(Class type, Object... args) {
        return OMWrapper.getObject(type, args);
    }

    /** A model of the group with its first version and root item. */
    private static IBizItem newModel(String name) throws Exception {
        IBizModel model = (IBizModel) make(IBizModel.class, name, name + " model", Long.valueOf(1), group.getId());
        IBizVersion version = (IBizVersion) make(IBizVersion.class);
        version.setModelID(model.getId());
        version.setVersionNo(Long.valueOf(1));
        version.create();
        return newItem(version.getId(), Long.valueOf(-1), 0, name, name.toUpperCase());
    }

    private static IBizItem newItem(Long versionId, Long parentId, long type, String name, String sku) throws Exception {
        IBizItem item = (IBizItem) make(IBizItem.class);
        item.setVersionId(versionId);
        item.setParentId(parentId);
        item.setItemType(Long.valueOf(type));
        item.setItemName(name);
        item.setItemDescription(name);
        item.setSKU(sku);
        item.create();
        return item;
    }

    private static IBizProperty newProperty(Long parentId, String name, long type) throws Exception {
        IBizProperty p = (IBizProperty) make(IBizProperty.class);
        p.setName(name);
        p.setParentId(parentId);
        p.setType(Long.valueOf(type));
        p.setLocalizable(Boolean.FALSE);
        p.setDefaultValue("");
        p.create();
        return p;
    }

    private static void setValue(IBizProperty p, IBizItem item, String value) throws Exception {
        ((IBizPropValue) make(IBizPropValue.class, p.getId(), item.getVersionId(), item.getId(), value, Boolean.FALSE)).update();
    }

    /** A model of the group: an option class Memory of M8 and M16 (property memory), rule bigmem on M16. */
    private static IBizItem newLaptop(String name) throws Exception {
        IBizItem laptop = newModel(name);
        IBizItem memory = newItem(laptop.getVersionId(), laptop.getId(), 3, "Memory", null);
        IBizItem m8 = newItem(laptop.getVersionId(), memory.getId(), 4, "M8", "MEM-8");
        IBizItem m16 = newItem(laptop.getVersionId(), memory.getId(), 4, "M16", "MEM-16");
        Long modelId = ((IBizModel) laptop.getModel()).getId();
        IBizProperty size = newProperty(modelId, "memory", 0);
        setValue(size, m8, "8");
        setValue(size, m16, "16");
        setValue((IBizProperty) group.findProperty("colors"), laptop, "colorList");
        IBizRule rule = (IBizRule) make(IBizRule.class);
        rule.setName("bigmem");
        rule.setParentKey(modelId);
        rule.create();
        IBizRuleFragment and = newFragment(rule, Long.valueOf(-1), 0);
        and.setBoolOp("and");
        and.create();
        IBizRuleFragment more = newFragment(rule, and.getId(), 1);
        more.setFunc1("sum");
        more.setProperty1("memory");
        more.setOperator(">");
        more.setFunc2("literal");
        more.setProperty2("8");
        more.setNullAction("fragfalse");
        more.create();
        IBizRuleAction warn = (IBizRuleAction) make(IBizRuleAction.class);
        warn.setRuleKey(rule.getId());
        warn.setActionType(Long.valueOf(0));
        warn.setActionMessageType(Long.valueOf(1));
        warn.setMessage("Large memory");
        warn.create();
        IBizItemRule onM16 = (IBizItemRule) make(IBizItemRule.class);
        onM16.setVersionId(laptop.getVersionId());
        onM16.setItemId(m16.getId());
        onM16.setRuleId(rule.getId());
        onM16.create();
        return laptop;
    }

    @Test
    public void modelBuiltThroughTheObjectsReadsBackAndConfiguresOnceTranslated() throws Exception {
        Long modelId = ((IBizModel) newLaptop("Laptop").getModel()).getId();
        IBizModel model = (IBizModel) make(IBizModel.class, modelId);
        assertEquals("Root.Computers.Laptop", model.getPath());
        IBizItem m16 = (IBizItem) ((IBizItem) ((IBizItem) model.getRootItem()).getChildren().get(0)).getChildren().get(1);
        assertEquals("Laptop.Memory.M16", m16.getPath());
        assertEquals("16", m16.getPropValue("memory").getValue());
        assertEquals("list", ((IBizProperty) model.findProperty("colors")).getPropertyTypeAsString());
        assertEquals(2, ((IPresConfigList) model.findList("colorList")).getValues().size());
        IBizRule read = (IBizRule) model.getRules().get(0);
        assertEquals("sum(memory) > literal(8)", ((IBizRuleFragment) read.getRootFragment().getChildren().get(0)).getFragmentString());
        assertEquals("Large memory", ((IBizRuleAction) read.getActions().get(0)).getMessage());

        Translator translator = new Translator();
        translator.setBasePath(((IGetLocationRules) make(IGetLocationRules.class)).getModelRepository() + "/en_US");
        translator.translate(model);
        assertEquals("Selnolia/Computers/Laptop", translator.getXMLFilePath());
        assertEquals(translator.getXMLFilePath(), ((IBizModel) make(IBizModel.class, modelId)).getXMLFilePath());

        IConfigurator configurator = (IConfigurator) OMWrapper.getObject(IConfigurator.class);
        IModelBean loaded = configurator.getModel("Selnolia", "Computers/Laptop");
        assertEquals(16.0, loaded.getObject("Laptop.Memory.M16").getNumericProperty("memory"), 0);
        assertEquals(Arrays.asList("red", "black"), ((IListType) loaded.getProperties().get("colors").getValue()).getValues());
        Map picks = new HashMap();
        configurator.addPick(picks, loaded, "Laptop.Memory.M16", 1);
        YTimestamp now = new YTimestamp(System.currentTimeMillis());
        configurator.fireRules(loaded, configurator.applyPicks(loaded, picks, false, null, now, true), null, null, null, null, now, true);
        assertTrue(loaded.getMessages().toString(), loaded.getMessages().toString().contains("Large memory"));
        configurator.releaseModel(loaded);
    }

    private static IBizRuleFragment newFragment(IBizRule rule, Long parent, long type) {
        IBizRuleFragment fragment = (IBizRuleFragment) make(IBizRuleFragment.class);
        fragment.setRuleKey(rule.getId());
        fragment.setParentKey(parent);
        fragment.setFragmentType(Long.valueOf(type));
        fragment.setSequenceNumber(Long.valueOf(0));
        return fragment;
    }

    @Test
    public void copiesOfGroupsAndItemsKeepWhatTheyDefineAndUse() throws Exception {
        IBizItem notebook = newLaptop("Notebook");
        IBizModelGroup top = group.getRootModelGroup();
        IBizModelGroupsAndModels source = (IBizModelGroupsAndModels) make(IBizModelGroupsAndModels.class, group.getId());
        assertFalse(source.canCopy(group.getId()));
        IBizModelGroupsAndModels into = (IBizModelGroupsAndModels) make(IBizModelGroupsAndModels.class, top.getId());
        IBizModelGroup copy = (IBizModelGroup) make(IBizModelGroup.class, into.copyChild(source, "Copies", true, new Hashtable()).getId());
        assertTrue(into.doesSpecifiedChildNameExist("Copies"));
        IBizModel copied = copy.findModel("Notebook");
        IBizItem copiedRoot = (IBizItem) copied.getRootItem();
        Long colors = ((IBizProperty) copy.findProperty("colors")).getId();
        assertTrue(!colors.equals(((IBizProperty) group.findProperty("colors")).getId()));
        assertEquals(colors, copiedRoot.getPropValue("colors").getPropertyId());
        IBizRule rule = (IBizRule) copied.getRules().get(0);
        assertEquals("Large memory", ((IBizRuleAction) rule.getActions().get(0)).getMessage());
        assertEquals(1, rule.getRootFragment().getChildren().size());

        IBizItem memory = (IBizItem) copiedRoot.getChildren().get(0);
        ArrayList conflicts = new ArrayList();
        assertTrue(notebook.doNameConflictsExist(memory, "Memory", conflicts));
        assertEquals(1, conflicts.size());
        assertFalse(memory.canCopy(copiedRoot.getId()));
        IBizItem embedded = memory.embed(notebook, "Memory2", new Hashtable());
        assertEquals("Notebook.Memory2", embedded.getPath());
        IBizItem m16 = (IBizItem) embedded.getChildren().get(1);
        assertEquals("16", m16.getPropValue("memory").getValue());
        assertEquals(((IBizModel) notebook.getModel()).findProperty("memory").getId(), m16.getPropValue("memory").getPropertyId());
    }

    @Test
    public void modelsThatIncludeEachOtherAreACycle() throws Exception {
        IBizItem a = newModel("A");
        IBizItem b = newModel("B");
        IBizModel modelA = (IBizModel) a.getModel();
        assertNull(new CycleDetection().detectCycle(modelA));
        IBizItem ref = newItem(a.getVersionId(), a.getId(), 5, "B", null);
        ref.setSubassemblyId(((IBizModel) b.getModel()).getId());
        ref.update();
        IBizItem back = newItem(b.getVersionId(), b.getId(), 5, "A", null);
        back.setSubassemblyId(modelA.getId());
        back.update();
        assertEquals(Arrays.asList("Root.Computers.A -> Root.Computers.B -> Root.Computers.A"),
                new CycleDetection().detectCycle(modelA));
    }
}

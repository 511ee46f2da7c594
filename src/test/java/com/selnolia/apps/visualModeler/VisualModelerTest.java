/*
 * Tests the visual modeler against an in-memory H2 database. setUp loads the webapp preferences,
 * points the webapp and rules folders at a temporary folder, and creates a Computers group under
 * the root with a list property colors and a list colorList of red and black. Helpers build
 * models, items, properties, values and rule fragments through the object manager. The tests read
 * that data back, translate models into the model repository, load them in the configurator and
 * fire rules on picks. They also check that copies of groups and embedded items point at the
 * copied properties. All tests share one static group and one database, and each uses a model name
 * of its own.
 */
package com.selnolia.apps.visualModeler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.selnolia.api.dataservices.QueryHelper;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.api.preferences.LegacyPreferences;
import com.selnolia.apps.visualModeler.translate.Translator;
import com.selnolia.bean.simple.TableRuleBean;
import com.selnolia.bean.simple.TableRuleCellDataBean;
import com.selnolia.bean.simple.TableRuleColumnBean;
import com.selnolia.bean.simple.TableRuleColumnChildBean;
import com.selnolia.bean.simple.TableRuleColumnListBean;
import com.selnolia.bean.simple.TableRuleRowChildBean;
import com.pelmevel.yfc.date.YTimestamp;

import java.io.FileInputStream;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.ListIterator;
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
    /**
     * Used as the webapp directory and as the parent of the rules folder; JUnit deletes it after
     * the class has run.
     */
    @ClassRule
    public static TemporaryFolder root = new TemporaryFolder();

    /**
     * Created once in setUp and used by every helper and test as the parent of their models.
     */
    private static IBizModelGroup group;

    @BeforeClass
    public static void setUp() throws Exception {
        Properties prefs = new Properties();
        // The path is relative, so the tests must run from the project root.
        prefs.load(new FileInputStream("src/main/webapp/WEB-INF/properties/preferences.properties"));
        LegacyPreferences.load(prefs);
        // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive for the whole JVM, so the
        // data written here survives between connections and between tests.
        System.setProperty(DataContext.URL_PREFERENCE, "jdbc:h2:mem:visualmodelertest;DB_CLOSE_DELAY=-1");
        System.setProperty("selnolia.webapp.dir", root.getRoot().getPath());
        ConfiguratorContext context = new ConfiguratorContext();
        context.setContextAttribute("com.selnolia.file.extraClassPath", root.newFolder("rules"));
        // The context is installed before any business object is fetched below.
        ContextHolder.set(context);
        IBizModelGroup top = ((IBizModelGroup) OMWrapper.getObject(IBizModelGroup.class)).getRootModelGroup();
        group = (IBizModelGroup) OMWrapper.getObject(IBizModelGroup.class);
        group.setName("Computers");
        group.setParentId(top.getId());
        // update persists the new group, and its id is used right after as the parent of the
        // property and of the list.
        group.update();
        // Type 2 is the one the first test reads back as "list"; each laptop's root item gets
        // colorList as its value of this property.
        newProperty(group.getId(), "colors", 2);
        IBizConfigList list = (IBizConfigList) make(IBizConfigList.class);
        list.setName("colorList");
        list.setParentKey(group.getId());
        list.create();
        // The order red then black is the order the first test expects back from the configurator.
        for (String color : new String[] {"red", "black"}) {
            IBizConfigListValue value = (IBizConfigListValue) make(IBizConfigListValue.class);
            value.setListKey(list.getId());
            value.setValue(color);
            value.create();
        }
    }

    /**
     * With no arguments it gives a blank object; with an id it gives an existing one; newModel and
     * setValue pass several field values at once.
     */
    private static Object make(Class type, Object... args) {
        return OMWrapper.getObject(type, args);
    }

    /** A model of the group with its first version and root item. */
    private static IBizItem newModel(String name) throws Exception {
        // The arguments are the name, the description (for example "Laptop model"), the value 1
        // and the group id.
        IBizModel model = (IBizModel) make(IBizModel.class, name, name + " model", Long.valueOf(1), group.getId());
        IBizVersion version = (IBizVersion) make(IBizVersion.class);
        version.setModelID(model.getId());
        version.setVersionNo(Long.valueOf(1));
        version.create();
        // The root item has parent -1 and type 0, and its SKU is the upper-cased name, for example
        // LAPTOP for Laptop.
        return newItem(version.getId(), Long.valueOf(-1), 0, name, name.toUpperCase());
    }

    /**
     * The description repeats the name; the type codes used here are 0 for a root, 3 for Memory
     * and Drive, and 4 for their options.
     */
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

    /**
     * Every property here is non-localizable with an empty default; the types used are 0 for
     * memory and 2 for colors.
     */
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

    /**
     * The value row is built from the property id, the item's version and id, the value and a
     * non-localized flag, then written with update.
     */
    private static void setValue(IBizProperty p, IBizItem item, String value) throws Exception {
        ((IBizPropValue) make(IBizPropValue.class, p.getId(), item.getVersionId(), item.getId(), value, Boolean.FALSE)).update();
    }

    /** A model of the group: an option class Memory of M8 and M16 (property memory), rule bigmem on M16. */
    private static IBizItem newLaptop(String name) throws Exception {
        // The tree is Laptop, then Memory (type 3), then M8 and M16 (type 4); the first test reads
        // children back by index, so the order of creation matters.
        IBizItem laptop = newModel(name);
        IBizItem memory = newItem(laptop.getVersionId(), laptop.getId(), 3, "Memory", null);
        IBizItem m8 = newItem(laptop.getVersionId(), memory.getId(), 4, "M8", "MEM-8");
        IBizItem m16 = newItem(laptop.getVersionId(), memory.getId(), 4, "M16", "MEM-16");
        Long modelId = ((IBizModel) laptop.getModel()).getId();
        // memory is defined on the model, not on the group: M8 gets 8 and M16 gets 16.
        IBizProperty size = newProperty(modelId, "memory", 0);
        setValue(size, m8, "8");
        setValue(size, m16, "16");
        setValue((IBizProperty) group.findProperty("colors"), laptop, "colorList");
        IBizRule rule = (IBizRule) make(IBizRule.class);
        rule.setName("bigmem");
        rule.setParentKey(modelId);
        rule.create();
        // The root fragment has parent -1, type 0 and the operator "and"; its one child of type 1
        // reads back as "sum(memory) > literal(8)".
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
        // Action type 0 and message type 1 carry the text "Large memory", which the configurator
        // check looks for.
        IBizRuleAction warn = (IBizRuleAction) make(IBizRuleAction.class);
        warn.setRuleKey(rule.getId());
        warn.setActionType(Long.valueOf(0));
        warn.setActionMessageType(Long.valueOf(1));
        warn.setMessage("Large memory");
        warn.create();
        // The rule is attached to M16 alone, and the first test expects picking M16 to raise its
        // message.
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
        // The model is read back through a fresh object fetched by id, not through the objects
        // that built it.
        IBizModel model = (IBizModel) make(IBizModel.class, modelId);
        // The path joins the root group, Computers and the model name with dots.
        assertEquals("Root.Computers.Laptop", model.getPath());
        // Child 0 of the root item is Memory, and child 1 of Memory is M16, following the order of
        // creation in newLaptop.
        IBizItem m16 = (IBizItem) ((IBizItem) ((IBizItem) model.getRootItem()).getChildren().get(0)).getChildren().get(1);
        assertEquals("Laptop.Memory.M16", m16.getPath());
        assertEquals("16", m16.getPropValue("memory").getValue());
        assertEquals("list", ((IBizProperty) model.findProperty("colors")).getPropertyTypeAsString());
        assertEquals(2, model.findList("colorList").getValues().size());
        IBizRule read = (IBizRule) model.getRules().get(0);
        assertEquals("sum(memory) > literal(8)", ((IBizRuleFragment) read.getRootFragment().getChildren().get(0)).getFragmentString());
        assertEquals("Large memory", ((IBizRuleAction) read.getActions().get(0)).getMessage());

        Translator translator = new Translator();
        // The model is translated into the en_US subfolder of the model repository, as
        // CompileAllBLC does for each locale.
        translator.setBasePath(((IGetLocationRules) make(IGetLocationRules.class)).getModelRepository() + "/en_US");
        translator.translate(model);
        assertEquals("Selnolia/Computers/Laptop", translator.getXMLFilePath());
        // A fresh read shows that the translator also stored the relative XML path on the model.
        assertEquals(translator.getXMLFilePath(), ((IBizModel) make(IBizModel.class, modelId)).getXMLFilePath());

        IConfigurator configurator = (IConfigurator) OMWrapper.getObject(IConfigurator.class);
        // The configurator loads the model by the first segment of that path and the rest of it.
        IModelBean loaded = configurator.getModel("Selnolia", "Computers/Laptop");
        // The stored string "16" comes back as the number 16.0, compared with zero tolerance.
        assertEquals(16.0, loaded.getObject("Laptop.Memory.M16").getNumericProperty("memory"), 0);
        assertEquals(Arrays.asList("red", "black"), ((IListType) loaded.getProperties().get("colors").getValue()).getValues());
        Map picks = new HashMap();
        configurator.addPick(picks, loaded, "Laptop.Memory.M16", 1);
        YTimestamp now = new YTimestamp(System.currentTimeMillis());
        // The picks are applied, rules are fired on the result, and the message list must then
        // hold the bigmem warning.
        configurator.fireRules(loaded, configurator.applyPicks(loaded, picks, false, null, now, true), null, null, null, null, now, true);
        assertTrue(loaded.getMessages().toString(), loaded.getMessages().toString().contains("Large memory"));
        configurator.releaseModel(loaded);
    }

    /** The messages of the model once the items are picked. */
    private static String messages(IConfigurator configurator, IModelBean model, String... items) throws Exception {
        Map picks = new HashMap();
        for (String item : items) {
            configurator.addPick(picks, model, item, 1);
        }
        YTimestamp now = new YTimestamp(System.currentTimeMillis());
        configurator.fireRules(model, configurator.applyPicks(model, picks, false, null, now, true), null, null, null, null, now, true);
        return model.getMessages().toString();
    }

    @Test
    public void constraintTableOnTheModelFlagsAPickThatBreaksIt() throws Exception {
        // Desktop has Memory with M8 and M16, and Drive with HDD and SSD; the constraint table
        // hangs on the root item.
        IBizItem desktop = newModel("Desktop");
        Long v = desktop.getVersionId();
        IBizItem memory = newItem(v, desktop.getId(), 3, "Memory", null);
        IBizItem m8 = newItem(v, memory.getId(), 4, "M8", "MEM-8");
        newItem(v, memory.getId(), 4, "M16", "MEM-16");
        IBizItem drive = newItem(v, desktop.getId(), 3, "Drive", null);
        newItem(v, drive.getId(), 4, "HDD", "HDD-1");
        IBizItem ssd = newItem(v, drive.getId(), 4, "SSD", "SSD-1");
        TableRuleBean table = new TableRuleBean();
        table.setItemKey(desktop.getId());
        table.setName("ssd");
        table.setErrorMessage("8 GB is too small for the SSD");
        // Error message type 2 and a date range wide enough to cover any run of the test.
        table.setErrorMessageType(Long.valueOf(2));
        table.setStartDate(Timestamp.valueOf("2000-01-01 00:00:00"));
        table.setEndDate(Timestamp.valueOf("2999-12-31 00:00:00"));
        table.persist(new DataContext());
        TableRuleRowChildBean row = new TableRuleRowChildBean();
        row.setTableRuleKey(table.getTableRuleKey());
        // A single row marked incompatible, so M8 together with SSD is the combination the table
        // forbids.
        row.setCompatible(Boolean.FALSE);
        row.persist(new DataContext());
        // Each pair is a column's option class and the option in that row's cell: Memory with M8,
        // then Drive with SSD.
        for (IBizItem[] columnAndCell : new IBizItem[][] {{memory, m8}, {drive, ssd}}) {
            TableRuleColumnBean column = new TableRuleColumnBean();
            column.setTableRuleKey(table.getTableRuleKey());
            column.setItemKey(columnAndCell[0].getId());
            // Memory's column path is "." and Drive's is empty; after translation both must read
            // back as ".".
            column.setItemPath(columnAndCell[0] == memory ? "." : "");
            column.persist(new DataContext());
            TableRuleColumnChildBean entry = new TableRuleColumnChildBean();
            entry.setTableRuleRowChildKey(row.getTableRuleRowChildKey());
            entry.setItemKey(columnAndCell[0].getId());
            entry.setItemPath(".");
            entry.persist(new DataContext());
            TableRuleCellDataBean cell = new TableRuleCellDataBean();
            cell.setTableRuleColumnChildKey(entry.getTableRuleColumnChildKey());
            cell.setItemKey(columnAndCell[1].getId());
            cell.setItemPath(".");
            cell.persist(new DataContext());
        }
        Translator translator = new Translator();
        translator.setBasePath(((IGetLocationRules) make(IGetLocationRules.class)).getModelRepository() + "/en_US");
        translator.translate((IBizModel) desktop.getModel());
        TableRuleColumnListBean columns = new TableRuleColumnListBean();
        // Restores the columns with operator code 3 on TableRuleKey, and each one must now have
        // the path ".".
        columns.restore(null, QueryHelper.newWhereClause("TableRuleKey", 3, table.getTableRuleKey()));
        for (ListIterator i = columns.getIterator(); i.hasNext();) {
            assertEquals(".", ((TableRuleColumnBean) i.next()).getItemPath());
        }

        IConfigurator configurator = (IConfigurator) OMWrapper.getObject(IConfigurator.class);
        IModelBean loaded = configurator.getModel("Selnolia", "Computers/Desktop");
        // M16 with SSD passes the table; after a reload, M8 with SSD must produce the table's
        // error message.
        assertFalse(messages(configurator, loaded, "Desktop.Memory.M16", "Desktop.Drive.SSD").contains("8 GB"));
        configurator.releaseModel(loaded);
        loaded = configurator.getModel("Selnolia", "Computers/Desktop");
        String broken = messages(configurator, loaded, "Desktop.Memory.M8", "Desktop.Drive.SSD");
        assertTrue(broken, broken.contains("8 GB is too small for the SSD"));
        configurator.releaseModel(loaded);
    }

    /**
     * The fragment is built but not created: callers set their own fields and call create
     * themselves, and the sequence number is always 0.
     */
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
        // Builds Notebook with the same items, values and rule as Laptop.
        IBizItem notebook = newLaptop("Notebook");
        IBizModelGroup top = group.getRootModelGroup();
        IBizModelGroupsAndModels source = (IBizModelGroupsAndModels) make(IBizModelGroupsAndModels.class, group.getId());
        // Computers cannot be copied into itself.
        assertFalse(source.canCopy(group.getId()));
        IBizModelGroupsAndModels into = (IBizModelGroupsAndModels) make(IBizModelGroupsAndModels.class, top.getId());
        // copyChild returns the new child under the root, named Copies, which is then re-read as a
        // group by its id.
        IBizModelGroup copy = (IBizModelGroup) make(IBizModelGroup.class, into.copyChild(source, "Copies", true, new Hashtable()).getId());
        assertTrue(into.doesSpecifiedChildNameExist("Copies"));
        IBizModel copied = copy.findModel("Notebook");
        IBizItem copiedRoot = (IBizItem) copied.getRootItem();
        Long colors = ((IBizProperty) copy.findProperty("colors")).getId();
        // The copy defines its own colors property, and the copied root item's value points at it,
        // not at the original.
        assertTrue(!colors.equals(((IBizProperty) group.findProperty("colors")).getId()));
        assertEquals(colors, copiedRoot.getPropValue("colors").getPropertyId());
        IBizRule rule = (IBizRule) copied.getRules().get(0);
        assertEquals("Large memory", ((IBizRuleAction) rule.getActions().get(0)).getMessage());
        // The copied rule keeps its action and its single child fragment.
        assertEquals(1, rule.getRootFragment().getChildren().size());

        IBizItem memory = (IBizItem) copiedRoot.getChildren().get(0);
        // Memory cannot be copied into the item it already hangs under.
        assertFalse(memory.canCopy(copiedRoot.getId()));
        // the values of an item copied into another model name that model's property of their name
        IBizItem m16 = (IBizItem) memory.embed(notebook, "Memory2", new Hashtable()).getChildren().get(1);
        // Child 1 of the embedded Memory2 is M16, and its value 16 is kept.
        assertEquals("16", m16.getPropValue("memory").getValue());
        // The value's property id is checked against the target model's own memory property.
        assertEquals(((IBizModel) notebook.getModel()).findProperty("memory").getId(), m16.getPropValue("memory").getPropertyId());
    }
}

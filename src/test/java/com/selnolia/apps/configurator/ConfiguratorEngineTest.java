/*
 * Exercises the configurator engine end to end against XML models written to a temporary
 * web-application directory before any test runs. writeModels writes the disk, laptop, desk and
 * rack models, points the web-application directory property and a context's extra class path at
 * that folder, and fetches the one configurator all tests share. Most tests load a model through
 * the configure or applyPicks helpers, fire rules, and then check messages, state entries, the
 * bill of materials, prices or validation. The model a test keeps in the model field is released
 * after it, and a test that changes the shared firing phase restores it.
 */
package com.selnolia.apps.configurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selnolia.api.apps.configurator.IConfigurator;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IRuleFirer;
import com.selnolia.api.apps.configurator.RequestMapper;
import com.selnolia.api.appservices.configuredItem.IBomDifference;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.main.BaseControlHandler;
import com.selnolia.apps.configurator.main.ConfigState;
import com.selnolia.apps.configurator.modelloader.ModelMaker;
import com.selnolia.apps.configurator.util.DateFunctions;
import com.selnolia.apps.configurator.util.DirLister;
import com.selnolia.apps.configurator.util.RuleCompiler;
import com.pelmevel.yfc.date.YTimestamp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The configurator engine on a laptop model: an option class of memory with two items (a numeric
 * property each), a disk model included as a sub-assembly, a rule on the 16 GB item that warns, a
 * rule that picks the solid state disk, a rule of the pre-order phase, a formula whose total is the
 * model's output property and a constraint table that rules out 8 GB with the solid state disk. A
 * desk model has a constraint table over only some items of its option classes.
 */
public class ConfiguratorEngineTest {
    /**
     * A class rule, so the folder exists for every test and is deleted after the class; it holds
     * the model files and the rules folder.
     */
    @ClassRule
    public static TemporaryFolder root = new TemporaryFolder();

    /**
     * Written as disk.xml, this is what the laptop's Storage sub-assembly includes by that name,
     * so its items appear in the laptop as Laptop.Storage.Drive.HDD and Laptop.Storage.Drive.SSD.
     */
    private static final String DISK = """
        <model name="Disk" id="i_200" description="Disk">
          <property id="c" name="UI: CONTROL" type="string" defaultvalue=""/>
          <class name="Drive" id="i_201" description="Drive"><propval id="c" value="RADIO"/>
            <item name="HDD" id="i_202" partid="HDD-1" description="Hard disk"/>
            <item name="SSD" id="i_203" partid="SSD-1" description="Solid state disk"/>
          </class>
        </model>""";

    /**
     * A rule with one fragment comparing a function of the memory property with a literal; the
     * placeholders are name, firing phase, function, operator, literal and action markup.
     * Operators are given escaped, such as &gt;, because the text is placed inside XML.
     */
    private static final String RULE = """
        <rule name="%s" trigger="true" classification="" firingphase="%s"><boolop boolop="and">
          <fragment func1="%s" prop1="memory" op="%s" func2="literal" prop2="%s" nullaction="fragfalse"/>
        </boolop><action>%s</action></rule>""";

    /** The rule of a 16 GB item that warns of large memory. */
    private static final String BIG_MEMORY_RULE = RULE.formatted("bigmem", "", "sum", "&gt;", "8", "<warningaction message=\"Large memory\"/>");

    /** The properties of a model's constraint table 0 (its values are the model's propvals). */
    private static final String TABLE_PROPERTIES = """
          <property id="cc" name="_constraintCount" type="int" defaultvalue="0"/>
          <property id="cn" name="_constraintName0" type="string" defaultvalue=""/>
          <property id="ct" name="_constraintType0" type="int" defaultvalue="0"/>
          <property id="cm" name="_constraintMessage0" type="string" defaultvalue=""/>
          <property id="cs" name="_constraintSize0" type="int" defaultvalue="0"/>
          <property id="cd" name="_constraintDomain0" type="list" defaultvalue=""/>
          <property id="cx" name="_constraintExclusions0" type="list" defaultvalue=""/>
          <property id="cb" name="_constraintStartDate0" type="string" defaultvalue=""/>
          <property id="ce" name="_constraintEndDate0" type="string" defaultvalue=""/>
        """;

    /**
     * Filled with the table properties, the warning rule inside the M16 item, and two model rules:
     * ssd, which expands an SSD pick when the summed memory is at least 16, and check, which only
     * fires in the pre-order phase. The formula doubles the summed memory, and the outputs list
     * makes totalMemory an output property. Picking M16 therefore gives 16 * 2 = 32, the value the
     * tests expect.
     */
    private static final String LAPTOP = """
        <model name="Laptop" id="i_100" description="Laptop" partid="LAP">
          <property id="mem" name="memory" type="numeric" defaultvalue="0"/>
          <property id="c" name="UI: CONTROL" type="string" defaultvalue=""/>
          <property id="tot" name="totalMemory" type="numeric" defaultvalue="0"/>
          <property id="col" name="colors" type="list" defaultvalue=""/>
          <property id="out" name="CONFIG: OUTPUT PROPERTIES" type="list" defaultvalue=""/>
          %s
          <list name="colorList">red
            black</list>
          <list name="outputs"><listval value="totalMemory"/></list>
          <propval id="out" value="outputs"/>
          <list name="domain"><listval value="Memory.M8"/><listval value="Memory.M16"/>
            <listval value="Storage.Drive.HDD"/><listval value="Storage.Drive.SSD"/></list>
          <list name="excluded"><listval value="1001"/></list>
          <propval id="col" value="colorList"/><propval id="cc" value="1"/><propval id="cn" value="ssd"/>
          <propval id="ct" value="2"/><propval id="cm" value="8 GB is too small"/><propval id="cs" value="4"/>
          <propval id="cd" value="domain"/><propval id="cx" value="excluded"/>
          <propval id="cb" value="2000-01-01"/><propval id="ce" value="2999-12-31"/>
          <class name="Memory" id="i_101" description="Memory"><propval id="c" value="RADIO"/>
            <item name="M8" id="i_102" partid="MEM-8" description="8 GB"><propval id="mem" value="8"/></item>
            <item name="M16" id="i_103" partid="MEM-16" description="16 GB"><propval id="mem" value="16"/>%s</item>
          </class>
          <subassembly name="Storage" include="disk" type="model" id="110" description="Storage"/>
          <rules>%s%s</rules>
          <formula name="totalMemory" value="sum(memory) * 2"/>
        </model>""".formatted(TABLE_PROPERTIES,
            BIG_MEMORY_RULE,
            RULE.formatted("ssd", "", "sum", "&gt;=", "16",
                "<expansionaction formula=\"1\"><expansion min=\"0\" max=\"9\" qty=\"1\" item=\"*.Storage.Drive.SSD\"/></expansionaction>"),
            RULE.formatted("check", "preOrderValidation", "count", "=", "1", "<suggestionaction message=\"Checked\"/>"));

    /**
     * The table's domain names only Top.Glass and Legs.Steel, two of the four items, with size 2,
     * so the table covers part of each class.
     */
    private static final String DESK = """
        <model name="Desk" id="i_300" description="Desk">
          <property id="c" name="UI: CONTROL" type="string" defaultvalue=""/>
          %s
          <list name="domain"><listval value="Top.Glass"/><listval value="Legs.Steel"/></list>
          <list name="excluded"><listval value="11"/></list>
          <propval id="cc" value="1"/><propval id="cn" value="glass"/><propval id="ct" value="2"/>
          <propval id="cm" value="No glass on steel"/><propval id="cs" value="2"/>
          <propval id="cd" value="domain"/><propval id="cx" value="excluded"/>
          <propval id="cb" value="2000-01-01"/><propval id="ce" value="2999-12-31"/>
          <class name="Top" id="i_301" description="Top"><propval id="c" value="RADIO"/>
            <item name="Wood" id="i_302" description="Wood"/>
            <item name="Glass" id="i_303" description="Glass"/>
          </class>
          <class name="Legs" id="i_304" description="Legs"><propval id="c" value="RADIO"/>
            <item name="Steel" id="i_305" description="Steel"/>
            <item name="Oak" id="i_306" description="Oak"/>
          </class>
        </model>""".formatted(TABLE_PROPERTIES);

    /** A rack model with a rule on its 16 GB item, and a shelf model nested in it with a rule. */
    private static final String RACK = """
        <model name="Rack" id="i_400" description="Rack">
          <property id="mem" name="memory" type="numeric" defaultvalue="0"/>
          <class name="Memory" id="i_401" description="Memory">
            <item name="M16" id="i_402" description="16 GB"><propval id="mem" value="16"/>%s</item>
          </class>
          <model name="Shelf" id="i_410" description="Shelf"><rules>%s</rules></model>
        </model>""".formatted(BIG_MEMORY_RULE,
            RULE.formatted("shelf", "", "sum", "&gt;", "1", "<warningaction message=\"Shelf\"/>"));

    /**
     * Created once in writeModels and shared by every test, so settings changed on it, such as the
     * firing phase, carry over to later tests unless restored.
     */
    private static IConfigurator configurator;

    /**
     * A single timestamp passed to every call, so all tests see the same evaluation time; it must
     * fall between the tables' start and end dates for the tables to apply.
     */
    private static final YTimestamp NOW = new YTimestamp(System.currentTimeMillis());

    /**
     * JUnit creates a new instance for each test, so this is null unless the running test loaded a
     * model.
     */
    private IModelBean model;

    @BeforeClass
    public static void writeModels() throws Exception {
        // The path mirrors WEB-INF/data/config/en_US under the root named by the property below;
        // getModel(null, "laptop") finds laptop.xml there.
        File dir = root.newFolder("WEB-INF", "data", "config", "en_US");
        Files.write(new File(dir, "disk.xml").toPath(), DISK.getBytes("UTF-8"));
        Files.write(new File(dir, "laptop.xml").toPath(), LAPTOP.getBytes("UTF-8"));
        Files.write(new File(dir, "desk.xml").toPath(), DESK.getBytes("UTF-8"));
        Files.write(new File(dir, "rack.xml").toPath(), RACK.getBytes("UTF-8"));
        System.setProperty("selnolia.webapp.dir", root.getRoot().getPath());
        ConfiguratorContext context = new ConfiguratorContext();
        // Generated rule sources and classes land under this folder, where ruleFiles looks for
        // them.
        context.setContextAttribute("com.selnolia.file.extraClassPath", root.newFolder("rules"));
        ContextHolder.set(context);
        // Fetched last, after the directory property and the context are in place.
        configurator = (IConfigurator) OMWrapper.getObject(IConfigurator.class);
    }

    @After
    public void release() {
        // A test that releases its model itself sets the field to null so the model is not
        // released twice.
        if (model != null) {
            configurator.releaseModel(model);
        }
    }

    /**
     * Loads the laptop with the given picks, fires its rules, then expands picks so rule actions
     * such as the ssd expansion take effect. Because the engine's rule count is asserted on every
     * call, a laptop model that loads with a different number of rules fails here first.
     */
    private IState configure(String... items) throws Exception {
        IState state = applyPicks("laptop", items);
        IRuleFirer firer = configurator.fireRules(model, state, null, null, null, null, NOW, true);
        assertEquals(4, firer.getTotalNumberOfRules());
        configurator.expandPicks(model, NOW);
        return state;
    }

    private IState applyPicks(String modelName, String... items) throws Exception {
        // Stored in the field so that release() hands the model back after the test.
        model = configurator.getModel(null, modelName);
        Map picks = new HashMap();
        for (String item : items) {
            // Each item is added with quantity 1; an empty items array gives an empty pick map.
            configurator.addPick(picks, model, item, 1);
        }
        return configurator.applyPicks(model, picks, false, null, NOW, true);
    }

    /**
     * File.listFiles returns null when the directory does not exist, so callers rely on rules
     * having been generated there already.
     */
    private static File[] ruleFiles(String suffix) {
        return new File(root.getRoot(), "rules/com/selnolia/apps/configurator/rules")
            .listFiles((d, name) -> name.endsWith(suffix));
    }

    private static String messages(IModelBean model) {
        // The message list's text form, for example "[16 GB:Large memory]": the item description,
        // a colon, then the rule's message.
        return model.getMessages().toString();
    }

    @Test
    public void loadsModelWithSubAssemblyListsAndTablesAndCachesIt() throws Exception {
        model = configurator.getModel(null, "laptop");
        // The numeric value comes from the item's propval and the SKU from the sub-assembly item's
        // partid. The colors list is split from the text of colorList, one value per line, into
        // [red, black].
        assertEquals(16.0, model.getObject("Laptop.Memory.M16").getNumericProperty("memory"), 0);
        assertEquals("SSD-1", model.getObject("Laptop.Storage.Drive.SSD").getSKU());
        assertEquals(Arrays.asList("red", "black"), ((IListType) model.getProperties().get("colors").getValue()).getValues());
        assertEquals(1, model.getConstraintTables().size());
        // After the release, a second getModel must return the same instance, which shows the
        // model is cached.
        configurator.releaseModel(model);
        assertSame(model, configurator.getModel(null, "laptop"));
    }

    @Test
    public void picksFireRulesAndFormulasAndBuildTheBom() throws Exception {
        // With M16 the summed memory is 16: the warning rule fires because 16 > 8, and the ssd
        // rule fires because 16 >= 16.
        IState state = configure("Laptop.Memory.M16");
        assertEquals("[16 GB:Large memory]", messages(model));
        assertEquals(32.0, (Double) state.getStateEntry("Laptop", "totalMemory").getProperty().getValue(), 0);
        assertTrue(Arrays.asList(configurator.getFunctionNames(null)).contains("sum"));

        ILineItemContainer bom = configurator.buildBom(model, state, NOW);
        Map lines = bom.getLineItemMap();
        // The BOM holds M16 with quantity 1 and the SSD marked as picked by a rule, but not the
        // unpicked M8. Serialising the BOM to XML and parsing it back must keep the same line
        // keys.
        assertEquals(1, ((ILineItem) lines.get("Laptop.Memory.M16")).getQuantity());
        assertTrue(((ILineItem) lines.get("Laptop.Storage.Drive.SSD")).getIsRulePicked());
        assertFalse(lines.containsKey("Laptop.Memory.M8"));
        IConfiguredItem xml = (IConfiguredItem) OMWrapper.getObject(IConfiguredItem.class);
        assertEquals(lines.keySet(), xml.parse(xml.toXML(bom, "UTF-8")).getLineItemMap().keySet());
    }

    @Test
    public void rulesOfAModelWithANestedModelFire() throws Exception {
        IState state = applyPicks("rack", "Rack.Memory.M16");
        configurator.fireRules(model, state, null, null, null, null, NOW, true);
        // Only the item rule's warning is expected from the rack, although its nested Shelf model
        // carries a rule of its own.
        assertEquals("[16 GB:Large memory]", messages(model));
    }

    @Test
    public void aClonedStateSharesTheLogWithoutDoublingIt() throws Exception {
        ConfigState state = (ConfigState) applyPicks("laptop", "Laptop.Memory.M8");
        // A fresh list with one entry; the clone must still show one entry, not a doubled log.
        state.setLog(new ArrayList());
        state.log("picked");
        assertEquals(1, ((ConfigState) state.clone()).getLog().size());
    }

    @Test
    public void aClonedBomLineKeepsItsOwnPropertyValues() throws Exception {
        IState state = configure("Laptop.Memory.M16");
        ILineItem line = (ILineItem) configurator.buildBom(model, state, NOW).getLineItemMap().get("Laptop.Memory.M16");
        // After the copy is changed, the original's last property, which is the note just set,
        // must still read "first".
        line.set("note", "first");
        ILineItem copy = (ILineItem) line.clone();
        copy.set("note", "second");
        assertEquals("first", ((IProperty) line.getProperties().get(line.getProperties().size() - 1)).getValue());
    }

    @Test
    public void rulesOfAnotherPhaseWaitForTheirPhase() throws Exception {
        // In the default ordering phase with M8 the sum is 8, so neither 8 > 8 nor 8 >= 16 holds,
        // and the pre-order check rule is skipped; no message results.
        configure("Laptop.Memory.M8");
        assertEquals("[]", messages(model));
        configurator.releaseModel(model);
        // Inside the pre-order phase the check rule fires (count of memory = 1). The finally block
        // restores the ordering phase on the shared configurator so later tests are not affected.
        configurator.setFiringPhase(IConfigurator.PHASE_PREORDER);
        try {
            configure("Laptop.Memory.M8");
            assertEquals("[Checked]", messages(model));
        } finally {
            configurator.setFiringPhase(IConfigurator.PHASE_ORDERING);
        }
    }

    @Test
    public void constraintTableFlagsExcludedPicks() throws Exception {
        // M8 together with the SSD is ruled out by the laptop's table; the table's message must
        // appear and the BOM must report errors.
        IState state = configure("Laptop.Memory.M8", "Laptop.Storage.Drive.SSD");
        assertTrue(messages(model), messages(model).contains("8 GB is too small"));
        assertTrue(configurator.buildBom(model, state, NOW).getHasErrors());
    }

    @Test
    public void constraintTableOverSomeItemsOfAClassFlagsExcludedPicks() throws Exception {
        // The desk has no rule element, so only its table can raise this message.
        IState state = applyPicks("desk", "Desk.Top.Glass", "Desk.Legs.Steel");
        configurator.fireRules(model, state, null, null, null, null, NOW, true);
        assertTrue(messages(model), messages(model).contains("No glass on steel"));
    }

    @Test
    public void firstTierWithoutMinimumLetsLargerQuantitiesTakeTheNextTier() throws Exception {
        model = configurator.getModel(null, "laptop");
        IItemBean memory = model.getObject("Laptop.Memory.M8");
        // Tier 0 has a maximum of 10 and no minimum, and tier 1 starts at 11. A quantity of 20
        // must take tier 1's price: 20 * 2.0 = 40, not the 20 * 2.5 = 50 of tier 0.
        memory.set("UI: TIER COUNT", 2.0);
        memory.set("UI: TIER0 MAX", 10.0);
        memory.set("UI: TIER0 PRICE", 2.5);
        memory.set("UI: TIER1 MIN", 11.0);
        memory.set("UI: TIER1 PRICE", 2.0);
        memory.setQuantity(20);
        assertEquals(40.0, memory.getPrice(), 0);
    }

    @Test
    public void halfCentPricesRoundUpInTheTotals() throws Exception {
        IState state = configure("Laptop.Memory.M8");
        // The double nearest to 1.005 is slightly below it, so plain rounding to cents would give
        // 1.00. Both the configurator's total and the BOM's total must round it up to 1.01.
        model.getObject("Laptop.Memory.M8").setPrice(1.005);
        configurator.computePrice(model);
        assertEquals(1.01, configurator.getTotalPrice(), 0);
        assertEquals(1.01, configurator.buildBom(model, state, NOW).getTotalPrice(), 0);
    }

    @Test
    public void changedQuantitiesAreTrimmedAndBlankOnesSkipped() throws Exception {
        model = configurator.getModel(null, "laptop");
        Map request = new HashMap();
        // Quantities are paired with their original quantity by item id. " 3 " for id 102 must be
        // trimmed to 3, and the blank value for id 103 must add no pick, leaving {"102"=3}.
        request.put("originalQty:102", new String[] {"1"});
        request.put("quantity102", new String[] {" 3 "});
        request.put("originalQty:103", new String[] {"1"});
        request.put("quantity103", new String[] {""});
        Map picks = new HashMap();
        new BaseControlHandler().handleSelnoliaRequest(model, new RequestMapper(request), picks);
        assertEquals(Map.of("102", 3), picks);
    }

    @Test
    public void cachedModelsAreHandedOutWithoutKeepingFilesOpen() throws Exception {
        // The first call fills the cache before the count, so only repeated get and release cycles
        // are measured. The descriptors are counted through /proc/self/fd, which exists on Linux;
        // 50 cycles may add fewer than 10 open files.
        configurator.releaseModel(configurator.getModel(null, "laptop"));
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 50; i++) {
            configurator.releaseModel(configurator.getModel(null, "laptop"));
        }
        assertTrue(new File("/proc/self/fd").list().length - open < 10);
    }

    @Test
    public void dayRemainderCountsDaysAcrossTheTurnOfTheYear() {
        // From December 20 to December 31 is 11 days, plus 5 days into January, giving 16.
        assertEquals(16.0, DateFunctions.yearsBetweenDaysRemainder(java.sql.Date.valueOf("2023-12-20").getTime(),
            java.sql.Date.valueOf("2024-01-05").getTime()), 0);
    }

    @Test
    public void validateRebuildsAnEditedBomAndTellsWhatChanged() throws Exception {
        IState state = configure("Laptop.Memory.M16");
        IConfiguredItem xml = (IConfiguredItem) OMWrapper.getObject(IConfiguredItem.class);
        ILineItemContainer edited = configurator.buildBom(model, state, NOW);
        // Released and set to null before validate, so release() does not free the model again;
        // validate works from the BOM alone.
        configurator.releaseModel(model);
        model = null;
        ILineItem drive = (ILineItem) edited.getLineItemMap().get("Laptop.Storage.Drive");
        // Clearing the drive's child lines removes the rule-picked SSD from the edited BOM.
        drive.getLineItems().clear();

        ArrayList outputs = new ArrayList();
        // Validation fires the rules again, so the SSD returns. The outputs list receives the
        // state entries of the output properties, here totalMemory at 32.0.
        ILineItemContainer valid = configurator.validate(xml.toXML(edited, "UTF-8"), null, outputs, null, NOW, true);
        assertEquals(32.0, ((IStateEntry) outputs.get(0)).getProperty().getValue());
        // The only difference between the edited and the validated BOM must be the SSD line, of
        // type 0. Validating the BOM object directly, rather than its XML, must also restore the
        // SSD.
        List diffs = xml.buildComparison(edited, valid).compare();
        assertEquals(1, diffs.size());
        IBomDifference diff = (IBomDifference) diffs.get(0);
        assertEquals("Laptop.Storage.Drive.SSD", diff.getAttributeName());
        assertEquals(0, diff.getDifferenceType());
        assertNotNull(configurator.validate(edited, null, null, null, NOW, true).getLineItemMap().get("Laptop.Storage.Drive.SSD"));
    }

    @Test
    public void mainsListDirectoriesLoadAModelAndCompileARule() throws Exception {
        // Both main methods print to System.out; run captures that text so the directory listing
        // and the loaded model's name can be checked.
        assertTrue(run(() -> DirLister.TestDirList.main(new String[] {root.getRoot().getPath()})).contains("en_US"));
        assertTrue(run(() -> ModelMaker.main(new String[] {new File(root.getRoot(), "WEB-INF/data/config/en_US/laptop.xml").getPath()}))
            .contains("Laptop"));

        // Deleting every compiled rule class ensures the class checked below is produced by this
        // compile.
        File source = ruleFiles(".java")[0];
        for (File f : ruleFiles(".class")) {
            f.delete();
        }
        String rule = source.getName().replace(".java", "");
        java.lang.reflect.Method main = Class.forName(RuleCompiler.class.getName() + "$Test").getMethod("main", String[].class);
        // Reached by reflection on the nested Test class of RuleCompiler; setAccessible lets the
        // call proceed even if that class or method is not public.
        main.setAccessible(true);
        main.invoke(null, (Object) new String[] {rule});
        // Polls for up to 600 * 100 ms = 60 seconds, because the compiled class may appear after
        // main returns.
        for (int i = 0; i < 600 && ruleFiles(rule + ".class").length == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, ruleFiles(rule + ".class").length);
    }

    /**
     * Unlike Runnable, this allows lambdas that throw checked exceptions.
     */
    private interface Main {
        void run() throws Exception;
    }

    private static String run(Main main) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        // The finally block restores the original stream even when main throws, so later output is
        // not swallowed.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            main.run();
        } finally {
            System.setOut(old);
        }
        return out.toString("UTF-8");
    }
}

/*
 * Writes a web root with the program's object map and two model files under
 * `data/config/en_US/ORG1/pc`, and points `selnolia.webapp.dir` at it. One `ConfiguratorServices`
 * instance is shared by every test. The helpers turn item paths into add picks and call the
 * services for model `ORG1/pc/desk` and organization `ORG1`. Tests check the returned XML as
 * strings, or expect a specific exception. Two tests add files to the shared root: one deletes its
 * model file afterwards, and one leaves an `ORG10` folder in place.
 */
package com.selnolia.api.apps.configService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.objmgr.OMWrapper;
import com.pelmevel.yfc.date.YTimestamp;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The configuration services as the host calls them, on a web application root holding the
 * program's object map and two models of the organization ORG1: a desktop whose 16 GB memory warns
 * and brings in a solid state disk, and whose monitor item punches into a screen model.
 */
public class ConfiguratorServicesTest {
    @ClassRule
    public static TemporaryFolder root = new TemporaryFolder();

    /**
     * Every item adds to the numeric `memory` property, which starts at 0. The `big` rule on `M16`
     * warns when the sum is above 8. The model rule `ssd` adds one `SSD` when the sum reaches 16.
     * The `Monitor` item's submodel properties name `ORG1/pc/screen` as its submodel.
     */
    private static final String DESK = """
        <model name="Desktop" id="i_300" description="Desktop" type="0">
          <property id="mem" name="memory" type="numeric" defaultvalue="0"/>
          <property id="sub" name="CONFIG: SUBMODEL NAME" type="string" defaultvalue=""/>
          <property id="ret" name="CONFIG: SUBMODEL RETURN" type="string" defaultvalue=""/>
          <class name="Memory" id="i_301" description="Memory">
            <item name="M8" id="i_302" partid="MEM-8" description="8 GB"><propval id="mem" value="8"/></item>
            <item name="M16" id="i_303" partid="MEM-16" description="16 GB"><propval id="mem" value="16"/>
              <rule name="big" trigger="true" classification="" firingphase=""><boolop boolop="and">
                <fragment func1="sum" prop1="memory" op="&gt;" func2="literal" prop2="8" nullaction="fragfalse"/>
              </boolop><action><warningaction message="Large memory"/></action></rule></item>
          </class>
          <class name="Disk" id="i_304" description="Disk">
            <item name="HDD" id="i_305" partid="HDD-1" description="Hard disk"/>
            <item name="SSD" id="i_306" partid="SSD-1" description="Solid state disk"/>
          </class>
          <class name="Extras" id="i_307" description="Extras">
            <item name="Monitor" id="i_308" partid="MON" description="Monitor">
              <propval id="sub" value="ORG1/pc/screen"/><propval id="ret" value="Y"/></item>
          </class>
          <rules><rule name="ssd" trigger="true" classification="" firingphase=""><boolop boolop="and">
            <fragment func1="sum" prop1="memory" op="&gt;=" func2="literal" prop2="16" nullaction="fragfalse"/>
          </boolop><action><expansionaction formula="1"><expansion min="0" max="9" qty="1" item="*.Disk.SSD"/>
          </expansionaction></action></rule></rules>
        </model>""";

    /**
     * The submodel the monitor punches into, with two size items.
     */
    private static final String SCREEN = """
        <model name="Screen" id="i_400" description="Screen" type="0">
          <class name="Size" id="i_401" description="Size">
            <item name="S24" id="i_402" partid="SCR-24" description="24 inch"/>
            <item name="S27" id="i_403" partid="SCR-27" description="27 inch"/>
          </class>
        </model>""";

    /**
     * Taken once, so every call in the class uses the same moment.
     */
    private static final YTimestamp NOW = new YTimestamp(System.currentTimeMillis());

    private static ConfiguratorServices services;

    @BeforeClass
    public static void writeWebApp() throws Exception {
        File props = root.newFolder("WEB-INF", "properties");
        Files.copy(Paths.get("src/main/webapp/WEB-INF/properties/ObjectMap.properties"), new File(props, "ObjectMap.properties").toPath());
        // Both models go into folder `pc`, so they are reached as `ORG1/pc/desk` and
        // `ORG1/pc/screen`.
        File dir = root.newFolder("WEB-INF", "data", "config", "en_US", "ORG1", "pc");
        Files.write(new File(dir, "desk.xml").toPath(), DESK.getBytes("UTF-8"));
        Files.write(new File(dir, "screen.xml").toPath(), SCREEN.getBytes("UTF-8"));
        System.setProperty("selnolia.webapp.dir", root.getRoot().getPath());
        // Clears any context left from earlier before the services are built.
        ContextHolder.set(null);
        // The next line casts `ContextHolder.get()` after this constructor runs, so the context it
        // sets must exist by then.
        services = new ConfiguratorServices();
        ((ConfiguratorContext) ContextHolder.get()).setContextAttribute("com.selnolia.file.extraClassPath", root.newFolder("rules"));
    }

    private static ArrayList<Pick> picks(String... items) {
        ArrayList<Pick> ret = new ArrayList<Pick>();
        for (String item : items) {
            // Each item becomes an add pick with quantity 1.
            ret.add(Pick.add(item, 1, null));
        }
        return ret;
    }

    private static String configure(String... items) throws Exception {
        return services.managePicks(picks(items), null, "ORG1/pc/desk", -1, null, null, null, null, null, null,
            null, "ORG1", NOW, true).toString();
    }

    private static ILineItemContainer bom(String... items) throws Exception {
        return services.generateConfigurationBom(picks(items), "ORG1/pc/desk", null, null, null, null, null, null,
            "ORG1", NOW, true);
    }

    @Test
    public void listsTheOrganizationsModels() throws Exception {
        // The organization is both the group searched and the organization the caller acts for.
        String xml = services.getModels("ORG1", "ORG1", -1, "en", "US").toString();
        assertTrue(xml, xml.contains("<Group") && xml.contains("Path='ORG1/pc'"));
        assertTrue(xml, xml.contains("Name='Desktop'") && xml.contains("Path='ORG1/pc/desk'"));
        assertTrue(xml, xml.contains("Path='ORG1/pc/screen'"));
    }

    @Test
    public void getsTheModelAsTreeOrFlat() throws Exception {
        String tree = services.getModel(null, "ORG1/pc/desk", -1, ConfiguratorServices.TYPE_TREE, null, null, "ORG1").toString();
        String flat = services.getModel(null, "ORG1/pc/desk", -1, ConfiguratorServices.TYPE_FLAT, null, null, "ORG1").toString();
        // In the tree form `Disk` holds its items, so its element stays open. In the flat form it
        // closes empty, with its own id.
        assertTrue(tree, tree.contains("Type='tree'") && tree.contains("Name='Disk'>\n") && !tree.contains("Name='Disk'/>"));
        assertTrue(flat, flat.contains("Type='flat'") && flat.contains("Id='4' Name='Disk'/>"));
    }

    @Test
    public void picksFireRules() throws Exception {
        String xml = configure("Desktop.Memory.M16");
        // `M16` makes the memory sum 16, which is above 8. The warning text is prefixed with the
        // item's description.
        assertTrue(xml, xml.contains("<Warning Path='Desktop.Memory' Message='16 GB:Large memory'/>"));
        assertTrue(xml, xml.contains("<Pick Item='Desktop.Memory.M16' Type='add'"));
        // `M8` makes the sum 8, which is not above 8, so no warning is raised.
        assertFalse(configure("Desktop.Memory.M8").contains("Large memory"));
    }

    @Test
    public void punchesIntoTheSubModelAndReturns() throws Exception {
        ArrayList<ParentConfiguration> parents = new ArrayList<ParentConfiguration>();
        // The monitor's submodel name leads into `Screen`, and the list `parents` gains the
        // desktop configuration to come back to.
        String sub = services.punchIntoSubModel(picks("Desktop.Extras.Monitor"), null, "ORG1/pc/desk", -1, null, null, null,
            null, null, null, null, "ORG1", NOW, true, null, 0, "Desktop.Extras.Monitor", new HashMap(), parents).toString();
        assertTrue(sub, sub.contains("Name='Screen'") && sub.contains("PunchInItem='Desktop.Extras.Monitor'"));
        assertEquals(1, parents.size());
        // The return pops that entry and nests the screen configuration, with `SCR-27`, under the
        // monitor pick.
        String back = services.returnFromSubModel(picks("Screen.Size.S27"), null, "ORG1/pc/screen", -1, null, null, null,
            null, null, null, null, "ORG1", NOW, true, null, 1, new HashMap(), parents, false).toString();
        assertTrue(back, back.matches("(?s).*<Pick Item='Desktop.Extras.Monitor'.*<NestedConfiguration>.*Sku='SCR-27'.*"));
        assertEquals(0, parents.size());
    }

    @Test
    public void buildsTheBomAndValidatesAChangedOne() throws Exception {
        ILineItemContainer bom = bom("Desktop.Memory.M16");
        // `M16` gives memory 16, at least 16, so the `ssd` rule adds `SSD` as a rule-picked line.
        assertTrue(((ILineItem) bom.getLineItemMap().get("Desktop.Disk.SSD")).getIsRulePicked());
        IConfiguredItem xml = (IConfiguredItem) OMWrapper.getObject(IConfiguredItem.class);
        // The BOM as generated passes validation.
        assertFalse(services.validateBom(bom, null, null, null, null, "ORG1", NOW, true).getHasErrors());

        ((ILineItem) bom.getLineItemMap().get("Desktop.Disk")).getLineItems().clear();
        // Clearing `Disk`'s children drops the rule-added `SSD`. After a round trip through XML,
        // validation flags that the configuration adds it.
        ILineItemContainer valid = services.validateBom(xml.parse(xml.toXML(bom, "UTF-8")), null, null, null, null, "ORG1", NOW, true);
        assertTrue(valid.getHasErrors());
        assertTrue(xml.toXML(valid, "UTF-8").contains("Message=\"The configuration adds this item\" Name=\"Desktop.Disk.SSD\" Type=\"error\""));
    }

    @Test
    public void extractsPicksFromTheBom() throws Exception {
        String xml = services.extractPicksFromConfigBom(bom("Desktop.Memory.M16"), "ORG1", null, null, NOW, true).toString();
        // Only the user's pick comes back; the rule-picked `SSD` is not among the picks.
        assertTrue(xml, xml.contains("<Pick Item='Desktop.Memory.M16' Quantity='1'/>"));
        assertFalse(xml, xml.contains("SSD"));
    }

    @Test
    public void extractingThePicksOfAModelThatFailsToLoadIsRefused() throws Exception {
        File bad = new File(root.getRoot(), "WEB-INF/data/config/en_US/ORG1/bad.xml");
        // An unclosed model element placed straight under `ORG1`, so the model cannot load.
        Files.write(bad.toPath(), "<model name=\"Bad\" id=\"i_1\" type=\"0\">".getBytes("UTF-8"));
        ILineItemContainer bom = bom("Desktop.Memory.M16");
        bom.setModelName("ORG1/bad");
        try {
            services.extractPicksFromConfigBom(bom, "ORG1", null, null, NOW, true);
            fail();
        } catch (InvalidModelPathException e) {
        } finally {
            // Deleted in `finally` so that other tests listing `ORG1` do not meet it.
            bad.delete();
        }
    }

    @Test
    public void theGroupOfAnotherOrganizationWhoseCodeStartsTheSameIsRefused() throws Exception {
        // `ORG10` begins with `ORG1` but is another organization's group, so organization `ORG1`
        // may not read it.
        root.newFolder("WEB-INF", "data", "config", "en_US", "ORG10");
        try {
            services.getModels("ORG10", "ORG1", -1, "en", "US");
            fail();
        } catch (InvalidModelPathException e) {
        }
    }

    @Test
    public void unknownModelPathAndLocaleAreRefused() throws Exception {
        try {
            services.getModel(null, "ORG1/pc/nothing", -1, ConfiguratorServices.TYPE_TREE, null, null, "ORG1");
            fail();
        } catch (InvalidModelPathException e) {
        }
        try {
            // There is no `xx_YY` folder under `data/config`, so the locale is refused.
            services.getModels("ORG1", "ORG1", -1, "xx", "YY");
            fail();
        } catch (InvalidModelLocaleException e) {
        }
    }
}

/*
 * Starts the web app on an in-memory H2 database, with the model directory in a class-wide
 * temporary folder. CronManager.MessageURL points at the app's own messaging URL, user mo logs in,
 * and a model group Computers is made under the root group. Helpers build models through OMWrapper
 * objects (model, version, item tree) and post form fields to the dispatch URL, returning the
 * page. Tests check fragments of the pages and translated XML files under
 * en_US/Selnolia/Computers. The app, its login cookie and the group are shared by all tests, so
 * each test names its own models.
 */
package com.selnolia.reference.apps.visualModeler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnolia.api.apps.visualModeler.IBizItem;
import com.selnolia.api.apps.visualModeler.IBizModel;
import com.selnolia.api.apps.visualModeler.IBizModelGroup;
import com.selnolia.api.apps.visualModeler.IBizVersion;
import com.selnolia.api.dataservices.DataContext;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.testsupport.JettyWebApp;
import com.selnolia.testsupport.TestUsers;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The visual modeler's screens through the running web application, logged in, on models made
 * with the business objects: compile (and a cycle), test model, general information, display
 * properties, copy, compile all.
 */
public class VisualModelerScreensTest {
    private static final String DISPATCH = "/en/US/enterpriseMgr/dispatch";

    @ClassRule
    public static TemporaryFolder models = new TemporaryFolder();

    private static JettyWebApp app;

    private static IBizModelGroup group;

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty(DataContext.URL_PREFERENCE, "jdbc:h2:mem:vmscreenstest;DB_CLOSE_DELAY=-1");
        // Set before start; translated looks for output files under this folder.
        System.setProperty("config.modeldir", models.getRoot().getPath());
        app = JettyWebApp.start();
        // Set after start because it needs the app's port. Compile-all jobs use it, and one test
        // swaps it for an unreachable URL.
        System.setProperty("CronManager.MessageURL", "http://127.0.0.1:" + app.getPort() + "/selnolia/msg/dispatch");
        TestUsers.create("mo", "pw", "Mo", "Deller", "User");
        // The login session stays in the app's cookie jar; every later get and post relies on it,
        // and no test clears cookies.
        TestUsers.logIn(app, "mo", "pw");
        // The root group is read through a fresh object; the new group Computers takes its id as
        // parent.
        IBizModelGroup root = ((IBizModelGroup) OMWrapper.getObject(IBizModelGroup.class)).getRootModelGroup();
        group = (IBizModelGroup) OMWrapper.getObject(IBizModelGroup.class);
        group.setName("Computers");
        group.setParentId(root.getId());
        group.update();
    }

    @AfterClass
    public static void stop() throws Exception {
        app.stop();
        System.clearProperty(DataContext.URL_PREFERENCE);
        System.clearProperty("config.modeldir");
        System.clearProperty("CronManager.MessageURL");
    }

    /** A model of the group with its version and root item, and an option class Memory of M8 and M16. */
    private static IBizItem newModel(String name) throws Exception {
        // The model lives in the shared group Computers under the given name.
        IBizModel model = (IBizModel) OMWrapper.getObject(IBizModel.class, name, name + " model", Long.valueOf(1), group.getId());
        IBizVersion version = (IBizVersion) OMWrapper.getObject(IBizVersion.class);
        version.setModelID(model.getId());
        version.setVersionNo(Long.valueOf(1));
        version.create();
        // The root item has no parent (-1), Memory hangs under the root, and M8 and M16 hang under
        // Memory. So child(root, 0) is Memory and child(child(root, 0), 1) is M16.
        IBizItem root = newItem(version.getId(), Long.valueOf(-1), 0, name);
        IBizItem memory = newItem(version.getId(), root.getId(), 3, "Memory");
        newItem(version.getId(), memory.getId(), 4, "M8");
        newItem(version.getId(), memory.getId(), 4, "M16");
        return root;
    }

    private static IBizItem newItem(Long versionId, Long parentId, long type, String name) throws Exception {
        // Each item's name is also used as its description.
        IBizItem item = (IBizItem) OMWrapper.getObject(IBizItem.class);
        item.setVersionId(versionId);
        item.setParentId(parentId);
        item.setItemType(Long.valueOf(type));
        item.setItemName(name);
        item.setItemDescription(name);
        // After create the item has an id, which callers read at once as the parent of the next
        // item.
        item.create();
        return item;
    }

    /** Makes the model of root include the model of included (a reference item). */
    private static void include(IBizItem root, IBizItem included) throws Exception {
        // The reference item hangs under the including root, named after the included model; its
        // subassembly id is set after create and saved with update.
        IBizItem ref = newItem(root.getVersionId(), root.getId(), 5, included.getItemName());
        ref.setSubassemblyId(((IBizModel) included.getModel()).getId());
        ref.update();
    }

    private static IBizItem child(IBizItem item, int index) throws Exception {
        // Reloads the item by id so its children include those created since, and takes the one at
        // the given index.
        return (IBizItem) ((IBizItem) OMWrapper.getObject(IBizItem.class, item.getId())).getChildren().get(index);
    }

    /** The page the form posts to (parameters as name, value, ...). */
    private static String post(String... params) throws Exception {
        // Joins name and value pairs and URL-encodes only the values: post("cmd", "VMCompile",
        // "OP", "compile") sends "cmd=VMCompile&OP=compile".
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
        }
        JettyWebApp.Reply reply = app.send(null, "POST", DISPATCH, "Content-Type: application/x-www-form-urlencoded\r\n",
                form.toString().getBytes(StandardCharsets.UTF_8));
        // Any status other than 200 fails, with the page body as the message.
        assertEquals(reply.body, 200, reply.status);
        return reply.body;
    }

    private static File translated(String path) {
        // For example, translated("Printers/Laser") is Printers/Laser.xml under
        // en_US/Selnolia/Computers in the model folder.
        return new File(models.getRoot(), "en_US/Selnolia/Computers/" + path + ".xml");
    }

    @Test
    public void compileTranslatesWithIncludedModelsUnlessTheyIncludeEachOther() throws Exception {
        IBizItem desk = newModel("Desk");
        IBizItem monitor = newModel("Monitor");
        include(desk, monitor);
        // translateRelated also translates the included Monitor, so both files must exist.
        String page = post("cmd", "VMCompile", "OP", "compile", "entityId", desk.getId().toString(), "translateRelated", "true");
        assertTrue(page, page.contains("<p class=\"status\">The model was translated.</p>"));
        assertTrue(translated("Desk").exists() && translated("Monitor").exists());

        // Monitor now includes Desk back, so the compile reports the cycle Desk, Monitor, Desk.
        include(monitor, desk);
        page = post("cmd", "VMCompile", "OP", "compile", "entityId", desk.getId().toString());
        assertTrue(page, page.contains("<li class=\"cycle\">Root.Computers.Desk -> Root.Computers.Monitor -> Root.Computers.Desk</li>"));
    }

    @Test
    public void testModelTranslatesOnlyTheModelAndGivesItsPath() throws Exception {
        IBizItem tower = newModel("Tower");
        IBizItem fan = newModel("Fan");
        include(tower, fan);
        // The test-model screen translates Tower alone; Fan, which Tower includes, must get no
        // file.
        String page = post("cmd", "VMTestModel", "op", "TestModel", "entityId", tower.getId().toString());
        assertTrue(page, page.contains("<p class=\"status\">The model was translated.</p>")
                && page.contains("<span class=\"modelPath\">Selnolia/Computers/Tower</span>"));
        assertTrue(translated("Tower").exists());
        assertFalse(translated("Fan").exists());

        // Launching from the option class, the group and the root group gives, in turn, the
        // model's path, the group's path and Selnolia/Root.
        page = post("cmd", "VMTestModel", "op", "LaunchConfigurator", "entityId", child(tower, 0).getId().toString(), "entityType", "OC");
        assertTrue(page, page.contains("<span class=\"modelPath\">Selnolia/Computers/Tower</span>")
                && page.contains("VM-Test-Configure.action?organizationCode=Selnolia&amp;LocaleCode=en_US"));
        page = post("cmd", "VMTestModel", "op", "LaunchConfigurator", "entityId", group.getId().toString(), "entityType", "MG");
        assertTrue(page, page.contains("<span class=\"modelPath\">Selnolia/Computers</span>"));
        page = post("cmd", "VMTestModel", "op", "LaunchConfigurator", "entityId", group.getParentId().toString(), "entityType", "MGRoot");
        assertTrue(page, page.contains("<span class=\"modelPath\">Selnolia/Root</span>"));
    }

    @Test
    public void generalInformationSavedAndShownAgain() throws Exception {
        IBizItem server = newModel("Server");
        String id = server.getId().toString();
        // saveFlag 1 stores the fields; Name renames the model itself.
        post("cmd", "VMModelGeneralInfo", "entityId", id, "saveFlag", "1", "Name", "Rack server", "Description", "1U",
                "displayname", "The rack server", "containerFlag", "1", "containerOnly", "true");
        IBizModel model = (IBizModel) ((IBizItem) OMWrapper.getObject(IBizItem.class, server.getId())).getModel();
        assertEquals("Rack server", model.getName());
        // A fresh GET must show the saved values, and the sibling list must show the model under
        // its new name.
        String page = app.get(DISPATCH + "?cmd=VMModelGeneralInfo&entityId=" + id).body;
        assertTrue(page, page.contains("<h1>Model Rack server</h1>") && page.contains("name=\"displayname\" value=\"The rack server\"")
                && page.contains("name=\"containerOnly\" value=\"true\" checked") && page.contains("name=\"Description\" value=\"1U\""));
        assertTrue(page, page.contains("<li class=\"sibling\">") && page.contains(">Rack server</a></li>"));
    }

    @Test
    public void skuOfACatalogProductIsSavedAndAnUnknownOneRefused() throws Exception {
        IBizItem workstation = newModel("Workstation");
        String id = workstation.getId().toString();
        // DESK-1 is a catalog product, so the page shows its product name and its unit of measure.
        String page = post("cmd", "VMModelGeneralInfo", "entityId", id, "saveFlag", "1", "skuFlag", "1", "SKU", "DESK-1");
        assertTrue(page, page.contains("<span class=\"productName\">Desktop</span>") && page.contains("name=\"SKU\" value=\"DESK-1\"")
                && page.contains("name=\"ProductUOM\" value=\"EACH\""));
        // An unknown SKU refuses the whole save: the SKU stays DESK-1 and the name stays
        // Workstation, although Name was sent as Other.
        page = post("cmd", "VMModelGeneralInfo", "entityId", id, "saveFlag", "1", "skuFlag", "1", "SKU", "NOPE-9", "Name", "Other");
        assertTrue(page, page.contains("<p class=\"error\">The SKU is not a product that may be configured.</p>")
                && page.contains("name=\"SKU\" value=\"DESK-1\"") && page.contains("<h1>Model Workstation</h1>"));
    }

    @Test
    public void displayPropertiesSavedAndReadBack() throws Exception {
        IBizItem laptop = newModel("Laptop");
        String memory = child(laptop, 0).getId().toString();
        // Sixty words, help0 to help59: 10 × 6 + 50 × 7 = 410 characters, which must come back
        // whole in the textarea.
        StringBuilder help = new StringBuilder();
        for (int i = 0; i < 60; i++) {
            help.append("help").append(i).append(' ');
        }
        post("cmd", "VMOCDisplayProps", "op", "save", "entityId", memory, "constant_text", "Pick memory", "required", "on",
                "uicontrol", "controls/checkbox.jsp", "help_me_decide", help.toString(), "itemdisplayname", "RAM");
        String page = app.get(DISPATCH + "?cmd=VMOCDisplayProps&entityId=" + memory).body;
        assertTrue(page, page.contains("name=\"constant_text\" value=\"Pick memory\"") && page.contains("name=\"required\" checked")
                && page.contains("<option value=\"controls/checkbox.jsp\" selected>checkbox</option>")
                && page.contains(help.toString() + "</textarea>") && page.contains("name=\"itemdisplayname\" value=\"RAM\""));
        assertTrue(page, page.contains("name=\"ignore\">"));

        // M16 is the second child of Memory.
        String m16 = child(child(laptop, 0), 1).getId().toString();
        post("cmd", "VMOIDisplayProps", "op", "save", "entityId", m16, "price", "120", "default_selection", "yes", "uev_type", "string",
                "t_string", "=size * 2");
        page = app.get(DISPATCH + "?cmd=VMOIDisplayProps&entityId=" + m16).body;
        // The option item page shows the control chosen on its option class.
        assertTrue(page, page.contains("<span class=\"control\">controls/checkbox.jsp</span>") && page.contains("name=\"price\" value=\"120\"")
                && page.contains("name=\"default_selection\" value=\"yes\" checked") && page.contains("name=\"t_string\" value=\"=size * 2\""));

        // Ends with the field name uev_assignmentprop; with appends its value.
        String[] save = {"cmd", "VMOIDisplayProps", "op", "save", "entityId", m16, "price", "99", "uev_type", "string", "uev_assignmentprop"};
        // An unknown assignment property is refused, and the price stays at the earlier 120.
        page = post(with(save, "No such property"));
        assertTrue(page, page.contains("<p class=\"error\">The assignment property is not a property of that type in scope.</p>")
                && page.contains("name=\"price\" value=\"120\""));
        // A known property is accepted and the new price 99 is stored.
        page = post(with(save, "UI: UEV STRING VALUE"));
        assertTrue(page, !page.contains("class=\"error\"") && page.contains("name=\"price\" value=\"99\"")
                && page.contains("name=\"uev_assignmentprop\" value=\"UI: UEV STRING VALUE\""));
    }

    @Test
    public void copyOfAnItemStopsAtANameConflict() throws Exception {
        IBizItem notebook = newModel("Notebook");
        IBizItem netbook = newModel("Netbook");
        // Copies Netbook's option class Memory into Notebook's root item; with appends destName.
        String[] copy = {"cmd", "VMCopy", "pagetype", "doingcopy", "functype", "copy", "chkTabName", "general--1",
            "sourceId", child(netbook, 0).getId().toString(), "sourceType", "OC", "destType", "ModRoot",
            "destId", notebook.getId().toString(), "continueCopying", "continueCopying", "destName"};
        // Notebook already has a Memory, so the copy stops with a conflict.
        String page = post(with(copy, "Memory"));
        assertTrue(page, page.contains("<p class=\"conflict\">The destination already holds an element of that name.</p>"));
        assertTrue(page, page.contains("Option class to copy: <span class=\"sourcePath\">Root.Computers.Netbook.Memory</span>")
                && page.contains("<li class=\"dest\">Notebook (ModRoot " + notebook.getId() + ")</li>"));
        // Nothing was copied: Notebook still has only its own Memory.
        assertEquals(1, ((IBizItem) OMWrapper.getObject(IBizItem.class, notebook.getId())).getChildren().size());

        // Under a free name the copy goes through and brings M8 and M16 along in order.
        page = post(with(copy, "Memory2"));
        assertTrue(page, page.contains("<p class=\"done\">Copied.</p>"));
        assertEquals(List.of("Memory", "Memory2"), names(((IBizItem) OMWrapper.getObject(IBizItem.class, notebook.getId())).getChildren()));
        assertEquals(List.of("M8", "M16"), names(child(notebook, 1).getChildren()));

        // Copies the whole Netbook model into the group under a new name, and the copy's root item
        // takes that name.
        page = post("cmd", "VMCopy", "pagetype", "doingcopy", "functype", "copy", "chkTabName", "general--1", "sourceId",
                netbook.getId().toString(), "sourceType", "ModRoot", "destType", "MG", "destId", group.getId().toString(),
                "destName", "Netbook 2", "continueCopying", "continueCopying");
        assertTrue(page, page.contains("<p class=\"done\">Copied.</p>"));
        assertEquals("Netbook 2", ((IBizItem) group.findModel("Netbook 2").getRootItem()).getItemName());
    }

    private static String[] with(String[] params, String last) {
        // The copy is one slot longer, and the last slot gets the given value.
        String[] ret = java.util.Arrays.copyOf(params, params.length + 1);
        ret[params.length] = last;
        return ret;
    }

    /**
     * Reads the item names of a raw list in list order.
     */
    private static List<String> names(List items) {
        List<String> ret = new ArrayList<String>();
        for (Iterator i = items.iterator(); i.hasNext();) {
            ret.add(((IBizItem) i.next()).getItemName());
        }
        return ret;
    }

    @Test
    public void compileAllRunsItsJobToTheEnd() throws Exception {
        // A subgroup Printers under Computers with one model, Laser, so compile all on Printers
        // has exactly one model to translate.
        IBizModelGroup printers = (IBizModelGroup) OMWrapper.getObject(IBizModelGroup.class);
        printers.setName("Printers");
        printers.setParentId(group.getId());
        printers.update();
        IBizModel laser = (IBizModel) OMWrapper.getObject(IBizModel.class, "Laser", "Laser", Long.valueOf(1), printers.getId());
        IBizVersion version = (IBizVersion) OMWrapper.getObject(IBizVersion.class);
        version.setModelID(laser.getId());
        version.setVersionNo(Long.valueOf(1));
        version.create();
        newItem(version.getId(), Long.valueOf(-1), 0, "Laser");

        String page = compileAll(printers.getId(), "completed");
        assertTrue(page, page.contains("<span class=\"jobStatus\">completed</span>") && page.contains("Models translated: 1."));
        assertTrue(page, page.contains("<tr class=\"record\"><td>en_US/Selnolia/Computers/Printers/Laser</td><td>translated</td>"));
        assertTrue(translated("Printers/Laser").exists());
    }

    @Test
    public void compileAllShowsItsJobFailedWhenTheCronCannotBeReached() throws Exception {
        String url = System.getProperty("CronManager.MessageURL");
        // Port 1 on localhost is not expected to answer, so the job cannot reach the cron and
        // fails. The old URL is put back in finally for the other tests.
        System.setProperty("CronManager.MessageURL", "http://localhost:1/selnolia/msg/dispatch");
        try {
            String page = compileAll(group.getId(), "failed");
            assertTrue(page, page.contains("<span class=\"jobStatus\">failed</span>"));
        } finally {
            System.setProperty("CronManager.MessageURL", url);
        }
    }

    /** Starts compile all on the group and follows the status page until it shows the status (at most 10 s). */
    private static String compileAll(Long groupId, String endStatus) throws Exception {
        // Posted directly rather than through post, because the answer is a 302 redirect and post
        // requires 200.
        JettyWebApp.Reply started = app.send(null, "POST", DISPATCH, "Content-Type: application/x-www-form-urlencoded\r\n",
                ("cmd=VMCompileAll&op=compile&currentEntityId=" + groupId).getBytes(StandardCharsets.UTF_8));
        assertEquals(302, started.status);
        assertTrue(started.location, started.location.contains("cmd=CompileAllStatus&op=status&jobId="));
        // Keeps the redirect path from the context path on, dropping scheme, host and port.
        String status = started.location.substring(started.location.indexOf(JettyWebApp.CONTEXT_PATH + "/"));
        String page = app.get(status).body;
        // Polls up to 100 times, 100 ms apart (about 10 seconds). It returns the last page even
        // when the status never shows, so the caller's assertion prints it.
        for (int i = 0; i < 100 && !page.contains("<span class=\"jobStatus\">" + endStatus + "</span>"); i++) {
            Thread.sleep(100);
            page = app.get(status).body;
        }
        return page;
    }
}

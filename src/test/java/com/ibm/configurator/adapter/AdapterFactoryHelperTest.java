/*
 * Starts one HTTP API server from `stubs/api-catalog.xml` and writes, in a temporary folder, the
 * repository file, per-tenant adapter property files and a web root with the object map and one
 * model. System properties point the program at these files. Each test loads the catalog, pricing
 * or user-auth adapter for a tenant through `AdapterFactoryHelper` and checks the results against
 * fixed strings and numbers. Tests that need different tenant settings use suffixed tenant names,
 * so they do not disturb the main tenant's cached adapters. `tearDown` clears the adapter cache,
 * so no adapter bound to the stopped server outlives the class.
 */
package com.ibm.configurator.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.configurator.catalog.adapter.CatalogAdapter;
import com.ibm.configurator.catalog.adapter.CatalogItem;
import com.ibm.configurator.pricing.adapter.AdditionalLinePrice;
import com.ibm.configurator.pricing.adapter.PriceItem;
import com.ibm.configurator.pricing.adapter.PricingAdapter;
import com.ibm.configurator.pricing.adapter.impl.DefaultPriceItem;
import com.ibm.configurator.userauth.adapter.UserAuthAdapter;
import com.selnolia.api.apps.configService.ConfiguratorServices;
import com.selnolia.api.apps.configService.Pick;
import com.selnolia.api.context.ContextHolder;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfs.api.HttpApiServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The tenant adapters as the program loads them (AdapterFactoryHelper, the object map, the
 * repository and tenant properties), against the platform stand-in serving stubs/api-catalog.xml
 * on a free loopback port; and the engine pricing a configuration for the tenant.
 */
public class AdapterFactoryHelperTest {
    /**
     * JUnit creates the folder before `setUp` and deletes it after the last test.
     */
    @ClassRule
    public static TemporaryFolder dir = new TemporaryFolder();

    private static final String TENANT = "ADAPTERTEST";
    /**
     * Taken once, so every lookup in the class uses the same moment.
     */
    private static final YTimestamp NOW = new YTimestamp(System.currentTimeMillis());

    /**
     * The part ids match SKUs that the pricing test and the engine test use.
     */
    private static final String MODEL = """
        <model name="Desktop" id="i_500" description="Desktop" partid="DESK-1" type="0">
          <class name="Memory" id="i_501" description="Memory">
            <item name="M8" id="i_502" partid="MEM-8" description="8 GB"/>
            <item name="M16" id="i_503" partid="MEM-16" description="16 GB"/>
          </class>
        </model>""";

    private static HttpApiServer server;
    private static File tenants;
    private static ConfiguratorServices services;

    @BeforeClass
    public static void setUp() throws Exception {
        // Port 0 lets the server pick a free port, and `server.getURL()` later carries that port
        // into each tenant file.
        server = new HttpApiServer(new File("stubs/api-catalog.xml"), 0);
        File base = dir.newFolder("repo", "omniconfigurator");
        tenants = new File(base, "tenantfolders");
        // The repository path is the parent of `omniconfigurator`, the folder that holds
        // `repository.properties`.
        System.setProperty("configurator.repository.path", base.getParent());
        // Backslashes become forward slashes because Java properties files treat a backslash as an
        // escape, which would garble a Windows path.
        Files.write(new File(base, "repository.properties").toPath(), ("TenantRepository=" + tenants.getPath().replace('\\', '/')).getBytes("UTF-8"));
        // Runs after the server starts, because the tenant file embeds the server's URL.
        tenant(TENANT, "admin123", "DEMO", true);

        File props = dir.newFolder("web", "WEB-INF", "properties");
        Files.copy(Paths.get("src/main/webapp/WEB-INF/properties/ObjectMap.properties"), new File(props, "ObjectMap.properties").toPath());
        // Model files sit under `data/config/<locale>/<group>`, so this one is reached as
        // `ADPT/desk`.
        File models = dir.newFolder("web", "WEB-INF", "data", "config", "en_US", "ADPT");
        Files.write(new File(models, "desk.xml").toPath(), MODEL.getBytes("UTF-8"));
        System.setProperty("selnolia.webapp.dir", new File(dir.getRoot(), "web").getPath());
        // Clears any context left from earlier, so the services created next start without one.
        ContextHolder.set(null);
        services = new ConfiguratorServices();
    }

    @AfterClass
    public static void tearDown() {
        server.stop();
        // Without this, a later class could be handed cached adapters that point at the stopped
        // server.
        AdapterFactoryHelper.resetAdapterCache();
        System.clearProperty("configurator.repository.path");
        System.clearProperty("selnolia.webapp.dir");
    }

    /** Writes <tenants>/<tenant>/<tenant>.properties: the XAPI adapters (or none) and their provider. */
    private static void tenant(String tenant, String password, String orgCode, boolean adapters) throws Exception {
        StringBuilder props = new StringBuilder();
        // The key for each kind is `cnfg.<tenant>.<kind>`. For `pricing` the class is
        // `...pricing.adapter.impl.XAPIPricingAdapter`, and `userauth` becomes
        // `XAPIUserAuthAdapter`. With `adapters` false the implementation value is left empty.
        for (String kind : new String[] {"catalog", "pricing", "userauth"}) {
            String key = "cnfg." + tenant + "." + kind;
            String cls = "com.ibm.configurator.sterling." + kind + ".adapter.impl.XAPI"
                + (kind.equals("userauth") ? "UserAuth" : Character.toUpperCase(kind.charAt(0)) + kind.substring(1)) + "Adapter";
            props.append(key + ".adapter.impl=" + (adapters ? cls : "") + "\n" + key + ".provider.url=" + server.getURL() + "\n"
                + key + ".provider.username=admin\n" + key + ".provider.password=" + password + "\n" + key + ".provider.orgcode=" + orgCode + "\n");
        }
        // Names the login map keys `user` and `pass` that `login` fills.
        props.append("cnfg." + tenant + ".userauth.provider.authParam.username=user\ncnfg." + tenant + ".userauth.provider.authParam.password=pass\n");
        File folder = new File(tenants, tenant);
        folder.mkdirs();
        // Overwrites any earlier file for the tenant, and `mkdirs` does nothing if the folder
        // exists. This lets a test rewrite a tenant's settings.
        Files.write(new File(folder, tenant + ".properties").toPath(), props.toString().getBytes("UTF-8"));
    }

    /** Type and SKU (or category key) of each entry, sorted. */
    private static String entries(List<CatalogItem> items) {
        // The sorted set gives a stable string and drops duplicates. The expected strings show
        // categories (type 1) by category key and products (type 2) by SKU.
        TreeSet<String> ret = new TreeSet<String>();
        for (CatalogItem item : items) {
            ret.add(item.getType() + ":" + (item.getType() == CatalogItem.CATEGORY ? item.getCategoryKey() : item.getSku()));
        }
        return ret.toString();
    }

    private static PriceItem line(String path, String sku, double quantity) {
        PriceItem ret = new DefaultPriceItem();
        ret.setPath(path);
        ret.setSku(sku);
        ret.setUom("EACH");
        ret.setQuantity(quantity);
        return ret;
    }

    private static Map<String, String> login(String user, String password) {
        Map<String, String> ret = new HashMap<String, String>();
        ret.put("user", user);
        ret.put("pass", password);
        return ret;
    }

    @Test
    public void catalogLookup() throws Exception {
        CatalogAdapter catalog = AdapterFactoryHelper.getCatalogAdapter(TENANT);
        Map<String, Boolean> entitled = catalog.getEntitlements(Arrays.asList("DESK-1", "MEM-8", "FLOPPY-1"), TENANT, "en_US", NOW, "CUST-1", null, false, null);
        // Entitlements are keyed by SKU and unit, and the `TreeMap` puts them in a fixed order for
        // comparison.
        assertEquals("{DESK-1:EACH=true, FLOPPY-1:EACH=false, MEM-8:EACH=true}", new TreeMap<String, Boolean>(entitled).toString());
        assertEquals(Arrays.asList("MASTER"), catalog.getCategoryDomainList(TENANT));
        // Categories are reached either by a path alone or, in the next call, by a `key:path`
        // string.
        assertEquals("[1:CAT-PC, 2:DESK-1, 2:FLOPPY-1]", entries(catalog.getProductCategoryAndProduct(null, null, "/MASTER/PC", TENANT)));
        assertEquals("[1:CAT-MEM, 2:MEM-16, 2:MEM-8]", entries(catalog.getProductCategoryAndProduct("CAT-PC:/MASTER/PC/MEM", null, null, TENANT)));
        assertEquals("[2:MEM-16, 2:MEM-8]", entries(catalog.getChildProducts("DESK-1", TENANT)));
        List<CatalogItem> desk = catalog.getProducts("DESK-1", null, TENANT);
        assertEquals("Y", desk.get(0).getIsConfigurable());
        // The second argument picks the search field: `byId`, `byName` or `byDescription`.
        assertEquals("[2:MEM-16, 2:MEM-8]", entries(catalog.getProducts("MEM", "byId", TENANT)));
        assertEquals("[2:MEM-16]", entries(catalog.getProducts("16 GB", "byName", TENANT)));
        assertEquals("[2:FLOPPY-1]", entries(catalog.getProducts("Floppy", "byDescription", TENANT)));
        assertTrue(catalog.validateCustomer("CUST-1", TENANT));
        assertFalse(catalog.validateCustomer("CUST-9", TENANT));
    }

    @Test
    public void pricingLookup() throws Exception {
        PricingAdapter pricing = AdapterFactoryHelper.getPricingAdapter(TENANT);
        List<PriceItem> lines = Arrays.asList(line("Desktop", "DESK-1", 2), line("Desktop.Memory.M16", "MEM-16", 1));
        // The desktop line has quantity 2, the memory line quantity 1.
        List<PriceItem> prices = pricing.getItemPrices(lines, TENANT, "en_US", NOW, "USD", "CUST-1", null, null);
        PriceItem desk = prices.get(0);
        assertEquals("Desktop", desk.getPath());
        assertEquals(900.0, desk.getPrice().doubleValue(), 0);
        assertEquals(920.0, desk.getLinePrice(), 0);
        // Index 1 of the additional prices is the shipping entry, which is marked info-only and
        // locked.
        AdditionalLinePrice shipping = desk.getAdditionalLinePrices().get(1);
        assertEquals("Shipping", shipping.getPriceTypeName());
        assertTrue(shipping.isPriceForInfo() && shipping.isPriceLocked());
        assertEquals(10.0, shipping.getPrice(), 0);
        assertEquals(75.0, prices.get(1).getUnitPrice(), 0);
        Timestamp before = Timestamp.valueOf("2019-06-01 00:00:00");
        // An earlier timestamp and no customer return a different unit price for `MEM-16` than the
        // 75 above.
        assertEquals(90.0, pricing.getItemPrices(lines, TENANT, "en_US", before, "USD", null, null, null).get(1).getUnitPrice(), 0);
        assertTrue(pricing.validateCurrency("EUR", TENANT));
        assertFalse(pricing.validateCurrency("GBP", TENANT));
    }

    @Test
    public void userAuthentication() throws Exception {
        UserAuthAdapter auth = AdapterFactoryHelper.getUserAuthAdapter(TENANT);
        assertTrue(auth.canAuthenticateUser(login("jsmith", "secret"), TENANT));
        // the platform logs JSMITH in as jsmith, which is not the user asked for
        assertFalse(auth.canAuthenticateUser(login("JSMITH", "secret"), TENANT));
        // A null password is refused, not passed through.
        assertFalse(auth.canAuthenticateUser(login("jsmith", null), TENANT));
        // A password of non-ASCII characters must reach the platform intact for this login to
        // pass.
        assertTrue(auth.canAuthenticateUser(login("ivanov", "пароль"), TENANT));
    }

    @Test
    public void adapterCacheReset() throws Exception {
        String tenant = TENANT + "2";
        tenant(tenant, "admin123", "DEMO", true);
        // The first load caches the adapter for this tenant.
        PricingAdapter pricing = AdapterFactoryHelper.getPricingAdapter(tenant);
        tenant(tenant, "admin123", "DEMO", false);
        // The rewritten file, with no implementation class, is ignored while the cached adapter
        // stays.
        assertSame(pricing, AdapterFactoryHelper.getPricingAdapter(tenant));
        // After the reset the next load reads the empty class name and fails with the message
        // checked below.
        AdapterFactoryHelper.resetAdapterCacheForTenant(tenant);
        try {
            AdapterFactoryHelper.getPricingAdapter(tenant);
            fail();
        } catch (Exception e) {
            assertEquals("Invalid adapter configured for tenant " + tenant, e.getMessage());
        }
    }

    @Test
    public void platformErrorsAndUnknownTenants() throws Exception {
        String tenant = TENANT + "3";
        tenant(tenant, "admin123", "NOSUCHORG", true);
        String[] expected = {"INVALID_ORGANIZATION-Organization NOSUCHORG does not exist", "401 Unauthorized", "LOGIN_FAILED"};
        // `fail` throws an `AssertionError`, which `catch (Exception)` does not catch, so a
        // missing error still fails the test.
        for (int i = 0; i < expected.length; i++) {
            try {
                if (i == 0) {
                    // The organization code `NOSUCHORG` is sent to the platform and refused there.
                    AdapterFactoryHelper.getCatalogAdapter(tenant).validateCustomer("CUST-1", tenant);
                } else if (i == 1) {
                    // The catalog adapter for this tenant is already cached, but the pricing
                    // adapter is not, so pricing reads this rewritten file with the wrong
                    // password.
                    tenant(tenant, "wrong", "DEMO", true);
                    AdapterFactoryHelper.getPricingAdapter(tenant).validateCurrency("USD", tenant);
                } else {
                    // The main tenant's user-auth adapter, given a password the platform does not
                    // accept.
                    AdapterFactoryHelper.getUserAuthAdapter(TENANT).canAuthenticateUser(login("jsmith", "guess"), TENANT);
                }
                fail(expected[i]);
            } catch (Exception e) {
                assertTrue(e.getMessage(), e.getMessage().contains(expected[i]));
            }
        }
        try {
            // No file exists for this tenant, so loading gives the same message as an empty class
            // name.
            AdapterFactoryHelper.getCatalogAdapter("NOSUCHTENANT");
            fail();
        } catch (Exception e) {
            assertEquals("Invalid adapter configured for tenant NOSUCHTENANT", e.getMessage());
        }
    }

    @Test
    public void engineUsesTheTenantsPrices() throws Exception {
        ArrayList<Pick> picks = new ArrayList<Pick>(Arrays.asList(Pick.add("Desktop.Memory.M16", 1, null)));
        // Group `ADPT` and currency `USD`, with customer `CUST-1` as in `pricingLookup`, so `M16`
        // shows the same 75.0.
        String xml = services.managePicks(picks, null, "ADPT/desk", -1, null, null, null, "USD", "CUST-1", null,
            TENANT, "ADPT", NOW, true).toString();
        assertTrue(xml, xml.contains("<Property Path='Desktop.Memory.M16' Type='Double' Value='75.0' Name='UI: PRICE'/>"));
        assertTrue(xml, xml.contains("<Property Path='Desktop' Type='Double' Value='460.0' Name='UI: PRICE'/>"));
    }
}

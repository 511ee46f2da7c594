/*
 * Stand-in for the host program, the order-management platform that calls the configurator's
 * services (not available here); it does the host's part. It sets the configurator up as the host
 * does, with the web application folder as root (the setting selnolia.webapp.dir, else
 * src/main/webapp), calls the ConfiguratorServices method its first argument names and prints the
 * XML answer:
 *
 *   models   <catalog org> [group]
 *   model    <catalog org> <model path> [flat]
 *   picks    <catalog org> <model path> <item>...
 *   bom      <catalog org> <model path> <item>...
 *   validate <catalog org> <BOM file>
 *   extract  <catalog org> <BOM file>
 *
 * The organization, customer and currency of a configuration are the system properties
 * organization, customer and currency.
 */
package com.pelmevel.yic.host;

import com.selnolia.api.apps.configService.ConfiguratorServices;
import com.selnolia.api.apps.configService.Pick;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.objmgr.OMWrapper;
import com.pelmevel.yfc.date.YTimestamp;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

public class ConfiguratorHost {
    public static void main(String[] args) throws Exception {
        if (System.getProperty("selnolia.webapp.dir") == null) {
            System.setProperty("selnolia.webapp.dir", "src/main/webapp");
        }
        ConfiguratorServices services = new ConfiguratorServices();
        IConfiguredItem configuredItem = (IConfiguredItem) OMWrapper.getObject(IConfiguredItem.class);
        String job = args[0];
        String org = args[1];
        String organization = System.getProperty("organization");
        String customer = System.getProperty("customer");
        String currency = System.getProperty("currency");
        YTimestamp now = new YTimestamp(System.currentTimeMillis());
        ArrayList<Pick> picks = new ArrayList<Pick>();
        for (int i = 3; i < args.length; i++) {
            picks.add(Pick.add(args[i], 1, null));
        }

        String answer;
        if (job.equals("models")) {
            answer = services.getModels(args.length > 2 ? args[2] : org, org, -1, null, null).toString();
        } else if (job.equals("model")) {
            int type = (args.length > 3 && args[3].equals("flat")) ? ConfiguratorServices.TYPE_FLAT : ConfiguratorServices.TYPE_TREE;
            answer = services.getModel(null, args[2], -1, type, null, null, org).toString();
        } else if (job.equals("picks")) {
            answer = services.managePicks(picks, null, args[2], -1, null, null, null, currency, customer, null,
                organization, org, now, true).toString();
        } else if (job.equals("bom")) {
            answer = configuredItem.toXML(services.generateConfigurationBom(picks, args[2], null, null, currency, customer, null,
                organization, org, now, true), "UTF-8");
        } else {
            ILineItemContainer bom = configuredItem.parse(new String(Files.readAllBytes(Paths.get(args[2])), "UTF-8"));
            answer = job.equals("validate")
                ? configuredItem.toXML(services.validateBom(bom, currency, customer, null, organization, org, now, true), "UTF-8")
                : services.extractPicksFromConfigBom(bom, org, null, null, now, true).toString();
        }
        System.out.println(answer);
    }
}

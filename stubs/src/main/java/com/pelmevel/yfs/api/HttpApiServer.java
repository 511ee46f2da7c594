/*
 * Stand-in for the HTTP API of the order-management platform (the host program is not available
 * here): a small server on a loopback port that answers the API calls of the configurator's XAPI
 * adapters from a catalog file read at start (stubs/api-catalog.xml shows its form). A call is a
 * form post with ApiName, InteropApiData (the input XML) and the caller's YFSEnvironment.userId
 * and .password, which must be those of a User of the catalog (else 401). The answer is computed
 * from the input: items, categories and domains filtered by its attributes (QryType LIKE: starts
 * with; VOID: empty) and by its ComplexQuery Or expressions, prices as quantity times the unit
 * price of the currency valid on the pricing date. A fault answers <Errors><Error ErrorCode
 * ErrorDescription/></Errors>. Output templates are not applied.
 *
 *   java -cp ... com.pelmevel.yfs.api.HttpApiServer <catalog file> [port]
 *
 * prints the URL to give a tenant as provider URL and serves until stopped.
 */
package com.pelmevel.yfs.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Starts serving as soon as it is constructed: the catalog file is parsed once into m_catalog, its
 * OrganizationCode becomes m_org, and every request to /xapi on the loopback port then reads that
 * same tree without changing it. handle reads the form body as ISO-8859-1 and URL-decodes each
 * field with the charset named in Content-Type, defaulting to UTF-8. It then checks the form
 * credentials against the catalog Users, matching the login ID with case, unlike the login API,
 * which ignores case. Next it parses InteropApiData and hands it to call, where any ApiError
 * becomes a 500 answer holding Errors; the answer is written as UTF-8 without an XML declaration.
 * call first rejects any organization attribute that differs from m_org, then picks a branch by
 * API name, and multiApi recurses with the first element inside each API's Input. children looks
 * only at direct child elements, while elements searches the whole subtree, so Exp and LineItem
 * are found at any depth.
 */
public class HttpApiServer {
    /** Input attributes that select nothing. */
    private static final String IGNORED = " CallingOrganizationCode OrganizationCode DisplayLocalizedFieldInLocale "
            + "GetUnpublishedItems IgnoreInvalidItems IsForOrdering EntitlementDate PricingDate ";

    private final Element m_catalog;
    private final String m_org;
    private final HttpServer m_server;

    public HttpApiServer(File catalog, int port) throws Exception {
        m_catalog = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(catalog).getDocumentElement();
        m_org = m_catalog.getAttribute("OrganizationCode");
        m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        m_server.createContext("/xapi", this::handle);
        m_server.start();
    }

    /** The provider URL of this server. */
    public String getURL() {
        return "http://127.0.0.1:" + m_server.getAddress().getPort() + "/xapi";
    }

    public void stop() {
        m_server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        System.out.println(new HttpApiServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0).getURL());
    }

    private static class ApiError extends Exception {
        final String code;

        ApiError(String code, String description) {
            super(description);
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> form = new HashMap<String, String>();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String charset = type != null && type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8) : "UTF-8";
            for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).split("&")) {
                int eq = field.indexOf('=');
                form.put(URLDecoder.decode(eq < 0 ? field : field.substring(0, eq), charset),
                         eq < 0 ? "" : URLDecoder.decode(field.substring(eq + 1), charset));
            }
            if (user(form.get("YFSEnvironment.userId"), form.get("YFSEnvironment.password"), false) == null) {
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            Document out = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            int status = 200;
            try {
                Element input;
                try {
                    input = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new InputSource(new StringReader(form.get("InteropApiData")))).getDocumentElement();
                } catch (Exception e) {
                    throw new ApiError("INVALID_INPUT", "The input is no XML document: " + e.getMessage());
                }
                out.appendChild(call(out, form.get("ApiName"), input));
            } catch (ApiError e) {
                status = 500;
                out = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                Element error = (Element) out.appendChild(out.createElement("Errors")).appendChild(out.createElement("Error"));
                error.setAttribute("ErrorCode", e.code);
                error.setAttribute("ErrorDescription", e.getMessage());
            }
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter text = new StringWriter();
            t.transform(new DOMSource(out), new StreamResult(text));
            byte[] body = text.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            exchange.close();
        }
    }

    private Element call(Document out, String api, Element input) throws ApiError {
        for (String code : new String[] {"CallingOrganizationCode", "OrganizationCode", "EnterpriseCode"}) {
            if (input.hasAttribute(code) && !input.getAttribute(code).equals(m_org)) {
                throw new ApiError("INVALID_ORGANIZATION", "Organization " + input.getAttribute(code) + " does not exist");
            }
        }
        if ("multiApi".equals(api)) {
            Element ret = out.createElement("MultiApi");
            for (Element call : children(input, "API")) {
                Element answer = (Element) ret.appendChild(out.createElement("API"));
                answer.setAttribute("Name", call.getAttribute("Name"));
                Element in = children(children(call, "Input")[0], null)[0];
                answer.appendChild(out.createElement("Output")).appendChild(call(out, call.getAttribute("Name"), in));
            }
            return ret;
        } else if ("login".equals(api)) {
            Element user = user(input.getAttribute("LoginID"), input.getAttribute("Password"), true);
            if (user == null) {
                throw new ApiError("LOGIN_FAILED", "Invalid login ID or password");
            }
            Element ret = out.createElement("Login");
            ret.setAttribute("LoginID", user.getAttribute("LoginID"));
            return ret;
        } else if ("getItemListForOrdering".equals(api) || "getItemList".equals(api)) {
            boolean ordering = "getItemListForOrdering".equals(api);
            if (ordering && "N".equals(input.getAttribute("IgnoreInvalidItems"))) {
                for (Element exp : elements(input, "Exp")) {
                    if (find("Item", "ItemID", exp.getAttribute("Value")) == null) {
                        throw new ApiError("INVALID_ITEM", "Item " + exp.getAttribute("Value") + " does not exist");
                    }
                }
            }
            Element ret = out.createElement("ItemList");
            for (Element item : children(m_catalog, "Item")) {
                if (matches(input, item)) {
                    ret.appendChild(item(out, "Item", item, !ordering));
                }
            }
            return ret;
        } else if ("getCategoryDomainList".equals(api) || "getCategoryList".equals(api)) {
            String tag = api.equals("getCategoryList") ? "Category" : "CategoryDomain";
            Element ret = out.createElement(tag + "List");
            for (Element found : children(m_catalog, tag)) {
                if (matches(input, found)) {
                    ret.appendChild(out.importNode(found, false));
                }
            }
            return ret;
        } else if ("getCustomerDetails".equals(api)) {
            Element customer = find("Customer", "CustomerID", input.getAttribute("CustomerID"));
            return customer == null ? out.createElement("Customer") : (Element) out.importNode(customer, true);
        } else if ("getCurrencyList".equals(api)) {
            Element ret = out.createElement("CurrencyList");
            for (Element currency : children(m_catalog, "Currency")) {
                ret.appendChild(out.importNode(currency, true));
            }
            return ret;
        } else if ("getItemPrice".equals(api)) {
            return price(out, input);
        }
        throw new ApiError("INVALID_API", "No API " + api);
    }

    /** Each line priced at the item's unit price in the currency on the pricing date; unpriced lines are left out. */
    private Element price(Document out, Element input) {
        Element ret = out.createElement("ItemPrice");
        for (String name : new String[] {"Currency", "CustomerID", "OrganizationCode", "PricingDate"}) {
            ret.setAttribute(name, input.getAttribute(name));
        }
        String day = input.getAttribute("PricingDate").isEmpty() ? LocalDate.now().toString() : input.getAttribute("PricingDate").substring(0, 10);
        Element lines = (Element) ret.appendChild(out.createElement("LineItems"));
        for (Element line : elements(input, "LineItem")) {
            Element item = find("Item", "ItemID", line.getAttribute("ItemID"));
            Element price = null;
            for (int i = 0; item != null && i < children(item, "Price").length; i++) {
                Element p = children(item, "Price")[i];
                if (p.getAttribute("Currency").equals(input.getAttribute("Currency"))
                        && p.getAttribute("StartDate").compareTo(day) <= 0
                        && (p.getAttribute("EndDate").isEmpty() || p.getAttribute("EndDate").compareTo(day) >= 0)) {
                    price = p;
                }
            }
            if (price == null) {
                continue;
            }
            BigDecimal quantity = new BigDecimal(line.getAttribute("Quantity"));
            BigDecimal extended = quantity.multiply(new BigDecimal(price.getAttribute("UnitPrice")));
            BigDecimal total = extended;
            Element priced = (Element) lines.appendChild(out.createElement("LineItem"));
            priced.setAttribute("LineID", line.getAttribute("LineID"));
            priced.setAttribute("ItemID", item.getAttribute("ItemID"));
            priced.setAttribute("UnitOfMeasure", item.getAttribute("UnitOfMeasure"));
            priced.setAttribute("Quantity", line.getAttribute("Quantity"));
            priced.setAttribute("UnitPrice", price.getAttribute("UnitPrice"));
            priced.setAttribute("ExtendedPrice", extended.toPlainString());
            Element extras = (Element) priced.appendChild(out.createElement("AdditionalLinePrices"));
            for (Element charge : children(price, "AdditionalLinePrice")) {
                Element extra = (Element) extras.appendChild(out.importNode(charge, false));
                extra.removeAttribute("Charge");
                BigDecimal lineTotal = quantity.multiply(new BigDecimal(charge.getAttribute("Charge")));
                extra.setAttribute("LineTotal", lineTotal.toPlainString());
                if (!"Y".equals(charge.getAttribute("IsPriceTypeForInformationOnly"))) {
                    total = total.add(lineTotal);
                }
            }
            priced.setAttribute("LinePrice", total.toPlainString());
        }
        return ret;
    }

    /** An item of the answer: its ids, primary information and (for getItemList) its children. */
    private Element item(Document out, String tag, Element item, boolean children) {
        Element ret = out.createElement(tag);
        for (String name : new String[] {"ItemID", "ItemKey", "UnitOfMeasure"}) {
            ret.setAttribute(name, item.getAttribute(name));
        }
        ret.appendChild(out.importNode(children(item, "PrimaryInformation")[0], false));
        if (children) {
            Element list = (Element) ret.appendChild(out.createElement("ChildItemList"));
            for (Element child : children(item, "ChildItem")) {
                Element childItem = item(out, "ChildItem", find("Item", "ItemKey", child.getAttribute("ItemKey")), false);
                childItem.setAttribute("OrganizationCode", m_org);
                list.appendChild(childItem);
            }
        }
        return ret;
    }

    /**
     * Whether the catalog element has the values of the input's attributes (and those of its
     * child elements such as CategoryFilter and PrimaryInformation), and one of the values of the
     * input's Or expressions.
     */
    private static boolean matches(Element input, Element candidate) {
        List<Element> filters = new ArrayList<Element>(Arrays.asList(children(input, "PrimaryInformation")));
        filters.addAll(Arrays.asList(children(input, "CategoryFilter")));
        filters.add(input);
        for (Element filter : filters) {
            NamedNodeMap attrs = filter.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                String name = ((Attr) attrs.item(i)).getName();
                String value = ((Attr) attrs.item(i)).getValue();
                String actual = value(candidate, name.endsWith("QryType") ? name.substring(0, name.length() - 7) : name);
                if (name.endsWith("QryType")) {
                    if (value.equals("VOID") && !filter.hasAttribute(name.substring(0, name.length() - 7)) && !actual.isEmpty()) {
                        return false;
                    }
                } else if (!IGNORED.contains(" " + name + " ") && !(filter.getAttribute(name + "QryType").equals("LIKE")
                        ? actual.toLowerCase().startsWith(value.toLowerCase()) : actual.equals(value))) {
                    return false;
                }
            }
        }
        Element[] exps = elements(input, "Exp");
        for (Element exp : exps) {
            if (value(candidate, exp.getAttribute("Name")).equals(exp.getAttribute("Value"))) {
                return true;
            }
        }
        return exps.length == 0;
    }

    /** The attribute of the catalog element, else of its primary information; "" if neither has it. */
    private static String value(Element candidate, String name) {
        Element[] info = children(candidate, "PrimaryInformation");
        return candidate.hasAttribute(name) || info.length == 0 ? candidate.getAttribute(name) : info[0].getAttribute(name);
    }

    private Element user(String loginId, String password, boolean ignoreCase) {
        for (Element user : children(m_catalog, "User")) {
            if ((ignoreCase ? user.getAttribute("LoginID").equalsIgnoreCase(loginId) : user.getAttribute("LoginID").equals(loginId))
                    && user.getAttribute("Password").equals(password)) {
                return user;
            }
        }
        return null;
    }

    private Element find(String tag, String attribute, String value) {
        for (Element found : children(m_catalog, tag)) {
            if (found.getAttribute(attribute).equals(value)) {
                return found;
            }
        }
        return null;
    }

    /** The child elements of that name (null: all). */
    private static Element[] children(Element parent, String tag) {
        List<Element> ret = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (tag == null || tag.equals(n.getNodeName()))) {
                ret.add((Element) n);
            }
        }
        return ret.toArray(new Element[0]);
    }

    /** The elements below it of that name. */
    private static Element[] elements(Element parent, String tag) {
        List<Element> ret = new ArrayList<Element>();
        NodeList list = parent.getElementsByTagName(tag);
        for (int i = 0; i < list.getLength(); i++) {
            ret.add((Element) list.item(i));
        }
        return ret.toArray(new Element[0]);
    }
}

package com.selnolia.apps.visualModeler.util;

import com.selnolia.api.apps.visualModeler.IProductInfoContainer;
import com.selnolia.api.apps.visualModeler.IProductInformation;
import com.selnolia.api.exception.ICCException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the host platform's product catalog, which is not here: it answers from the
 * catalog file that the stand-in of the platform's API serves (com.pelmevel.yfs.api.HttpApiServer),
 * named by the system property selnolia.productCatalog (default stubs/api-catalog.xml, relative
 * to the working directory), read on every call. A product is an Item element: its ItemID is the
 * SKU, its PrimaryInformation ShortDescription the name and Description the description, its
 * UnitOfMeasure the unit; a SKU in several units of measure stands in several Item elements.
 */
public class ProductInformation implements IProductInformation {
    private static final String CATALOG = "selnolia.productCatalog";

    /** The first product of each SKU the catalog holds. */
    public Map getProductInformation(ArrayList skuList) throws ICCException {
        Map ret = new HashMap();
        for (Element item : items(null)) {
            String sku = item.getAttribute("ItemID");
            if (skuList.contains(sku) && !ret.containsKey(sku)) {
                ret.put(sku, new Product(item));
            }
        }
        return ret;
    }

    public List<IProductInfoContainer> getMultiUOMProductInformation(String sku) throws ICCException {
        List<IProductInfoContainer> ret = new ArrayList<IProductInfoContainer>();
        for (Element item : items(sku)) {
            ret.add(new Product(item));
        }
        return ret;
    }

    /** The Item elements of the catalog file with that ItemID (null: all). */
    static List<Element> items(String itemId) throws ICCException {
        String file = System.getProperty(CATALOG, "stubs/api-catalog.xml");
        NodeList nodes;
        try {
            nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file)).getElementsByTagName("Item");
        } catch (Exception e) {
            throw new ICCException("Cannot read the product catalog " + file, e);
        }
        List<Element> ret = new ArrayList<Element>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Element item = (Element) nodes.item(i);
            if (itemId == null || item.getAttribute("ItemID").equals(itemId)) {
                ret.add(item);
            }
        }
        return ret;
    }

    /** The attribute of the item's PrimaryInformation ("" without one). */
    static String info(Element item, String name) {
        NodeList info = item.getElementsByTagName("PrimaryInformation");
        return info.getLength() == 0 ? "" : ((Element) info.item(0)).getAttribute(name);
    }

    private static class Product implements IProductInfoContainer {
        private final Element m_item;

        Product(Element item) {
            m_item = item;
        }

        public String getProductName() {
            return info(m_item, "ShortDescription");
        }

        public String getProductDescription() {
            return info(m_item, "Description");
        }

        public String getProductUOM() {
            return m_item.getAttribute("UnitOfMeasure");
        }
    }
}

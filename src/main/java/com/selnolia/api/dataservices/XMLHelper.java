package com.selnolia.api.dataservices;

import com.selnolia.dataservices.DataBean;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Timestamp;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds data beans from the business objects of XML messages.
 */
public class XMLHelper {
    /**
     * The bean of a business object element: the element names the bizobj, and each child element
     * sets the bean property of its name (ignoring case) from its text, or hands itself to a setter
     * that takes an Element. Children the bean has no setter for are left out.
     */
    public static IData newBeanFromXML(Element element) throws DataServicesException {
        // The element's tag is the bizobj name of the bean.
        DataBean bean = DataBean.newBean(element.getTagName());
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            // Only child elements set properties; text, comments and the element's attributes are
            // ignored.
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                Method setter = findSetter(bean, child.getNodeName());
                if (setter != null) {
                    try {
                        Class type = setter.getParameterTypes()[0];
                        // A setter taking an Element gets the child itself, for nested content;
                        // otherwise the trimmed text is converted.
                        setter.invoke(bean, type == Element.class ? child : convert(child.getTextContent().trim(), type));
                    } catch (ReflectiveOperationException | IllegalArgumentException e) {
                        throw new DataServicesException("Cannot set " + child.getNodeName() + " of " + element.getTagName(), e);
                    }
                }
            }
        }
        return bean;
    }

    private static Method findSetter(Object bean, String property) {
        for (Method method : bean.getClass().getMethods()) {
            // Takes the first public one-argument setter whose name matches ignoring case. With
            // overloads the one found depends on the order of getMethods, which is unspecified.
            if (method.getName().equalsIgnoreCase("set" + property) && method.getParameterCount() == 1) {
                return method;
            }
        }
        return null;
    }

    private static Object convert(String text, Class type) {
        if (type == String.class || type == Object.class) {
            return text;
        }
        // Empty text gives null for non-string types; a primitive setter then throws
        // IllegalArgumentException, which is reported.
        if (text.length() == 0) {
            return null;
        }
        if (type == Long.class || type == long.class) {
            return Long.valueOf(text);
        }
        if (type == Integer.class || type == int.class) {
            return Integer.valueOf(text);
        }
        if (type == Boolean.class || type == boolean.class) {
            // Anything but "true" in any case gives false.
            return Boolean.valueOf(text);
        }
        if (type == Double.class || type == double.class) {
            return Double.valueOf(text);
        }
        if (type == BigDecimal.class) {
            return new BigDecimal(text);
        }
        if (type == Timestamp.class) {
            // Expects the form yyyy-mm-dd hh:mm:ss with optional fractional seconds.
            return Timestamp.valueOf(text);
        }
        throw new IllegalArgumentException("Cannot convert to " + type.getName());
    }
}

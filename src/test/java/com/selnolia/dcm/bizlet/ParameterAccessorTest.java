/*
 * Checks how HashtableBizletResponse.getObject builds a bean from flat parameter names such as
 * c.names[0], c.myBean.name or c.beans[2].key. It fills arrays, nested beans, and arrays inside
 * array elements, and throws BizletUnsupportedConversionException for a target type it cannot
 * convert to.
 */
package com.selnolia.dcm.bizlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigDecimal;

import org.junit.Test;

/**
 * Binding of compound parameters (arrays name[i], beans name.property, nested in each other).
 */
public class ParameterAccessorTest {
    @Test
    public void arraysAndNestedBeansBind() throws Exception {
        HashtableBizletResponse params = new HashtableBizletResponse();
        params.add("c.key", "9");
        params.add("c.names[0]", "a");
        params.add("c.names[1]", "b");
        params.add("c.myBean.name", "nested");
        params.add("c.beans[0].key", "1");
        // Only indices 0 and 2 are given, yet the array has length 2 and index 3's bean sits at
        // position 1, so gaps are closed up rather than left as null slots.
        params.add("c.beans[2].key", "3");
        ComplexDummyBean c = (ComplexDummyBean) params.getObject(ComplexDummyBean.class, "c");
        assertEquals(Long.valueOf(9), c.getKey());
        assertArrayEquals(new String[] {"a", "b"}, c.getNames());
        assertEquals("nested", c.getMyBean().getName());
        assertEquals(2, c.getBeans().length);
        assertEquals(Long.valueOf(3), c.getBeans()[1].getKey());
    }

    @Test
    public void anArrayInsideAnArrayElementBinds() throws Exception {
        HashtableBizletResponse params = new HashtableBizletResponse();
        params.add("h.items[0].names[0]", "a");
        params.add("h.items[0].names[1]", "b");
        Holder h = (Holder) params.getObject(Holder.class, "h");
        assertArrayEquals(new String[] {"a", "b"}, h.getItems()[0].getNames());
    }

    @Test
    public void aValueOfATypeWithoutAConversionIsRefused() throws Exception {
        HashtableBizletResponse params = new HashtableBizletResponse();
        params.add("amount", "1.5");
        try {
            // BigDecimal has no conversion, so reaching fail() means the value was accepted.
            params.getObject(BigDecimal.class, "amount");
            fail();
        } catch (BizletUnsupportedConversionException e) {
        }
    }

    /**
     * An array of beans that each carry a names array, for binding an array inside an array
     * element.
     */
    public static class Holder {
        private ComplexDummyBean[] m_items;

        public void setItems(ComplexDummyBean[] value) {
            m_items = value;
        }

        public ComplexDummyBean[] getItems() {
            return m_items;
        }
    }
}

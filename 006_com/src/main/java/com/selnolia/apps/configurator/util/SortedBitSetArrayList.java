package com.selnolia.apps.configurator.util;

import java.util.BitSet;

// One example of how to define key
// BitSet. Try and keep contents of BitSet objects to Nz ( ie.: 3, 4, 5 )
//

public class SortedBitSetArrayList extends SortedArrayList {
    private int bitSetCardinality(BitSet b) {
        int count = 0;
        for (int i = 0; i < b.size(); ++i) {
            if (b.get(i))
                ++count;
        }
        return count;
    }

    /**
     * The key is an Integer cardinality, and the result is positive when the element has more set
     * bits than the key.
     */
    public int keyCompare(Object keyObj, Object arrayElement) {
        Integer key = (Integer) keyObj;
        BitSet elem = (BitSet) arrayElement;
        return bitSetCardinality(elem) - key.intValue();
    }

    /**
     * Ordering is by descending cardinality, right minus left, so BitSets with more set bits sort
     * first.
     */
    public int elementCompare(Object left, Object right) {
        BitSet leftBits = (BitSet) left;
        BitSet rightBits = (BitSet) right;
        return bitSetCardinality(rightBits) - bitSetCardinality(leftBits);
    }
}

package com.selnolia.apps.configurator.util;

import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.BitSet;

/**
 * This class overrides SortedArrayList's key and element compare functions.
 * It makes it sort a given array of bitsets in the order or most 'and''d
 * intersection to the original bitset given in the constructors.
 *
 * This means the bit set having the maximum intersection become first in the
 * list and the one with the minimum are the last on the list.
 */
public class PrioritizedBitSetArray extends SortedArrayList {
  private static final YFCLogCategory _cat = YFCLogCategory.instance(PrioritizedBitSetArray.class);

  private BitSet m_compareSet = null;

  public PrioritizedBitSetArray(BitSet compareSet) {
    m_compareSet = compareSet;
  }

  private int bitSetCardinality(BitSet b)  {
    return b.cardinality();
  }

  @Override
  public int keyCompare(Object keyObj, Object arrayElement) {
    // The key is a cardinality to compare against, not a bit set.
    Integer key = (Integer)keyObj;
    BitSet elem = (BitSet)arrayElement;
    int ret = 0;
    if (m_compareSet != null) {
      // The element is cloned so the and does not change the stored bit set.
      BitSet compareSet = (BitSet)elem.clone();
      compareSet.and(m_compareSet);
      int c = bitSetCardinality(compareSet);
      // The result is positive when the element has more bits in common with the compare set than
      // the key, for example 5 common bits against key 3 gives 2.
      ret = c - key.intValue();
      if (_cat.isDebugEnabled()) {
        _cat.debug("keyCompare bits: " + dump(elem) + " compareset:" + dump(compareSet)
                   + " cardinality:" + c + " cur:" + key.intValue() + " ret=" +ret);
      }
    }
    else {
      // With no compare set, the element's own bit count is compared with the key.
      ret = bitSetCardinality(elem) - key.intValue();
    }

    return ret;
  }

  @Override
  public int elementCompare(Object left, Object right) {
    BitSet leftBits = (BitSet)left;
    BitSet rightBits = (BitSet)right;
    int ret;
    if (m_compareSet != null) {
      BitSet compareLeft = (BitSet)leftBits.clone();
      BitSet compareRight = (BitSet)rightBits.clone();
      compareLeft.and(m_compareSet);
      compareRight.and(m_compareSet);
      int cRight = bitSetCardinality(compareRight);
      int cLeft = bitSetCardinality(compareLeft);
      // The right count minus the left count makes larger intersections sort first; for example
      // left 4 and right 2 gives -2, so left comes first.
      ret = cRight - cLeft;
      if (ret == 0) {
        // When the intersections are equal, the set with more bits set in total comes first.
        ret = bitSetCardinality(rightBits) - bitSetCardinality(leftBits);
      }
    }
    else {
      ret = bitSetCardinality(rightBits) - bitSetCardinality(leftBits);
    }

    return ret;
  }

  /**
   * Renders every bit of the set, up to its size, as '0' or '1'.
   */
  private String dump(BitSet b1) {
    StringBuffer ret = new StringBuffer("{");
    // size() is the number of bits allocated, not the highest set bit, so the output can have
    // trailing zeros.
    for (int i=0; i<b1.size(); i++) {
      if (b1.get(i)) {
        ret.append("1");
      } else {
        ret.append("0");
      }
    }
    return ret.toString();
  }
}

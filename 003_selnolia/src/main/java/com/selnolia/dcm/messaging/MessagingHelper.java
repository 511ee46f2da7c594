package com.selnolia.dcm.messaging;

import com.selnolia.api.preferences.LegacyPreferences;

/**
 * utility class for XML messages version and category
 */
public class MessagingHelper {

  public static final String SELNOLIA_PREFIX = "Selnolia_";
  public static final String CURRENT_VERSION = "XMLMessages.currentMessageVersion";

  /**
   * Cached after the first lookup. The caching is not synchronized, so racing first callers may
   * each compute the same value.
   */
  public static String nativeMsgCategory = null;
  public static final String NATIVE = "Native";
  
  private MessagingHelper() {
  }

  /**
   * Get native message category
   * 
   * @return message category corresponding to the current version, with prefix
   */
  public static String getNativeMessageCategory() {
    if (nativeMsgCategory == null) {
      // Prefix plus the configured current version, so a preference value "V" gives "Selnolia_V".
      nativeMsgCategory = SELNOLIA_PREFIX + LegacyPreferences.getString(CURRENT_VERSION);
    }
    return nativeMsgCategory;
  }

  /**
   * Translate the message category passed in request.
   * 
   * @param msgCategory null for default or "Native"
   * @return the actual message category
   */
  public static String translateMessageCategory(String msgCategory) {
    String category = msgCategory;
    // Null passes through unchanged. Only "Native", in any case, is replaced; any other value is
    // returned as given.
    if (msgCategory != null) {
      if (msgCategory.equalsIgnoreCase(NATIVE)) {
        category = getNativeMessageCategory();
      }
    }
    return category;
  }

} // end MessagingHelper

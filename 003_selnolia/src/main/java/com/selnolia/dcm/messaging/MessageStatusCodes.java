/*
 * Defines the numeric status codes sent in processing-failure replies: 0 for success, 1001 for a
 * generic server error, and groups in the 2000, 3000 and 4000 ranges.
 */
package com.selnolia.dcm.messaging;

public interface MessageStatusCodes
{
  /**
   * Zero also means no status set, and MessagingController replaces a zero code with its fallback
   * before replying.
   */
  int SUCCESS = 0;
  int SERVER_ERROR = 1001;
  int REQUEST_QTY_NOT_AVBL = 2001;
  int PRICE_NOT_AVBL = 2002;
  int SKU_NOT_FOUND = 2003;
  int SKU_DISCONTINUED = 2004;
  int USER_NOT_AUTHORIZED = 2005;
  int REPLACEMENT_SKU = 2006;
  int INVALID_MARKET_TYPE = 2010;
  
  int LOGIN_INVALID = 3001;
  int SESSION_INVALID = 3002;
  int PA_FAILED = 3003;
  int REQUEST_FAILED = 3004;
  int CATASTROPHIC_ERROR = 3005;
  int SCT_FAILED = 3006;
  int SYSTEM_UNAVAILABLE = 3007;
  int SESSION_ABORTED = 3008;
  
  int DUPLICATE_SHOPPING_CART = 3009;
  int INVALID_ORDER_TYPE = 3010;
  int INVALID_USER_FOR_ORDER_TYPE = 3011;
  int REQUEST_NOT_ENTITLED = 3012; 

  int INVALID_CURRENCY = 4001;
  int INVALID_VERTICAL_MARKET = 4002;
  int INVALID_CURRENCY_AND_VERTICAL_MARKET = 4003;

  int PA_FAIL_UNMATCHED_CURRENCY = 4021;
  int PA_FAIL_UNMATCHED_VERTICAL_MARKET = 4022;
  int PA_FAIL_UNMATCHED_CURRENCY_AND_VERTICAL_MARKET = 4023;
}

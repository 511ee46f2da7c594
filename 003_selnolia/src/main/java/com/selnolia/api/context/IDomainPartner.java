/*
 * Declares what a domain partner exposes: its storefront key and default message type.
 */
package com.selnolia.api.context;

public interface IDomainPartner {
    Long getStorefrontKey();

    String getDefaultMsgType();
}

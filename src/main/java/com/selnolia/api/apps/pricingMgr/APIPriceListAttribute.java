package com.selnolia.api.apps.pricingMgr;

import com.selnolia.api.dataservices.QueryHelper;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.i18nweb.I18NWebContext;
import com.selnolia.bean.simple.PartnerBean;
import com.selnolia.dcm.authentication.User;
import com.selnolia.dcm.core.SelnoliaSession;

/**
 * The price list attributes of the current user's partner: the vertical market and currency code
 * that pricing reads from the session.
 */
public class APIPriceListAttribute {
    public static final String VERTICAL_MARKET = "VerticalMarket";

    /** Puts the partner's vertical market and currency code into the current session. */
    public void establishVerticalMarketAndCurrencyCode() throws ICCException {
        PartnerBean partner = new PartnerBean();
        // Requires a current user. The partner row is read again on every call.
        partner.restore(null, QueryHelper.newWhereClause("PartnerKey", 3, User.getCurrentUser().getPartnerKey()));
        // Pricing reads the vertical market from the session under VERTICAL_MARKET. The I18N
        // context must be an I18NWebContext, or the currency cast throws ClassCastException.
        SelnoliaSession.getCurrentSession().cache(VERTICAL_MARKET, partner.getVerticalMarket());
        ((I18NWebContext) SelnoliaI18N.getI18NContext()).setCurrencyCode(partner.getCurrencyCode());
    }
}

package com.selnolia.reference.apps.login.controller;

import com.selnolia.api.apps.appUtils.flowContext.IFlowManager;
import com.selnolia.api.apps.pricingMgr.APIPriceListAttribute;
import com.selnolia.api.apps.profileMgr.partnerMgr.IPartnerMgrAPI;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.dcm.authentication.LoginController;
import com.selnolia.dcm.authentication.User;
import com.selnolia.dcm.core.SelnoliaSession;
import com.selnolia.dcm.core.ControllerException;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

/**
 * This subclass of <code>LoginController</code> carries state of the session
 * that existed prior to the login over into the new logged-in session.
 * <p>
 * Before login, the cart keys ('CommerceCurrentListKey', 'CommerceCurrentListType'
 * and 'AU_CartKey') are saved; after login they are put back into the new
 * session, so that the user keeps the same cart.
 */
public class AppLoginController
        extends LoginController {

        public static final String LIST_ID = "advListID";


        protected Locale locale = null;
        protected Long savedCartID = null;
        protected Integer savedCartType = null;
        protected Long savedCartID2 = null;

        @Override
        protected void preExecuteCheck() throws ControllerException, ICCException {
                super.preExecuteCheck();
                // This locale value is replaced four lines below by the URL locale, so the session
                // locale is not what gets saved.
                locale = session.getLocale();
                // These casts throw ClassCastException if the attributes hold other types; a
                // missing attribute leaves the field null.
                savedCartID = (Long) session.getAttribute("CommerceCurrentListKey");
                savedCartType = (Integer) session.getAttribute("CommerceCurrentListType");
                savedCartID2 = (Long) session.getAttribute("AU_CartKey");
                // The URL locale is saved here and set on the session before login, so it is what
                // anonymous users keep afterwards.
                locale = request.getURLLocale();
                session.setLocale(locale);
        }

        @Override
        protected String postLoginProcessing(SelnoliaSession oldSession, User user) throws IOException, ICCException {
                // The superclass runs first so the new logged-in session exists before cart keys
                // are copied into it.
                super.postLoginProcessing(oldSession, user);
                APIPriceListAttribute api = new APIPriceListAttribute();
                api.establishVerticalMarketAndCurrencyCode();
                if( "AnonymousUser".equals(user.getUserLogin())) {
                        // anonymous users keep the locale saved before login
                        session.setLocale(locale);
                }

                IPartnerMgrAPI iPartnerMgrAPI =
                        (IPartnerMgrAPI)
                        OMWrapper.getObject(IPartnerMgrAPI.class);

                // Uses the current user rather than the user parameter; enterprise partners get a
                // direct session.
                if( iPartnerMgrAPI.isEnterprisePartner(User.getCurrentUser().getPartnerKey()) ) {
                  session.setDirect(true);
                }

                // Key and type are restored only as a pair, and the key is also stored as the
                // shopping current list key.
                if( (savedCartID != null) && (savedCartType != null) ) {
                        session.setAttribute("CommerceCurrentListKey", savedCartID);
                        session.setAttribute("CommerceCurrentListType", savedCartType);
                        session.setAttribute("CommerceShoppingCurrentListKey", savedCartID);
                }
                // AU_CartKey is restored on its own, whether or not the other cart keys were
                // present.
                if (savedCartID2!=null)
                        session.setAttribute("AU_CartKey", savedCartID2);
                // clear the current flow and the session cache
                IFlowManager flowMgr = (IFlowManager)OMWrapper.getObject(IFlowManager.class);
                flowMgr.setCurrentFlow(null);
                // The named object is assumed to be a Map; clearing it drops cached data from
                // before login.
                Map cache = (Map)OMWrapper.getObjectByName("com.selnolia.reference.appservices.cache.SessionCache");
                cache.clear();
                // Returns null in place of any result the superclass returned.
                return null;
        }
}

/*
 * Names message types as string constants: requests and their replies, page displays, ACL lookups,
 * uploads, cart actions and lead operations. Fields of an interface are implicitly public, static
 * and final, and compile-time constants like these are copied into each class that uses them, so
 * changing a value means rebuilding those classes too. Every value here differs from every other,
 * so no two constants stand for the same message.
 */
package com.selnolia.dcm.core;

public interface MessageTypes {

  /**
   * Some requests have a reply whose value swaps Request for Reply, as LoginRequest and LoginReply
   * do here.
   */
  String LOGIN_REQUEST = "LoginRequest";
  String LOGIN_REPLY = "LoginReply";
  String LOGOUT_REQUEST = "LogoutRequest";
  String LOGOUT_REPLY = "LogoutReply";
  String PARTNER_PROFILE_REPLY = "PartnerProfileReply";
  String PARTNER_PROFILE_UPDATE_REQUEST = "PartnerProfileUpdateRequest";
  String EXPORT_PARTNER_LIST_GET_REQUEST = "ExportPartnerListGetRequest";
  String PARTNER_LIST_DISPLAY = "PartnerListDisplay";
  String PARTNER_SEARCH_DISPLAY = "PartnerSearchDisplay";
  String HOME_PAGE_DISPLAY = "HomePageDisplay";
  String LOGOUT_PAGE_DISPLAY = "LogoutPageDisplay";
  String WORKSPACE_REQUEST = "WorkspaceRequest";
  String WORKSPACE_UPDATE_REQUEST = "WorkspaceUpdateRequest";
  String WORKSPACE_REPLY = "WorkspaceReply";
  /**
   * The next five list requests differ from this one only by the word naming the cart state:
   * Active, Template, Routed, Transferred and Expired.
   */
  String WORKSPACE_CART_LIST_REQUEST = "WorkspaceCartListRequest";
  String WORKSPACE_ACTIVE_CART_LIST_REQUEST = "WorkspaceActiveCartListRequest";
  String WORKSPACE_TEMPLATE_CART_LIST_REQUEST = "WorkspaceTemplateCartListRequest";
  String WORKSPACE_ROUTED_CART_LIST_REQUEST = "WorkspaceRoutedCartListRequest";
  String WORKSPACE_TRANSFERRED_CART_LIST_REQUEST = "WorkspaceTransferredCartListRequest";
  String WORKSPACE_EXPIRED_CART_LIST_REQUEST = "WorkspaceExpiredCartListRequest";
  String WORKSPACE_CART_LIST_UPDATE_REQUEST = "WorkspaceCartListUpdateRequest";
  String WORKSPACE_CART_LIST_REPLY = "WorkspaceCartListReply";
  String SHOPPING_CART_REQUEST = "ShoppingCartRequest";
  String HOSTED_SHOPPING_CART_REQUEST = "HostedShoppingCartRequest";
  String SHOPPING_CART_REPLY = "ShoppingCartReply";
  String SHOPPING_CART_UPDATE_REQUEST = "ShoppingCartUpdateRequest";
  String WAIT_DISPLAY = "WaitDisplay";
  String PRICE_AVAILABILITY_REQUEST = "PriceAvailabilityRequest";
  String PRICE_AVAILABILITY_REPLY = "PriceAvailabilityReply";
  String SHOPPING_CART_TRANSFER_REQUEST = "ShoppingCartTransferRequest";
  String SHOPPING_CART_TRANSFER_REPLY = "ShoppingCartTransferReply";

  String SHOPPING_CART_LIST_REQUEST = "ShoppingCartListRequest";
  String HOSTED_SHOPPING_CART_LIST_REQUEST = "HostedShoppingCartListRequest";

  String LISTENER_STATUS_LIST_REQUEST = "ListenerStatusListRequest";
  String CLUSTER_STATUS_LIST_REQUEST = "ClusterStatusListRequest";
  String CLUSTER_MEMBER_CREATE_REQUEST = "ClusterMemberCreateRequest";
  String CLUSTER_MEMBER_DELETE_REQUEST = "ClusterMemberDeleteRequest";
  String CLUSTER_MEMBER_SUSPEND_REQUEST = "ClusterMemberSuspendRequest";
  String CLUSTER_MEMBER_RESUME_REQUEST = "ClusterMemberResumeRequest";
  String SERVER_STATUS_REQUEST = "ServerStatusRequest";

  String SYS_PROPERTIES_UPDATE_REQUEST = "SysPropertiesUpdateRequest";

  /**
   * The value is SysUserDetailData, which does not follow the constant's name, so code keyed by
   * the string must use the value rather than a name built from USER_DETAIL_REQUEST.
   */
  String USER_DETAIL_REQUEST = "SysUserDetailData";
  String USER_UPDATE_REQUEST = "UserUpdateRequest";
  String AVAILABILITY_LIST_REQUEST = "AvailabilityListRequest";
  String DISTRIBUTOR_LIST_REQUEST = "DistributorListRequest";

  /**
   * These six cart actions and the three below drop the Request suffix from the constant name, but
   * each value still carries it.
   */
  String SHOPPING_CART_ROUTE = "ShoppingCartRouteRequest";
  String SHOPPING_CART_RETRIEVE = "ShoppingCartRetrieveRequest";
  String SHOPPING_CART_RETURN = "ShoppingCartReturnRequest";
  String SHOPPING_CART_DELETE = "ShoppingCartDeleteRequest";
  String SHOPPING_CART_MAKE_TEMPLATE = "ShoppingCartMakeTemplateRequest";
  String SHOPPING_CART_OPEN_ROUTED = "ShoppingCartOpenRoutedRequest";

  String SHOPPING_CART_DUPLICATE = "ShoppingCartDuplicateRequest";
  String SHOPPING_CART_SPLIT = "ShoppingCartSplitRequest";
  String SHOPPING_CART_SUBSET = "ShoppingCartSubSetRequest";

  String CHANNEL_CARTS_EXPORT_REQUEST = "ChannelCartsExportRequest";
  /**
   * CartRecovery is also the start of the three CHANNEL_CARTS_RECOVERY_ values further down, so a
   * prefix match on it would catch all four.
   */
  String CHANNEL_CARTS_RECOVERY = "CartRecovery";
  String REG_USER_PARTNER_ACL_GET = "RegUserPartnerACLGet";
  String ANON_USER_PARTNER_ACL_GET = "AnonUserPartnerACLGet";
  String SHOPPING_CART_ACL_GET = "ShoppingCartACLGet";
  String RETURN_ACL_GET = "ReturnACLGet";
  String SHOPPING_CART_ROUTE_ACL_GET = "ShoppingCartRouteACLGet";
  String USER_ACL_GET = "UserACLGet";
  String CONFIG_PUNCH_IN = "ConfigPunchInRequest";
  String CONFIGURATOR_PUNCH_IN = "ConfiguratorPunchInRequest";
  /**
   * The only lowercase value; as with the others, a string read from a request equals it only with
   * exactly the same case.
   */
  String CONFIGURE = "configure";
  String SESSION_REQUEST = "SessionRequest";
  String LOG_SEGMENT_REQUEST = "LogSegmentRequest";

  /**
   * ACL lookups in this group end in ACLGetRequest, while the earlier group ends in ACLGet alone.
   */
  String PRICE_LIST_ACL_GET_REQUEST = "PriceListACLGetRequest";
  String PRICE_ACL_GET_REQUEST = "PriceACLGetRequest";
  String PRICE_GET_REQUEST = "PriceGetRequest";
  String PRICE_CREATE_REQUEST = "PriceCreateRequest";
  String PRICE_DELETE_REQUEST = "PriceDeleteRequest";
  String PRICE_UPDATE_REQUEST = "PriceUpdateRequest";
  String PRICE_SET_GET_REQUEST = "PriceSetGetRequest";
  String PRICE_SELECT_REQUEST = "PriceSelectRequest";
  String PRICE_HISTORY_SET_GET_REQUEST = "PriceHistorySetGetRequest";
  String PRICING_RULE_GET_REQUEST = "PricingRuleGetRequest";
  String PRICING_RULE_SET_GET_REQUEST = "PricingRuleSetGetRequest";
  String USER_PRICE_LIST_ACL_GET_REQUEST = "UserPriceListACLGetRequest";

  String HOSTED_SHOPPING_CART_ORDER = "HostedShoppingCartOrder";
  String HOSTED_LOGO_UPLOAD = "HostedLogoUpload";
  String HOSTED_ORDER_EMAIL = "HostedOrderEmail";
  String HOSTED_PARTNER_PROFILE_REQUEST = "HostedPartnerProfileRequest";

  String RESELLER_FORECAST_UPLOAD = "ResellerForecastUpload";
  String SKU_UPLOAD = "SKUUpload";
  String AVAILABILITY_UPLOAD = "AvailabilityUpload";
  String EMAIL_CART_STATUS_UPDATTE = "EmailCartStatusUpdate";
  String PARTNER_SYS_USER_UPDATE_DATA = "PartnerSysUserUpdateData";
  /**
   * The value reads LineItemListGetRequest, with words in a different order from the constant
   * name.
   */
  String LINE_ITEMS_LIST_REQUEST = "LineItemListGetRequest";
  String CHANNEL_SHOPPING_CART_LIST_REQUEST = "ChannelShoppingCartListRequest";

  String PRICE_AVAILABILITY_DATA_DISPLAY = "MultiplePriceAvailabilityDataDisplay";
  /**
   * The value is PRICE_AVAILABILITY_DATA_DISPLAY's value with _ProductView appended, so the two
   * share that prefix.
   */
  String PRICE_AVAILABILITY_DATA_DISPLAY_PRODUCT_VIEW = "MultiplePriceAvailabilityDataDisplay_ProductView";
  String SHOPPING_CART_DISPLAY = "ShoppingCartDisplay";
  String SHOPPING_CART_DATA_DISPLAY = "ShoppingCartDataDisplay";
  String SHOPPING_CART_LIST_DATA_DISPLAY = "ShoppingCartListDataDisplay";
  String CHANNEL_CARTS_RECOVERY_LIST = "CartRecoveryData";
  String CHANNEL_CARTS_RECOVERY_DELETE = "CartRecoveryDeleteCarts";
  String CHANNEL_CARTS_RECOVERY_RECOVER = "CartRecoveryRecoverCarts";

  /**
   * ConfiguratorPunchIn is also the start of the values of CONFIGURATOR_PUNCH_IN,
   * CONFIGURATOR_PUNCH_IN_LEADS_CONTROLLER and CONFIGURATOR_PUNCH_IN_LEADS.
   */
  String CONFIGURATOR_PUNCH_IN_CONTROLLER = "ConfiguratorPunchIn";

  String ORDER_ACK_REQUEST = "OrderAckRequest";

  /* LEADS */

  String WORKSPACE_LEAD_LIST_REQUEST = "OpportunityWorkspaceDisplayData";
  /**
   * Lead values need not contain the word Lead: the workspace list above is
   * OpportunityWorkspaceDisplayData, and this Request constant holds a display name.
   */
  String LEAD_DETAIL_REQUEST = "LeadDetailDataDisplay";

  String CONFIGURATOR_PUNCH_IN_LEADS_CONTROLLER = "ConfiguratorPunchInLeads";
  String CONFIGURATOR_PUNCH_IN_LEADS = "ConfiguratorPunchInRequestLeads";

  String LEAD_CREATE_NOTE = "LeadCreateNote";

  String LEAD_PARTNER_LIST = "LeadPartnerListBody";

  String LEAD_RECOMMENDED_PARTNERS_LIST = "LeadRecommendedPartnersList";
  /**
   * The list and its body are separate values that differ only by the Body suffix.
   */
  String LEAD_RECOMMENDED_PARTNERS_LIST_BODY = "LeadRecommendedPartnersListBody";

  String LEAD_AUTOASSIGNMENT = "LeadAutoAssignmentList";
  String LEAD_HEADER_LIST_BODY = "LeadHeaderListBody";

}

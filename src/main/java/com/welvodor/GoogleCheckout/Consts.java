package com.welvodor.GoogleCheckout;

/**
 * The names and codes of the Market's in-app billing protocol (version 2).
 */
public class Consts
{
	/** The purchase states that the Market reports, in the order of their codes (0, 1, 2). */
	public enum PurchaseState
	{
		/**
		 * BillingService turns a reported code into a state by ordinal, so reordering these
		 * changes what each code means.
		 */
		PURCHASED,
		CANCELED,
		REFUNDED
	}

	/**
	 * BillingService binds with this action and limits the intent to MARKET_PACKAGE.
	 */
	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	public static final String MARKET_PACKAGE = "com.android.vending";

	// Broadcasts from the Market and their extras.
	public static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
	public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";
	public static final String NOTIFICATION_ID = "notification_id";
	public static final String INAPP_SIGNED_DATA = "inapp_signed_data";

	// Request methods.
	public static final String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
	public static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";
	public static final String GET_PURCHASE_INFORMATION = "GET_PURCHASE_INFORMATION";
	public static final String CONFIRM_NOTIFICATIONS = "CONFIRM_NOTIFICATIONS";

	// Request keys.
	public static final String BILLING_REQUEST = "BILLING_REQUEST";
	/**
	 * makeRequest puts 1 here. Requests that carry ITEM_TYPE put 2 in its place.
	 */
	public static final String API_VERSION = "API_VERSION";
	public static final String PACKAGE_NAME = "PACKAGE_NAME";
	public static final String ITEM_ID = "ITEM_ID";
	public static final String ITEM_TYPE = "ITEM_TYPE";
	public static final String DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	public static final String NONCE = "NONCE";
	/**
	 * This holds a string array, so one CONFIRM_NOTIFICATIONS request covers every id of a
	 * broadcast.
	 */
	public static final String NOTIFY_IDS = "NOTIFY_IDS";

	// Response keys.
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String PURCHASE_INTENT = "PURCHASE_INTENT";
}

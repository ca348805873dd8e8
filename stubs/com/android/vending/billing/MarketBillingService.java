// Stand-in for the Market's in-app billing service (version 2), a billing host that no package
// registry serves. The host binds it for the action MarketBillingService.BIND of package
// com.android.vending. It answers each purchase unpaid (CANCELED) unless a test's own call to
// setPaying makes it pay (PURCHASED).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class MarketBillingService extends IMarketBillingService.Stub
{
	public static final String BIND_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	public static final String MARKET_PACKAGE = "com.android.vending";

	private static final int RESULT_OK = 0;
	private static final int PURCHASED = 0;
	private static final int CANCELED = 1;

	private final Context mContext;
	private boolean mPaying = false;
	private long mLastId = 0;
	/** The orders not yet confirmed, by notification id. */
	private final Map<String, JSONObject> mOrders = new HashMap<String, JSONObject>();

	public MarketBillingService(Context oContext)
	{
		mContext = oContext;
	}

	/** Only a test calls this: with true, the player pays for what is bought. */
	public void setPaying(boolean bPaying)
	{
		mPaying = bPaying;
	}

	@Override
	public Bundle sendBillingRequest(Bundle oRequest)
	{
		String sMethod = oRequest.getString("BILLING_REQUEST");
		Bundle oResponse = new Bundle();
		oResponse.putInt("RESPONSE_CODE", RESULT_OK);
		oResponse.putLong("REQUEST_ID", ++mLastId);
		try
		{
			if ("REQUEST_PURCHASE".equals(sMethod))
			{
				String sNotificationId = String.valueOf(++mLastId);
				JSONObject oOrder = new JSONObject();
				oOrder.put("notificationId", sNotificationId);
				oOrder.put("orderId", "order-" + sNotificationId);
				oOrder.put("packageName", oRequest.getString("PACKAGE_NAME"));
				oOrder.put("productId", oRequest.getString("ITEM_ID"));
				oOrder.put("purchaseTime", System.currentTimeMillis());
				oOrder.putOpt("developerPayload", oRequest.getString("DEVELOPER_PAYLOAD"));
				oOrder.put("purchaseState", mPaying ? PURCHASED : CANCELED);
				mOrders.put(sNotificationId, oOrder);

				Intent oBuyPage = new Intent(Intent.ACTION_VIEW).setPackage(MARKET_PACKAGE);
				oResponse.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(mContext, 0, oBuyPage, PendingIntent.FLAG_IMMUTABLE));
				mContext.sendBroadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", sNotificationId));
			}
			else if ("GET_PURCHASE_INFORMATION".equals(sMethod))
			{
				JSONArray tOrders = new JSONArray();
				for (String sNotificationId : oRequest.getStringArray("NOTIFY_IDS"))
				{
					if (mOrders.containsKey(sNotificationId))
					{
						tOrders.put(mOrders.get(sNotificationId));
					}
				}
				JSONObject oData = new JSONObject();
				oData.put("nonce", oRequest.getLong("NONCE"));
				oData.put("orders", tOrders);
				// The signature is always empty, while the Market signs this data with the app's
				// key.
				mContext.sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
					.putExtra("inapp_signed_data", oData.toString())
					.putExtra("inapp_signature", ""));
			}
			else if ("CONFIRM_NOTIFICATIONS".equals(sMethod))
			{
				for (String sNotificationId : oRequest.getStringArray("NOTIFY_IDS"))
				{
					mOrders.remove(sNotificationId);
				}
			}
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		return oResponse;
	}
}

/*
 * Sends in-app billing requests as Bundles to the Market's billing service through a bound
 * IMarketBillingService, and queues them until the connection arrives. setContext must run before
 * any request, because makeRequest reads the package name from mContext and sendRequest binds
 * through it; setContext also registers the receiver for the Market's two broadcasts. A notify
 * broadcast leads to a GET_PURCHASE_INFORMATION request. A purchase-state broadcast is parsed as
 * JSON orders, each order is reported to the GoogleCheckoutMain callback, and then their
 * notification ids are confirmed. A response that carries a purchase PendingIntent goes to the
 * callback, which shows the buy page.
 */
package com.welvodor.GoogleCheckout;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the billing requests to the Market's billing service, and hands the buy page and the
 * purchase states that the Market reports to GoogleCheckoutMain.
 */
public class BillingService implements ServiceConnection
{
	/**
	 * Must be set before any response or broadcast arrives, since runRequest and
	 * purchaseStateChanged call it directly.
	 */
	private GoogleCheckoutMain mCallback = null;
	private Context mContext = null;
	/**
	 * Non-null only between onServiceConnected and onServiceDisconnected; while it is null,
	 * sendRequest queues requests instead of running them.
	 */
	private IMarketBillingService mService = null;
	/**
	 * Set once bindService accepts the binding; while it is true and mService is null, requests
	 * only queue.
	 */
	private boolean mBound = false;
	/** Requests made before the service is connected; they are sent once it is. */
	private LinkedList<Bundle> mPendingRequests = new LinkedList<Bundle>();
	/**
	 * Supplies the NONCE of each GET_PURCHASE_INFORMATION request.
	 */
	private Random mRandom = new Random();

	/** Receives the Market's broadcasts. */
	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context oContext, Intent oIntent)
		{
			// Only the two actions that setContext registers arrive here; any other action is
			// ignored.
			if (Consts.ACTION_NOTIFY.equals(oIntent.getAction()))
			{
				// The notify broadcast carries only an id, so the purchase details are asked for
				// with a separate request.
				getPurchaseInformation(oIntent.getStringExtra(Consts.NOTIFICATION_ID));
			}
			else if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(oIntent.getAction()))
			{
				purchaseStateChanged(oIntent.getStringExtra(Consts.INAPP_SIGNED_DATA));
			}
		}
	};

	public void setCallbackClass(GoogleCheckoutMain oCallback)
	{
		mCallback = oCallback;
	}

	public void setContext(Context oContext)
	{
		mContext = oContext;
		IntentFilter oFilter = new IntentFilter(Consts.ACTION_NOTIFY);
		oFilter.addAction(Consts.ACTION_PURCHASE_STATE_CHANGED);
		mContext.registerReceiver(mReceiver, oFilter);
	}

	/** @return false when the Market's billing service can't be bound. */
	public boolean checkBillingSupported()
	{
		return sendRequest(makeRequest(Consts.CHECK_BILLING_SUPPORTED));
	}

	/** @return false when the Market's billing service can't be bound. */
	public boolean checkBillingSupported(String sItemType)
	{
		Bundle oRequest = makeRequest(Consts.CHECK_BILLING_SUPPORTED);
		// putInt replaces the version 1 that makeRequest set, so this request goes out as version
		// 2 with an ITEM_TYPE.
		oRequest.putInt(Consts.API_VERSION, 2);
		oRequest.putString(Consts.ITEM_TYPE, sItemType);
		return sendRequest(oRequest);
	}

	public boolean requestPurchase(String sProductId, String sItemType, String sDeveloperPayload)
	{
		Bundle oRequest = makeRequest(Consts.REQUEST_PURCHASE);
		oRequest.putInt(Consts.API_VERSION, 2);
		oRequest.putString(Consts.ITEM_TYPE, sItemType);
		oRequest.putString(Consts.ITEM_ID, sProductId);
		oRequest.putString(Consts.DEVELOPER_PAYLOAD, sDeveloperPayload);
		return sendRequest(oRequest);
	}

	private void getPurchaseInformation(String sNotificationId)
	{
		Bundle oRequest = makeRequest(Consts.GET_PURCHASE_INFORMATION);
		// A fresh random nonce for each information request.
		oRequest.putLong(Consts.NONCE, mRandom.nextLong());
		oRequest.putStringArray(Consts.NOTIFY_IDS, new String[] { sNotificationId });
		sendRequest(oRequest);
	}

	/** Reports each order of the Market's purchase data, then confirms their notifications. */
	private void purchaseStateChanged(String sSignedData)
	{
		ArrayList<String> tNotifyIds = new ArrayList<String>();
		try
		{
			// Expects data shaped like
			// {"orders":[{"notificationId":"a","productId":"coins_small","purchaseState":0}]}.
			JSONArray tOrders = new JSONObject(sSignedData).getJSONArray("orders");
			for (int i = 0; i < tOrders.length(); i++)
			{
				JSONObject oOrder = tOrders.getJSONObject(i);
				// The code indexes the enum by ordinal: 0 is PURCHASED, 1 CANCELED, 2 REFUNDED.
				Consts.PurchaseState eState = Consts.PurchaseState.values()[oOrder.getInt("purchaseState")];
				// Each order is reported even when it has no notificationId; only the ones that
				// have one are confirmed.
				mCallback.onPurchaseStateChanged(eState, oOrder.getString("productId"));
				if (oOrder.has("notificationId"))
				{
					tNotifyIds.add(oOrder.getString("notificationId"));
				}
			}
		}
		catch (JSONException e)
		{
			// Orders read before the bad one have already been reported, and their ids are still
			// confirmed below.
			Log.e("GoogleCheckout", "Unreadable purchase data: " + e);
		}

		// With no ids, no CONFIRM_NOTIFICATIONS request is sent.
		if (!tNotifyIds.isEmpty())
		{
			Bundle oRequest = makeRequest(Consts.CONFIRM_NOTIFICATIONS);
			oRequest.putStringArray(Consts.NOTIFY_IDS, tNotifyIds.toArray(new String[0]));
			sendRequest(oRequest);
		}
	}

	private Bundle makeRequest(String sMethod)
	{
		Bundle oRequest = new Bundle();
		oRequest.putString(Consts.BILLING_REQUEST, sMethod);
		// Version 1 by default; requests that need version 2 overwrite it.
		oRequest.putInt(Consts.API_VERSION, 1);
		oRequest.putString(Consts.PACKAGE_NAME, mContext.getPackageName());
		return oRequest;
	}

	/** Sends the request now, or once the service is connected; false if it can't be bound. */
	private boolean sendRequest(Bundle oRequest)
	{
		if (mService != null)
		{
			// When connected, the request runs at once on the caller's thread.
			runRequest(oRequest);
			return true;
		}
		if (!mBound)
		{
			Intent oIntent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
			try
			{
				// bindService returns false when no service answers the intent; a
				// SecurityException also leaves mBound false.
				mBound = mContext.bindService(oIntent, this, Context.BIND_AUTO_CREATE);
			}
			catch (SecurityException e)
			{
				Log.e("GoogleCheckout", "Binding the billing service failed: " + e);
			}
			if (!mBound)
			{
				Log.d("GoogleCheckout", "Could not bind to the Market's billing service");
				// The false result reaches checkBillingSupported and requestPurchase callers, so a
				// buy can fail at once instead of waiting.
				return false;
			}
		}
		// Bound but not yet connected: onServiceConnected sends the queue oldest first.
		mPendingRequests.add(oRequest);
		return true;
	}

	private void runRequest(Bundle oRequest)
	{
		String sMethod = oRequest.getString(Consts.BILLING_REQUEST);
		try
		{
			Bundle oResponse = mService.sendBillingRequest(oRequest);
			// The response code is only logged; the purchase result comes later by broadcast.
			Log.d("GoogleCheckout", sMethod + " answered " + oResponse.getInt(Consts.RESPONSE_CODE));
			PendingIntent oPendingIntent = oResponse.getParcelable(Consts.PURCHASE_INTENT);
			if (oPendingIntent != null)
			{
				// The empty Intent is passed along with the buy page's PendingIntent.
				mCallback.startBuyPageActivity(oPendingIntent, new Intent());
			}
		}
		catch (RemoteException e)
		{
			Log.e("GoogleCheckout", sMethod + " failed: " + e);
		}
	}

	@Override
	public void onServiceConnected(ComponentName oName, IBinder oService)
	{
		Log.d("GoogleCheckout", "Billing service connected");
		mService = IMarketBillingService.Stub.asInterface(oService);
		// Re-checks mService on each pass, so if it becomes null during the drain, the remaining
		// requests stay queued.
		while (mService != null && !mPendingRequests.isEmpty())
		{
			runRequest(mPendingRequests.removeFirst());
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName oName)
	{
		Log.d("GoogleCheckout", "Billing service disconnected");
		// mBound stays true, so later requests queue until the service connects again.
		mService = null;
	}
}

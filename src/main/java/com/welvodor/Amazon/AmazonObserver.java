/*
 * Receives Amazon purchasing SDK callbacks and passes each response to an AsyncTask, whose
 * background thread calls AmazonMain. Item data becomes a SKU-to-price map for onItemsCallback.
 * Purchase responses become onPurchaseCallback, with the receipt's SKU on success and null on any
 * other status.
 */
package com.welvodor.Amazon;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.Receipt;

import java.util.HashMap;
import java.util.Map;

public class AmazonObserver extends BasePurchasingObserver
{
	private static final String OFFSET = "offset";

	private static final String START_DATE = "startDate";

	private static final String TAG = "Amazon-IAP";
	
	private final AmazonMain callback;
	private final Activity baseActivity;

	public AmazonObserver(Activity oActivity, AmazonMain callback)
	{
		super(oActivity);
		
		baseActivity = oActivity;
		this.callback = callback;
	}

	@Override
	public void onSdkAvailable(boolean isSandboxMode)
	{
		Log.v(TAG, "onSdkAvailable recieved: Response -" + isSandboxMode);
	}

	@Override
	public void onItemDataResponse(ItemDataResponse itemDataResponse)
	{
		Log.v(TAG, "onItemDataResponse recieved");
		Log.v(TAG, "ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus());
		Log.v(TAG, "ItemDataRequestId" + itemDataResponse.getRequestId());

		// The response is handled in doInBackground, and the task returns no result for later use.
		new ItemDataAsyncTask().execute(itemDataResponse);
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse purchaseResponse)
	{
		Log.v(TAG, "onPurchaseResponse recieved");
		Log.v(TAG, "PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());
		
		new PurchaseAsyncTask().execute(purchaseResponse);
	}
	
	private void printReceipt(Receipt receipt)
	{
		Log.v(TAG, String.format("Receipt: ItemType: %s Sku: %s SubscriptionPeriod: %s", receipt.getItemType(), receipt.getSku(), receipt.getSubscriptionPeriod()));
	}
	
	private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean>
	{
        @Override
        protected Boolean doInBackground(PurchaseResponse... params)
        {
        	PurchaseResponse purchaseResponse = params[0];
        	
    		// Report the outcome of the purchase to the shop.
        	
    		switch (purchaseResponse.getPurchaseRequestStatus())
    		{
        		case SUCCESSFUL:
        			final Receipt receipt = purchaseResponse.getReceipt();
        							
        			final String key = receipt.getSku();
        			
        			printReceipt(purchaseResponse.getReceipt());
        						
        			// AmazonMain turns this SKU back into its numeric id.
        			callback.onPurchaseCallback(key, true);
        			
        			break;
        		default:
        			{
	        			Log.v(TAG, "Failed purchase :<");
	        						
	        			// Passing null makes AmazonMain report lastIdSent as failed.
	        			callback.onPurchaseCallback(null, false);
        			}
        			return false;
    		}
    				
        	return true;
        }
	}
	
	private class ItemDataAsyncTask extends AsyncTask<ItemDataResponse, Void, Void>
	{
        @Override
        protected Void doInBackground(ItemDataResponse... params)
        {
        	ItemDataResponse itemDataResponse = params[0];
        	
    		switch (itemDataResponse.getItemDataRequestStatus())
    		{
        		// There is no break here, so the available items are still priced after the
        		// unavailable SKUs are logged.
        		case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
        			for (final String s : itemDataResponse.getUnavailableSkus())
        			{
        				Log.v(TAG, "Unavailable SKU:" + s);
        			}
        		case SUCCESSFUL:
        			final Map<String, Item> items = itemDataResponse.getItemData();
        			
        			HashMap<String, Float> prices = new HashMap<String, Float>();
        			
        			for (final String key : items.keySet())
        			{
            			final Item i = items.get(key);
        				Log.v(TAG, String.format(
        						"Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n",
        						i.getTitle(), i.getItemType(), i.getSku(), i.getPrice(), i.getDescription()));

        				// A price string that isn't a plain number throws NumberFormatException,
        				// and then no price is sent.
        				final Float fPrice = Float.parseFloat(i.getPrice());
        				
        				// Keyed by SKU so the keys match mStringToId in AmazonMain.
        				prices.put(i.getSku(), fPrice);
        			}
        			
        			callback.onItemsCallback(prices);
        			
        			break;

        		// Any other status sends no prices at all.
        		default:
        			return null;
    		}
    			
    		return null;
    	}
	}
}

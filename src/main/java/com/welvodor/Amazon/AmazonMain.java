/*
 * Maps the integer item ids used on the native side to Amazon SKU strings, which are loaded from a
 * raw XML properties resource. onCreate must run before onStart, because onStart uses the stored
 * Activity to register the observer, build both maps and request item data. Prices that arrive
 * before onInitPlugin are held back and sent on that call. Purchase results are reported through
 * ShopCalls by numeric id.
 */
package com.welvodor.Amazon;

import android.app.Activity;
import android.util.Log;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.welvodor.GenericShop.IGenericShop;
import com.welvodor.GenericShop.PriceData;
import com.welvodor.GenericShop.ShopCalls;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import net.talveren.asdk.R;

public class AmazonMain implements IGenericShop
{	
	private static final String TAG = "AmazonMain";
	
	private Activity oActivity;
	private AmazonObserver oObserver;
	
	/**
	 * Set by onInitPlugin, and read under the same lock in onItemsCallback to decide whether
	 * prices are sent at once or stored.
	 */
	private volatile boolean pluginReady = false;
	
	private Properties mIdToStringProperties = new Properties();
	
	/**
	 * This map and mStringToId are inverses of each other, and the loop in onStart keeps them
	 * one-to-one.
	 */
	private HashMap<Integer, String> mIdToString = new HashMap<Integer, String>();
	private HashMap<String, Integer> mStringToId = new HashMap<String, Integer>();
	
	/**
	 * Holds prices until onInitPlugin, which sets it to null after sending them.
	 */
	private Vector<PriceData> mPrices = new Vector<PriceData>();
	
	/**
	 * Lets a failed purchase, which carries no SKU, be reported under the id that was requested.
	 */
	private int lastIdSent;
	
	@Override
	public void onCreate(Activity activity)
	{
		oActivity = activity;
	}
	
	@Override
	public void onStart()
	{
		oObserver = new AmazonObserver(oActivity, this);
        PurchasingManager.registerObserver(oObserver);
		
		try
		{
			// Each key must be a decimal item id and each value a SKU. For example, key "3" maps
			// id 3 to that value.
			mIdToStringProperties.loadFromXML(oActivity.getResources().openRawResource(R.raw.amazon_config_properties));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d(AmazonMain.TAG, "A problem occured while loading the properties of the billing hub!");
		}
		
		try
		{
			HashSet<String> itemKeys = new HashSet<String>();
			
			// A later onStart loads the same config again, so the last one's entries are no duplicates.
			mStringToId.clear();
			mIdToString.clear();
			
			for(Map.Entry<Object, Object> entry : mIdToStringProperties.entrySet())
			{
				// A non-numeric key throws NumberFormatException, and the catch below then empties
				// all three maps.
				int iId = Integer.parseInt(entry.getKey().toString());					
				String sId = entry.getValue().toString();
				
				itemKeys.add(sId);
				
				Integer ret1 = mStringToId.put(sId, iId);
				String ret2 = mIdToString.put(iId, sId);
				// put returns the previous value, so a non-null result means a repeated SKU. For
				// example, ids 1 and 2 with the same SKU give ret1 = 1, the maps are cleared and
				// no item request is sent.
				if(ret1==null && ret2==null)
				{
					Log.d(AmazonMain.TAG, "Associating id " + iId + " to purchase "+sId);
				}
				else
				{
					mStringToId.clear();
					mIdToString.clear();
					mIdToStringProperties.clear();
	                
	                Log.d(AmazonMain.TAG, "A problem occured while loading the properties of the billing hub! ( Identical Id "+ret1+" or "+ret2+" )");
	                return;
				}
			}
			
			// The reply reaches onItemsCallback through AmazonObserver.onItemDataResponse.
			PurchasingManager.initiateItemDataRequest(itemKeys);
		}
		catch (Exception e)
		{
			mStringToId.clear();
			mIdToString.clear();
			mIdToStringProperties.clear();
			
			e.printStackTrace();
			Log.d(AmazonMain.TAG, "A problem occured while loading the properties of the billing hub! ( Integer Parsing )");

		}
					
		// The properties are needed only to build the two maps.
		mIdToStringProperties.clear();
	}
	
	@Override
	public synchronized void onInitPlugin()
	{
		Log.d(AmazonMain.TAG, "Plugin is ready");
		
		pluginReady = true;
		
		// After the first call mPrices is null, so a repeated call sends nothing twice.
		if(mPrices != null)
		{
			for(PriceData entry: mPrices)
			{
				ShopCalls.setCurrency(entry.m_iItemId, entry.m_fPrice, entry.m_sPrice);
			}
			
			mPrices = null;
		}
	}
		
	@Override
	public void onBuyRequest(int id)
	{
		String sProductId = mIdToString.get(id);
		if(sProductId != null)
		{
			Log.d(AmazonMain.TAG, "Sending request with string : " + sProductId);
			lastIdSent = id;
			PurchasingManager.initiatePurchaseRequest(sProductId);
		}
		else
		{
			Log.d(AmazonMain.TAG, "the request purchase id : " + id + " does not map to a string Id.");
			ShopCalls.warnListener(id, false);
		}
	}
	
	/**
	 * Runs on an AsyncTask thread. Being synchronized with onInitPlugin means a price list is
	 * either stored before the flush or sent after pluginReady is set, and never lost in between.
	 */
	synchronized void onItemsCallback(Map<String, Float> prices)
	{
		Vector<PriceData> vectorPrices = new Vector<PriceData>();
		// Formats for the default locale, so 0.99 may become "0.99" or "0,99".
		NumberFormat oFormatter = NumberFormat.getInstance();
		
		for(String id: prices.keySet())
		{
			Float fPrice = prices.get(id);
			Integer nItemId = mStringToId.get(id);
			vectorPrices.add(new PriceData(nItemId, fPrice, oFormatter.format(fPrice)));
		}
		
		if(pluginReady)
		{
			for(PriceData entry: vectorPrices)
			{
				ShopCalls.setCurrency(entry.m_iItemId, entry.m_fPrice, entry.m_sPrice);
			}
		}
		else
		{
			// Keep the prices until the plugin is ready to receive them
			mPrices = vectorPrices;
		}
	}
	
	void onPurchaseCallback(String itemId, boolean success)
	{
		if(itemId != null)
		{
			Integer nItemId = mStringToId.get(itemId);
			ShopCalls.warnListener(nItemId, success);
		}
		else
		{
			// Failure responses give no SKU, so the most recent request is the one reported as
			// failed.
			ShopCalls.warnListener(lastIdSent, false);
		}
	}
}

package com.welvodor.GoogleCheckout;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.welvodor.GenericShop.IGenericShop;
import com.welvodor.GenericShop.PriceData;
import com.welvodor.GenericShop.ShopCalls;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import net.talveren.asdk.R;

/**
 * This class implements the GoogleCheckout billing hub plugin for Mando.
 * 
 * The billing system calls here :
 *  - The initial setup call (onCreate())
 *  - The starting call (onStart())
 *  - The buy request call (onBuyRequest())
 *  - The plugin initialization call (onInitPlugin())
 * 
 */
public class GoogleCheckoutMain implements IGenericShop
{

	/** The main activity. */
	private Activity oMainActivity = null;

	
	/**
	 *  The BillingService sends billing requests and receives responses. 
	 */
	private BillingService oBillingService = null;

	/** The properties holding the assignment of buy triggers to Google Checkout product id. */
	private Properties mIdToStringProperties = new Properties();				// ids loading
	/**
	 * Both maps are kept as exact inverses; a duplicate key in either aborts loading and clears
	 * them.
	 */
	private HashMap<Integer, String> mIdToString = new HashMap<Integer, String>();
	private HashMap<String, Integer> mStringToId = new HashMap<String, Integer>();
	/**
	 * One entry per config line, built in onCreate and handed to ShopCalls by onInitPlugin.
	 */
	private Vector<PriceData> mPrices= new Vector<PriceData>();
	

	/** @see IGenericShop#onCreate(Activity) */
	public void onCreate(Activity oActivity) 
	{		
		Log.d("GoogleCheckout", "onInit()");		
		oMainActivity = oActivity;
		
		if (oActivity != null )
		{
			oBillingService = new BillingService();
			oBillingService.setCallbackClass(this);
			oBillingService.setContext(oActivity);
			
			// These checks only log; setup goes on even when billing or in-app purchases are
			// unsupported.
			if ( !oBillingService.checkBillingSupported() )
			{
				Log.d( "GoogleCheckout","Billing not supported");	
			}
			if ( !oBillingService.checkBillingSupported( "inapp" ) )
			{
				Log.d( "GoogleCheckout", "InApps not supported");	
			}	
			
			
			/* localize price */

			String sISO4217CurrencyCode;
			Currency oDefaultCurrency;
			try {
			    // Currency.getInstance throws for a locale with no country, so the catch falls
			    // back to USD.
			    oDefaultCurrency = Currency.getInstance( Locale.getDefault() );
			    sISO4217CurrencyCode = oDefaultCurrency.getCurrencyCode();
			} catch(Exception e) {
			    Log.d( "GoogleCheckout","An exception has occurred while retrieving the currency. Exception="+e);
			    oDefaultCurrency = Currency.getInstance("USD");
			    sISO4217CurrencyCode = "USD";
			}
			Log.d( "GoogleCheckout","sISO4217CurrencyCode is " + sISO4217CurrencyCode + " because default locale is " + Locale.getDefault() );
			// Index into the "/"-separated config value: slot 0 is the product id, 1 EUR, 2 USD, 3
			// GBP.
			int iPriceIndex = 1;
			
			if ( sISO4217CurrencyCode.compareTo("USD") == 0 ) 	iPriceIndex = 2;
			else
			{
				if ( sISO4217CurrencyCode.compareTo("GBP") == 0 ) 	iPriceIndex = 3;
				else
				{
					if ( sISO4217CurrencyCode.compareTo("EUR") == 0 ) 	iPriceIndex = 1;
					else
					{
						// Any currency other than USD, GBP or EUR is shown and priced as USD, so
						// the formatter and the chosen column match.
						sISO4217CurrencyCode = "USD";
						oDefaultCurrency = Currency.getInstance("USD");
						iPriceIndex = 2;
					}
				}
			}
			
			Log.d( "GoogleCheckout","now it is " + sISO4217CurrencyCode);
			
			// The formatter uses the default locale's symbols and grouping but the chosen
			// currency, so the same price can print differently across locales.
			NumberFormat oFormatter = NumberFormat.getCurrencyInstance();
			oFormatter.setCurrency(oDefaultCurrency);
			
			Log.d( "GoogleCheckout","Formating with the given currency example : " + oFormatter.format(10.0));
			Log.d( "GoogleCheckout","Formating with the given currency example : " + oFormatter.format(20.5));
			Log.d( "GoogleCheckout","Formating with the given currency example : " + oFormatter.format(0.2));
			
				
			
			// This is the mapping to properties
			try
			{
				mIdToStringProperties.loadFromXML( oMainActivity.getResources().openRawResource( R.raw.google_checkout_config_properties) );
			} catch ( Exception e )
			{
				e.printStackTrace();
				Log.d( "GoogleCheckout", "A problem occured while loading the properties of the billing hub!");
			}
			
			// Assign the purchases to ids.
				try
				{
					int iId = 0;
					String sId;
					for (Map.Entry<Object, Object> entry : mIdToStringProperties.entrySet() ) 
					{
						// For example, a value "item_a/1.99/2.49/1.79" with the default currency
						// GBP gives product id "item_a" and price 1.79; a value with fewer than
						// four fields throws, and the catch below clears the maps.
						String[] tString = entry.getValue().toString().split("/");
						
						sId = tString[0]; 
						iId = Integer.parseInt( entry.getKey().toString() );
						float fPrice = Float.parseFloat( tString[iPriceIndex] );
						String sPrice = oFormatter.format(fPrice);
						
						Log.d( "GoogleCheckout", "add a price ( " + iId + ", " + fPrice + ", " + sPrice + " )" );
						// Prices are added before the duplicate check; a broken config clears them
						// with the maps.
						mPrices.add( new PriceData(iId, fPrice, sPrice) );
						
						
						Integer ret1 = mStringToId.put(sId, iId);
						String ret2 = mIdToString.put(iId, sId );
						// put returns the previous mapping, so a non-null result means the key or
						// the product id repeats.
						if ( ret1 != null || ret2 != null )
						{
							mStringToId.clear();
							mIdToString.clear();
							mIdToStringProperties.clear();
							mPrices.clear();
							Log.d( "GoogleCheckout", "A problem occured while loading the properties of the billing hub! ( Identical Id " + ret1 + " or " + ret2 + " )");
							return;					
						} else
						{
							Log.d( "GoogleCheckout", "Associating id " + iId +" to purchase " + sId);	
						}
					}					
				} catch ( Exception e )
				{
					mStringToId.clear();
					mIdToString.clear();
					mIdToStringProperties.clear();
					mPrices.clear();
					e.printStackTrace();
					Log.d( "GoogleCheckout", "A problem occured while loading the properties of the billing hub! ( Integer Parsing )");								
				}
				// The raw properties are no longer needed once the maps are built, whether or not
				// loading succeeded.
				mIdToStringProperties.clear();
				
		}
	}
	
	/** @see IGenericShop#onStart()*/
	public void onStart() 
	{
	}


	/**
	 * Sends the given pending intent with the billing request intent.
	 * 
	 * @param pendingIntent
	 *            the pending intent to send
	 * @param intent
	 *            the intent containing the billing request
	 */
	void startBuyPageActivity(PendingIntent pendingIntent, Intent intent)
	{
		try {
			// Request code 0; failures other than cancellation propagate to the caller.
			pendingIntent.send(oMainActivity, 0 /* code */, intent);
		} catch ( PendingIntent.CanceledException e ) {
			Log.e("GoogleCheckout", "startBuyPageActivity CanceledException");
		}
	}	
	
	
	/**
	 * Buys requested product, if possible.
	 * */
	public void onBuyRequest(int iItemId )
	{		
		// An empty map (failed or duplicate-aborted config) makes every request fail here.
		String sProductId = mIdToString.get( iItemId );
		if ( sProductId != null )
		{
			Log.d( "GoogleCheckout", "Sending request with string : " + sProductId );
			if ( !oBillingService.requestPurchase( sProductId, "inapp", null) )
			{
				ShopCalls.warnListener( iItemId, false );
			}
			
		} else {
			Log.d( "GoogleCheckout", "the request purchase id : " + iItemId + " does not map to a string Id.");
			
			ShopCalls.warnListener( iItemId, false );
			
		}
	}

    /**
     * Processes a purchase state change and warns the listener whether the purchase
     * succeeded (only PURCHASED counts as a success).
     */
    void onPurchaseStateChanged( Consts.PurchaseState status, String itemId )
    {
    	Log.d("GoogleCheckout", "onPurchaseStateChanged( " +status.toString() + ", " + itemId + " )");
    	
    	// Null when the store reports an id not in the config; the engine has no item to warn.
    	Integer nItemId = mStringToId.get(itemId);
    	if ( nItemId == null )
    	{
    		Log.d("GoogleCheckout", "the purchased product " + itemId + " does not map to an id.");
    		return;
    	}
    	
    	switch ( status )
    	{
    	case PURCHASED:
    	{
     		ShopCalls.warnListener( nItemId, true );
    		break;
    	}

  		case CANCELED:
    	{
    		ShopCalls.warnListener( nItemId, false );  	
    		break;
    	}
  		
    	// Refunded or other states are reported as a failure, never as a success.
    	default:
    		Log.d("GoogleCheckout", "Something unexpected happened; assuming it failed.");
    		ShopCalls.warnListener( nItemId, false );
    	}	    	
    }
	
	
	/** This function is to initialize the plugin */
	public void onInitPlugin()
	{
		Log.d("GoogleCheckout", "Initializing plugin ...");
		// Must run after onCreate, since mPrices is filled there; before that it sends nothing.
		for ( PriceData entry : mPrices )
		{
			Log.d("GoogleCheckout", "Sending data ...");
			ShopCalls.setCurrency( entry.m_iItemId, entry.m_fPrice, entry.m_sPrice );		
		}
		Log.d("GoogleCheckout", "Done Initializing plugin ...");

	}
}

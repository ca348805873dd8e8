/*
 * Starts a Papaya virtual-good purchase for an engine item id and reports the outcome through
 * ShopCalls.warnListener. onBuyRequest wraps the request in a RunPapayaPayment and hands it to
 * PapayaMain.doAction, which later calls either doAction or cancelAction on it. doAction stores
 * the activity and posts run() to the UI thread, where a PPYPayment is built and added. Its
 * delegate reports success when the payment finishes and failure when it fails or is closed.
 */
package com.welvodor.Papaya;

import android.app.Activity;
import android.util.Log;

import com.papaya.purchase.PPYPayment;
import com.papaya.purchase.PPYPaymentDelegate;
import com.papaya.social.PPYSocial;
import com.welvodor.GenericShop.ShopCalls;

import org.json.JSONException;
import org.json.JSONObject;

public class PapayaShop
{
	private static final boolean bUsePapayaShop = true;

	private static class RunPapayaPayment implements Runnable, PapayaMain.PapayaConnectedAction
	{
		private int _ItemId;
		private int _cost;
		private String _name;
		private String _description;
		private String _sIconId;
		
		/**
		 * Set only by doAction, and run() reads it, so run() must only execute after doAction.
		 */
		private Activity _oMainActivity;
		
		private class PapayaPaymentDelegate implements PPYPaymentDelegate
		{			
			/** The game's item id, reported to the engine. */
			private int _ItemId;
			
			/**
			 * The delegate keeps its own copy of the item id, which hides the outer field of the
			 * same name.
			 */
			public PapayaPaymentDelegate(int iItemId) 
			{ 
				_ItemId = iItemId;
			}
			
			@Override
			public void onPaymentFinished(PPYPayment payment)
			{
				Log.d( "PapayaShop", "[MANDOSHOP] payment SUCCESSFULL!" );
				
				ShopCalls.warnListener( _ItemId, true );
			}
	
			@Override
			public void onPaymentFailed(PPYPayment payment, int errorCode, String error)
			{
				
				// Only the log message depends on the error code; both branches report failure.
				if ( errorCode == -1 )
				{
					Log.d( "PapayaShop", "[MANDOSHOP] payment failed because not enough papayas!" );
					
				} else
				{
					Log.d( "PapayaShop", "[MANDOSHOP] payment failed because has failed!" );
				}
	    
				ShopCalls.warnListener( _ItemId, false );
			}
			
			@Override
			public void onPaymentClosed(PPYPayment payment)
			{
				Log.d( "PapayaShop", "[MANDOSHOP] payment failed because has been closed!" );
				ShopCalls.warnListener( _ItemId, false );
			}
		}
		
		public RunPapayaPayment( int iItemId, int iCost, String sName, String sDescription, String sIconId )
		{
			_ItemId = iItemId;
			_cost = iCost;
			_name = sName;
			_description = sDescription;
			_sIconId = sIconId;
		}
	
		
		@Override
		public void run()
		{
		    Log.d( "PapayaShop", "[MANDOSHOP] run \"addPayment\" in thread " + Thread.currentThread().getId());
	        	    
		    JSONObject payload = new JSONObject();
		    // A JSONException is only logged, and the payment is still created with the payload as
		    // it stands.
		    try
		    {
			    payload.putOpt("item_num",1);
			    payload.putOpt("item_id",0);
		    } catch ( JSONException e )
		    {
		    	Log.d( "PapayaShop", "[MANDOSHOP] Catching JSON exception!!!" );
		    	
		    }
		    
	        // create payment
		    PapayaPaymentDelegate paymentDelegate = new PapayaPaymentDelegate( _ItemId );
		    PPYPayment p = new PPYPayment(_name, _description, _cost, payload, paymentDelegate);
		    
		    // An empty icon id skips the lookup, and getIdentifier returns 0 for an unknown
		    // drawable name, so in both cases the default icon stays.
		    if ( _sIconId.compareTo("") != 0 )
		    {
		    	int iIconId = _oMainActivity.getResources().getIdentifier( _sIconId, "drawable", _oMainActivity.getPackageName());
		    	Log.d( "PapayaShop", "[MANDOSHOP] icon id = \"" + iIconId + "\".");
		    	if ( iIconId != 0 ) p.setIconID( iIconId );
		    }

			PPYSocial.addPayment(_oMainActivity, p);
		}


		@Override
		public void doAction( Activity oMainActivity )
		{
			_oMainActivity = oMainActivity;
			// This object is the Runnable, so run() executes on the activity's main thread.
			oMainActivity.runOnUiThread( this );
		}	
		
		@Override
		public void cancelAction()
		{
			// Reporting failure makes sure the engine still gets an answer for the item when the
			// action is dropped.
			ShopCalls.warnListener( _ItemId, false );
		}
	}
	

	/**
	 * Buys a Papaya virtual good
	 * 
	 * @see ShopCalls.warnListener() to handle the reqeust response.
	 */
	public static void onBuyRequest( int iItemId, int iPrice, String sTitle, String sDescription, String sIconId )
	{
		// Each request gets a new action; PapayaMain cancels any earlier one still waiting for
		// registration.
		PapayaMain.doAction( new RunPapayaPayment( iItemId, iPrice, sTitle, sDescription, sIconId ) );
	}

};

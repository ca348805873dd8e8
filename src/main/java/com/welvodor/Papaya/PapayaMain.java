package com.welvodor.Papaya;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.papaya.social.PPYSNSRegion;
import com.papaya.social.PPYSession;
import com.papaya.social.PPYSocial;
import com.papaya.social.SocialRegistrationActivity;

/**
 * Automates the Papaya service calls.
 * 
 * Actions that need a Papaya session are run immediately when the session is active,
 * otherwise after the registration screen has been shown (see onResume()).
 */
public class PapayaMain  
{		
	/**
	 * This interface is used to pass a Papaya-dependent action to perform after the registration.
	 * 
	 * Once executed, it is automatically released/destroyed.
	 */
	public interface PapayaConnectedAction
	{
		/**
		 * Performs the connected action now.
		 * 
		 * @param oMainActivity The given main activity.
		 */
		public void doAction( Activity oMainActivity );

		/** Cancels the action when it cannot be performed for any external reason. */
		public void cancelAction();
	}

	
	/* * The papaya configuration */
	private static class PapayaSocialConfig extends PPYSocial.Config
	{

		@Override
		public String getApiKey()
		{
			return "YOUR_PAPAYA_API_KEY";
		}
	
		@Override
		public boolean isSkipEnabledInRegistration()
		{
			return true;
		}
		
		@Override
		public String getChinaApiKey()
		{
			return "<The Chinese API key  that  you got from  the  Chinese server developer dashboard>";
		}

		@Override
		public PPYSNSRegion getSNSRegion()
		{
			return PPYSNSRegion.GLOBAL;
		}

		@Override
		public String getPreferredLanguage()
		{
			return "auto";
		}

		@Override
		public int getBillingChannels()
		{
			return Integer.MAX_VALUE;
		}

		@Override
		public int timeToShowRegistration()
		{
			return super.timeToShowRegistration();
		}
		
		@Override
		public String getAndroidMapsAPIKey() 
		{
			return "YOUR_ANDROID_MAPS_API_KEY";
		}
	}
	

	private static class PapayaSocialDelegate implements PPYSocial.Delegate 
	{
		@Override
		public void onAccountChanged(int oldUID, int newUID) 
		{
			Log.d( "PapayaSocial", "PapayaSocialDelegate.onAccountChanged()");
		}
	
		@Override
		public void onScoreUpdated() 
		{
			Log.d( "PapayaSocial", "PapayaSocialDelegate.onScoreUpdated()");
		}
	
		@Override
		public void onSessionUpdated() 
		{
			// Set once and never reset; doAction runs actions directly from then on.
			bSessionActivated = true;
			PPYSession p = PPYSession.getInstance();
			Log.d( "PapayaSocial", "PapayaSocialDelegate.onSessionUpdated() isConnected = " +p.isConnected() + " UID = "+p.getUID() + " isDev = " + p.isDev());
		}
	}
		
	private static final boolean bUsePapaya = true;

	
	/** The current MAIN ACTIVITY - used to Papaya calls and phone identification */
	private static Activity oMainActivity = null;
	
	
	private static boolean bSessionActivated = false;
	
	
	/** The current PapayaSocialDelegate used to receive the Papaya calls. */
	private static PapayaSocialDelegate delegate = new PapayaSocialDelegate();
	
	
	/** The action to be executed once the Papaya phone ID is available. */
	private static PapayaConnectedAction oPendingAction = null;
	
	
	
	/**
	 * Must be called before doAction; with a null activity, every action is cancelled.
	 */
	public static void onInitPapaya(Activity oActivity)
	{
		oMainActivity = oActivity;
    	if ( oMainActivity != null )
    	{
    		Log.d( "PapayaSocial", "Initializing Papaya!");
    		
			PPYSocial.addDelegate( PapayaMain.delegate );
			PPYSocial.initWithConfig( oMainActivity, new PapayaSocialConfig() );    		
		}
	}
	
	/** Does nothing; initialization is done by onInitPapaya(). */
	public static void onInit()
	{
		Log.d( "PapayaSocial", "onInit ( do nothing )");
	}
	
	
	/**
	 * Checks if the phone connection to papaya's server was established.
	 * 
	 * @return If the phone is connected.
	 */
	public static boolean isConnected()
	{
		// The session can report connected before onSessionUpdated fires, so this may differ from
		// bSessionActivated.
		return ( PPYSession.getInstance().isConnected() && oMainActivity != null );
	}

	/**
	 * Does an action with the Papaya connected phone ID.
	 * 
	 * @param oAction The action that will be executed.
	 * 
	 * @see PapayaMain.PapayaConnectedAction to have details on the interface to implement in order to process the doAction command.
	 */
	public static void doAction( PapayaConnectedAction oAction )
	{
		if ( oMainActivity != null )
		{
			// Without a session, the action waits for the registration screen; onResume then runs
			// or cancels it.
			if ( !bSessionActivated ) 
			{
 				if ( oAction != null )
				{
					// Only one action can wait; a newer one cancels the older so each caller still
					// gets an answer.
					if ( oPendingAction != null )
					{
						Log.d( "PapayaSocial", "Doing action after registration and cancelling previous pending action!");
						oPendingAction.cancelAction();
					}
					else
					{
						Log.d( "PapayaSocial", "Doing action after registration!");
					}
				}
				
				// A null action is stored as well, clearing any pending one without cancelling it.
				oPendingAction = oAction;
				oMainActivity.startActivity(new Intent( oMainActivity, SocialRegistrationActivity.class) );			
			} else
			{
				Log.d( "PapayaSocial", "Doing action immediately!");
				// oAction must be non-null here and in the else branch below, as it is
				// dereferenced without a check.
				oAction.doAction( oMainActivity );
			}
		} else
		{

			Log.d( "PapayaSocial", "Cancelling action immediately! Either because Papaya has been disabled or because main activity has not yet been created.");
			oAction.cancelAction();			
		}
	}
	
	

	public static void onResume()
	{
		// Runs on every resume, so the pending action is resolved on the first return from any
		// activity, not only registration.
		if ( oMainActivity != null )
		{
			/** Resolves the actions that are dependent on the 'connected' state on resume. */
			if ( oPendingAction != null )
			{
				if ( PapayaMain.isConnected() )
				{
					Log.d( "PapayaSocial", "Doing pending action because registration has been successfull!");
					oPendingAction.doAction( oMainActivity );
				} else
				{
					Log.d( "PapayaSocial", "Cancelling action because player did not want to register!");
					oPendingAction.cancelAction();					
				}				
			}

			// Cleared after running or cancelling, so an action never runs twice.
			oPendingAction = null;
		}
	}
}

// Stand-in for the Papaya SDK (not served by any package registry): the social service and its
// papaya payments. The player's papaya balance starts at 0, so every payment fails unless a
// test's own call to givePapayas pays for it.
package com.papaya.social;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.papaya.purchase.PPYPayment;

import java.util.ArrayList;

public class PPYSocial
{
	public static abstract class Config
	{
		public abstract String getApiKey();

		public abstract boolean isSkipEnabledInRegistration();

		public abstract String getChinaApiKey();

		public abstract PPYSNSRegion getSNSRegion();

		public abstract String getPreferredLanguage();

		public abstract int getBillingChannels();

		/** How many launches pass before the registration screen is offered; 0 is never. */
		public int timeToShowRegistration()
		{
			return 0;
		}

		public abstract String getAndroidMapsAPIKey();
	}

	public interface Delegate
	{
		public void onAccountChanged(int iOldUID, int iNewUID);

		public void onScoreUpdated();

		public void onSessionUpdated();
	}

	private static Config k_config = null;
	private static final ArrayList<Delegate> k_delegates = new ArrayList<Delegate>();
	private static int k_iLastUID = 0;
	private static int k_iBalance = 0;
	/** The payment whose dialog is open, until the player pays or closes it. */
	private static PPYPayment k_openPayment = null;

	public static void initWithConfig(Context oContext, Config oConfig)
	{
		k_config = oConfig;
	}

	public static void addDelegate(Delegate oDelegate)
	{
		if (!k_delegates.contains(oDelegate))
		{
			k_delegates.add(oDelegate);
		}
	}

	/** Opens the payment's dialog; the player then pays from the balance unless closing it first. */
	public static void addPayment(Context oContext, final PPYPayment oPayment)
	{
		k_openPayment = oPayment;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (k_openPayment != oPayment)
				{
					return;
				}
				k_openPayment = null;
				if (k_iBalance >= oPayment.getPapayas())
				{
					k_iBalance -= oPayment.getPapayas();
					oPayment.getDelegate().onPaymentFinished(oPayment);
				}
				else
				{
					oPayment.getDelegate().onPaymentFailed(oPayment, -1, "Not enough papayas");
				}
			}
		});
	}

	/** The registration screen's call: the player gets a new UID and the delegates are told. */
	static void register()
	{
		PPYSession.getInstance().setUID(++k_iLastUID);
		for (Delegate oDelegate : new ArrayList<Delegate>(k_delegates))
		{
			oDelegate.onSessionUpdated();
		}
	}

	/** Only a test calls this: adds papayas to the player's balance. */
	public static void givePapayas(int iPapayas)
	{
		k_iBalance += iPapayas;
	}

	/** Only a test calls this: the payment whose dialog is open, or null. */
	public static PPYPayment getOpenPayment()
	{
		return k_openPayment;
	}

	/** Only a test calls this: the player closes the open payment dialog without paying. */
	public static void closePayment()
	{
		PPYPayment oPayment = k_openPayment;
		k_openPayment = null;
		oPayment.getDelegate().onPaymentClosed(oPayment);
	}

	/** Only a test calls this: forgets the player, the session, the balance and the delegates. */
	public static void reset()
	{
		k_config = null;
		k_delegates.clear();
		k_iBalance = 0;
		k_openPayment = null;
		PPYSession.getInstance().setUID(0);
	}
}

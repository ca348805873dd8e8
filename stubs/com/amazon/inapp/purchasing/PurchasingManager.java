// Stand-in for Amazon's in-app purchasing SDK (not served by any package registry). It answers
// the registered observer on the main thread, from the catalog that the caller hands setCatalog,
// and answers every purchase unpaid (FAILED) unless a test's own call to setPaying makes it pay.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class PurchasingManager
{
	private static BasePurchasingObserver k_observer = null;
	private static final Map<String, Item> k_catalog = new HashMap<String, Item>();
	private static boolean k_bPaying = false;
	private static int k_iLastRequestId = 0;

	private PurchasingManager()
	{
	}

	/** Replaces the store's catalog with the given items. */
	public static void setCatalog(Item... tItems)
	{
		k_catalog.clear();
		for (Item oItem : tItems)
		{
			k_catalog.put(oItem.getSku(), oItem);
		}
	}

	/** Only a test calls this: with true, purchases of catalog items succeed. */
	public static void setPaying(boolean bPaying)
	{
		k_bPaying = bPaying;
	}

	public static void registerObserver(BasePurchasingObserver oObserver)
	{
		k_observer = oObserver;
		answer(new Runnable()
		{
			public void run()
			{
				// This always reports sandbox mode, unlike the real SDK, which reports true only
				// in sandbox.
				k_observer.onSdkAvailable(true);
			}
		});
	}

	public static String initiateItemDataRequest(Set<String> tSkus)
	{
		final Map<String, Item> tItems = new HashMap<String, Item>();
		final Set<String> tUnavailable = new HashSet<String>();
		for (String sSku : tSkus)
		{
			if (k_catalog.containsKey(sSku))
			{
				tItems.put(sSku, k_catalog.get(sSku));
			}
			else
			{
				tUnavailable.add(sSku);
			}
		}
		ItemDataResponse.ItemDataRequestStatus eStatus = tUnavailable.isEmpty() ? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
			: ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS;
		final ItemDataResponse oResponse = new ItemDataResponse(nextRequestId(), eStatus, tUnavailable, tItems);
		answer(new Runnable()
		{
			public void run()
			{
				k_observer.onItemDataResponse(oResponse);
			}
		});
		return oResponse.getRequestId();
	}

	public static String initiatePurchaseRequest(String sSku)
	{
		Item oItem = k_catalog.get(sSku);
		final PurchaseResponse oResponse;
		if (oItem == null)
		{
			oResponse = new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.INVALID_SKU, null);
		}
		else if (k_bPaying)
		{
			oResponse = new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, new Receipt(sSku, oItem.getItemType()));
		}
		else
		{
			oResponse = new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.FAILED, null);
		}
		answer(new Runnable()
		{
			public void run()
			{
				k_observer.onPurchaseResponse(oResponse);
			}
		});
		return nextRequestId();
	}

	private static String nextRequestId()
	{
		return String.valueOf(++k_iLastRequestId);
	}

	private static void answer(Runnable oAnswer)
	{
		new Handler(Looper.getMainLooper()).post(oAnswer);
	}
}

// Stand-in for Amazon's in-app purchasing SDK (not served by any package registry): the observer
// that PurchasingManager answers; each callback does nothing until overridden.
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver
{
	public BasePurchasingObserver(Context oContext)
	{
	}

	public void onSdkAvailable(boolean bIsSandboxMode)
	{
	}

	public void onItemDataResponse(ItemDataResponse oItemDataResponse)
	{
	}

	public void onPurchaseResponse(PurchaseResponse oPurchaseResponse)
	{
	}
}

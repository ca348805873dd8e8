// Stand-in for Amazon's in-app purchasing SDK (not served by any package registry): the receipt
// of a paid purchase.
package com.amazon.inapp.purchasing;

public class Receipt
{
	private final String mSku;
	private final Item.ItemType mItemType;

	public Receipt(String sSku, Item.ItemType eItemType)
	{
		mSku = sSku;
		mItemType = eItemType;
	}

	public String getSku()
	{
		return mSku;
	}

	public Item.ItemType getItemType()
	{
		return mItemType;
	}

	/** The stand-in sells no subscriptions, so a receipt has no subscription period. */
	public Object getSubscriptionPeriod()
	{
		return null;
	}
}

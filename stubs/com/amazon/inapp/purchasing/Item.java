// Stand-in for Amazon's in-app purchasing SDK (not served by any package registry): an item of
// the catalog that the caller hands PurchasingManager.
package com.amazon.inapp.purchasing;

public class Item
{
	/**
	 * The real ItemType also has ENTITLED and SUBSCRIPTION; this stub has only CONSUMABLE.
	 */
	public enum ItemType
	{
		CONSUMABLE
	}

	private final String mSku;
	private final ItemType mItemType;
	private final String mPrice;
	private final String mTitle;
	private final String mDescription;

	public Item(String sSku, ItemType eItemType, String sPrice, String sTitle, String sDescription)
	{
		mSku = sSku;
		mItemType = eItemType;
		mPrice = sPrice;
		mTitle = sTitle;
		mDescription = sDescription;
	}

	public String getSku()
	{
		return mSku;
	}

	public ItemType getItemType()
	{
		return mItemType;
	}

	/** The price as plain decimal text, such as "0.99". */
	public String getPrice()
	{
		return mPrice;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public String getDescription()
	{
		return mDescription;
	}
}

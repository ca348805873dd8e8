// Stand-in for Amazon's in-app purchasing SDK (not served by any package registry): the answer to
// an item data request.
package com.amazon.inapp.purchasing;

import java.util.Map;
import java.util.Set;

public class ItemDataResponse
{
	/**
	 * The real enum also has FAILED, which this stub never gives.
	 */
	public enum ItemDataRequestStatus
	{
		SUCCESSFUL,
		SUCCESSFUL_WITH_UNAVAILABLE_SKUS
	}

	private final String mRequestId;
	private final ItemDataRequestStatus mStatus;
	private final Set<String> mUnavailableSkus;
	private final Map<String, Item> mItemData;

	public ItemDataResponse(String sRequestId, ItemDataRequestStatus eStatus, Set<String> tUnavailableSkus, Map<String, Item> tItemData)
	{
		mRequestId = sRequestId;
		mStatus = eStatus;
		mUnavailableSkus = tUnavailableSkus;
		mItemData = tItemData;
	}

	public String getRequestId()
	{
		return mRequestId;
	}

	public ItemDataRequestStatus getItemDataRequestStatus()
	{
		return mStatus;
	}

	public Set<String> getUnavailableSkus()
	{
		return mUnavailableSkus;
	}

	/** The available items, by SKU. */
	public Map<String, Item> getItemData()
	{
		return mItemData;
	}
}

// Stand-in for Amazon's in-app purchasing SDK (not served by any package registry): the answer to
// a purchase request.
package com.amazon.inapp.purchasing;

public class PurchaseResponse
{
	/**
	 * Unlike the real enum, this lacks ALREADY_ENTITLED.
	 */
	public enum PurchaseRequestStatus
	{
		SUCCESSFUL,
		FAILED,
		INVALID_SKU
	}

	private final PurchaseRequestStatus mStatus;
	private final Receipt mReceipt;

	public PurchaseResponse(PurchaseRequestStatus eStatus, Receipt oReceipt)
	{
		mStatus = eStatus;
		mReceipt = oReceipt;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus()
	{
		return mStatus;
	}

	/** The receipt of a SUCCESSFUL purchase, else null. */
	public Receipt getReceipt()
	{
		return mReceipt;
	}
}

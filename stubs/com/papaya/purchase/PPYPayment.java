// Stand-in for the Papaya SDK (not served by any package registry): a payment in papayas.
package com.papaya.purchase;

import org.json.JSONObject;

public class PPYPayment
{
	private final String mName;
	private final String mDescription;
	private final int mPapayas;
	private final JSONObject mPayload;
	private final PPYPaymentDelegate mDelegate;
	private int mIconID = 0;

	public PPYPayment(String sName, String sDescription, int iPapayas, JSONObject oPayload, PPYPaymentDelegate oDelegate)
	{
		mName = sName;
		mDescription = sDescription;
		mPapayas = iPapayas;
		mPayload = oPayload;
		mDelegate = oDelegate;
	}

	public int getPapayas()
	{
		return mPapayas;
	}

	public PPYPaymentDelegate getDelegate()
	{
		return mDelegate;
	}

	public int getIconID()
	{
		return mIconID;
	}

	public void setIconID(int iIconID)
	{
		mIconID = iIconID;
	}
}

// Stand-in for the Papaya SDK (not served by any package registry): told how a payment ended.
package com.papaya.purchase;

public interface PPYPaymentDelegate
{
	public void onPaymentFinished(PPYPayment oPayment);

	/** errorCode -1: the player's papaya balance is too low. */
	public void onPaymentFailed(PPYPayment oPayment, int iErrorCode, String sError);

	public void onPaymentClosed(PPYPayment oPayment);
}

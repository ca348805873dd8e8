/*
 * Native entry points through which prices and purchase outcomes reach native code.
 */
package com.welvodor.GenericShop;

public class ShopCalls
{
	public static native void setCurrency(int iItemId, float fPrice, String sPrice);
	
	public static native void warnListener(int id, boolean success);
}

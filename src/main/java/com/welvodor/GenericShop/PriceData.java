/*
 * One item's price, held both as a number and as a display string, for ShopCalls.setCurrency.
 */
package com.welvodor.GenericShop;

public class PriceData
{
	public int m_iItemId;
	public float m_fPrice;
	public String m_sPrice;
	
	public PriceData(int iItemId, float fPrice, String sPrice)
	{
		m_iItemId = iItemId;
		m_fPrice = fPrice;
		m_sPrice = sPrice;
	}
}

/*
 * Forwards lifecycle and buy calls to a single static shop backend. Every call is dropped while
 * k_currentShop is null, so it must be assigned before onInit.
 */
package com.welvodor.GenericShop;

import android.app.Activity;

public class GenericShopMain
{
	public static IGenericShop k_currentShop = null;
	
	public static void onInit(Activity oActivity)
	{
		if(k_currentShop != null)
		{
			k_currentShop.onCreate(oActivity);
		}
	}
	
	public static void onStart()
	{
		if(k_currentShop != null)
		{
			k_currentShop.onStart();
		}
	}
	
	public static void onInitPlugin()
	{
		if(k_currentShop != null)
		{
			k_currentShop.onInitPlugin();
		}
	}
	
	public static void onBuyRequest(int id)
	{
		if(k_currentShop != null)
		{
			k_currentShop.onBuyRequest(id);
		}
	}	
}

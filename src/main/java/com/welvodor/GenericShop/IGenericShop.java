/*
 * The lifecycle and purchase contract that a store backend such as AmazonMain implements.
 */
package com.welvodor.GenericShop;

import android.app.Activity;

public interface IGenericShop
{
	public void onCreate(Activity activity);
	
	public void onStart();
	
	public void onInitPlugin();
	
	public void onBuyRequest(int id);
}

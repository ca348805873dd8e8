/*
 * Checks that with k_currentShop null, GenericShopMain's lifecycle and buy calls do nothing and
 * none reaches the engine.
 */
package com.welvodor.GenericShop;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GenericShopMainTest
{
	@Test
	public void withNoShopSetEveryCallDoesNothing()
	{
		ShadowShopCalls.k_calls.clear();
		// Set explicitly, since other tests leave their shop in this static.
		GenericShopMain.k_currentShop = null;

		GenericShopMain.onInit(Robolectric.buildActivity(Activity.class).setup().get());
		GenericShopMain.onStart();
		GenericShopMain.onInitPlugin();
		GenericShopMain.onBuyRequest(1);

		assertTrue(ShadowShopCalls.k_calls.isEmpty());
	}
}

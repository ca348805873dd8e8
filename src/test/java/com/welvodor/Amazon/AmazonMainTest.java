/*
 * Tests AmazonMain driven through GenericShopMain under Robolectric, reading what reaches the
 * engine from ShadowShopCalls.k_calls as strings such as "setCurrency(1, 0.99, 0.99)" and
 * "warnListener(2, false)". setUp resets the static state that the tests share: recorded calls,
 * paying off, and a two-item catalog. The store posts its answers to the main looper, so idle()
 * must run before those answers count. The tests cover prices that arrive before and after
 * onInitPlugin, a repeated onStart, SKUs the store lacks, and broken configs.
 */
package com.welvodor.Amazon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.welvodor.ConfigActivity;
import com.welvodor.GenericShop.GenericShopMain;
import com.welvodor.GenericShop.ShadowShopCalls;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AmazonMainTest
{
	private static final String SMALL = "com.prinenor.babel2freemium.coins_small";
	private static final String MEDIUM = "com.prinenor.babel2freemium.coins_medium";

	@Before
	public void setUp()
	{
		// AsyncTasks run on the calling thread, so idling the looper is enough to deliver
		// everything.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowShopCalls.k_calls.clear();
		// Purchases answer FAILED unless a test turns paying on.
		PurchasingManager.setPaying(false);
		// Only these two SKUs are known to the store, so at most two prices can come back.
		PurchasingManager.setCatalog(
			new Item(SMALL, Item.ItemType.CONSUMABLE, "0.99", "Small coins", "100 coins"),
			new Item(MEDIUM, Item.ItemType.CONSUMABLE, "4.99", "Medium coins", "600 coins"));
	}

	/**
	 * Does not idle, so the store's answers stay queued until the test calls idle().
	 */
	private static void start(Activity oActivity)
	{
		GenericShopMain.k_currentShop = new AmazonMain();
		GenericShopMain.onInit(oActivity);
		GenericShopMain.onStart();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> calls(String... tCalls)
	{
		return Arrays.asList(tCalls);
	}

	@Test
	public void pricesWaitForThePluginAndPurchasesReachTheEngine()
	{
		start(Robolectric.buildActivity(Activity.class).setup().get());
		idle();
		// The prices have arrived, but none reaches the engine before onInitPlugin.
		assertEquals(calls(), ShadowShopCalls.k_calls);

		GenericShopMain.onInitPlugin();
		// Held prices are sent at onInitPlugin; containsAll is used because their order isn't
		// asserted.
		assertEquals(2, ShadowShopCalls.k_calls.size());
		assertEquals(true, ShadowShopCalls.k_calls.containsAll(calls("setCurrency(1, 0.99, 0.99)", "setCurrency(2, 4.99, 4.99)")));

		ShadowShopCalls.k_calls.clear();
		// With paying off, the store answers FAILED, giving warnListener(2, false).
		GenericShopMain.onBuyRequest(2);
		idle();
		PurchasingManager.setPaying(true);
		GenericShopMain.onBuyRequest(1);
		idle();
		// 42 maps to no SKU, so the buy fails at once without idling.
		GenericShopMain.onBuyRequest(42);
		assertEquals(calls("warnListener(2, false)", "warnListener(1, true)", "warnListener(42, false)"), ShadowShopCalls.k_calls);
	}

	@Test
	public void pricesComingAfterThePluginIsReadyGoStraightToTheEngine()
	{
		start(Robolectric.buildActivity(Activity.class).setup().get());
		// Nothing has arrived yet, so onInitPlugin has no prices to send.
		GenericShopMain.onInitPlugin();
		assertEquals(calls(), ShadowShopCalls.k_calls);

		idle();
		// Prices that arrive after onInitPlugin go to the engine directly.
		assertEquals(2, ShadowShopCalls.k_calls.size());
	}

	@Test
	public void aSecondStartKeepsTheMapping()
	{
		start(Robolectric.buildActivity(Activity.class).setup().get());
		// A second onStart must leave the id-to-SKU mapping intact, which the successful buy of 1
		// shows.
		GenericShopMain.onStart();
		idle();
		PurchasingManager.setPaying(true);
		GenericShopMain.onBuyRequest(1);
		idle();
		assertEquals(calls("warnListener(1, true)"), ShadowShopCalls.k_calls);
	}

	@Test
	public void skusThatTheStoreLacksLeaveTheOtherPricesAndFailToBuy()
	{
		// Maps 1 to a catalog SKU and 7 to one the store lacks.
		start(Robolectric.buildActivity(ConfigActivity.class).setup().get().withConfig("1", SMALL, "7", "no.such.sku"));
		idle();
		GenericShopMain.onInitPlugin();
		GenericShopMain.onBuyRequest(7);
		idle();
		// Only 1's price arrives, and buying 7 fails.
		assertEquals(calls("setCurrency(1, 0.99, 0.99)", "warnListener(7, false)"), ShadowShopCalls.k_calls);
	}

	@Test
	public void aBrokenConfigLeavesNoMappingAndEveryBuyFails()
	{
		// Each config is broken in one way: a key with a leading zero, one SKU under two keys, or
		// a key that isn't a number.
		String[][] tConfigs = {
			{ "1", SMALL, "01", MEDIUM },
			{ "1", SMALL, "2", SMALL },
			{ "1", SMALL, "two", MEDIUM },
		};
		for (String[] tConfig : tConfigs)
		{
			ShadowShopCalls.k_calls.clear();
			start(Robolectric.buildActivity(ConfigActivity.class).setup().get().withConfig(tConfig));
			idle();
			GenericShopMain.onInitPlugin();
			GenericShopMain.onBuyRequest(1);
			GenericShopMain.onBuyRequest(2);
			// The config's text serves as the assertion message, so a failure shows which config
			// broke.
			assertEquals(Arrays.toString(tConfig), calls("warnListener(1, false)", "warnListener(2, false)"), ShadowShopCalls.k_calls);
		}
	}
}

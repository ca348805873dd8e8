/*
 * Tests GoogleCheckoutMain driven through GenericShopMain, against the MarketBillingService that
 * Robolectric binds for the Market's bind intent; engine calls are read from
 * ShadowShopCalls.k_calls. A config entry maps an engine id to "productId/price/price/price", and
 * the default locale picks the column: "coins_small/0.79/0.99/0.69" gives 0.79 in France, 0.99 in
 * the US and Japan, and 0.69 in the UK. The tests change the default locale, so it is saved at
 * construction and restored after each test. start idles, so the Market has answered onStart's
 * requests before the assertions run.
 */
package com.welvodor.GoogleCheckout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.MarketBillingService;
import com.welvodor.ConfigActivity;
import com.welvodor.GenericShop.GenericShopMain;
import com.welvodor.GenericShop.ShadowShopCalls;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoogleCheckoutMainTest
{
	/**
	 * Captured when the test instance is built, before the test changes the default locale.
	 */
	private final Locale mLocale = Locale.getDefault();
	private MarketBillingService mMarket;

	@Before
	public void setUp()
	{
		ShadowShopCalls.k_calls.clear();
		// A new service for each test; as the first buy shows, it starts without paying.
		mMarket = new MarketBillingService(RuntimeEnvironment.getApplication());
		Intent oBind = new Intent(MarketBillingService.BIND_ACTION).setPackage(MarketBillingService.MARKET_PACKAGE);
		// Robolectric answers bindService for this intent with mMarket.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(oBind,
			new ComponentName(MarketBillingService.MARKET_PACKAGE, "MarketBillingService"), mMarket);
	}

	@After
	public void tearDown()
	{
		Locale.setDefault(mLocale);
	}

	private static void start(Activity oActivity)
	{
		GenericShopMain.k_currentShop = new GoogleCheckoutMain();
		GenericShopMain.onInit(oActivity);
		GenericShopMain.onStart();
		// Lets the Market answer the requests made at onStart.
		idle();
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
	public void pricesReachTheEngineOnInitPluginAndPurchasesGoThroughTheMarket()
	{
		Locale.setDefault(Locale.US);
		start(Robolectric.buildActivity(Activity.class).setup().get());
		// No price reaches the engine before onInitPlugin.
		assertEquals(calls(), ShadowShopCalls.k_calls);

		GenericShopMain.onInitPlugin();
		assertEquals(3, ShadowShopCalls.k_calls.size());
		// The second argument is the plain price and the third the formatted one, "$0.99" under
		// the US locale.
		assertEquals(true, ShadowShopCalls.k_calls.containsAll(calls("setCurrency(1, 0.99, $0.99)", "setCurrency(2, 4.99, $4.99)", "setCurrency(3, 9.99, $9.99)")));

		ShadowShopCalls.k_calls.clear();
		GenericShopMain.onBuyRequest(2);
		idle();
		mMarket.setPaying(true);
		GenericShopMain.onBuyRequest(1);
		idle();
		// 42 is not configured, so the buy fails at once without idling.
		GenericShopMain.onBuyRequest(42);
		assertEquals(calls("warnListener(2, false)", "warnListener(1, true)", "warnListener(42, false)"), ShadowShopCalls.k_calls);
	}

	@Test
	public void thePriceColumnFollowsTheDefaultLocalesCurrency()
	{
		Locale[] tLocales = { Locale.US, Locale.UK, Locale.FRANCE, Locale.JAPAN };
		// The expected price for each locale, from the config's columns.
		String[] tPrices = { "0.99", "0.69", "0.79", "0.99" };
		for (int i = 0; i < tLocales.length; i++)
		{
			Locale.setDefault(tLocales[i]);
			ShadowShopCalls.k_calls.clear();
			start(Robolectric.buildActivity(ConfigActivity.class).setup().get().withConfig("1", "coins_small/0.79/0.99/0.69"));
			GenericShopMain.onInitPlugin();
			assertEquals(tLocales[i].toString(), 1, ShadowShopCalls.k_calls.size());
			// Only the plain price is checked, since the formatted one differs per locale.
			assertEquals(tLocales[i].toString(), true, ShadowShopCalls.k_calls.get(0).startsWith("setCurrency(1, " + tPrices[i] + ", "));
		}
	}

	@Test
	public void aBrokenConfigLeavesNoMappingAndNoPrice()
	{
		Locale.setDefault(Locale.US);
		String[][] tConfigs = {
			{ "1", "coins_small/0.79/0.99/0.69", "2", "coins_medium/3.99" },
			{ "1", "coins_small/0.79/0.99/0.69", "2", "coins_small/3.99/4.99/3.49" },
		};
		for (String[] tConfig : tConfigs)
		{
			ShadowShopCalls.k_calls.clear();
			start(Robolectric.buildActivity(ConfigActivity.class).setup().get().withConfig(tConfig));
			GenericShopMain.onInitPlugin();
			GenericShopMain.onBuyRequest(1);
			// Not even a setCurrency call comes through, only the failed buy.
			assertEquals(Arrays.toString(tConfig), calls("warnListener(1, false)"), ShadowShopCalls.k_calls);
		}
	}

	@Test
	public void aBuyFailsAtOnceWhenTheMarketCannotBeBound()
	{
		Locale.setDefault(Locale.US);
		// bindService now fails, so sendRequest returns false and the buy fails without idling.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(MarketBillingService.BIND_ACTION);
		start(Robolectric.buildActivity(Activity.class).setup().get());
		GenericShopMain.onBuyRequest(1);
		assertEquals(calls("warnListener(1, false)"), ShadowShopCalls.k_calls);
	}

	@Test
	public void onlyAPurchasedStateOfAConfiguredProductIsASuccess()
	{
		start(Robolectric.buildActivity(Activity.class).setup().get());
		// Holds a purchased configured product, a purchased unknown one, a canceled one and a
		// refunded one.
		String sOrders = "{\"nonce\":1,\"orders\":["
			+ "{\"notificationId\":\"a\",\"productId\":\"coins_small\",\"purchaseState\":0},"
			+ "{\"notificationId\":\"x\",\"productId\":\"no_such_product\",\"purchaseState\":0},"
			+ "{\"notificationId\":\"b\",\"productId\":\"coins_medium\",\"purchaseState\":1},"
			+ "{\"notificationId\":\"c\",\"productId\":\"coins_large\",\"purchaseState\":2}]}";
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Consts.ACTION_PURCHASE_STATE_CHANGED)
			.putExtra(Consts.INAPP_SIGNED_DATA, sOrders));
		idle();
		// The unknown product produces no call; only state 0 of a configured product succeeds,
		// while the canceled and refunded orders fail.
		assertEquals(calls("warnListener(1, true)", "warnListener(2, false)", "warnListener(3, false)"), ShadowShopCalls.k_calls);
	}
}

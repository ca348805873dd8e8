// The start: plays the game engine's Java side, which no package registry serves. Under
// Robolectric it creates the engine's activity, drives each shop through GenericShopMain as the
// engine does, then Papaya, and gives each store what its host would. The engine's native side
// (the ShopCalls shadow) prints what the engine receives.
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.android.vending.billing.MarketBillingService;
import com.papaya.social.SocialRegistrationActivity;
import com.welvodor.Amazon.AmazonMain;
import com.welvodor.GenericShop.GenericShopMain;
import com.welvodor.GoogleCheckout.GoogleCheckoutMain;
import com.welvodor.Papaya.PapayaMain;
import com.welvodor.Papaya.PapayaShop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EngineExample
{
	@Test
	public void run()
	{
		// AsyncTasks run at once, so each answer has reached the engine when the looper is idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity oActivity = Robolectric.buildActivity(Activity.class).setup().get();

		System.out.println("== Amazon");
		// The catalog is read when each request is made, so it must be in place before AmazonMain
		// starts and asks for item data.
		PurchasingManager.setCatalog(
			new Item("com.prinenor.babel2freemium.coins_small", Item.ItemType.CONSUMABLE, "0.99", "Small coins", "100 coins"),
			new Item("com.prinenor.babel2freemium.coins_medium", Item.ItemType.CONSUMABLE, "4.99", "Medium coins", "600 coins"),
			new Item("com.prinenor.babel2freemium.coins_large", Item.ItemType.CONSUMABLE, "9.99", "Large coins", "1500 coins"));
		driveShop(new AmazonMain(), oActivity);

		System.out.println("== Google Checkout");
		// The action and package must match the intent that BillingService binds with, or the bind
		// does not reach this MarketBillingService.
		Intent oBind = new Intent(MarketBillingService.BIND_ACTION).setPackage(MarketBillingService.MARKET_PACKAGE);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(oBind,
			new ComponentName(MarketBillingService.MARKET_PACKAGE, "MarketBillingService"),
			new MarketBillingService(RuntimeEnvironment.getApplication()));
		driveShop(new GoogleCheckoutMain(), oActivity);

		System.out.println("== Papaya");
		PapayaMain.onInitPapaya(oActivity);
		// The buy waits until the player registers. Building the registration activity that
		// PapayaMain started plays that registration, and onResume then runs the waiting buy.
		PapayaShop.onBuyRequest(1, 10, "Small coins", "100 coins", "");
		Intent oRegistration = shadowOf(oActivity).getNextStartedActivity();
		Robolectric.buildActivity(SocialRegistrationActivity.class, oRegistration).setup();
		PapayaMain.onResume();
		idle();
		System.out.println("Papaya connected: " + PapayaMain.isConnected());
	}

	private static void driveShop(com.welvodor.GenericShop.IGenericShop oShop, Activity oActivity)
	{
		GenericShopMain.k_currentShop = oShop;
		// These calls follow the engine's order. Prices reach the engine only once the store has
		// answered and onInitPlugin has been called, whichever of the two comes first.
		GenericShopMain.onInit(oActivity);
		GenericShopMain.onStart();
		idle();
		GenericShopMain.onInitPlugin();
		GenericShopMain.onBuyRequest(1);
		idle();
		GenericShopMain.onBuyRequest(99);
		idle();
	}

	private static void idle()
	{
		// The stores answer through tasks posted to the main looper, so nothing reaches the engine
		// until this runs.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

/*
 * Tests PapayaMain and PapayaShop. doAction runs an action at once while a session is active;
 * otherwise the action waits while PapayaMain starts the registration activity, and at the next
 * onResume it runs or is cancelled. setUp clears static fields by reflection and resets PPYSocial,
 * since that state persists between tests. Buys go through PapayaShop, and their outcome reaches
 * the engine as warnListener calls once the looper is idle.
 */
package com.welvodor.Papaya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.papaya.social.PPYSocial;
import com.papaya.social.SocialRegistrationActivity;
import com.welvodor.GenericShop.ShadowShopCalls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PapayaTest
{
	/** Writes down what becomes of it. */
	private static class Action implements PapayaMain.PapayaConnectedAction
	{
		/**
		 * Each callback appends one event, so the list shows both the order and the number of
		 * calls.
		 */
		final List<String> mEvents = new ArrayList<String>();

		@Override
		public void doAction(Activity oActivity)
		{
			mEvents.add("done");
		}

		@Override
		public void cancelAction()
		{
			mEvents.add("cancelled");
		}
	}

	private Activity mActivity;

	@Before
	public void setUp()
	{
		// PapayaMain keeps its state in static fields, and so does the Papaya stand-in.
		ReflectionHelpers.setStaticField(PapayaMain.class, "oMainActivity", null);
		ReflectionHelpers.setStaticField(PapayaMain.class, "bSessionActivated", false);
		ReflectionHelpers.setStaticField(PapayaMain.class, "oPendingAction", null);
		PPYSocial.reset();
		ShadowShopCalls.k_calls.clear();
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Shows the registration screen that PapayaMain started, if any; the player registers. */
	private void showRegistration()
	{
		Intent oIntent = shadowOf(mActivity).getNextStartedActivity();
		// Fails unless PapayaMain started exactly this activity; with none started, the intent is
		// null.
		assertEquals(SocialRegistrationActivity.class.getName(), oIntent.getComponent().getClassName());
		Robolectric.buildActivity(SocialRegistrationActivity.class, oIntent).setup();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> events(String... tEvents)
	{
		return Arrays.asList(tEvents);
	}

	@Test
	public void anActionWaitsForRegistrationAndRunsOnResume()
	{
		PapayaMain.onInitPapaya(mActivity);
		assertFalse(PapayaMain.isConnected());
		Action oAction = new Action();
		PapayaMain.doAction(oAction);
		// Nothing runs or is cancelled while registration is pending.
		assertEquals(events(), oAction.mEvents);

		showRegistration();
		// Resuming after registration runs the waiting action and marks the session connected.
		PapayaMain.onResume();
		assertTrue(PapayaMain.isConnected());
		assertEquals(events("done"), oAction.mEvents);

		// The action is used up, so a second resume doesn't run it again.
		PapayaMain.onResume();
		assertEquals(events("done"), oAction.mEvents);
	}

	@Test
	public void aBuyPaysInPapayasAndReachesTheEngine()
	{
		PapayaMain.onInitPapaya(mActivity);
		PapayaShop.onBuyRequest(5, 10, "Small coins", "100 coins", "");
		showRegistration();
		// A balance of 10 exactly covers the price of 10.
		PPYSocial.givePapayas(10);
		PapayaMain.onResume();
		idle();
		assertEquals(Arrays.asList("warnListener(5, true)"), ShadowShopCalls.k_calls);
	}

	@Test
	public void withNoActivityTheActionIsCancelled()
	{
		PapayaMain.onInitPapaya(null);
		Action oAction = new Action();
		PapayaMain.doAction(oAction);
		// With no activity, nothing can wait, so the action is cancelled at once.
		assertEquals(events("cancelled"), oAction.mEvents);
		assertFalse(PapayaMain.isConnected());
	}

	@Test
	public void aNewerWaitingActionCancelsTheOlderAndResumingUnregisteredCancelsIt()
	{
		PapayaMain.onInitPapaya(mActivity);
		Action oOlder = new Action();
		Action oNewer = new Action();
		PapayaMain.doAction(oOlder);
		// Only one action can wait, so the newer one cancels the older.
		PapayaMain.doAction(oNewer);
		assertEquals(events("cancelled"), oOlder.mEvents);
		assertEquals(events(), oNewer.mEvents);

		// Resuming without registration cancels the waiting action; the older one isn't cancelled
		// twice.
		PapayaMain.onResume();
		assertEquals(events("cancelled"), oNewer.mEvents);
		assertEquals(events("cancelled"), oOlder.mEvents);
	}

	@Test
	public void withAnActiveSessionTheActionRunsAtOnce()
	{
		PapayaMain.onInitPapaya(mActivity);
		PapayaMain.doAction(new Action());
		showRegistration();
		PapayaMain.onResume();

		Action oAction = new Action();
		PapayaMain.doAction(oAction);
		assertEquals(events("done"), oAction.mEvents);
		// An active session starts no registration activity.
		assertEquals(null, shadowOf(mActivity).getNextStartedActivity());
	}

	@Test
	public void everyPaymentThatDoesNotFinishFailsOnce()
	{
		// Cancelled: no activity.
		PapayaShop.onBuyRequest(1, 10, "Small coins", "100 coins", "");
		// A throwaway action goes through registration, leaving an active session for the next two
		// buys.
		PapayaMain.onInitPapaya(mActivity);
		PapayaMain.doAction(new Action());
		showRegistration();
		PapayaMain.onResume();

		// Failed: the balance is short.
		PPYSocial.givePapayas(9);
		// 9 is one short of the price of 10.
		PapayaShop.onBuyRequest(2, 10, "Small coins", "100 coins", "");
		// An icon name that doesn't resolve, empty here and unknown below, gives icon id 0.
		assertEquals(0, PPYSocial.getOpenPayment().getIconID());
		idle();

		// Closed: the player closes the payment dialog before it is paid.
		PapayaShop.onBuyRequest(3, 10, "Small coins", "100 coins", "no_such_icon");
		assertEquals(0, PPYSocial.getOpenPayment().getIconID());
		PPYSocial.closePayment();
		idle();

		// Each of the three buys fails exactly once, in order.
		assertEquals(Arrays.asList("warnListener(1, false)", "warnListener(2, false)", "warnListener(3, false)"), ShadowShopCalls.k_calls);
	}
}

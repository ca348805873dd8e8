// Stand-in for the game engine's native side (a native library that no package registry serves):
// a Robolectric shadow of ShopCalls that prints each call that the engine would get as one line,
// "engine: setCurrency(ID, PRICE, TEXT)" or "engine: warnListener(ID, true|false)", and keeps
// the calls, in order, for tests to read.
package com.welvodor.GenericShop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ShopCalls.class)
public class ShadowShopCalls
{
	public static final List<String> k_calls = Collections.synchronizedList(new ArrayList<String>());

	@Implementation
	protected static void setCurrency(int iItemId, float fPrice, String sPrice)
	{
		engine("setCurrency(" + iItemId + ", " + fPrice + ", " + sPrice + ")");
	}

	@Implementation
	protected static void warnListener(int id, boolean success)
	{
		engine("warnListener(" + id + ", " + success + ")");
	}

	private static void engine(String sCall)
	{
		k_calls.add(sCall);
		System.out.println("engine: " + sCall);
	}
}

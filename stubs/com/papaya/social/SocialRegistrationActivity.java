// Stand-in for the Papaya SDK (not served by any package registry): the registration screen.
// Once shown, the player registers at once and the screen closes.
package com.papaya.social;

import android.app.Activity;
import android.os.Bundle;

public class SocialRegistrationActivity extends Activity
{
	@Override
	protected void onCreate(Bundle oSavedInstanceState)
	{
		super.onCreate(oSavedInstanceState);
		PPYSocial.register();
		finish();
	}
}

// Stand-in for the Papaya SDK (not served by any package registry): the player's session, not
// connected until the player registers on SocialRegistrationActivity.
package com.papaya.social;

public class PPYSession
{
	private static final PPYSession k_instance = new PPYSession();

	private int mUID = 0;

	public static PPYSession getInstance()
	{
		return k_instance;
	}

	public boolean isConnected()
	{
		return mUID != 0;
	}

	public int getUID()
	{
		return mUID;
	}

	/** The stand-in's players are never developer accounts. */
	public boolean isDev()
	{
		return false;
	}

	void setUID(int iUID)
	{
		mUID = iUID;
	}
}

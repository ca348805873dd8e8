// Stand-in for the interface of the Market's in-app billing service (an AIDL interface of the
// Market app, served by no package registry). Only in-process binders are supported.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMarketBillingService extends IInterface
{
	public Bundle sendBillingRequest(Bundle oRequest) throws RemoteException;

	public static abstract class Stub extends Binder implements IMarketBillingService
	{
		private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public static IMarketBillingService asInterface(IBinder oBinder)
		{
			if (oBinder == null)
			{
				return null;
			}
			// Remote binders give null here, unlike AIDL's proxy.
			return (IMarketBillingService) oBinder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}
	}
}

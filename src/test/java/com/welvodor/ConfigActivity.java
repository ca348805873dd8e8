package com.welvodor;

import android.app.Activity;
import android.content.res.Resources;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** A test's activity whose raw resources read as the config that the test supplies. */
public class ConfigActivity extends Activity
{
	private String mConfig = null;

	/** Sets the config from key, value pairs, in the XML form of the shipped configs. */
	public ConfigActivity withConfig(String... tKeyValues)
	{
		StringBuilder oXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\"><properties>");
		// Arguments come in key, value pairs, and an odd count throws
		// ArrayIndexOutOfBoundsException. Keys and values are inserted unescaped.
		for (int i = 0; i < tKeyValues.length; i += 2)
		{
			oXml.append("<entry key=\"").append(tKeyValues[i]).append("\">").append(tKeyValues[i + 1]).append("</entry>");
		}
		mConfig = oXml.append("</properties>").toString();
		return this;
	}

	@Override
	public Resources getResources()
	{
		Resources oBase = super.getResources();
		// Without withConfig, the activity's own resources and so its shipped config are used.
		if (mConfig == null)
		{
			return oBase;
		}
		return new Resources(oBase.getAssets(), oBase.getDisplayMetrics(), oBase.getConfiguration())
		{
			@Override
			public InputStream openRawResource(int iId)
			{
				return new ByteArrayInputStream(mConfig.getBytes(StandardCharsets.UTF_8));
			}
		};
	}
}

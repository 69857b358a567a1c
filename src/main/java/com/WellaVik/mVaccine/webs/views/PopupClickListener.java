/*
 * Click handler for one banner page. It opens the key either as a location or as a link, depending
 * on the key's content and whether extra is empty, then reports an event numbered from one. key
 * and extra must be non-null, since both are dereferenced on every click.
 */
package com.WellaVik.mVaccine.webs.views;

import android.view.View;

import com.WellaVik.mVaccine.app.data.MvcRequestMessage;
import com.WellaVik.mVaccine.app.exception.MvcException;
import com.WellaVik.mVaccine.common.AppScanHelper;

class PopupClickListener implements android.view.View.OnClickListener
{
	final BannerPagerAdapter owner;
	final String key;
	final String extra;
	final int index;
	@Override
	public void onClick(View arg0)
	{
		if (key.contains(MvcException.xorDecodeExceptionString("")) || extra.equals(""))
		{
			AppScanHelper.openLocation(key);
		}
		else
		{
			AppScanHelper.openLink(key, owner.context);
		}
		
		// index counts from zero, so page 0 is reported as 1.
		AppScanHelper.sendEvent(owner.context, MvcRequestMessage.xorDecodeRequestString("")+(index + 1));
	}
	PopupClickListener(BannerPagerAdapter owner, String key, String extra, int index)
	{
		this.owner = owner;
		this.key = key;
		this.extra = extra;
		this.index = index;
	}
}

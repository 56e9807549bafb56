/*
 * Holds one advertisement row that Banner parses from its CSV asset, and acts on a tap. A tap
 * opens the ad's link in an external viewer or, when there is no link, opens the detail screen for
 * the linked clinic ID.
 */
package com.quasaro.reha.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quasaro.reha.DetailView;

public class AdItem {
	public static final int  BANNER_SEARCH          = 1;
	public static final int  BANNER_RESULT          = 2;
	public static final int  BANNER_KBILD_LISTE     = 3;
	public static final int  BANNER_KBILD_DETAILS   = 4;

	int    type;
	int    indikation;
	int    rehaID;
	String url;
	String img;
	String starts;
	String ends;

	@Override
	public String toString() {
		return img+": "+starts+"-"+ends;
	}

	
	public void onClick(Context ctx) {
		if (url.length() > 0) {
			if (!url.startsWith("http:") && !url.startsWith("https:"))
				url = "http://"+url;
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			ctx.startActivity(i);
		} else if (rehaID != 0) {
			Intent intent;
			intent = new Intent(ctx, DetailView.class);
			intent.putExtra("ID", rehaID);
			((Activity)ctx).startActivityForResult(intent, 0);
		}
	}

}

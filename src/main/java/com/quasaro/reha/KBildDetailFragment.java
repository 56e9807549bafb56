/*
 * Shows one health issue page. The id and the FULL flag come from the hosting activity's intent
 * extras, or from the fragment arguments when there are no extras. It replaces G.searchValues with
 * a new SearchParams tied to that id. The issue's name and HTML content are rendered in a WebView,
 * and its short name goes into a text view. In dual-pane mode without FULL, back and logo are
 * hidden; otherwise they finish the activity. Only that embedded case shows the fullscreen link,
 * which opens KBildDetailView with FULL=1. A delayed message then reveals the WebView and loads an
 * ad banner.
 */
package com.quasaro.reha;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasaro.reha.helper.AdItem;
import com.quasaro.reha.helper.DB;
import com.quasaro.reha.helper.G;
import com.quasaro.reha.helper.SearchParams;

public class KBildDetailFragment extends Fragment {
	private View v;
	int kbildID;
	boolean fullScreen;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.kbild_detail_view, container, false);
		Bundle bd = getActivity().getIntent().getExtras();
		// One of the two bundles must be non-null, since bd is read below without a check.
		if (bd == null) bd = getArguments();
		kbildID = bd.getInt("ID");
		fullScreen = bd.getInt("FULL") == 1;
		
		// Drops any earlier search criteria; the new set carries only this health issue's id when
		// onSearch switches to the search list.
		G.searchValues = new SearchParams();
		G.searchValues.setKBildID(kbildID);
		
		ImageView bk = (ImageView) v.findViewById(R.id.back);
		ImageView iv = (ImageView) v.findViewById(R.id.logo);
		// Example: dualPane true with FULL absent gives fullScreen false, so back and logo are
		// hidden. With FULL=1 in KBildDetailView, both finish that activity.
		if (!fullScreen && G.dualPane) {
			bk.setVisibility(View.GONE);
			iv.setVisibility(View.GONE);
		}
		else {
			bk.setOnClickListener(onBack);
			iv.setOnClickListener(onBack);
		}
		TextView t = (TextView) v.findViewById(R.id.go);
		t.setOnClickListener(onSearch);
		t = (TextView) v.findViewById(R.id.fullscreen);
		t.setOnClickListener(onFullscreen);
		// The link is only useful while embedded in dual-pane mode, so it is hidden when already
		// full screen or in single pane.
		if (fullScreen || !G.dualPane)
			t.setVisibility(View.GONE);
		showPage();
		return v;
	}

	@SuppressLint("NewApi")
	private void showPage() {
		WebView web = (WebView) v.findViewById(R.id.content);
		web.getSettings().setBuiltInZoomControls(true);
		// setDisplayZoomControls needs API 11 and setDefaultZoom needs API 7; the SDK checks skip
		// them on older devices. FAR zoom applies only to the embedded view.
		if (Build.VERSION.SDK_INT >= 11) web.getSettings().setDisplayZoomControls(false);
		if (!fullScreen && Build.VERSION.SDK_INT >= 7) web.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		// The ad and WebView reveal run from a message handled after onCreateView returns, so
		// v.getHeight() can reflect the laid-out view.
		SignalHandler.sendEmptyMessageDelayed(0, 10);
		
		DB.openDB(getActivity());
		// Column 0 becomes the h1 heading, column 1 the HTML body and column 2 the name text. When
		// the query or fetch fails, nothing is loaded; DB.cancel runs in every case.
		if (DB.query("select name, htmlcontent, shortname from healthissue where id=" + kbildID)) {
			if (DB.fetch()) {
		        String str = "<html><head><meta http-equiv=\"Content-type\" content=\"text/html;charset=UTF-8\"></head><body><h1>" + 
				                DB.getString(0) + "</h1>" + DB.getString(1) + "</body></html>";
		        // The meta charset and the "UTF-8" encoding argument together keep non-ASCII text
		        // in the stored HTML intact.
		        web.loadDataWithBaseURL("x-data://base", str, "text/html", "UTF-8", null);

		        TextView tv = (TextView) v.findViewById(R.id.name);
				tv.setText(DB.getString(2));
			}
		}
		DB.cancel();
	}

	//-----------------------------------------------------------------------------------
	private Handler SignalHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			((WebView) v.findViewById(R.id.content)).setVisibility(View.VISIBLE);
			ImageView iv = (ImageView) v.findViewById(R.id.adImg);
			G.banner.maxWidth = G.leftWidth;
			// Example: a fragment 900 px high limits the banner to 300 px, and its width to
			// G.leftWidth. The click handler is attached only when getAdForResultview returns
			// non-null.
			G.banner.maxHeight = v.getHeight()/3;
			if (G.banner.getAdForResultview(iv, true) != null)
				iv.setOnClickListener(onBanner);
		}
	};
	//-----------------------------------------------------------------------------------
	private OnClickListener onBanner = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Expects the clicked view's tag to hold an AdItem.
			AdItem ad = (AdItem) v.getTag();
			ad.onClick(getActivity());
		}
	};

	// Full Screen Pressed
	//------------------------------------------------------------------------------------
	private OnClickListener onFullscreen = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(getActivity(), KBildDetailView.class);
			i.putExtra("ID", kbildID);
			i.putExtra("FULL", 1);
	        startActivityForResult(i, 0);
		}
	};
	
	// Back pressed
	//------------------------------------------------------------------------------------
	private OnClickListener onBack = new OnClickListener() {
		@Override
		public void onClick(View v) {
			getActivity().finish();
		}
	};
	
	// Search button pressed
	//------------------------------------------------------------------------------------
	private View.OnClickListener onSearch = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		RehaView.setMode(RehaView.MODE_SEARCH_LIST);
		// When embedded in dual-pane mode the fragment stays and only the mode changes; otherwise
		// the activity finishes to return to the list.
		if (!G.dualPane || fullScreen) getActivity().finish();
	}
	};
	
}

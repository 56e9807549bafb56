/*
 * Lists health issues by short name, ordered by sortid, and opens RehaView's detail view with the
 * tapped row's id. Each onResume opens a fresh cursor and each onPause releases it. Before the
 * release, the scroll position is saved in static fields, and the next fill restores it even when
 * a new fragment instance is created. A message posted 500 ms after onCreateView loads the ad
 * banner, and the logo finishes the activity.
 */
package com.quasaro.reha;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.quasaro.reha.helper.AdItem;
import com.quasaro.reha.helper.DB;
import com.quasaro.reha.helper.G;
import com.quasaro.reha.helper.ResultListAdapter;

public class KBildFragment  extends Fragment implements OnItemClickListener {
	private View v;
	private ListView list;
	/**
	 * These static fields are shared by every instance; index -1 means no saved position to
	 * restore.
	 */
	static Cursor cur = null;
	static int index = -1;
	static int top;
	SimpleCursorAdapter MyCA = null;
	ResultListAdapter adapt = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.kbild_view, container, false);
		ImageView iv = (ImageView) v.findViewById(R.id.logo);
		iv.setOnClickListener(onBack);
		SignalHandler.sendEmptyMessageDelayed(0, 500);
		list = (ListView) v.findViewById(R.id.liste);
		list.setOnItemClickListener(this);
		return v;
	}
	
	/**
	 * top is the first visible child's offset from the list's top edge, 0 when the list has no
	 * children. The position is read before unInit drops the cursor.
	 */
	@Override public void onPause() { index = list.getFirstVisiblePosition(); View v = list.getChildAt(0);  top = (v == null) ? 0 : (v.getTop()); super.onPause(); unInit(); }
	@Override public void onResume() { super.onResume(); fillDialog(); }
	
	// ----------------------------------------------------------------------------------
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) { RehaView.setView(RehaView.VIEW_KBILD_DETAILS, (int)id); }
	
	// Back pressed
	//------------------------------------------------------------------------------------
	private OnClickListener onBack = new OnClickListener() {
		@Override
		public void onClick(View v) { getActivity().finish(); }
	};
	
	//-----------------------------------------------------------------------------------
	private void unInit() {
		MyCA = null;
		if (cur != null) { getActivity().stopManagingCursor(cur); if (!cur.isClosed()) cur.close(); cur = null; }
	}
	@SuppressLint("HandlerLeak")
	private Handler SignalHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ImageView iv = (ImageView) v.findViewById(R.id.adImg);
			iv.setOnClickListener(onBanner);
			G.banner.maxWidth = 0;
			// The banner's height is capped at a third of the fragment's height, e.g. 300 px for a
			// 900 px view.
			G.banner.maxHeight = v.getHeight()/3;
			G.banner.getAdForKBildView(iv);
		}
	};
	//-----------------------------------------------------------------------------------
	private OnClickListener onBanner = new OnClickListener() {
		@Override
		public void onClick(View v) {
			AdItem ad = (AdItem) v.getTag();
			ad.onClick(getActivity());
		}
	};
	
	private void fillDialog() {
		DB.openDB(getActivity());
		unInit();
		// The id is aliased to _id because SimpleCursorAdapter needs a column of that name.
		cur = DB.queryCursor("select id as _id, shortname as n from healthissue order by sortid");
		getActivity().startManagingCursor(cur);
		if (MyCA == null) {
			String from[] = { "n" };
			int to[] = { R.id.titel };
			MyCA = new SimpleCursorAdapter(getActivity(), R.layout.kbild_listitem, cur, from, to);
			list.setAdapter(MyCA);
		}
		else MyCA.changeCursor(cur);
		// Only positions above 0 are restored, so a list left at row 0 with a partial offset
		// reopens at the default top. Resetting index keeps a later fill without a pause from
		// reapplying it.
		if (index > 0) list.setSelectionFromTop(index, top);
		index = -1;
	}
}

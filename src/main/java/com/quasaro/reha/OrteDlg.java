/*
 * A single-choice dialog of places (ort), limited to the state id from
 * G.searchValues.getBundeslandID() when that id is 0 or more. The check image shows only on the
 * row whose ortid equals getOrtID. Tapping a row stores that place's id and name with setOrt and
 * closes the dialog. The ok button stores -1 with an empty name, and cancel closes without
 * changes. As in the other list dialogs, unInit releases the cursor before each refill, on close
 * and in onDestroy.
 */
package com.quasaro.reha;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quasaro.reha.helper.DB;
import com.quasaro.reha.helper.G;

public class OrteDlg extends DialogFragment implements OnItemClickListener {
	ListView list;
	SimpleCursorAdapter MyCA = null;
	Cursor cur = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
	}

	private void unInit() {
		MyCA = null;
		if (cur != null) { getActivity().stopManagingCursor(cur); if (!cur.isClosed()) cur.close(); cur = null; }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unInit();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.orte_dlg, container, false);
		Button btn;
		//----------  Button ALLE Regionen ------------------------------
		btn = (Button) v.findViewById(R.id.ok);
		// Stores place id -1 and an empty name, so next time no row's check matches unless an
		// ortid is -1.
		btn.setOnClickListener(new OnClickListener() { @Override public void onClick(View v) { G.searchValues.setOrt(-1,""); unInit(); dismiss(); } });
		//----------  Button abbrechen ------------------------------
		btn = (Button) v.findViewById(R.id.cancel);
		btn.setOnClickListener(new OnClickListener() { @Override public void onClick(View v) { unInit(); dismiss(); } });
		//----------  Liste ------------------------------
		list = (ListView) v.findViewById(R.id.liste);
		list.setOnItemClickListener(this);
		fillList();
		return v;
	}
	
	private void fillList() {
		int bID = G.searchValues.getBundeslandID();
		String str = "select name as n, ortid as _id from ort";
		// Example: bID 3 gives "select name as n, ortid as _id from ort where bundeslandid=3 order
		// by sortid"; a negative bID lists every place.
		if (bID >= 0) str += " where bundeslandid=" + bID;
		str += " order by sortid";
		unInit();
		cur = DB.queryCursor(str);
		getActivity().startManagingCursor(cur);
		if (MyCA == null) {
			String from[] = { "n", "_id" };
			MyCA = new SimpleCursorAdapter(getActivity(), R.layout.listitem_check, cur, from, 
					new int[] { R.id.titel, R.id.check });
			list.setAdapter(MyCA);
			MyCA.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
				@Override
				public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
					switch (columnIndex) {
					case 0:
						((TextView) view).setText(cursor.getString(columnIndex));
						break;
					case 1:
						int id = cursor.getInt(columnIndex);
						((ImageView) view).setVisibility(G.searchValues.getOrtID() == id ? View.VISIBLE : View.INVISIBLE);
						((ImageView) view).setTag(id);
						break;
					}
					return true;
				}
			});
		}
		else MyCA.changeCursor(cur);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		ImageView c = (ImageView) view.findViewById(R.id.check);
		TextView t = (TextView) view.findViewById(R.id.titel);
		// Reads the id that the binder stored in the check image's tag; the new choice replaces
		// any earlier one.
		int id = (Integer) c.getTag();
		G.searchValues.setOrt(id, t.getText().toString());
		// The cursor is released before dismiss, so the unInit in onDestroy then finds cur null.
		unInit();
		dismiss();
	}
}

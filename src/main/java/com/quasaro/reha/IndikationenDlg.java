/*
 * Shows the indications from the indikation table, sorted by sortname, as a list in which each tap
 * toggles one entry in the shared search parameters G.searchValues. fillList opens a cursor, hands
 * it to the activity's managed cursors and binds each row's name to a title and its id to a check
 * image. The image shows whenever hasIndikation reports that id as chosen. unInit releases the
 * cursor and adapter; it runs before each refill, from both buttons and in onDestroy.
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

public class IndikationenDlg extends DialogFragment implements OnItemClickListener {
	ListView list;
	SimpleCursorAdapter MyCA = null;
	Cursor cur = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
	}

	/**
	 * Clears the adapter reference and, if a cursor is held, removes it from the activity's
	 * managed cursors and closes it. Because cur is then reset to null, a later call leaves the
	 * cursor alone.
	 */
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
		View v = inflater.inflate(R.layout.indikationen_dlg, container, false);
		Button btn;
		btn = (Button) v.findViewById(R.id.close);
		btn.setOnClickListener(new OnClickListener() { @Override public void onClick(View v) { unInit(); dismiss(); } });
		btn = (Button) v.findViewById(R.id.all);
		// Removes every chosen indication from G.searchValues before releasing the cursor and
		// closing.
		btn.setOnClickListener(new OnClickListener() { @Override public void onClick(View v) { G.searchValues.delAllIndikationen(); unInit(); dismiss(); } });
		list = (ListView) v.findViewById(R.id.liste);
		list.setOnItemClickListener(this);
		fillList();
		return v;
	}
	
	private void fillList() {
		unInit();
		// The id is aliased to _id because SimpleCursorAdapter needs a column of that name. Column
		// index 0 is then n and index 1 is _id, which the binder's switch relies on.
		cur = DB.queryCursor("select name as n, indikationid as _id from indikation order by sortname");
		getActivity().startManagingCursor(cur);
		if (MyCA == null) {
			String from[] = { "n", "_id" };
			MyCA = new SimpleCursorAdapter(getActivity(), R.layout.listitem_check, cur, from, 
					new int[] { R.id.titel, R.id.check });
			list.setAdapter(MyCA);
			// Returning true for every column stops the adapter from doing its own binding for
			// either view.
			MyCA.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
				@Override
				public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
					switch (columnIndex) {
					case 0:
						((TextView) view).setText(cursor.getString(columnIndex));
						break;
					case 1:
						int id = cursor.getInt(columnIndex);
						((ImageView) view).setVisibility(G.searchValues.hasIndikation(id) ? View.VISIBLE : View.INVISIBLE);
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
		int id = (Integer) c.getTag();
		// The check's current visibility stands for the current selection. Example: a hidden check
		// becomes visible and addIndikation(name, id) runs; tapping again hides it and calls
		// delIndikation(id).
		boolean vis = c.getVisibility() == View.VISIBLE;
		c.setVisibility(vis ? View.INVISIBLE : View.VISIBLE);
		if (vis) G.searchValues.delIndikation(id);
		else G.searchValues.addIndikation(t.getText().toString(), id);
	}
}

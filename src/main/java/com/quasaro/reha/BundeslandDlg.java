/*
 * Lets the user pick one federal-state row from the bundesland table and hands the choice to
 * G.searchValues. onCreateView wires the buttons and calls fillList, which queries the table into
 * a cursor and binds it with a binder that checks the currently selected row. A row tap passes
 * that row's id and name and closes the dialog. OK passes id -1 with an empty name, and cancel
 * leaves the stored choice as it is. Every exit path releases the cursor through unInit before
 * dismissing.
 */
package com.quasaro.reha;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quasaro.reha.helper.DB;
import com.quasaro.reha.helper.G;

public class BundeslandDlg extends DialogFragment implements AdapterView.OnItemClickListener {

	private SimpleCursorAdapter MyCA = null;
	private ListView list;
	private Cursor cur = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		    Bundle savedInstanceState) {
	    View v = inflater.inflate(R.layout.bundesland_dlg, container, false);
    	Button button = (Button) v.findViewById(R.id.ok);
    	button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK passes -1 and an empty name instead of any listed row.
				G.searchValues.setBundesland(-1, "");
				unInit();
				dismiss();
			}
		});
    	
    	button = (Button) v.findViewById(R.id.cancel);
    	button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unInit();
				dismiss();
			}
		});
    	
    	list = (ListView) v.findViewById(R.id.liste);
		list.setOnItemClickListener(this);
    	fillList();
	    return v;
	}
	
	@SuppressWarnings("deprecation")
	private void unInit() {
		// Clearing the adapter makes the next fillList build a fresh one.
		MyCA = null;
		if (cur != null) {
	    	// The activity stops managing the cursor before it is closed, so the activity no
	    	// longer requeries or closes a cursor that is already gone.
	    	getActivity().stopManagingCursor(cur);
	    	if (!cur.isClosed()) {
	    		cur.close();
	    	}
	    	cur = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unInit();
	}
	
	// **************************************************
	// Cursor mit den Daten füllen
	// **************************************************
	@SuppressWarnings("deprecation")
	private void fillList() {
		// Releases the cursor from any earlier fill before querying again.
		unInit();
		// The id is aliased to _id because SimpleCursorAdapter requires a column with that name;
		// rows come out in sortname order.
		cur = DB.queryCursor("select name as n, bundeslandid as _id from bundesland order by sortname");

		getActivity().startManagingCursor(cur);
		if (MyCA==null) {
			// Column n feeds the title text and _id feeds the check image; the binder below
			// handles each by column index.
			String[] from = new String[] { "n", "_id" };
			MyCA = new SimpleCursorAdapter(getActivity(), 
					R.layout.listitem_check, cur, from, new int[] { R.id.titel, R.id.check });
			list.setAdapter(MyCA);
			MyCA.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

				@Override
				public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
					// Indexes follow the select list: 0 is the name, 1 is the id.
					switch(columnIndex) {
					case 0: 
						((TextView) view).setText(cursor.getString(columnIndex));
						break;
					case 1:
						// The check is visible only on the row whose id equals the stored
						// selection. The id is also kept in the image's tag so onItemClick can
						// read it without touching the cursor.
						int id = cursor.getInt(columnIndex);
						((ImageView) view).setVisibility(id==G.searchValues.getBundeslandID()?View.VISIBLE:View.INVISIBLE);
						// ID des Bundeslands für den Klick merken
						((ImageView) view).setTag(Integer.valueOf(id));
						break;
					}
					return true;
				}
			});
		} else {
			MyCA.changeCursor(cur);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		ImageView iv = (ImageView) view.findViewById(R.id.check);
    	// Flipping the check is only brief feedback, because the dialog is dismissed straight
    	// afterwards.
    	iv.setVisibility(iv.getVisibility()==View.VISIBLE?View.INVISIBLE:View.VISIBLE);
    	int id = ((Integer) iv.getTag()).intValue();
    	String name = ((TextView) view.findViewById(R.id.titel)).getText().toString();
    	// For example, tapping a row tagged 5 passes 5 and that row's displayed name.
    	G.searchValues.setBundesland(id, name);
    	
		unInit();
		dismiss();
	}

	
}

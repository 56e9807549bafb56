/*
 * Lists favourite facilities with logo, name, address, profile mark and a flag mark; tapping a row
 * opens its details through RehaView.setView. The cursor is built in onResume and closed in
 * onPause, so each return to the screen requeries the favourites. The scroll position is saved in
 * onPause and restored after the next fill. Cursor and position are static fields, so all
 * instances share them.
 */
package com.quasaro.reha;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quasaro.reha.helper.DB;
import com.quasaro.reha.helper.Favoriten;
import com.quasaro.reha.helper.ImageCache;

public class FavFragment extends Fragment 
						 implements AdapterView.OnItemClickListener {

	private View v;
	private SimpleCursorAdapter MyCA = null;
	private ListView list;
	private static Cursor cur = null;
	/**
	 * index is the first visible row and top its pixel offset; -1 means there is no position to
	 * restore.
	 */
	private static int index = -1, top;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,final Bundle savedInstanceState) {

			v = inflater.inflate(R.layout.fav_view, container, false);
	    	ImageView iv = (ImageView) v.findViewById(R.id.logo);
	    	iv.setOnClickListener(onBack);
	    	
	    	list = (ListView) v.findViewById(R.id.liste);
			list.setOnItemClickListener(this);
			// A new view clears any saved position, so a freshly created list starts at the top.
			index = -1;
	    	return v;
	    }

	// **************************************************************
	/**
	 * Navigiere zurück
	*/
	// **************************************************************
	private View.OnClickListener onBack = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		};

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
		// The adapter's id is the _id column, which is the facility id narrowed to int.
		RehaView.setView(RehaView.VIEW_REHA_DETAILS, (int)id);
	}

	@Override
	public void onPause() {
		// The row and its offset, 0 when the list has no children, let the list return to the same
		// pixel position later.
		index = list.getFirstVisiblePosition();
		View v = list.getChildAt(0);
		top = (v == null) ? 0 : v.getTop();
		// The cursor is closed on pause; onResume requeries, so favourites changed elsewhere show
		// up on return.
		unInit();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		// Liste füllen
		super.onResume();
		fillList();
	}

	@SuppressWarnings("deprecation")
	private void unInit() {
		MyCA = null;
		if (cur != null) {
	    	getActivity().stopManagingCursor(cur);
	    	if (!cur.isClosed()) {
	    		cur.close();
	    	}
	    	cur = null;
		}
	}

	// **************************************************
	// Cursor mit den Daten füllen
	// **************************************************
	@SuppressWarnings("deprecation")
	private void fillList() {
		// Ensures the database is open before querying, because this runs on every resume.
		DB.openDB(getActivity());
		// The left join combined with "r.rehaid is not null" drops favourites without a matching
		// facility; rows are sorted by flags descending, then sortid.
		String rv = "select distinct r.rehaid as _id," +
				" r.name as n," +
				" r.strasse||', '||r.plz||' '||o.name as a," +
				" r.hatprofil as p," +
				" f.flags as v2" +
				" from data.fav f" +
				" left join reha r on (r.rehaid=f.rehaid)" +
				" left join ort o on (r.ortid=o.ortid)" +
				" where r.rehaid is not null" +
				" order by f.flags desc, r.sortid asc";

		unInit();
		cur = DB.queryCursor(rv);

		getActivity().startManagingCursor(cur);		
		if (MyCA==null) {
			String[] from = new String[]   { "_id", "n", "a", "p","v2"  };
			MyCA = new SimpleCursorAdapter(getActivity(), 
					R.layout.fav_view_listitem, cur, from, 
					new int[] { R.id.logo, R.id.name, R.id.anschrift, R.id.fav, R.id.fav2 });
			list.setAdapter(MyCA);
			MyCA.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
				
				@Override
				public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
					// Indexes follow the select list: 0 id/logo, 1 name, 2 address, 3 profile, 4
					// favourite flags.
					switch(columnIndex) {
						case 0: // Bild
							Bitmap b = ImageCache.getLogo(cursor.getInt(0));
							((ImageView) view).setVisibility(b!=null?View.VISIBLE:View.INVISIBLE);
							if (b!=null) {
								((ImageView) view).setImageBitmap(b);
							}
							break;
						case 1: 
							// Name
							((TextView) view).setText(cursor.getString(1));
							break;
						case 2:
							// Adresse
							String str = cursor.getString(2);
							// With an empty street the address starts with ", ", which is trimmed,
							// for example ", 12345 Town" → "12345 Town".
							if (str != null && str.startsWith(", ")) str = str.substring(2); 
							((TextView) view).setText(str);
							break;
						case 3:
							// Profil vorhanden
							int id = cursor.getInt(3);
							((ImageView) view).setVisibility(id==0?View.INVISIBLE:View.VISIBLE);
							break;
						// The mark is visible only when the FAV_MMI bit is set in flags.
						case 4:
							// Favoriten-Flag 2 gesetzt
							id = cursor.getInt(4);
							((ImageView) view).setVisibility((id&Favoriten.FAV_MMI)==0?View.INVISIBLE:View.VISIBLE);
							break;
					}
					return true;
				}
			});
		} else {
			MyCA.changeCursor(cur);
		}
		// Restores only when index > 0, because position 0 needs no scroll and -1 means nothing
		// was saved; resetting it afterwards makes later fills start fresh.
		if (index>0) {
			list.setSelectionFromTop(index, top);
		}
		index = -1;
	}
}

/*
 * Backs a result ListView with an in-memory list of clinic entries. Callers add items and can sort
 * them by distance, then name. The list then pulls rows through getView, which reuses row views
 * through a ViewHolder tag and fetches each logo lazily from ImageCache on first display.
 * getItemId returns the clinic ID, so item clicks yield that ID directly.
 */
package com.quasaro.reha.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasaro.reha.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ResultListAdapter extends BaseAdapter {

	private List<MyListItem> Items = new ArrayList<MyListItem>();
	private LayoutInflater mInflater;
	private int layoutID;

	public ResultListAdapter(Context context, int layout) {
		mInflater = LayoutInflater.from(context);
		layoutID = layout;
	}

	/**
	 * f drives the favourite icon, which any non-zero value shows; dist is shown in km.
	 */
	public void addItem(final String name, final String adr, final int id, final int f, final int dist) {
		Items.add(new MyListItem(name, adr, id, f, dist));
	}

	public void delItem(int n) {
		Items.remove(n);
	}
	
	public void clear() {
		Items.clear();
	}
	public void sort() {
		Collections.sort(Items);
	}
	
	@Override
	public int getCount() {
		return Items.size();
	}

	@Override
	public MyListItem getItem(int position) {
		return Items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return Items.get(position).getID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The layout must contain the name, anschrift, dist, logo and fav views.
			convertView = mInflater.inflate(layoutID, null);
			holder = new ViewHolder();
			holder.titel  = (TextView) convertView.findViewById(R.id.name);
			holder.sub    = (TextView) convertView.findViewById(R.id.anschrift);
			holder.dist   = (TextView) convertView.findViewById(R.id.dist);
			holder.logo   = (ImageView) convertView.findViewById(R.id.logo);
			holder.userFav = (ImageView) convertView.findViewById(R.id.fav);
			convertView.setTag(holder);
		} else {
			// A reused view already carries its holder, which avoids the findViewById lookups.
			holder = (ViewHolder) convertView.getTag();
		}

		MyListItem it = Items.get(position);
		holder.titel.setText(it.name);
		holder.sub.setText(it.address);
		holder.dist.setText(""+it.entfernung+"km");
		holder.userFav.setVisibility((it.flags != 0) ? View.VISIBLE : View.INVISIBLE);
		// Once loaded, the logo stays on the item; a null result is retried on the next bind.
		if (it.logo == null)
			it.logo = ImageCache.getLogo(it.rehaID);
		holder.logo.setVisibility((it.logo == null) ? View.INVISIBLE : View.VISIBLE);
		if (it.logo != null) {
			holder.logo.setImageBitmap(it.logo);
		}

		return convertView;
	}
	
	static class ViewHolder {
		TextView titel;
		TextView sub;
		TextView dist;
		ImageView logo;
		ImageView userFav;
	}
	
	/**
	 * Sorted by distance ascending, with equal distances ordered by name.
	 */
	public class MyListItem implements Comparable<MyListItem> {
	        private String   name;
	        private String   address;
	        private int      rehaID;
	        private int      flags;
	        private Bitmap   logo;
	        private int      entfernung;
	        
	        public MyListItem(final String n, final String adr, final int id, final int f, final int dist) {
	        		name = n;
	        		address = adr;
	        		rehaID = id;
	        		flags = f;
	        		logo = null;
	        		entfernung = dist;
	        }
	        public String getName() {
	                return name;
	        }
	        public void setName(String text) {
	                name = text;
	        }
	        public String getAddress() {
	                return address;
	        }
	        public void setAttr(String text) {
	                address = text;
	        }

	        public int getID() {
	                return rehaID;
	        }

	        @Override
	        public int compareTo(MyListItem other) {
	        		if (this == null)
	        			return 0;
	        		else {
	        			// Compares by the difference of the distances: 3 against 10 gives -7, so 3
	        			// sorts first.
	        			int e = this.entfernung - other.entfernung;
	        			if (e != 0)
	        				return e;
	        			else
	        				return this.name.compareTo(other.name);
	        		}
	        }
	}
	
}

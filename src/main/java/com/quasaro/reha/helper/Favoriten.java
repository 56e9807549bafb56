package com.quasaro.reha.helper;

import android.content.Context;

import java.util.Locale;

/**
 * Bit 0 (FAV_USER) marks a user favourite. Bit 1 (FAV_MMI) marks ids listed in werbekliniken.txt.
 */
public class Favoriten {
	public final static int FAV_USER = 1;
	public final static int FAV_MMI  = 2;
	
	public static void toggleStatus(int id) {
		String query;
		int flags;
		
		// Any existing row is deleted, even one carrying only the MMI bit.
		flags = DB.getSingleInt("select flags from data.fav where rehaid="+id, -1);
		if (flags < 0) {
			// Not in favourit yet: set bit 0
			query = String.format(Locale.GERMANY,
					"insert into data.fav (rehaid, flags) values(%d, %d)", id, FAV_USER);
		} else
			// It's in favourite: remove it
			query = "delete from data.fav where rehaid="+id;
		if (query.length() > 0)
			DB.exec(query);
	}

	public static boolean isFav(int id) {
		int flags;
		
		flags = DB.getSingleInt("select flags from data.fav where rehaid="+id, -1);
		// Any nonzero flags count, including MMI-only rows.
		return (flags > 0);
	}
	
	public static void updateFavs(Context ctx) {
		String query;
		int id, flags;
		
		// Reset MMI-Flag for all not-deleted items
		DB.exec("update data.fav set flags=flags&1");
		
		// Remove all not marked items
		DB.exec("delete from data.fav where flags=0");
		
		String IDList = Files.getASCII(ctx, "werbekliniken.txt");
		if (IDList == null)
			return;
		// Ids are read with atoi, so the list must be comma-separated digits without spaces. A 0
		// or a non-digit start ends the list.
		while (IDList.length() > 0) {
			id = G.atoi(IDList);
			if (id == 0)
				break;
			flags = DB.getSingleInt("select flags from data.fav where rehaid="+id, -1);
			if (flags < 0)
				// Insert if id is not in db
				query = String.format(Locale.GERMANY,
						"insert into data.fav (rehaid, flags) values(%d, %d)", id, FAV_MMI);
			else
				// Update if id is in db
				query = String.format(Locale.GERMANY,
						"update data.fav set flags=flags|2 where rehaid=%d", id);
			DB.exec(query);
			int i = IDList.indexOf(',');
			if (i < 0)
				break;
			IDList = IDList.substring(i+1);
		}
	}
}

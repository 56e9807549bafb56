/*
 * Caches clinic logos in a static map keyed by clinic ID. On a miss, getLogo reads the 'L'-type
 * image blob through DB, scales it and stores it, and later calls return the stored Bitmap. Only
 * successful loads are cached, so a clinic without a logo is queried again on every call.
 */
package com.quasaro.reha.helper;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Locale;

public class ImageCache {
	@SuppressLint("UseSparseArrays")
	private static HashMap<Integer, Bitmap> imgs = new HashMap<Integer, Bitmap>();

	public static Bitmap getLogo(int rehaID) {
		Bitmap rv;
		
		if (imgs.containsKey(rehaID))
			rv = imgs.get(rehaID);
		else {
			Cursor c = DB.queryCursor(String.format(Locale.GERMANY,
				"select bildcontent from rehabild where rehaid=%d and bildtyp='L'", rehaID));
			rv = null;
			if (c != null) {
				if (DB.fetchCursor(c)) {
					byte[] blob = c.getBlob(0);
					Bitmap tmpBitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
					float ratio;
					// Scale so that the longer side is 96 pixels
					int w = tmpBitmap.getWidth();
					int h = tmpBitmap.getHeight();
					if (w > h)
						ratio = w;
					else
						ratio = h;
					// Maps the longer side to 96 px: a 384x192 logo gives ratio 4 and becomes
					// 96x48. Logos smaller than that are enlarged.
					ratio /= 48 * 2;
					w /= ratio;
					h /= ratio;
					rv = Bitmap.createScaledBitmap(tmpBitmap, w, h, true);
					imgs.put(rehaID, rv);
				}
				DB.cancelCursor(c);
			}
		}
		return rv;			
	}
	
}

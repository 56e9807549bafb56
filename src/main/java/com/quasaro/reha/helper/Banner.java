/*
 * Picks and shows advertising banners. The constructor reads every qualifying row of the
 * werbung.csv asset into a list of AdItem. Each getAdFor method selects the first ad of the wanted
 * type whose date range covers today; the result lookup also matches an indication. loadBanner
 * then decodes that ad's image asset, shrinks it to fit and puts it into the given ImageView,
 * hiding the view when nothing loads. Dates are compared as zero-padded yyyy-MM-dd strings, so
 * string order matches date order.
 */
package com.quasaro.reha.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class Banner {

	public int    maxWidth;				// Set this before an getAdFor... / 0 == Screenwidth
	public int    maxHeight;			// Set this before an getAdFor... / 0 == 140


	private Context ctx;
	private ArrayList<AdItem> ads;
	
	/**
	 * Month and day are padded to two digits so a plain compareTo against starts and ends orders
	 * like calendar dates.
	 */
	private String today() {
		Calendar now = Calendar.getInstance();
		return String.format(Locale.GERMANY,
				"%d-%02d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH)+1, now.get(Calendar.DAY_OF_MONTH));
	}

	private boolean loadBanner(AdItem ad, ImageView iv) {
		Bitmap bm = null;
		if (ad != null) {
			bm = Files.getBitmap(ctx, ad.img + "@2x.jpg");
			if (bm != null) {
				// Resize bitmap: maximum size depends on maxWidth/maxHeight of this class
				int maxw = maxWidth;
				if (maxw <= 0) {
					// No information about max picture width
					maxw = ((View)iv.getParent()).getWidth();
					if (maxw <= 0)
						maxw = 640;
				}
				// The default is written back to the field, so later calls keep 140.
				if (maxHeight <= 0)
					maxHeight = 140;

				int w = bm.getWidth();
				int h = bm.getHeight();
				// Only images wider than maxw are shrunk, keeping the aspect ratio. Example with
				// maxw 640 and maxHeight 140: a 1280x280 image gives f=2 and becomes 640x140. A
				// 1280x400 image would be 200 high at f=2, so f becomes 400/140≈2.857 and the
				// result is 448x140.
				if (w > maxw) {
					double f = (double)w/maxw;	// factor from image with to screen width
					if (h/f > maxHeight)
						f = (double)h/maxHeight;
					bm = Bitmap.createScaledBitmap(bm, (int)(w/f), (int)(h/f), true);
				}
			}
		}
		
		// If a bitmap was loaded, display it in the imgview
		int visibility = (bm==null)? ImageView.GONE : ImageView.VISIBLE;
		iv.setVisibility(visibility);
		if (bm==null) {
			if (ad != null)
				Toast.makeText(ctx, ad.img, Toast.LENGTH_LONG).show();
		} else {
			iv.setImageBitmap(bm);
			// Stores the ad on the view so it can be read back through getTag.
			iv.setTag(ad);
		}
		
		// If no bitmap was loaded, return null to pass that information to caller
		return (bm != null);
	}
	
	/**
	 * The first match in file order wins; start and end days both count as inside the range.
	 */
	private AdItem getAdByType(int type) {
		String today = today();
		AdItem rv = null;
		int anz = ads.size();
		for (int i = 0; i < anz; i++) {
			AdItem ad = ads.get(i);
			if (ad.type == type && today.compareTo(ad.starts)>=0 && today.compareTo(ad.ends)<=0) {
				rv = ad;
				break;
			}
		}
		return rv;
	}
	
	public AdItem  getAdForSearchview(ImageView iv) {
		AdItem ad = getAdByType(AdItem.BANNER_SEARCH);
		
		if (!loadBanner(ad, iv))
			ad = null;
		return ad;
	}
	
	
	public AdItem getAdForKBildView(ImageView iv) {
		AdItem ad = getAdByType(AdItem.BANNER_KBILD_LISTE);
		if (!loadBanner(ad, iv))
			ad = null;
		return ad;
	}

	
	/**
	 * With useKBild and a positive KBild ID, only a KBILD_DETAILS ad for that ID is tried.
	 * Otherwise a RESULT ad is looked up only when exactly one indication is selected. With zero
	 * or several indications, ad stays null and loadBanner hides the view.
	 */
	public AdItem getAdForResultview(ImageView iv, boolean useKBild) {
		AdItem ad = null;
		int KBild = 0;
		if (useKBild && (KBild = G.searchValues.getKBildID()) > 0) {
			Log.d("Banner", "KBild="+KBild);
			ad = findbyIndikation(KBild, AdItem.BANNER_KBILD_DETAILS);
			if (!loadBanner(ad, iv))
				ad = null;
		} else {
			if (ad == null) {
				int n = G.searchValues.indikationen.size();
				if (n == 1) {
					for (int i = 0; i < n; i++) {
						Log.d("Banner", "Indikation="+G.searchValues.indikationen.get(i).id);
						ad = findbyIndikation(G.searchValues.indikationen.get(i).id, AdItem.BANNER_RESULT);
						if (ad != null)
							break;
					}
				}
			}
			if (!loadBanner(ad, iv))
				ad = null;
		}
		return ad;
	}

	
	/**
	 * Same inclusive date test as getAdByType, plus a match on the indication field.
	 */
	private AdItem findbyIndikation(int id, int type) {
		int i;
		AdItem rv = null;
		String today = today();
		int anz = ads.size();
		for (i = 0; i < anz; i++) {
			AdItem ad = ads.get(i);
			if (ad.type == type && ad.indikation == id && today.compareTo(ad.starts)>=0 && today.compareTo(ad.ends)<=0) {
				rv = ad;
				break;
			}
		}
		return rv;
	}

	public Banner(Context context) {
		ctx = context;
		maxWidth = 0;	// Screenwidth
		maxHeight = 0;	// Default 140
		ads = new ArrayList<AdItem>();
		init();
	}
	
	
	/**
	 * Splits the asset into lines and each line on commas, then strips quotes. Lines with fewer
	 * than seven fields or an unknown type in the first field are skipped. src is already advanced
	 * before the continue, so skipping cannot loop forever. The remaining fields are indication,
	 * clinic ID, url, image (".jpg" removed), and start and end, with underscores turned into
	 * dashes.
	 */
	private void init() {
		String src = Files.getASCII(ctx, "werbung.csv");
		while (src.length() > 0) {
			int i = src.indexOf("\n");
			String line;
			if (i >= 0) {
				line = src.substring(0, i);
				src = src.substring(i+1);
			} else {
				line = src;
				src = "";
			}
			String[] toks = line.split(",");
			int anz = toks.length;
			
			for (i = 0; i < anz; i++)
				toks[i] = toks[i].replace("\"", "");
			int AdType = 0;
			
			if (anz >= 7) {
				String t= toks[0];
				if (t.equals("iPhoneSuche"))
					AdType = AdItem.BANNER_SEARCH;
				else if (t.equals("iPhoneIndikation"))
					AdType = AdItem.BANNER_RESULT;
				else if (t.equals("iPhoneKrankheitsbilderListe"))
					AdType = AdItem.BANNER_KBILD_LISTE;
				else if (t.equals("iPhoneKrankheitsbilderDetails"))
					AdType = AdItem.BANNER_KBILD_DETAILS;
				else
					continue;

				AdItem ad = new AdItem();
				ads.add(ad);

				ad.type = AdType;
				ad.indikation = G.atoi(toks[1]);
				ad.rehaID = G.atoi(toks[2]);
				ad.url = toks[3];
				ad.img = toks[4].replace(".jpg", "");
				ad.starts = toks[5].replace('_', '-');
				ad.ends = toks[6].replace('_', '-');
			}
		}
	}

}

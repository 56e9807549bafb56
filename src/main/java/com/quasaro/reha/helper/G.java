/*
 * Process-wide globals and small utilities. initGlobals must run first: it reads display type and
 * orientation, sets myPath to the app folder on external storage and creates it and its tmp
 * subfolder. It also creates the shared SearchParams and Banner once. The getSetting and
 * setSetting pairs go through DB to the settings table in the attached "data" schema, so DB.openDB
 * must have succeeded.
 */
package com.quasaro.reha.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Environment;

import com.quasaro.reha.R;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class G {

	public static final boolean webViewHack = false;

	public static int      displayType;		//Typ of UISplitView, taken from R.string.display
	public static boolean  dualPane;		//Whether to have two views on screen
	public static boolean  landscape;		//Landscape (or portrait) mode
	public static String   myPath;		//The storage path for databases and temporary files
	public static int      myVersion;
	public static int      leftWidth;	//Pixel-width of left view
	public static SearchParams searchValues;
	public static Banner       banner = null;
	
	/**
	 * Parses only leading decimal digits and stops at the first other character: "42,7" gives 42,
	 * while "-5" and "" give 0. Favoriten relies on this to read the next ID from a
	 * comma-separated list.
	 */
	public static int atoi(String v) {
		int rv = 0;
		int l  = v.length();
		char c;
		for (int i = 0; i < l; i++) {
			c = v.charAt(i);
			if (c < '0' || c > '9')
				break;
			rv *= 10;
			rv += Character.digit(c, 10);
		}
		return rv;
	}
	
	/**
	 * Returns def when the name has no row or the query fails.
	 */
	public static String getSetting(String name, String def) {
		return DB.getSingleString(
				String.format(Locale.GERMANY,
						"select wert from data.settings where titel='%s'", DB.SqlQuote(name)), def);
	}

	public static int getSetting(String name, int def) {
		return DB.getSingleInt(
				String.format(Locale.GERMANY,
						"select wert from data.settings where titel='%s'", DB.SqlQuote(name)), def);
	}

	/**
	 * "replace into" overwrites any row with the same titel, which is the primary key.
	 */
	public static void setSetting(String name, String wert) {
		String query = String.format(Locale.GERMANY, "replace into data.settings (titel, wert) values('%s', '%s')", DB.SqlQuote(name), DB.SqlQuote(wert));
		DB.exec(query);
	}

	/**
	 * The number is stored as quoted text. The int getSetting reads it back with getInt, which
	 * lets SQLite convert the text.
	 */
	public static void setSetting(String name, int wert) {
		String query = String.format(Locale.GERMANY, "replace into data.settings (titel, wert) values('%s', '%d')", DB.SqlQuote(name), wert);
		DB.exec(query);
	}

	/**
	 * Same yyyy-MM-dd format as Banner.today, so the results compare as strings.
	 */
	public static String now() {
		Calendar now = Calendar.getInstance();
		return String.format(Locale.GERMANY,
				"%d-%02d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH)+1, now.get(Calendar.DAY_OF_MONTH));
	}

	public static void initGlobals(Activity act) {
		displayType = atoi(act.getResources().getString(R.string.display));
		Configuration cfg = act.getResources().getConfiguration();
		landscape = (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE);
		
		leftWidth = 0;
		myPath = Environment.getExternalStorageDirectory().toString()+"/Android/data/" + act.getPackageName() +"/files/";
		File Path = new File(myPath);
		Path.mkdirs();
		String p = myPath + "tmp/";
		Path = new File(p);
		Path.mkdirs();

		// Global Params for SearchView
		if (G.searchValues == null)
			G.searchValues = new SearchParams();
		if (G.banner == null)
			G.banner = new Banner(act.getApplicationContext());
		
		// If the lookup fails, myVersion keeps its previous value.
		try {
			G.myVersion = act.getApplicationContext().getPackageManager().getPackageInfo(act.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static boolean isOnline(Context c) {
		return true;
	}
}

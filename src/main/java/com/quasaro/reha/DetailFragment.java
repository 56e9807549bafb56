/*
 * Shows one facility's detail page in a WebView by writing it to an HTML file under G.myPath +
 * "tmp/" and loading that file. onCreateView reads the facility id and the full-screen flag from
 * the extras or arguments. If the page file does not exist yet, it first extracts the facility's
 * images, the stylesheet and the shared images into the same folder; the page itself is rewritten
 * on every call. The page is the stored htmldetail with its asset paths flattened and its phone
 * numbers turned into tel links; when nothing is stored, a page is built from the address columns.
 * An actions menu offers homepage, mail, map, route and a favourite toggle, each looking up its
 * field by the same id.
 */
package com.quasaro.reha;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasaro.reha.helper.DB;
import com.quasaro.reha.helper.Favoriten;
import com.quasaro.reha.helper.Files;
import com.quasaro.reha.helper.G;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DetailFragment extends Fragment {

	/**
	 * The facility id keys every query here and names the page file.
	 */
	private int rehaID;
	/**
	 * Path of the page file, for example G.myPath + "tmp/1234.html" for id 1234.
	 */
	private String path;
	/**
	 * The root view is kept so that seiteSpeichern and the handler can reach child views after
	 * onCreateView returns.
	 */
	private View v;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,final Bundle savedInstanceState) {
		
		// Die View auf das übergebene Layout zeigen lassen
		v = inflater.inflate(R.layout.detail_view, container, false);
		
	    // Get extras from activity or passed to fragment
		Bundle bd = getActivity().getIntent().getExtras();
		// The hosting activity's extras take priority; fragment arguments are used only when the
		// intent carries none.
		if (bd==null) {
			bd = getArguments();
		}
		rehaID = bd.getInt("ID");
		// A missing FULL key reads as 0, meaning not full screen.
		boolean full = (bd.getInt("FULL")==1);

		ImageView bk = (ImageView) v.findViewById(R.id.back);
		ImageView iv = (ImageView) v.findViewById(R.id.logo);
		// In a two-pane layout that is not full screen, back and logo are hidden; otherwise both
		// finish the activity.
		if (!full && G.dualPane) {
			// Back und Logo ausblenden, wenn im BothPanes und nicht Fulscreen
			bk.setVisibility(View.GONE);
			iv.setVisibility(View.GONE);
		} else {
			bk.setOnClickListener(onBack);
			iv.setOnClickListener(onBack);
		}

		ImageView iv1 = (ImageView) v.findViewById(R.id.menu);
		iv1.setOnClickListener(onMenu);
		TextView tv = (TextView) v.findViewById(R.id.fullscreen);
		tv.setOnClickListener(onFullscreen);
		
		// The fullscreen link appears only when embedded in two panes and not already full screen.
		if (full || !G.dualPane) {
			// Fullscreen Kommando ausblenden
			tv.setVisibility(View.GONE);
		}
		
		// Die Einrichtung in eine temporäre Datei schreiben
		path = G.myPath+"tmp/"+rehaID+".html";
		// The database must be open before the extraction and page queries below run.
		DB.openDB(getActivity());
		File f = new File(path);
		// Images and the stylesheet are written only when this facility's page file is missing, so
		// later opens reuse them.
		if (!f.exists()) {
			klinikGrafiken();
			equipment();
		}
		// Runs after inflation because it also writes the facility name into the doctitle view.
		seiteSpeichern(path);
		
		// Webview anzeigen
		WebView web = (WebView)v.findViewById(R.id.content);

		web.getSettings().setBuiltInZoomControls(true);
		// setDisplayZoomControls exists only from API 11. The check keeps pinch zoom without the
		// on-screen buttons and avoids calling the method on older devices.
		if (Build.VERSION.SDK_INT >= 11) {
			web.getSettings().setDisplayZoomControls(false);		
		}
		// The embedded view starts zoomed out; full screen keeps the default zoom.
		if (!full && Build.VERSION.SDK_INT >= 7) {
			web.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);		
		}
		// Loading through a file URL lets the page's relative image and w3.main.css references
		// resolve to the files written next to it.
		web.loadUrl("file://" + path);
		web.setVisibility(View.VISIBLE);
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


    // **************************************************************
    /**
    * Navigiere zur Fullscreen Version
    */
	// **************************************************************
    private View.OnClickListener onFullscreen = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), DetailView.class);
				i.putExtra("ID", rehaID);
				i.putExtra("FULL", 1);
				startActivityForResult(i, 0);
			}
		};

    // **************************************************************
    /**
    * Aktionsmenü anzeigen
    */
	// **************************************************************
    private View.OnClickListener onMenu = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entry order must match the indexes in the switch below: 0 homepage, 1 mail,
				// 2 map, 3 route, 4 favourite, 5 cancel.
				String[] entries = new String[] {"Webseite besuchen","E-Mail schreiben","Auf Karte zeigen","Route anzeigen",
						"Favoritenstatus setzen",
						"Abbruch"};
				// Only the label of entry 4 changes for an existing favourite; both labels call
				// toggleStatus.
				if (Favoriten.isFav(rehaID)) {
					entries[4] = "Favoritenstatus löschen";
				}
				AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
				ad.setTitle("Aktionen");
				ad.setIcon(R.drawable.logo);
				ArrayAdapter<String> adapt = new ArrayAdapter<String>(getActivity(), 
						android.R.layout.simple_list_item_1, entries);
				// Item 0 is preselected. A tap acts at once and closes the dialog; index 5 matches
				// no case, so it only dismisses.
				ad.setSingleChoiceItems(adapt, 0,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dlg, int which) {
						    	switch(which) {
						    	case 0: showHomepage(); 				break;
						    	case 1: createMail(); 					break;
						    	case 2: showMap(); 						break;
						    	case 3: showRoute(); 					break;
						    	case 4: Favoriten.toggleStatus(rehaID); break;
						    	}
						    	dlg.dismiss();
							}
						});
				ad.show();
			}
		};

	private void createMail() {
    	// The empty default means a facility without an address gets a notice instead of a send
    	// intent.
    	String url = DB.getSingleString("select email from reha where rehaid="+rehaID,"");
    	if (url.length()==0) {
    		new AlertDialog.Builder(getActivity())
	    		.setTitle("E-Mail")
	    		.setPositiveButton("OK", null)
	    		.setMessage("Zu dieser Klinik ist keine E-Mail Adresse hinterlegt.")
	    		.show();
    	} else {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			String[] recipients = new String[]{url};
			sendIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
			// The message/rfc822 type narrows the chooser to mail-capable apps, with the address
			// prefilled as the recipient.
			sendIntent.setType("message/rfc822");
			startActivity(Intent.createChooser(sendIntent, "Mailer wählen:"));
    	}
	}

	private void showHomepage() {
    	String url = DB.getSingleString("select internet from reha where rehaid="+rehaID,"");
    	if (url.length()==0) {
    		new AlertDialog.Builder(getActivity())
	    		.setTitle("Homepage")
	    		.setPositiveButton("OK", null)
	    		.setMessage("Zu dieser Klinik ist keine Homepage hinterlegt.")
	    		.show();
    	} else {
    		Intent viewIntent  = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+url));
    		startActivity(viewIntent);
    	}
	}

	private void showRoute() {
		// Route anzeigen
    	String adr = DB.getSingleString("select r.strasse||', '||r.plz||' '||o.name from reha r left join ort o on (r.ortid=o.ortid) where r.rehaid="+rehaID,"");
		// The destination is "street, postcode town" from the same join that showMap uses.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr="+adr));
		startActivity(intent);
	}

	/**
	 * The geo:0,0?q= form asks a map app to search for the address rather than open fixed
	 * coordinates.
	 */
	private void showMap() {
		// Adresse als URI definieren
    	String adr = DB.getSingleString("select r.strasse||', '||r.plz||' '||o.name from reha r left join ort o on (r.ortid=o.ortid) where r.rehaid="+rehaID,"");
		// Intent öffnen
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q="+adr));
		// When no installed app handles geo URIs, a notice is shown instead.
		try {
			startActivity(i);
		} catch (ActivityNotFoundException anfe) {
    		new AlertDialog.Builder(getActivity())
    		.setTitle("Stadplan")
    		.setPositiveButton("OK", null)
    		.setMessage("Sie haben keine geeignete Karten-App auf Ihrem Gerät.")
    		.show();
		}
	}
	
    // **************************************************************
    /**
     * Tabelle mit den Basisdaten der Einrichtung
    */
	// **************************************************************
	private String seiteErzeugen() {
		// Fallback page holding the name and address, followed by phone, fax, mail and web lines,
		// each added only when non-empty.
		String rv = "<html><body><head><meta http-equiv=\"Content-type\" content=\"text/html;charset=UTF-8\"></head>\n";
		Cursor c = DB.queryCursor("select r.name, r.strasse, r.plz, o.name, " +
				"r.telefon, r.fax, r.email, r.internet from reha r " +
				"left join ort o on (r.ortid=o.ortid) where rehaid="+rehaID);
		if (c != null && DB.fetchCursor(c)) {
			rv += "<b>"+c.getString(0) +"</b><br>&nbsp;<br>\n";
			String str = c.getString(1);
			// The comma follows the street only when one exists, for example "Main St 1, 12345
			// Town" versus "12345 Town".
			if (str.length()>0) str+=", ";
			rv += str +c.getString(2)+" "+c.getString(3)+"<br>\n";

			str = c.getString(4);					// Telefon
			// Only digits go into the tel link; for example "+49 30 123-45" becomes "493012345".
			String url = telFomString(str);
			if (str.length()>0) {
				rv += "<a href=\"tel:"+url+"\">Telefon: "+str+"</a><br>\n";
			}
			str = c.getString(5);					// Fax
			if (str.length()>0) {
				rv += "Fax: "+str+"<br>\n";
			}

			str = c.getString(6);					// E-Mail
			if (str.length()>0) {
				rv += "E-Mail: <a href=\"mailto:"+str+"\">"+str+"</a><br>\n";
			}
			
			str = c.getString(7);					// Homepage
			if (str.length()>0) {
				rv += "Internet: <a href=\"http://"+str+"\">"+str+"</a><br>\n";
			}
			
		}
		// The cursor is released whether or not a row was found.
		DB.cancelCursor(c);
		return rv +"</body></html>";
    }

    // **************************************************************
    /**
     * Die Basisdaten der Einrichtung in die Zieldatei schreiben
    */
	// **************************************************************
    private void seiteSpeichern(String path) {
        String html = "";
        // If no row matches, html stays empty: an empty file is written and the title is left
        // unchanged.
        if (DB.query("select htmldetail, name from reha where rehaid="+rehaID)
        	&& DB.fetch()) {
            // Divides the id until it is below 1000 to get the image folder prefix, for example
            // 12345 → 1234 → 123 giving "data/rvImg/123xx//"; id 57 stays 57.
            int val = rehaID;
	        while (val >= 1000) {
	        	val /= 10;
	        }
	        String str = "data/rvImg/"+val+"xx//";
	        // Stripping the folder prefixes makes image, certificate and stylesheet references
	        // point at the flat files written into tmp. The meta tag declares UTF-8, and a line
	        // break is inserted between the e-mail and URL blocks.
	        html = DB.getString(0).
	        		replace(str,"").
	        		replace("data/rvCert/","").
	        		replace("<head>","<head><meta http-equiv=\"Content-type\" content=\"text/html;charset=UTF-8\">").
	        		replace("css/w3.","w3.").
	        		replace("<!-- /Email --><!-- URL -->", "<!-- /Email --><br><!-- URL -->");
	        // If the stored HTML is empty, the generated page is used. Each telefonURL call then
	        // links only the first occurrence of its marker pair, and pairs absent from the page
	        // leave it unchanged.
	        if (html.length()==0) {
	        	html = seiteErzeugen();
	        }
	        // Telefonnummern als Link darstellen
	        html = telefonURL(html, "<!-- Telefon1 -->", "<!-- /Telefon1 -->");
	        html = telefonURL(html, "<!-- Telefon2 -->", "<!-- /Telefon2 -->");
	        html = telefonURL(html, "<!-- Telefon3 -->", "<!-- /Telefon3 -->");
	        html = telefonURL(html, "<!-- MedTelefon -->", "<!-- /MedTelefon -->");
	        html = telefonURL(html, "<!-- Telefon -->", "<!-- /Telefon -->");
	        html = telefonURL(html, "<!-- RegPhone -->", "<!-- /RegPhone -->");
	        
	        // Titel setzen
	        TextView t = (TextView) v.findViewById(R.id.doctitle);
	        // The title is read from column 1 while the row is still current, before DB.cancel.
	        t.setText(DB.getString(1));
        }
	    DB.cancel();
	    // getBytes uses the platform default charset, which on Android is UTF-8 and matches the
	    // meta tag.
	    save(html.getBytes(), path);
	}

	private boolean isNumeriv(char c) {
		return (c>='0' && c<='9');
	}
    
	/**
	 * Removes spaces and hyphens, skips any leading non-digits and keeps the following run of
	 * digits. For example "Tel. 0221 12-34" gives "02211234"; input without digits gives "".
	 */
	private String telFomString(String src) {
		// Den String extrahieren
		String url = src.replace(" ","").replace("-","");

		// Alles vor der ersten Zahl entfernen
		int i=0;
		int l=url.length();
		while (i<l && !isNumeriv(url.charAt(i))) {
			i++;
		}
		url = url.substring(i);
		
		// Alles nach der ersten ungültigen Zahl entfernen
		i=0;
		l=url.length();
		while (i<l && isNumeriv(url.charAt(i))) {
			i++;
		}
		return url.substring(0,i);
	}
	
	/**
	 * Wraps the text between the first start marker and the next end marker in a tel link, keeping
	 * both markers. A trailing <br> is moved outside the link and every <br> is dropped from the
	 * label, so "0221 12<br>" becomes a link labelled "0221 12" followed by <br>.
	 */
	private String telefonURL(String src, String start, String end) {
    	int s = src.indexOf(start);
    	if (s >= 0) {
    		s += start.length();
    		// The search for the end marker starts after the start marker, so an end marker placed
    		// earlier in the page is not matched.
    		int e = src.indexOf(end, s);
    		if (e >= 0) {
    			String tel = src.substring(s, e);
    			String url = telFomString(tel);
    			boolean br = tel.endsWith("<br>");
    			tel = tel.replace("<br>", "");
    			url = "<a href=\"tel:"+url+"\">"+tel+"</a>"; 
    			if (br) {
    				url += "<br>";
    			}
    			src = src.substring(0, s) + url + src.substring(e);
    		}
    	}
		return src;
    }
	
    // **************************************************************
    /**
     * Alle Bilder der Einrichtung in das Zielverzeichnis schreiben
    */
	// **************************************************************
    private void klinikGrafiken() {
    	// Each of the facility's images is written under its stored name in tmp, replacing any
    	// file of the same name.
    	if (DB.query("select bildname, bildcontent from rehabild where rehaid="+rehaID)) {
        	while (DB.fetch()) {
        		String path = G.myPath+"tmp/"+DB.getString(0);
        		byte[] b = DB.getBlob(1);
        	    save(b, path);
            }
        }
    	DB.cancel();
    }

    // **************************************************************
    /**
     * Style sheet und allgemeine Bilder in das Zielverzeichnis schreiben
    */
	// **************************************************************
    private void equipment() {
		// Style sheet aus Resourcen holen
		byte[] b = Files.getBinary(getActivity(), "w3.main.css");
		// The stylesheet comes from the app's files; rows with rehaid 0 supply the shared images.
		save(b, G.myPath+"tmp/w3.main.css");

    	if (DB.query("select bildname, bildcontent from rehabild where rehaid=0")) {
        	while (DB.fetch()) {
        		String path = G.myPath+"tmp/"+DB.getString(0);
        		b = DB.getBlob(1);
        	    save(b, path);
            }
        }
    	// Afterwards G.myVersion is stored under the setting "eq".
    	DB.cancel();
    	// Save setting EQ
    	G.setSetting("eq", G.myVersion);
    }
    
    // **************************************************************
    /**
     * Byte Array in angegebene Datei schreiben
     */
	// **************************************************************
	private void save(byte[] src, String path) {
		// Errors are only printed and callers continue, so a failed write, for example when the
		// tmp folder is missing, leaves no file or a partial one.
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
		    fos.write(src);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try { if (fos != null) fos.close(); } catch (IOException e) { e.printStackTrace(); }
		}
	}

	// **************************************************************
	// Handler: WebView sichtbar schalten
	// **************************************************************
	private Handler SignalHandler = new Handler() {
		// Makes the WebView visible on any message it receives.
		@Override
		public void handleMessage(Message msg) {
			((WebView)v.findViewById(R.id.content)).setVisibility(View.VISIBLE);
		}
	};
}

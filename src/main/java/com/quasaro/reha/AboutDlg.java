/*
 * Shows an untitled dialog that loads impressum.html from the app's files into a WebView. Before
 * display, a block of icon credits is added to the end of the page. The single button only
 * dismisses the dialog.
 */
package com.quasaro.reha;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.quasaro.reha.helper.Files;

public class AboutDlg extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Drops the title bar and applies the light Holo dialog theme; setStyle takes effect only
		// when called before the dialog is created, which is why it sits in onCreate.
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		    Bundle savedInstanceState) {
	    View v = inflater.inflate(R.layout.about_dlg, container, false);

	    String text = Files.getASCII(getActivity(), "impressum.html");
	    // The credits are inserted in place of the closing body tag so they end up inside the
	    // page; if the text has no "</body>", the replace changes nothing and no credits appear.
	    text = text.replace("</body>", 
	    		"<div class=\"hbar\">Icons</div>" +
	    		"<a href=\"http://developer.android.com/design/downloads/index.html\">AOSP</a>" +
	    		" | <a href=\"http://www.fatcow.com/free-icons\">Fatcow</a>" +
	    		" | <a href=\"http://www.icojam.com\">icojam</a>" +
	    		"<br>&nbsp;<br>&nbsp;</body>");
	    
    	WebView web = (WebView) v.findViewById(R.id.content);
    	// Loading the string with a base URL gives relative references in the page something to
    	// resolve against.
    	web.loadDataWithBaseURL("x-data://base", text, "text/html", "UTF-8", null);
    	
    	Button button = (Button) v.findViewById(R.id.ok);
    	button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
    	
	    return v;
	}
	
}

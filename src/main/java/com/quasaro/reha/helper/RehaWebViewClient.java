/*
 * WebViewClient whose page-finished callback only passes through to the default behaviour.
 */
package com.quasaro.reha.helper;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class RehaWebViewClient extends WebViewClient {
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url); 
	}
	
}

/*
 * Hosts KBildDetailFragment for full-screen or single-pane display and finishes at once when
 * opened in dual-pane mode without FULL=1. On first creation it adds the fragment with the intent
 * extras as arguments; after recreation the fragment manager restores it.
 */
package com.quasaro.reha;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.quasaro.reha.helper.G;

public class KBildDetailView  extends FragmentActivity {
	//-----------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bd = getIntent().getExtras();
		boolean full = false;
		if (bd != null) full = (bd.getInt("FULL") == 1);
		if (!full && G.dualPane) { finish(); return; }
		
		if (savedInstanceState == null) {
	        Fragment details = new KBildDetailFragment();
	        details.setArguments(bd);
	        getSupportFragmentManager().beginTransaction().add(android.R.id.content, details).commit();
        }
	}
}

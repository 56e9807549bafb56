/*
 * Hosts DetailFragment full screen, passing the intent extras on as its arguments. When a two-pane
 * layout shows details inline and FULL is not 1, the activity finishes at once. The fragment is
 * added only on first creation, since after recreation the fragment manager restores it.
 */
package com.quasaro.reha;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.quasaro.reha.helper.G;

// ****************************************************
// Activity für die Java-Darstellung der HTML Texte
// ****************************************************
public class DetailView extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bd = getIntent().getExtras();
		boolean full = (bd!=null && bd.getInt("FULL")==1);
		
		if (!full && G.dualPane) {
		    finish();
		} else if (savedInstanceState == null) {
            // During initial setup, plug in the details fragment.
            DetailFragment details = new DetailFragment();
            details.setArguments(bd);
            getSupportFragmentManager().beginTransaction().add(
                    android.R.id.content, details).commit();
        }
	}
}

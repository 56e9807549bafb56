/*
 * Exercises the Krankheitsbild tab: the list, the detail page with its search for matching
 * clinics, and the same in dual pane. It also covers the About dialog and which banner each screen
 * shows, along with where a banner tap leads. setUp gives every test a RehaView already past the
 * splash. Banners are identified by the tag text of the visible image view, so the tests compare
 * strings rather than pictures.
 */
package com.quasaro.reha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quasaro.reha.helper.G;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Krankheitsbilder, About, banners. */
@RunWith(RobolectricTestRunner.class)
public class KBildTest extends Phone {
    private RehaView reha;

    @Before
    public void setUp() {
        reha = Phone.start();
    }

    /**
     * Switches to the Krankheitsbild tab and returns the list inside the left fragment.
     */
    private ListView kbilder() {
        reha.findViewById(R.id.tab_kbilder).performClick();
        Phone.idle();
        return (ListView) AppTest.left(reha).getView().findViewById(R.id.liste);
    }

    private String banner(View root) {
        ImageView ad = (ImageView) root.findViewById(R.id.adImg);
        // An invisible banner counts as none, so "" means no banner is shown.
        return ad.getVisibility() == View.VISIBLE ? ad.getTag().toString() : "";
    }

    @Test
    public void krankheitsbildPageAndClinics() {
        ListView list = kbilder();
        assertEquals("werbung_kbliste: 2020-01-01-2099-12-31", banner(reha.findViewById(R.id.left)));
        // Tapping row 1 binds Rücken and opens it, and on a phone that starts KBildDetailView. Row
        // 0 is Herz.
        assertEquals("Rücken", ((TextView) Phone.tap(list, 1).findViewById(R.id.titel)).getText().toString());
        assertEquals("Herz", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.titel)).getText().toString());
        Intent page = shadowOf(reha).getNextStartedActivity();
        assertEquals(KBildDetailView.class.getName(), page.getComponent().getClassName());
        KBildDetailView detail = Robolectric.buildActivity(KBildDetailView.class, page).setup().get();
        Phone.idle();
        assertEquals("Rücken", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        // The detail text is passed in with loadDataWithBaseURL, not as a file, so it is read from
        // the last data load.
        String html = shadowOf((WebView) detail.findViewById(R.id.content)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h1>Rückenschmerzen</h1><p>Schmerzen im Bereich der Wirbelsäule.</p>"));
        assertEquals("werbung_ruecken: 2020-01-01-2099-12-31", banner(detail.getWindow().getDecorView()));

        // The go button searches for clinics with this Krankheitsbild and closes the detail,
        // leaving two results in the left pane. The results keep the topic banner, and back
        // returns to the Krankheitsbild list because a KBildID is set.
        detail.findViewById(R.id.go).performClick();
        Phone.idle();
        assertTrue(detail.isFinishing());
        ListView results = (ListView) AppTest.left(reha).getView().findViewById(R.id.liste);
        assertEquals(2, results.getAdapter().getCount());
        assertEquals(2, results.getAdapter().getItemId(1));
        assertEquals("werbung_ruecken: 2020-01-01-2099-12-31", banner(reha.findViewById(R.id.left)));
        reha.onBackPressed();
        Phone.idle();
        assertTrue(AppTest.left(reha) instanceof KBildFragment);
    }

    @Test
    @Config(qualifiers = "large-land")
    public void dualPaneKrankheitsbild() {
        // In dual pane, tapping Herz shows it in the details pane. The fullscreen intent carries
        // ID 2, and go from the pane yields one result without closing the activity.
        Phone.tap(kbilder(), 0);
        KBildDetailFragment pane = (KBildDetailFragment) reha.getSupportFragmentManager().findFragmentById(R.id.details);
        assertEquals("Herz", ((TextView) pane.getView().findViewById(R.id.name)).getText().toString());
        pane.getView().findViewById(R.id.fullscreen).performClick();
        Intent full = shadowOf(reha).getNextStartedActivity();
        assertEquals(2, full.getIntExtra("ID", 0));
        assertFalse(Robolectric.buildActivity(KBildDetailView.class, full).setup().get().isFinishing());
        pane.getView().findViewById(R.id.go).performClick();
        Phone.idle();
        assertEquals(1, ((ListView) AppTest.left(reha).getView().findViewById(R.id.liste)).getAdapter().getCount());
        assertFalse(reha.isFinishing());
    }

    @Test
    public void about() {
        reha.findViewById(R.id.tab_about).performClick();
        Phone.idle();
        // The About dialog is a DialogFragment tagged "dialog". Its ok button removes it from the
        // fragment manager.
        DialogFragment about = (DialogFragment) reha.getSupportFragmentManager().findFragmentByTag("dialog");
        String html = shadowOf((WebView) about.getView().findViewById(R.id.content)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h2>Impressum</h2>"));
        assertTrue(html.contains("<div class=\"hbar\">Icons</div>"));
        about.getView().findViewById(R.id.ok).performClick();
        Phone.idle();
        assertEquals(null, reha.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void bannersOpenUrlOrClinic() {
        View form = reha.findViewById(R.id.left);
        assertEquals("werbung_suche: 2020-01-01-2099-12-31", banner(form));
        // Only one banner slot shows on a normal screen. The form banner opens the details of
        // clinic 1.
        assertEquals(View.GONE, form.findViewById(R.id.adImg2).getVisibility());
        form.findViewById(R.id.adImg).performClick();
        Intent clinic = shadowOf(reha).getNextStartedActivity();
        assertEquals(DetailView.class.getName(), clinic.getComponent().getClassName());
        assertEquals(1, clinic.getIntExtra("ID", 0));

        // With Orthopädie chosen, the result list shows the ortho banner, which opens a web page.
        // Once Kardiologie is added as well, no banner is shown.
        G.searchValues.addIndikation("Orthopädie", 1);
        reha.findViewById(R.id.go).performClick();
        Phone.idle();
        assertEquals("werbung_ortho: 2020-01-01-2099-12-31", banner(reha.findViewById(R.id.left)));
        reha.findViewById(R.id.adImg).performClick();
        assertEquals("http://www.example.org/orthopaedie", shadowOf(reha).getNextStartedActivity().getData().toString());
        reha.onBackPressed();
        Phone.idle();
        G.searchValues.addIndikation("Kardiologie", 2);
        reha.findViewById(R.id.go).performClick();
        Phone.idle();
        assertEquals("", banner(reha.findViewById(R.id.left)));

        // The Krankheitsbild list banner opens a web page.
        kbilder();
        reha.findViewById(R.id.adImg).performClick();
        assertEquals("https://www.example.org/krankheitsbilder", shadowOf(reha).getNextStartedActivity().getData().toString());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void secondSearchBannerOnLargeTablets() {
        G.searchValues.addIndikation("Orthopädie", 1);
        // Phone.idle lets the posted banner update run. On xlarge-land the second slot then shows
        // the banner that matches the indication.
        Phone.idle();
        ImageView second = (ImageView) reha.findViewById(R.id.adImg2);
        assertEquals(View.VISIBLE, second.getVisibility());
        assertEquals("werbung_ortho: 2020-01-01-2099-12-31", second.getTag().toString());
    }
}

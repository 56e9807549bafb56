/*
 * Covers the clinic details screen. It checks the HTML page written to tmp together with its
 * images and stylesheet, and the actions menu with the intents it starts or the messages it shows.
 * It also checks the dual pane fullscreen button, and how the favourites list and the two flag
 * bits in data.fav behave. Details are always reached through RehaView.setView, and the intent it
 * records on a phone is fed into a DetailView built by hand.
 */
package com.quasaro.reha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quasaro.reha.helper.DB;
import com.quasaro.reha.helper.Favoriten;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Clinic details, the actions menu, favourites. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest extends Phone {
    /**
     * Created lazily by open and reused for later open calls in the same test, so each further
     * clinic does not go through the splash again.
     */
    private RehaView reha;

    /** Opens the details of a clinic as a tap in the result list does on a phone. */
    private DetailView open(int id) {
        if (reha == null) {
            reha = Phone.start();
            // The result list is opened first, as a phone user would do before tapping a row.
            reha.findViewById(R.id.go).performClick();
            Phone.idle();
        }
        RehaView.setView(RehaView.VIEW_REHA_DETAILS, id);
        // On a phone, setView only records a started intent, so the DetailView is built from that
        // intent to get its extras.
        return Robolectric.buildActivity(DetailView.class, shadowOf(reha).getNextStartedActivity()).setup().get();
    }

    private String page(int id) throws Exception {
        // Reads tmp/<id>.html, which opening the details wrote. It is decoded as UTF-8 to match
        // the charset in the page's meta tag.
        return new String(Files.readAllBytes(Paths.get(Phone.path() + "tmp/" + id + ".html")), StandardCharsets.UTF_8);
    }

    /**
     * Opens the menu, taps item which, runs the looper and returns what was started, or null when
     * the item only shows a message. As the tests use them, items 0 to 4 are homepage, mail, map,
     * route and favourite toggle.
     */
    private Intent action(DetailView details, int which) {
        details.findViewById(R.id.menu).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        Phone.idle();
        return shadowOf(details).getNextStartedActivity();
    }

    @Test
    public void detailsPageFromHtmldetail() throws Exception {
        DetailView details = open(1);
        String html = page(1);
        assertTrue(html.contains("<head><meta http-equiv=\"Content-type\" content=\"text/html;charset=UTF-8\"><link rel=\"stylesheet\" href=\"w3.main.css\">"));
        assertTrue(html.contains("<img src=\"haus1.png\">"));
        assertTrue(html.contains("<img src=\"zert.png\">"));
        assertTrue(html.contains("<!-- Telefon --><a href=\"tel:080411230\">Tel. 08041 123-0</a><br><!-- /Telefon -->"));
        assertTrue(html.contains("<!-- /Email --><br><!-- URL -->"));
        // The images and the stylesheet are copied next to the page, because it refers to them by
        // relative name and is loaded as a file URL from tmp.
        for (String f : new String[] {"haus1.png", "logo1.png", "zert.png", "w3.main.css"})
            assertTrue(f, new File(Phone.path() + "tmp/" + f).exists());
        assertEquals("Klinik Isarwinkel", ((TextView) details.findViewById(R.id.doctitle)).getText().toString());
        assertEquals("file://" + Phone.path() + "tmp/1.html", shadowOf((WebView) details.findViewById(R.id.content)).getLastLoadedUrl());
        // A DetailView opened from the list hides its own fullscreen button.
        assertEquals(View.GONE, details.findViewById(R.id.fullscreen).getVisibility());
        details.findViewById(R.id.back).performClick();
        assertTrue(details.isFinishing());
    }

    @Test
    public void telephoneWithoutBreakAndPageFromBaseData() throws Exception {
        open(3);
        // Clinic 3's phone block ends without a br, while clinic 1's block keeps one.
        assertTrue(page(3).contains("<!-- Telefon1 --><a href=\"tel:060324711\">06032 4711</a><!-- /Telefon1 -->"));
        open(4);
        String html = page(4);
        // Clinic 4's page is built from the plain address fields, with name, place, phone and mail
        // lines. The Fax and Internet lines are absent.
        assertTrue(html.contains("<b>Taunus-Reha</b><br>&nbsp;<br>\n61348 Bad Homburg<br>\n"));
        assertTrue(html.contains("<a href=\"tel:061729000\">Telefon: 06172 90 00</a><br>\n"));
        assertTrue(html.contains("E-Mail: <a href=\"mailto:info@taunus-reha.example\">"));
        assertFalse(html.contains("Fax:"));
        assertFalse(html.contains("Internet:"));
    }

    @Test
    public void actions() {
        DetailView details = open(1);
        assertEquals("http://www.isarwinkel.example", action(details, 0).getData().toString());
        // Mail is sent through a chooser, so the actual send intent is inside its EXTRA_INTENT.
        Intent mail = action(details, 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@isarwinkel.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("geo:0,0?q=Isarweg 5, 83646 Bad Tölz", action(details, 2).getData().toString());
        assertEquals("http://maps.google.com/maps?daddr=Isarweg 5, 83646 Bad Tölz", action(details, 3).getData().toString());
        // Item 4 adds the clinic as a favourite. The menu label then changes to the remove text,
        // and tapping it again clears the status.
        action(details, 4);
        assertTrue(Favoriten.isFav(1));
        details.findViewById(R.id.menu).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Favoritenstatus löschen", menu.getListView().getAdapter().getItem(4));
        shadowOf(menu).clickOnItem(4);
        assertFalse(Favoriten.isFav(1));
    }

    @Test
    public void noHomepageNoMail() {
        // Clinic 2 has neither homepage nor mail, so items 0 and 1 show explanatory messages
        // instead of starting anything.
        DetailView details = open(2);
        action(details, 0);
        assertEquals("Zu dieser Klinik ist keine Homepage hinterlegt.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        action(details, 1);
        assertEquals("Zu dieser Klinik ist keine E-Mail Adresse hinterlegt.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    @Config(qualifiers = "large-land")
    public void dualPaneDetailsAndFullscreen() {
        RehaView reha = Robolectric.setupActivity(RehaView.class);
        RehaView.setView(RehaView.VIEW_REHA_DETAILS, 1);
        Phone.idle();
        DetailFragment pane = (DetailFragment) reha.getSupportFragmentManager().findFragmentById(R.id.details);
        // The pane version has no back button. Its fullscreen button starts DetailView with ID 1
        // and FULL 1, and that activity stays open and hides its own fullscreen button.
        assertEquals(View.GONE, pane.getView().findViewById(R.id.back).getVisibility());
        pane.getView().findViewById(R.id.fullscreen).performClick();
        Intent full = shadowOf(reha).getNextStartedActivity();
        assertEquals(1, full.getIntExtra("ID", 0));
        assertEquals(1, full.getIntExtra("FULL", 0));
        DetailView details = Robolectric.buildActivity(DetailView.class, full).setup().get();
        assertFalse(details.isFinishing());
        assertEquals(View.GONE, details.findViewById(R.id.fullscreen).getVisibility());
    }

    @Test
    public void favouritesListByFlags() {
        // The pause/resume cycle lets the first own open mark clinics 3 and 4 as list favourites,
        // and toggling clinic 1 adds a user favourite, giving 3 rows. Pointing clinic 1's ortid at
        // 99 leaves its address line empty.
        RehaView reha = Robolectric.buildActivity(RehaView.class).setup().pause().resume().get();
        Favoriten.toggleStatus(1);
        DB.exec("update reha set ortid=99 where rehaid=1");
        reha.findViewById(R.id.tab_fav).performClick();
        Phone.idle();
        ListView list = (ListView) AppTest.left(reha).getView().findViewById(R.id.liste);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Taunus-Reha", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("61348 Bad Homburg", ((TextView) row.findViewById(R.id.anschrift)).getText().toString());
        // fav2 shows the list bit, so it is visible for Taunus-Reha and invisible for clinic 1,
        // which is only a user favourite.
        assertEquals(View.VISIBLE, row.findViewById(R.id.fav2).getVisibility());
        row = Phone.tap(list, 2);
        assertEquals("Klinik Isarwinkel", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.anschrift)).getText().toString());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.fav2).getVisibility());
        assertEquals(1, shadowOf(reha).getNextStartedActivity().getIntExtra("ID", 0));
    }

    @Test
    public void userBitAndListBitStayApart() {
        // Bit 1 marks a user favourite and bit 2 a list favourite. updateFavs gives clinics 3 and
        // 4 bit 2 while keeping 4's bit 1 (3), leaves 1:1, and drops row 2, whose bit 2 was
        // inserted by hand.
        Robolectric.setupActivity(RehaView.class);
        Favoriten.toggleStatus(1);
        Favoriten.toggleStatus(4);
        DB.exec("insert into data.fav (rehaid, flags) values(2, 2)");
        Favoriten.updateFavs(RuntimeEnvironment.getApplication());
        assertEquals("1:1,3:2,4:3", flags());
        // Toggling clinic 3, which carries only the list bit, leaves isFav false, and a further
        // updateFavs leaves all flags unchanged.
        Favoriten.toggleStatus(3);
        assertFalse(Favoriten.isFav(3));
        Favoriten.updateFavs(RuntimeEnvironment.getApplication());
        assertEquals("1:1,3:2,4:3", flags());
    }

    /**
     * Renders data.fav as "id:flags" pairs in rehaid order. DB.cancel releases the query once
     * fetch has run out.
     */
    private String flags() {
        String rv = "";
        DB.query("select rehaid, flags from data.fav order by rehaid");
        while (DB.fetch())
            rv += (rv.isEmpty() ? "" : ",") + DB.getInt(0) + ":" + DB.getInt(1);
        DB.cancel();
        return rv;
    }
}

/*
 * Drives the app from start-up through the main window, using Robolectric: the splash notice and
 * its buttons, the database checks, tab and back navigation, and whether the mode and details pane
 * survive recreation. Each test inherits Phone's fresh reha.sqlite and shared-connection cleanup.
 * Most tests reach RehaView through Phone.start, as a user would. Tests that need to control the
 * lifecycle keep an ActivityController instead, so they can recreate or tear down the activity.
 */
package com.quasaro.reha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.quasaro.reha.helper.DB;
import com.quasaro.reha.helper.G;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** Splash and main window. */
@RunWith(RobolectricTestRunner.class)
public class AppTest extends Phone {
    /**
     * Returns whatever fragment sits in the left container. DetailTest and KBildTest reuse it to
     * tell which list or form is showing.
     */
    static Fragment left(RehaView reha) {
        return reha.getSupportFragmentManager().findFragmentById(R.id.left);
    }

    @Test
    public void splashShowsVersionAndLeadsToSearchForm() {
        // Phone.start has already answered the notice and followed to RehaView, so the left pane
        // holds the search form from the first frame.
        RehaView reha = Phone.start();
        assertTrue(left(reha) instanceof SearchFragment);
        // This second splash is only read for its version label and is not driven any further.
        SplashView again = Robolectric.setupActivity(SplashView.class);
        assertEquals("Version 1.05", ((TextView) again.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void noticeOncePerDayWithDatabase() {
        Phone.start();
        // Counting shown dialogs before and after a second splash proves that, once start has
        // answered the notice, the same day's splash adds no new dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        SplashView splash = Robolectric.setupActivity(SplashView.class);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // The splash moves on only after a delay, so three seconds of looper time are run before
        // checking that it started RehaView and finished itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(RehaView.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void downloadOpensStore() {
        SplashView splash = Robolectric.setupActivity(SplashView.class);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getData().toString().startsWith("https://play.google.com/store/apps/details"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void turnKeepsNoticeAndTimer() {
        // The controller is kept so that recreate can imitate a configuration change, such as
        // turning the device.
        ActivityController<SplashView> c = Robolectric.buildActivity(SplashView.class).setup();
        Dialog first = ShadowDialog.getLatestDialog();
        c.recreate();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        // After recreation a different dialog object is showing, so the notice is rebuilt rather
        // than lost or duplicated.
        assertNotSame(first, notice);
        assertTrue(notice.isShowing());
        assertEquals("Version 1.05", ((TextView) c.get().findViewById(R.id.version)).getText().toString());
        notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        c.recreate();
        // The timer keeps running across the second recreate, and exactly one RehaView start
        // follows: the next call finds none, so recreation does not double the timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(RehaView.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void withoutDatabaseNoticeEveryStartAndQuit() {
        // Removing the database Phone installed changes the negative button to "Beenden". It ends
        // the app without starting RehaView, and the two loop passes show this happens on every
        // start, not once a day.
        new File(Phone.path() + "reha.sqlite").delete();
        for (int i = 0; i < 2; i++) {
            SplashView splash = Robolectric.setupActivity(SplashView.class);
            AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Beenden", notice.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Phone.idle();
            assertTrue(splash.isFinishing());
            assertNull(shadowOf(splash).getNextStartedActivity());
        }
        // Even when opened directly, RehaView without a database finishes at once.
        assertTrue(Robolectric.setupActivity(RehaView.class).isFinishing());
    }

    @Test
    public void unopenableDatabaseShowsErrorAndFinishes() {
        // A corrupt file is deleted by Android's SQLite on opening; a folder stays and fails.
        File db = new File(Phone.path() + "reha.sqlite");
        db.delete();
        db.mkdir();
        RehaView reha = Robolectric.setupActivity(RehaView.class);
        AlertDialog err = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Beim Öffnen der Datenbank ist ein Fehler aufgetreten.", shadowOf(err).getMessage().toString());
        // The activity stays open until the error dialog is acknowledged, and only its positive
        // button finishes it.
        assertFalse(reha.isFinishing());
        err.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertTrue(reha.isFinishing());
    }

    @Test
    public void firstOwnOpenCleansTmpAndUpdatesFavourites() throws Exception {
        // A leftover file in tmp must be deleted during the first own open, which also stores
        // lastVersion 105 and marks clinics 3 and 4 as list favourites (flags 2).
        new File(Phone.path() + "tmp").mkdirs();
        File old = new File(Phone.path() + "tmp/alt.html");
        old.createNewFile();
        ActivityController<RehaView> c = Robolectric.buildActivity(RehaView.class).setup();
        c.pause().resume();
        assertFalse(old.exists());
        assertEquals(105, G.getSetting("lastVersion", 0));
        assertEquals("3,4", DB.getIDCollection("select rehaid from data.fav where flags=2 order by rehaid"));
    }

    @Test
    public void tabsAndBack() {
        RehaView reha = Phone.start();
        reha.findViewById(R.id.tab_fav).performClick();
        Phone.idle();
        assertTrue(left(reha) instanceof FavFragment);
        reha.findViewById(R.id.tab_kbilder).performClick();
        Phone.idle();
        assertTrue(left(reha) instanceof KBildFragment);
        reha.findViewById(R.id.tab_about).performClick();
        Phone.idle();
        assertTrue(reha.getSupportFragmentManager().findFragmentByTag("dialog") instanceof AboutDlg);

        // Back from the result list returns to the search form while no Krankheitsbild is set.
        // With KBildID 1 set, back returns to the Krankheitsbild list instead, and a further back
        // from there finishes the activity.
        RehaView.setMode(RehaView.MODE_SEARCH_LIST);
        Phone.idle();
        reha.onBackPressed();
        Phone.idle();
        assertTrue(left(reha) instanceof SearchFragment);
        G.searchValues.setKBildID(1);
        RehaView.setMode(RehaView.MODE_SEARCH_LIST);
        Phone.idle();
        reha.onBackPressed();
        Phone.idle();
        assertTrue(left(reha) instanceof KBildFragment);
        reha.onBackPressed();
        assertTrue(reha.isFinishing());
    }

    @Test
    public void recreationKeepsMode() {
        ActivityController<RehaView> c = Robolectric.buildActivity(RehaView.class).setup();
        RehaView.setMode(RehaView.MODE_FAV);
        Phone.idle();
        Bundle state = new Bundle();
        // The state is saved before teardown. DB.close drops the shared connection so the rebuilt
        // activity opens it again, and setup(state) passes the saved bundle, so MODE_FAV must come
        // back from it.
        c.saveInstanceState(state).pause().stop().destroy();
        DB.close();
        RehaView reha = Robolectric.buildActivity(RehaView.class).setup(state).get();
        Phone.idle();
        assertTrue(left(reha) instanceof FavFragment);
    }

    @Test
    @Config(qualifiers = "large-land")
    public void dualPaneRestoresDetails() {
        ActivityController<RehaView> c = Robolectric.buildActivity(RehaView.class).setup();
        Phone.idle();
        assertTrue(G.dualPane);
        assertTrue(c.get().getSupportFragmentManager().findFragmentById(R.id.details) instanceof EmptyFragment);
        // Selecting clinic 3 puts a DetailFragment in the pane. After recreation it must be
        // restored with the same ID argument.
        RehaView.setView(RehaView.VIEW_REHA_DETAILS, 3);
        Phone.idle();
        c.recreate();
        Phone.idle();
        Fragment details = c.get().getSupportFragmentManager().findFragmentById(R.id.details);
        assertTrue(details instanceof DetailFragment);
        assertEquals(3, details.getArguments().getInt("ID"));
    }

    @Test
    public void phoneDetailsShowInDualPaneAfterTurn() {
        ActivityController<RehaView> c = Robolectric.buildActivity(RehaView.class).setup();
        // On a phone, details open as a separate activity carrying ID in the intent. Switching the
        // qualifiers to large-land and recreating must show the same clinic in the details pane.
        RehaView.setView(RehaView.VIEW_REHA_DETAILS, 3);
        assertEquals(3, shadowOf(c.get()).getNextStartedActivity().getIntExtra("ID", 0));
        RuntimeEnvironment.setQualifiers("+large-land");
        c.recreate();
        Phone.idle();
        Fragment details = c.get().getSupportFragmentManager().findFragmentById(R.id.details);
        assertEquals(3, details.getArguments().getInt("ID"));
    }
}

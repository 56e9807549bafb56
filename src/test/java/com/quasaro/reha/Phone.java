/*
 * Sets up and tears down each test: install rebuilds the files folder and the database before
 * every test, and closeDatabase closes the shared connection afterwards. Because G and DB keep
 * static state across tests in one JVM, install also clears the statics an earlier test filled.
 * The static helpers give all test classes the same way to reach RehaView, tap list rows and run
 * the main looper.
 */
package com.quasaro.reha;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.quasaro.reha.helper.DB;
import com.quasaro.reha.helper.G;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Test helper: the app's files folder with a reha.sqlite made from stubs/reha.sql, and the way a
 * user starts the app from SplashView. Tests that extend it get a fresh database each and close
 * the shared connection after each.
 */
public class Phone {
    @Before
    public void installDatabase() throws Exception {
        install();
    }

    @After
    public void closeDatabase() {
        DB.close();
    }

    /** The app's files folder, where G.myPath points; each test has its own. */
    public static String path() {
        return Environment.getExternalStorageDirectory() + "/Android/data/com.quasaro.reha/files/";
    }

    /** Empties the files folder, makes reha.sqlite from stubs/reha.sql and forgets what an earlier test left in the statics. */
    public static void install() throws Exception {
        // The shared connection is closed before the folder holding its file is emptied.
        DB.close();
        G.searchValues = null;
        G.banner = null;
        String path = path();
        if (new File(path).exists())
            try (Stream<Path> old = Files.walk(Paths.get(path))) {
                // Reverse path order deletes children before their folders, since a folder that
                // still has entries cannot be deleted.
                old.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        new File(path).mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path + "reha.sqlite", null);
        String sql = new String(Files.readAllBytes(Paths.get("stubs/reha.sql")), StandardCharsets.UTF_8);
        // Whole-line "--" comments are removed, then the script is split wherever ";" ends a line.
        // A statement must therefore end with a semicolon at the end of its line, and blank pieces
        // are skipped.
        for (String s : sql.replaceAll("(?m)^--.*$", "").split(";\n"))
            if (!s.trim().isEmpty())
                db.execSQL(s);
        db.close();
    }

    /** Starts SplashView, answers the notice with "Später" and follows to RehaView. */
    public static RehaView start() {
        SplashView splash = Robolectric.setupActivity(SplashView.class);
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        // "Später" shows that the database is present, as opposed to "Beenden" without it.
        assertEquals("Später", notice.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Three seconds covers the splash delay, so the RehaView intent is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        RehaView reha = Robolectric.buildActivity(RehaView.class, next).setup().get();
        idle();
        return reha;
    }

    /** Binds row pos of a list as the list shows it, and taps it. */
    public static View tap(ListView list, int pos) {
        // Binding with no recycled view gives the row the user would see. The click passes that
        // row and the adapter's id, as a real tap does.
        View row = list.getAdapter().getView(pos, null, list);
        list.performItemClick(row, pos, list.getAdapter().getItemId(pos));
        idle();
        return row;
    }

    /** Runs what the main looper has due, the banners' delayed messages included. */
    public static void idle() {
        // One second of looper time is enough for the delayed messages due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}

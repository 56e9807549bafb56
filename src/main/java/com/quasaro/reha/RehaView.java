/*
 * Runs the app's main screen, with a left pane whose fragment is chosen by a mode code and, when
 * the layout shows a details frame, a details pane chosen by a view code and an ID. The static
 * setMode and setView work on the current instance through the static field me, which onCreate
 * sets, so fragments can switch panes without holding a reference to the activity. On single-pane
 * layouts, setView starts a separate detail activity instead of filling a pane. The database is
 * opened in onResume and closed in onPause and onDestroy. The first successful open of each
 * instance also clears a temp folder and updates favourites when the stored version differs.
 */
package com.quasaro.reha;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quasaro.reha.helper.DB;
import com.quasaro.reha.helper.Favoriten;
import com.quasaro.reha.helper.Files;
import com.quasaro.reha.helper.G;

import java.io.File;

public class RehaView
extends FragmentActivity
{
    /**
     * The last created instance. setMode and setView dereference it, so they may only run after
     * onCreate has assigned it.
     */
    private static RehaView me;

    public String rehaVersion;
    /**
     * -1 means the one-time startup work in openDB has not yet run for this instance. Once it has
     * run, the field holds G.myVersion and the work is skipped.
     */
    private int lastVersion = -1;

    /**
     * View codes for the details pane, stored in currView and saved across recreation.
     */
    public static final int VIEW_EMPTY=0;
    public static final int VIEW_REHA_DETAILS=1;
    public static final int VIEW_KBILD_DETAILS=2;

    /**
     * Mode codes for the left pane. They also index the tab button array in setMode, where
     * MODE_SEARCH_FORM and MODE_SEARCH_LIST both map to the search tab.
     */
    public static final int MODE_SEARCH_FORM=0;
    public static final int MODE_SEARCH_LIST=1;
    public static final int MODE_FAV=2;
    public static final int MODE_KBILD=3;


    /**
     * currView and lastID hold the last pair passed to setView. They are saved in
     * onSaveInstanceState and replayed in onCreate on dual-pane layouts.
     */
    private int currView;
    private int currMode;
    private int lastID;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.reha_view);
        me = this;

        View detailsFrame = findViewById(R.id.details);
        // Dual pane depends on whether the inflated layout has a visible details frame, so it can
        // change when the activity is recreated in another configuration. It is set before any
        // pane is chosen.
        G.dualPane = detailsFrame!=null && detailsFrame.getVisibility()==View.VISIBLE;
        G.initGlobals(this);


        int mode = MODE_SEARCH_FORM;
        int view = VIEW_EMPTY;
        int id = 0;
        // A first start opens the search form with an empty details pane. A recreation restores
        // the saved mode, view and ID.
        if (savedInstanceState==null)
        {
            mode = MODE_SEARCH_FORM;
        }
        else
        {
            mode = savedInstanceState.getInt("MODE");
            view = savedInstanceState.getInt("VIEW");
            id = savedInstanceState.getInt("ID");
        }

        // currMode is assigned first because setMode clears the highlight of the tab at index
        // currMode. setMode also empties the details pane, so the saved view is restored only
        // afterwards and only in dual pane; in single pane, replaying it would start the detail
        // activity again.
        setMode(currMode = mode);

        if (G.dualPane)
        {
            setView(view, id);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("MODE", currMode);
        savedInstanceState.putInt("VIEW", currView);
        savedInstanceState.putInt("ID", lastID);
    }



    @Override
    protected void onDestroy()
    {
        DB.close();
        super.onDestroy();
    }


    @Override
    protected void onPause()
    {
        DB.close();
        super.onPause();
    }

    /**
     * Returns true when the database is, or becomes, open. If the file is missing, or still closed
     * after the open attempt, the activity finishes; if the open itself fails, a dialog appears
     * whose button finishes the activity.
     */
    boolean openDB(boolean updCheck)
    {
        if (DB.isOpen()==false)
        {
            String path = G.myPath+"reha.sqlite";
            File file = new File(path);
            if (file.exists())
            {
                if (DB.openDB(this)==false)
                {
                    new AlertDialog.Builder(this)
                        .setTitle("Reha")
                        .setPositiveButton("Beenden",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog,int whichButton)
                                {
                                    finish();
                                }
                            })
                        .setMessage("Beim Öffnen der Datenbank ist ein Fehler aufgetreten.")
                        .show();
                    return false;
                }
                else
                {
                    // Runs once per instance. For example, if the stored "lastVersion" is 0 and
                    // G.myVersion is 105, favourites are updated and 105 is stored, so the next
                    // start skips the update.
                    if (lastVersion<0)
                    {
                        Files.cleanTemp(G.myPath+"tmp/");
                        lastVersion = G.getSetting("lastVersion",0);
                        if (lastVersion!=G.myVersion)
                        {
                            Favoriten.updateFavs(this);
                            lastVersion=G.myVersion;
                            G.setSetting("lastVersion",lastVersion);
                        }
                    }
                }
            }
            // Also reached when the database file does not exist. In that case the activity
            // finishes without showing any dialog.
            if (DB.isOpen()==false)
            {
                finish();
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        openDB(true);
    }



    @Override
    public void onBackPressed()
    {
        // Back from the result list goes to the KBild list if the search came from a KBild (ID
        // above 0), otherwise to the search form. In all other modes, the default back handling
        // applies.
        if (currMode==MODE_SEARCH_LIST)
        {
            setMode(G.searchValues.getKBildID()>0?MODE_KBILD:MODE_SEARCH_FORM);
        }
        else
        {
            super.onBackPressed();
        }
    }


    /**
     * Replaces the left fragment for the given mode. commitAllowingStateLoss lets this run even
     * after the activity's state has been saved, without throwing.
     */
    public static void setMode(int mode)
    {
        Fragment left = null;
        switch (mode)
        {
            case MODE_SEARCH_FORM:
                left = new SearchFragment();
                break;
            case MODE_SEARCH_LIST:
                left = new ResultFragment();
                break;
            case MODE_FAV:
                left = new FavFragment();
                break;
            case MODE_KBILD:
                left = new KBildFragment();
                break;
        }

        FragmentTransaction ft = me.getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.left, left);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commitAllowingStateLoss();

        // 0xffffff has alpha 0, so the previous tab becomes transparent. 0x33ffffff is a
        // translucent white that marks the new tab.
        int[] btnIDs = {R.id.tab_search,R.id.tab_search,R.id.tab_fav,R.id.tab_kbilder};
        ((TextView)me.findViewById(btnIDs[me.currMode])).setBackgroundColor(0xffffff);
        ((TextView)me.findViewById(btnIDs[mode])).setBackgroundColor(0x33ffffff);

        me.currMode = mode;
        // Each mode change empties the details pane. In single pane this does nothing, because
        // VIEW_EMPTY returns early there.
        setView(VIEW_EMPTY, 0);
    }


    /**
     * Records the view and ID before acting, so onSaveInstanceState stores them even when single
     * pane starts an activity or shows a toast.
     */
    public static void setView(int view, int id)
    {
        me.currView = view;
        me.lastID = id;
        if (G.dualPane)
        {
            View left = me.findViewById(R.id.left);
            if (left!=null)
                G.leftWidth = left.getWidth();

            Fragment details;
            switch (me.currView)
            {
                // An unknown code shows a toast and then falls through to VIEW_EMPTY, so the
                // details pane still receives a fragment.
                default:
                    Toast.makeText(me,"Noch nicht implementiert",Toast.LENGTH_SHORT).show();
                case VIEW_EMPTY:
                    details = new EmptyFragment();
                    break;
                case VIEW_REHA_DETAILS:
                    details = new DetailFragment();
                    break;
                case VIEW_KBILD_DETAILS:
                    details = new KBildDetailFragment();
                    break;
            }

            // The details fragment reads the record ID from the "ID" argument.
            Bundle bd = new Bundle();
            bd.putInt("ID", id);
            details.setArguments(bd);

            FragmentTransaction ft = me.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.details,details);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.commitAllowingStateLoss();
        }
        else
        {
            // In single pane no left pane sits beside the details, so the width is recorded as 0.
            G.leftWidth = 0;
            Intent i;
            switch (me.currView)
            {
                case VIEW_EMPTY:
                    return;
                case VIEW_REHA_DETAILS:
                    i = new Intent(me, DetailView.class);
                    i.putExtra("ID", id);
                    break;
                case VIEW_KBILD_DETAILS:
                    i = new Intent(me, KBildDetailView.class);
                    i.putExtra("ID", id);
                    break;
                default:
                    Toast.makeText(me,"Unbekanntes Ziel",Toast.LENGTH_SHORT).show();
                    return;
            }
            // The view code doubles as the request code for the started activity.
            me.startActivityForResult(i, me.currView);
        }
    }




    public void onSearch (View v)
    {
        setMode(MODE_SEARCH_FORM);
    }

    public void onFavoriten(View v)
    {
        setMode(MODE_FAV);

    }

    public void onKrankheitsbilder(View v)
    {
        setMode(MODE_KBILD);
    }


    public void onAbout(View v)
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        AboutDlg aboutDlg = new AboutDlg();
        aboutDlg.show(ft, "dialog");
    }



}

/*
 * Lists search results in the left pane, based on the shared G.searchValues. When a radius search
 * applies, rows from DB.query are read one by one, filtered by their distance from the source
 * coordinates, and added to a sorted ResultListAdapter. Otherwise, a Cursor from DB.queryCursor is
 * bound to a SimpleCursorAdapter with a custom binder. The list is filled in onResume and the
 * cursor released in onPause, which also stores the scroll position in static fields for the next
 * fill. Clicking a row opens its details; the back and logo buttons return to the KBild list or
 * the search form.
 */
package com.quasaro.reha;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quasaro.reha.helper.AdItem;
import com.quasaro.reha.helper.DB;
import com.quasaro.reha.helper.G;
import com.quasaro.reha.helper.ImageCache;
import com.quasaro.reha.helper.ResultListAdapter;

public class ResultFragment
      extends Fragment
    implements AdapterView.OnItemClickListener
{
    SimpleCursorAdapter MyCA=null;
    /**
     * The static cursor is shared by every instance of this fragment. unInit stops managing it and
     * closes it.
     */
    static Cursor cur=null;
    /**
     * Saved scroll position: index is the first visible row and top is its pixel offset. -1 means
     * nothing is saved, and onCreateView resets it to that, so only a resume of the same view
     * restores the position.
     */
    static int top;
    static int index=-1;
    private ListView list;
    private View v;



    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
    {
        v = inflater.inflate(R.layout.result_view, container, false);

        list = (ListView)v.findViewById(R.id.liste);
        list.setOnItemClickListener(this);

        // The banner is loaded 500 ms later by SignalHandler, which sizes it from the fragment
        // view's height.
        SignalHandler.sendEmptyMessageDelayed(0,500);


        ImageView logo = (ImageView)v.findViewById(R.id.logo);
        logo.setOnClickListener(onBack);
        ImageView back = (ImageView)v.findViewById(R.id.back);
        back.setOnClickListener(onBack);
        index=-1;
        return v;
    }


    @Override
    public void onPause()
    {
        // For example, if row 12 is the first visible one and sits 40 px above the list top, this
        // stores index 12 and top -40, which setSelectionFromTop later restores.
        index = list.getFirstVisiblePosition();
        View v = list.getChildAt(0);
        top = (v == null) ? 0 : v.getTop();
        unInit();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        fillList();
    }


    @Override
    public void onItemClick(AdapterView<?> parent,View view,int position,long id)
    {
        // The row ID reported by the adapter is passed on as the details ID.
        RehaView.setView(RehaView.VIEW_REHA_DETAILS, (int)id);
    }


    private View.OnClickListener onBack = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            RehaView.setMode(G.searchValues.getKBildID()>0? RehaView.MODE_KBILD :RehaView.MODE_SEARCH_FORM);
        }
    };
    private View.OnClickListener onBanner = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            // Expects the clicked view's tag to hold an AdItem.
            AdItem ad = (AdItem)view.getTag();
            ad.onClick(getActivity());
        }
        };

    private Handler SignalHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            ImageView adImg = (ImageView)v.findViewById(R.id.adImg);
            adImg.setOnClickListener(onBanner);
            G.banner.maxWidth=0;
            // The banner may take at most a third of the fragment's height, for example 300 px for
            // a view 900 px tall.
            G.banner.maxHeight= v.getHeight()/3;
            G.banner.getAdForResultview(adImg, true);
        }
    };



    /**
     * Stops the activity from managing the cursor before closing it, then clears both the cursor
     * and the cursor adapter.
     */
    private void unInit()
    {
        MyCA=null;
        if (cur!=null)
        {
            getActivity().stopManagingCursor(cur);
            if (cur.isClosed()==false)
                cur.close();
            cur=null;
        }
    }

    /**
     * Kept across fills in the radius path, where it is cleared instead of being rebuilt.
     */
    ResultListAdapter adapt=null;

    private void fillList()
    {

        // If the database cannot be opened, the list stays as it is.
        if (DB.openDB(getActivity())==false)
            return;


        if (G.searchValues.haveUmkreis())
        {
            if (adapt==null)
            {
                adapt=new ResultListAdapter(getActivity(), R.layout.result_view_listitem);
                list.setAdapter(adapt);
            }
            else
                adapt.clear();

            if (DB.query(G.searchValues.getSql()))
            {
                // When there are no rows, the dialog's OK runs the back action. The query is
                // cancelled before returning.
                if (DB.getCount()==0)
                {
                    new AlertDialog.Builder(getActivity())
                        .setTitle("Reha")
                        .setPositiveButton("OK",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog,int whichButton)
                                {
                                    onBack.onClick(null);
                                }
                            })
                        .setMessage("Es wurde keine Rehaklinik gefunden.")
                        .show();
                    DB.cancel();
                    return;
                }
                float dist[] = new float[1];
                while (DB.fetch())
                {
                    // distanceBetween writes metres into dist[0], using columns 4 and 5 as the
                    // target coordinates. The cast truncates, so 12,999 m becomes 12 km and passes
                    // a 12 km limit.
                    Location.distanceBetween(G.searchValues.srcLat, G.searchValues.srcLong, DB.getDouble(4), DB.getDouble(5), dist);
                    int kmDist = (int)(dist[0]/1000f);
                    if (kmDist<=G.searchValues.maxEntfernung)
                    {
                        adapt.addItem(DB.getString(1),DB.getString(2),DB.getInt(0),DB.getInt(3),kmDist);
                    }
                }
            }
            // Also reached when DB.query fails. The adapter then stays empty and no dialog is
            // shown.
            DB.cancel();
            adapt.sort();
            adapt.notifyDataSetChanged();
            if (index>0)
                list.setSelectionFromTop(index, top);

        }
        else
        {
            // The cursor path first releases any previous cursor and adapter.
            unInit();
            cur = DB.queryCursor(G.searchValues.getSql());
            if (cur!=null && cur.getCount()==0)
            {
                cur.close();
                cur=null;
                new AlertDialog.Builder(getActivity())
                    .setTitle("Reha")
                    .setPositiveButton("OK",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,int whichButton)
                            {
                                onBack.onClick(null);
                            }
                        })
                    .setMessage("Es wurde keine Rehaklinik gefunden.")
                    .show();
                return;
            }
            // While managed, the cursor follows the activity lifecycle until unInit stops that.
            getActivity().startManagingCursor(cur);
            if (MyCA==null)
            {
                // Maps the columns _id, n, a and p to the logo, name, address and favourite views.
                // The binder handles all four and returns true, so the default binding never runs.
                String[] from = new String[]
                    {"_id", "n", "a", "p"};
                MyCA = new SimpleCursorAdapter(getActivity(), R.layout.result_view_listitem, cur, from,
                    new int[]{R.id.logo, R.id.name, R.id.anschrift, R.id.fav});
                list.setAdapter(MyCA);

                MyCA.setViewBinder(
                    new SimpleCursorAdapter.ViewBinder()
                    {
                        @Override
                        public boolean setViewValue(View view,Cursor cursor,int columnIndex)
                        {
                            switch (columnIndex)
                            {
                                case 0: // logo
                                    Bitmap b = ImageCache.getLogo(cursor.getInt(0));
                                    ((ImageView) view).setVisibility(b != null ? View.VISIBLE : View.INVISIBLE);
                                    if (b != null)
                                        ((ImageView) view).setImageBitmap(b);
                                    break;
                                case 1: // name
                                    ((TextView)view).setText(cursor.getString(1));
                                    break;
                                case 2: // anschrift
                                    String str = cursor.getString(2);
                                    // Strips a leading ", " (two characters) from the address.
                                    if (str != null && str.startsWith(", ")) str = str.substring(2);
                                    ((TextView)view).setText(str);
                                    break;
                                case 3: // fav
                                    int id = cursor.getInt(3);
                                    ((ImageView)view).setVisibility(id==0?View.INVISIBLE:View.VISIBLE);
                                    break;
                            }
                            return true;
                        }
                    });
            }
            else
                MyCA.changeCursor(cur);
            if (index>0)
                list.setSelectionFromTop(index, top);
            // The position is restored once and then dropped, so a later fill in the same view
            // starts at the top.
            index=-1;
        }
    }


}

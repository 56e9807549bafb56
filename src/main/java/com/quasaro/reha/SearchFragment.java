/*
 * Edits the search parameters in the shared G.searchValues, creating it and the shared banner if
 * they do not exist yet. The indication, state and place fields open dialog fragments.
 * searchValues.refresh points to dataChanged, so changes made through that command are redrawn
 * here by fillDialog. Text fields and the spinner are copied into searchValues only when search is
 * pressed, which then switches RehaView to the result list. fillDialog writes every value into the
 * widgets and schedules the banners each time it runs.
 */
package com.quasaro.reha;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quasaro.reha.helper.AdItem;
import com.quasaro.reha.helper.Banner;
import com.quasaro.reha.helper.Command;
import com.quasaro.reha.helper.DB;
import com.quasaro.reha.helper.G;
import com.quasaro.reha.helper.SearchParams;

public class SearchFragment
extends Fragment
{
    /**
     * The root view, which the listeners, the handler and fillDialog look up widgets from.
     */
    private View v;




    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
    {
        v = inflater.inflate(R.layout.search_view, container, false);
        if (G.searchValues==null)
            G.searchValues = new SearchParams();
        // Rebound on each creation, because setMode builds a new fragment instance every time.
        G.searchValues.refresh = dataChanged;
        // Opening the form clears the KBild link, so back from the results returns here rather
        // than to the KBild list.
        G.searchValues.setKBildID(-1);
        if (G.banner==null)
            G.banner = new Banner(getActivity());

        ImageView logo = (ImageView)v.findViewById(R.id.logo);
        logo.setOnClickListener(onBack);

        TextView trash = (TextView)v.findViewById(R.id.trash);
        trash.setOnClickListener(onReset);
        // Button labels are kept only in single pane, or in dual pane on display type 2 or above
        // in landscape.
        if (G.dualPane && (G.displayType<2||!G.landscape))
            trash.setText("");

        TextView go = (TextView)v.findViewById(R.id.go);
        go.setOnClickListener(onSearch);
        if (G.dualPane && (G.displayType<2||!G.landscape))
            go.setText("");

        TextView indikationen = (TextView)v.findViewById(R.id.indikationen);
        ImageView btnIndikationen = (ImageView)v.findViewById(R.id.btnIndikationen);
        indikationen.setOnClickListener(onIndikationen);
        btnIndikationen.setOnClickListener(onIndikationen);

        TextView bundesland = (TextView)v.findViewById(R.id.bundesland);
        ImageView btnBundesland = (ImageView)v.findViewById(R.id.btnBundesland);
        bundesland.setOnClickListener(onBundesland);
        btnBundesland.setOnClickListener(onBundesland);

        TextView ort = (TextView)v.findViewById(R.id.ort);
        ImageView btnOrt = (ImageView)v.findViewById(R.id.btnOrt);
        ort.setOnClickListener(onOrte);
        btnOrt.setOnClickListener(onOrte);


        ImageView adImg = (ImageView)v.findViewById(R.id.adImg);
        adImg.setOnClickListener(onBanner);

        ImageView adImg2 = (ImageView)v.findViewById(R.id.adImg2);
        adImg2.setOnClickListener(onBanner);

        TextView umkreisLabel = (TextView)v.findViewById(R.id.umkreisLabel);
        // A short label for dual pane on display types below 2 in landscape.
        if (G.dualPane && G.displayType<2 && G.landscape)
            umkreisLabel.setText("UK");

        DB.openDB(getActivity());

        fillDialog();
        return v;
    }



    private View.OnClickListener onBack = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // The logo finishes the whole activity.
            getActivity().finish();
        }
    };

    private View.OnClickListener onSearch = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            // Ort/Krankenhausname
            InputMethodManager mgr = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            EditText name =(EditText)v.findViewById(R.id.name);
            G.searchValues.setName(name.getText().toString());
            mgr.hideSoftInputFromWindow(name.getWindowToken(),0);

            // Suchbegriff
            EditText suchbegriff=(EditText)v.findViewById(R.id.pattern);
            G.searchValues.setSuchbegriff(suchbegriff.getText().toString());
            mgr.hideSoftInputFromWindow(suchbegriff.getWindowToken(),0);

            // Postleitzahl
            EditText plz=(EditText)v.findViewById(R.id.plz);
            G.searchValues.setPlz(plz.getText().toString());
            mgr.hideSoftInputFromWindow(plz.getWindowToken(),0);

            //Umkreis
            EditText umkreis=(EditText)v.findViewById(R.id.umkreis);
            // The radius text is converted with G.atoi before it is stored.
            G.searchValues.setUmkreis(G.atoi(umkreis.getText().toString()));
            mgr.hideSoftInputFromWindow(umkreis.getWindowToken(),0);

            // Behandlungsart
            Spinner behArt=(Spinner)v.findViewById(R.id.behArt);
            // The spinner position is stored as an index matching the entries built in fillDialog:
            // 0 Alle, 1 Stationär, 2 Ambulant.
            G.searchValues.setBehandlungsart(behArt.getSelectedItemPosition());

            // Replaces this fragment with the result list, which reads G.searchValues when it
            // resumes.
            RehaView.setMode(RehaView.MODE_SEARCH_LIST);
        }
    };



    private View.OnClickListener onReset = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // The fresh parameters must get the refresh command again; otherwise later dialog
            // changes would no longer redraw this form.
            G.searchValues = new SearchParams();
            G.searchValues.refresh = dataChanged;
            fillDialog();
        }
    };


    private View.OnClickListener onIndikationen = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // All three selection dialogs are shown with the tag "dialog".
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            IndikationenDlg indikationenDlg = new IndikationenDlg();
            indikationenDlg.show(ft, "dialog");
        }
    };

    private View.OnClickListener onBundesland = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            BundeslandDlg bundeslandDlg = new BundeslandDlg();
            bundeslandDlg.show(ft, "dialog");
        }
    };

    private View.OnClickListener onOrte = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            OrteDlg orteDlg = new OrteDlg();
            orteDlg.show(ft, "dialog");
        }
    };


    private View.OnClickListener onBanner = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            AdItem ad = (AdItem)view.getTag();
            ad.onClick(getActivity());
        }
        };

    /**
     * Ignores the bundle and redraws every widget from searchValues. Text typed since the last
     * search is replaced with the stored values.
     */
    public Command dataChanged = new Command()
    {
        public void execute(Bundle b)
        {
            fillDialog();
        }
    };


    /**
     * Loads the search-view banner into the first image, then handles the optional second image if
     * the layout has one.
     */
    private Handler SignalHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            ImageView adImg = (ImageView) v.findViewById(R.id.adImg);
            G.banner.maxWidth = 0;
            G.banner.maxHeight = v.getHeight() / 3;
            G.banner.getAdForSearchview(adImg);

            ImageView adImg2 = (ImageView)v.findViewById(R.id.adImg2);
            if (adImg2!=null)
            {
                // The second banner is hidden below display type 1, or below type 2 in landscape.
                // For example, type 1 in portrait shows it, while type 1 in landscape hides it.
                if (G.displayType < 2 && (G.landscape || G.displayType < 1))
                    adImg2.setVisibility(View.GONE);
                else
                    G.banner.getAdForResultview(adImg2,false);
            }


        }
    };


    /**
     * Called on creation, on reset and by each refresh, and each call schedules a new banner load.
     */
    private void fillDialog()
    {
        // Indikationen
        TextView indikationen = (TextView)v.findViewById(R.id.indikationen);
        indikationen.setText(G.searchValues.getIndikationenUI());

        // Bundesland
        TextView bundesland = (TextView)v.findViewById(R.id.bundesland);
        bundesland.setText(G.searchValues.getBundeslandUI());

        // Ort
        TextView ort = (TextView)v.findViewById(R.id.ort);
        ort.setText(G.searchValues.getOrtUI());

        // Behandlungsart
        Spinner behArt =(Spinner) v.findViewById(R.id.behArt);
         // The spinner adapter is rebuilt on every fill, then the stored index is selected.
         ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>
             (getActivity(),android.R.layout.simple_spinner_item,new String[]{"Alle","Stationär","Ambulant"});
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        behArt.setAdapter(spinnerArrayAdapter);
        behArt.setSelection(G.searchValues.getBehandlungsart());

        // Ort/Krankenhausname
        EditText name =(EditText)v.findViewById(R.id.name);
        name.setText(G.searchValues.getName());

        // Suchbegriff
        EditText suchbegriff =(EditText)v.findViewById(R.id.pattern);
        suchbegriff.setText(G.searchValues.getSuchbegriff());

        // Plz
        EditText plz =(EditText)v.findViewById(R.id.plz);
        plz.setText(G.searchValues.getPlzUI());

        // Umkreis
        EditText umkreis =(EditText)v.findViewById(R.id.umkreis);
        umkreis.setText(G.searchValues.getUmkreisUI());

        // Banner
        SignalHandler.sendEmptyMessageDelayed(0,500);
    }


}

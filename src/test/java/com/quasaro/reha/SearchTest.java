/*
 * Checks the search form and its pick dialogs, the result list, and radius search. Each UI test
 * starts from RehaView and acts on views by id. The SQL tests set G.searchValues directly, then
 * run getSql through DB.getIDCollection, which returns matching clinic ids joined by commas. This
 * pins down how each SearchParams condition narrows the stub data.
 */
package com.quasaro.reha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quasaro.reha.helper.DB;
import com.quasaro.reha.helper.G;
import com.quasaro.reha.helper.ResultListAdapter;
import com.quasaro.reha.helper.SearchParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Search form, pick dialogs, result list, radius search. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends Phone {
    private RehaView reha;

    @Before
    public void setUp() {
        reha = Phone.start();
    }

    private String text(int id) {
        return ((TextView) reha.findViewById(id)).getText().toString();
    }

    private void type(int id, String value) {
        ((EditText) reha.findViewById(id)).setText(value);
    }

    private void click(int id) {
        reha.findViewById(id).performClick();
        Phone.idle();
    }

    /**
     * Clicks a pick button and returns the list of the dialog fragment it opened under the tag
     * "dialog".
     */
    private ListView pick(int button) {
        click(button);
        DialogFragment dlg = (DialogFragment) reha.getSupportFragmentManager().findFragmentByTag("dialog");
        return (ListView) dlg.getView().findViewById(R.id.liste);
    }

    private ListView results() {
        return (ListView) AppTest.left(reha).getView().findViewById(R.id.liste);
    }

    private String names(ListView list) {
        String rv = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rv += (i > 0 ? "|" : "") + ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText();
        return rv;
    }

    /**
     * Runs the current search against the database and returns the found ids, for example "3,4".
     */
    private String found() {
        return DB.getIDCollection(G.searchValues.getSql());
    }

    @Test
    public void formKeepsValuesAndResets() {
        type(R.id.name, "Isar");
        type(R.id.pattern, "Bad");
        type(R.id.plz, "836");
        type(R.id.umkreis, "25");
        ((Spinner) reha.findViewById(R.id.behArt)).setSelection(1);
        // Go copies the form into G.searchValues. Back then refills the form from it, and trash
        // resets everything, including a Bundesland set directly in SearchParams.
        click(R.id.go);
        assertTrue(AppTest.left(reha) instanceof ResultFragment);
        assertEquals("Isar", G.searchValues.getName());
        assertEquals("Bad", G.searchValues.getSuchbegriff());
        assertEquals("836", G.searchValues.getPlzUI());
        assertEquals(25, G.searchValues.maxEntfernung);
        assertEquals(1, G.searchValues.getBehandlungsart());

        click(R.id.back);
        assertEquals("Isar", text(R.id.name));
        assertEquals("25", text(R.id.umkreis));
        assertEquals(1, ((Spinner) reha.findViewById(R.id.behArt)).getSelectedItemPosition());
        G.searchValues.setBundesland(1, "Bayern");
        click(R.id.trash);
        assertEquals("", text(R.id.name));
        assertEquals("", text(R.id.plz));
        assertEquals("-Alle-", text(R.id.bundesland));
        assertEquals(0, ((Spinner) reha.findViewById(R.id.behArt)).getSelectedItemPosition());
        // The logo on the form finishes the activity.
        click(R.id.logo);
        assertTrue(reha.isFinishing());
    }

    @Test
    public void pickDialogs() {
        ListView list = pick(R.id.btnIndikationen);
        // Indications are multi-select, shown one per line in list order. A second tap on a row
        // removes it, and the all button resets to "-Alle-".
        View row = Phone.tap(list, 0);
        Phone.tap(list, 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.check).getVisibility());
        assertEquals("Kardiologie\nNeurologie", text(R.id.indikationen));
        Phone.tap(list, 0);
        assertEquals("Neurologie", text(R.id.indikationen));
        click(R.id.btnIndikationen);
        ((DialogFragment) reha.getSupportFragmentManager().findFragmentByTag("dialog")).getView().findViewById(R.id.all).performClick();
        assertEquals("-Alle-", text(R.id.indikationen));

        // Without a Bundesland all 4 places are listed. Choosing Bayern narrows the place list to
        // 2.
        assertEquals(4, pick(R.id.btnOrt).getAdapter().getCount());
        list = pick(R.id.btnBundesland);
        Phone.tap(list, 0);
        assertEquals("Bayern", text(R.id.bundesland));
        list = pick(R.id.btnOrt);
        assertEquals(2, list.getAdapter().getCount());
        Phone.tap(list, 1);
        assertEquals("Bad Reichenhall", text(R.id.ort));

        ((DialogFragment) reha.getSupportFragmentManager().findFragmentByTag("dialog")).dismiss();
        pick(R.id.btnBundesland);
        ((DialogFragment) reha.getSupportFragmentManager().findFragmentByTag("dialog")).getView().findViewById(R.id.cancel).performClick();
        assertEquals("Bayern", text(R.id.bundesland));
        pick(R.id.btnBundesland);
        ((DialogFragment) reha.getSupportFragmentManager().findFragmentByTag("dialog")).getView().findViewById(R.id.ok).performClick();
        assertEquals("-Alle-", text(R.id.bundesland));
    }

    @Test
    public void resultListAndDetails() {
        DB.exec("update reha set ortid=99 where rehaid=2");
        click(R.id.go);
        ListView list = results();
        // Rows follow clinics 1 to 4, so row 2 is clinic 3. Clinic 2 shows an empty address after
        // its ortid is pointed at 99, and it has no logo or favourite icon.
        assertEquals("Klinik Isarwinkel|Reha-Zentrum Müllerhof|Kurklinik am Sprudelhof|Taunus-Reha", names(list));
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("83646 Bad Tölz", ((TextView) first.findViewById(R.id.anschrift)).getText().toString());
        assertEquals("", ((TextView) second.findViewById(R.id.anschrift)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.logo).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.fav).getVisibility());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.logo).getVisibility());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.fav).getVisibility());

        Phone.tap(list, 2);
        Intent details = shadowOf(reha).getNextStartedActivity();
        assertEquals(DetailView.class.getName(), details.getComponent().getClassName());
        assertEquals(3, details.getIntExtra("ID", 0));
        // On the result list, the logo returns to the search form.
        click(R.id.logo);
        assertTrue(AppTest.left(reha) instanceof SearchFragment);
    }

    @Test
    public void noHitReturnsToForm() {
        type(R.id.name, "Gibtsnicht");
        click(R.id.go);
        AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        // A search with no hits shows this message, and its ok button leaves the form in place.
        assertEquals("Es wurde keine Rehaklinik gefunden.", shadowOf(dlg).getMessage().toString());
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertTrue(AppTest.left(reha) instanceof SearchFragment);
    }

    @Test
    public void radiusSearchSortsByDistance() {
        type(R.id.plz, "60311");
        type(R.id.umkreis, "30");
        click(R.id.go);
        ListView list = results();
        assertTrue(list.getAdapter() instanceof ResultListAdapter);
        // From PLZ 60311 within 30 km, the two clinics come nearest first, at 13 and 28 km. A
        // radius of 28 still keeps the second, while 27 drops it.
        assertEquals("Taunus-Reha|Kurklinik am Sprudelhof", names(list));
        assertEquals("13km", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.dist)).getText().toString());
        assertEquals("28km", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.dist)).getText().toString());
        click(R.id.back);
        type(R.id.umkreis, "28");
        click(R.id.go);
        assertEquals("Taunus-Reha|Kurklinik am Sprudelhof", names(results()));
        click(R.id.back);
        type(R.id.umkreis, "27");
        click(R.id.go);
        assertEquals("Taunus-Reha", names(results()));
    }

    @Test
    public void equalDistancesSortByName() {
        ResultListAdapter adapt = new ResultListAdapter(reha, R.layout.result_view_listitem);
        // The fifth argument acts as the distance. Beta and Zeta share 5, so they sort by name,
        // giving ids 2 then 1, and Alpha at 9 comes last.
        adapt.addItem("Zeta", "", 1, 0, 5);
        adapt.addItem("Beta", "", 2, 0, 5);
        adapt.addItem("Alpha", "", 3, 0, 9);
        adapt.sort();
        assertEquals(2, adapt.getItemId(0));
        assertEquals(1, adapt.getItemId(1));
        assertEquals(3, adapt.getItemId(2));
    }

    @Test
    public void sqlConditions() {
        G.searchValues = new SearchParams();
        // Conditions are ANDed, so of the clinics only 1 has both indications. Hessen gives 3 and
        // 4, which Behandlungsart 2 narrows to 4 and Behandlungsart 1 to 3.
        G.searchValues.addIndikation("Orthopädie", 1);
        G.searchValues.addIndikation("Kardiologie", 2);
        assertEquals("1", found());
        G.searchValues = new SearchParams();
        G.searchValues.setBundesland(2, "Hessen");
        assertEquals("3,4", found());
        G.searchValues.setBehandlungsart(2);
        assertEquals("4", found());
        G.searchValues.setBehandlungsart(1);
        assertEquals("3", found());
        G.searchValues = new SearchParams();
        G.searchValues.setOrt(2, "Bad Reichenhall");
        assertEquals("2", found());
        G.searchValues = new SearchParams();
        // The lower-case "müller" still finds Reha-Zentrum Müllerhof, which is clinic 2.
        G.searchValues.setName("müller");
        assertEquals("2", found());
        G.searchValues = new SearchParams();
        // The partial PLZ 83 finds clinics 1 and 2. The term übung keeps both, and clearing the
        // PLZ adds 3.
        G.searchValues.setPlz("83");
        assertEquals("1,2", found());
        G.searchValues.setSuchbegriff("übung");
        assertEquals("1,2", found());
        G.searchValues.setPlz("");
        assertEquals("1,2,3", found());
        // The term rücken leaves only clinic 2. Adding KBildID 2 leaves nothing, and clearing the
        // term gives 3 for that Krankheitsbild.
        G.searchValues.setSuchbegriff("rücken");
        assertEquals("2", found());
        G.searchValues.setKBildID(2);
        assertEquals("", found());
        G.searchValues.setSuchbegriff("");
        assertEquals("3", found());
    }

    @Test
    public void radiusNeedsFiveDigitsKnownPlzAndUmkreis() {
        G.searchValues = new SearchParams();
        // Radius search needs five digits, a radius above 0 and a PLZ known to the database, as
        // 99999 shows.
        G.searchValues.setPlz("6031");
        G.searchValues.setUmkreis(50);
        assertFalse(G.searchValues.haveUmkreis());
        G.searchValues.setPlz("60311");
        G.searchValues.setUmkreis(0);
        assertFalse(G.searchValues.haveUmkreis());
        // Without a radius, a full PLZ is an ordinary condition, so 60311 finds no clinic and
        // 61231 finds clinic 3.
        assertEquals("", found());
        G.searchValues.setPlz("61231");
        assertEquals("3", found());
        G.searchValues.setPlz("99999");
        G.searchValues.setUmkreis(50);
        assertFalse(G.searchValues.haveUmkreis());
        G.searchValues.setPlz("60311");
        assertTrue(G.searchValues.haveUmkreis());
        // Within 50 km of 60311, all four clinics are found. Setting 61231 reloads the source
        // coordinates.
        assertEquals("1,2,3,4", found());
        G.searchValues.setPlz("61231");
        assertTrue(G.searchValues.haveUmkreis());
        assertEquals(50.3617, G.searchValues.srcLat, 1e-9);
        // A short PLZ turns the radius off again, even though the radius is still 50.
        G.searchValues.setPlz("83");
        assertEquals("1,2", found());
    }

    @Test
    public void indikationenShortenedForTheForm() {
        G.searchValues.addIndikation("Orthopädie und Unfallchirurgie mit Sporttherapie", 9);
        // Long indication text is cut and ended with "...", and more of it is cut in dual pane.
        // G.dualPane is reset afterwards because it is static.
        assertEquals("Orthopädie und Unfallchirurgie...", G.searchValues.getIndikationenUI());
        G.dualPane = true;
        assertEquals("Orthopädie und ...", G.searchValues.getIndikationenUI());
        G.dualPane = false;
    }
}

/*
 * Checks how Banner picks ads and sizes them. setUp gives the shared G.searchValues a fresh
 * SearchParams, builds a Banner and reaches its private ads list by reflection, so each test can
 * clear that list and refill it through ad(). Each test then passes an ImageView that sits in a
 * FrameLayout to getAdForSearchview or getAdForResultview. It checks the returned item, the view's
 * tag and visibility, and the size of the drawable.
 */
package com.quasaro.reha.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;

/** The rules that the banners rest on: type, dates, Indikation, first match, size. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    private Banner banner;
    private ArrayList<AdItem> ads;
    private ImageView view;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        // G.searchValues is static, so resetting it keeps Indikationen or a KBildID set by an
        // earlier test from changing which banner matches.
        G.searchValues = new SearchParams();
        banner = new Banner(RuntimeEnvironment.getApplication());
        // This is the very list Banner picks from, so clearing or filling it here changes its
        // choice; renaming the field breaks every test.
        Field f = Banner.class.getDeclaredField("ads");
        f.setAccessible(true);
        ads = (ArrayList<AdItem>) f.get(banner);
        view = new ImageView(RuntimeEnvironment.getApplication());
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(view);
    }

    /**
     * Dates are written with LocalDate.toString, as yyyy-MM-dd. The item is appended to Banner's
     * list and returned, so a test can compare it by identity with assertSame.
     */
    private AdItem ad(int type, int indikation, String img, LocalDate starts, LocalDate ends) {
        AdItem ad = new AdItem();
        ad.type = type;
        ad.indikation = indikation;
        ad.url = "";
        ad.img = img;
        ad.starts = starts.toString();
        ad.ends = ends.toString();
        ads.add(ad);
        return ad;
    }

    @Test
    public void readsKnownTypesOnly() {
        // werbung.csv has a header row, whose type is none of the four.
        assertEquals(4, ads.size());
        assertEquals("werbung_suche: 2020-01-01-2099-12-31", ads.get(0).toString());
    }

    @Test
    public void firstRowWithinItsDatesBothIncluded() {
        LocalDate today = LocalDate.now();
        ads.clear();
        // Rows in order: one that ended yesterday, one that starts tomorrow, one of the wrong
        // type, then two that match; the first match wins, and a starts and ends of today show
        // that both bounds count.
        ad(AdItem.BANNER_SEARCH, 0, "werbung_ortho", today.minusDays(9), today.minusDays(1));
        ad(AdItem.BANNER_SEARCH, 0, "werbung_ortho", today.plusDays(1), today.plusDays(9));
        ad(AdItem.BANNER_KBILD_LISTE, 0, "werbung_ortho", today, today);
        AdItem first = ad(AdItem.BANNER_SEARCH, 0, "werbung_suche", today, today);
        ad(AdItem.BANNER_SEARCH, 0, "werbung_ortho", today, today);
        assertSame(first, banner.getAdForSearchview(view));
        assertSame(first, view.getTag());
    }

    @Test
    public void resultBannerByIndikationOrKrankheitsbild() {
        LocalDate today = LocalDate.now();
        ads.clear();
        AdItem ortho = ad(AdItem.BANNER_RESULT, 1, "werbung_ortho", today, today);
        AdItem back = ad(AdItem.BANNER_KBILD_DETAILS, 1, "werbung_ruecken", today, today);
        // With no Indikation chosen, or only Indikation 2, nothing matches; Indikation 1 matches
        // the ortho row.
        assertNull(banner.getAdForResultview(view, true));
        G.searchValues.addIndikation("Kardiologie", 2);
        assertNull(banner.getAdForResultview(view, true));
        G.searchValues.delAllIndikationen();
        G.searchValues.addIndikation("Orthopädie", 1);
        assertSame(ortho, banner.getAdForResultview(view, true));
        G.searchValues.setKBildID(1);
        // With the flag true and KBildID 1, the Krankheitsbild details row wins; with false, the
        // ortho row is used; KBildID 2 finds no row even though Indikation 1 is still set.
        assertSame(back, banner.getAdForResultview(view, true));
        assertSame(ortho, banner.getAdForResultview(view, false));
        G.searchValues.setKBildID(2);
        assertNull(banner.getAdForResultview(view, true));
        // When no ad is found, the view is left hidden.
        assertEquals(ImageView.GONE, view.getVisibility());
    }

    @Test
    public void shrinksToWidthThenHeight() {
        // The first search ad from werbung.csv is used. A maxWidth of 320 gives 320x70. A
        // maxHeight of 50 scales that by 50/70, so 320 becomes 228.57, kept as 228. A maxWidth of
        // 1000 leaves the image at its own width of 640.
        banner.maxWidth = 320;
        banner.getAdForSearchview(view);
        assertEquals(320, view.getDrawable().getIntrinsicWidth());
        assertEquals(70, view.getDrawable().getIntrinsicHeight());
        banner.maxHeight = 50;
        banner.getAdForSearchview(view);
        assertEquals(228, view.getDrawable().getIntrinsicWidth());
        assertEquals(50, view.getDrawable().getIntrinsicHeight());
        banner.maxWidth = 1000;
        banner.getAdForSearchview(view);
        assertEquals(640, view.getDrawable().getIntrinsicWidth());
    }
}

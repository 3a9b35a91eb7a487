/*
 * Tests the ways of reaching an ad list from a synced home screen, with no sign-in: a text typed
 * into the home search bar, a store picked on the stores screen, and the advanced filter with its
 * price range check. Each activity opened by a tap is built from the intent that next returns. The
 * counts and labels asserted are those of the server's starting data.
 */
package com.weldenia.app_1cuc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;

import com.weldenia.app_1cuc.Activities.FilterActivity;
import com.weldenia.app_1cuc.Activities.ListAdsActivity;
import com.weldenia.app_1cuc.Activities.MainActivity;
import com.weldenia.app_1cuc.Activities.SearchActivity;
import com.weldenia.app_1cuc.Activities.StoresActivity;

import android.support.design.widget.NavigationView;

import org.junit.Before;
import org.junit.Test;

public class SearchTest extends AppTest {
    MainActivity main;

    @Before
    public void home() throws Exception {
        sync(false, true);
        main = start(MainActivity.class, new Intent());
    }

    @Test
    public void searchesAllAdsFromTheHomeScreen() throws Exception {
        EditText input = (EditText) main.findViewById(R.id.search_bar_text);
        // The bar's focus listener is called directly, as a tap would trigger it, before text is
        // entered; the ENTER key-down event then submits the text and starts SearchActivity.
        input.getOnFocusChangeListener().onFocusChange(input, true);
        input.setText("Anuncio 1");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        SearchActivity search = start(SearchActivity.class, next(SearchActivity.class));
        assertEquals(11, count(search, R.id.ads_recycle));
        RecyclerView list = (RecyclerView) search.findViewById(R.id.ads_recycle);
        // Rows 10 and 1 of the results show their price as the free and exchange labels, not as a
        // number.
        assertEquals("Gratis", ((android.widget.TextView) row(list, 10).findViewById(R.id.price)).getText().toString());
        assertEquals("Permuta", ((android.widget.TextView) row(list, 1).findViewById(R.id.price)).getText().toString());
    }

    @Test
    public void listsAStoresAds() throws Exception {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.stores));
        StoresActivity stores = start(StoresActivity.class, next(StoresActivity.class));
        // Tapping the first store opens the same SearchActivity, limited to that store's 37 ads
        // and titled with the store's name.
        row((RecyclerView) stores.findViewById(R.id.stores_recycle), 0).performClick();
        SearchActivity search = start(SearchActivity.class, next(SearchActivity.class));
        assertEquals(37, count(search, R.id.ads_recycle));
        assertEquals("Tienda del Vendedor", search.getSupportActionBar().getTitle());
    }

    @Test
    public void advancedFilterEndsInTheFilteredList() throws Exception {
        FilterActivity filter = start(FilterActivity.class, new Intent());
        filter.findViewById(R.id.cat).performClick();
        // One tap on the category field is followed by four picks, each taking the first entry of
        // the list that is open at that moment.
        pick(0);
        pick(0);
        pick(0);
        pick(0);
        filter.findViewById(R.id.currency).performClick();
        pick(0);
        ((EditText) filter.findViewById(R.id.price_from)).setText("300");
        ((EditText) filter.findViewById(R.id.price_to)).setText("200");
        filter.findViewById(R.id.city).performClick();
        pick(0);
        filter.findViewById(R.id.show_ads).performClick();
        // A "to" price of 200 is below the "from" price of 300, so the submit only sets this error
        // on the price_to field; no list is opened.
        assertEquals("Debe ser mayor que «Precio desde»", ((EditText) filter.findViewById(R.id.price_to)).getError().toString());
        ((EditText) filter.findViewById(R.id.price_from)).setText("100");
        filter.findViewById(R.id.city).performClick();
        pick(0);
        filter.findViewById(R.id.show_ads).performClick();
        ListAdsActivity list = start(ListAdsActivity.class, next(ListAdsActivity.class));
        // After price_from is lowered to 100 the range 100 to 200 is valid, and the second submit
        // opens the filtered list with 2 ads.
        assertEquals(2, ListAdsTest.ads(list));
    }
}

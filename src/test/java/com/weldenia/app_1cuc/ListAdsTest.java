/*
 * Opens category lists from the home screen and checks their ad counts after paging, chip
 * narrowing, price sorting, the filter dialog and search. Each test works on a database-only sync
 * made before it. open goes home, taps the first category row, taps the choice at the given
 * position in the dialog that follows, and starts the ListAdsActivity that the tap asked for. ads
 * adds up both columns, since the list shows its ads in two RecyclerViews. The counts are read
 * right after each click, with no wait.
 */
package com.weldenia.app_1cuc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weldenia.app_1cuc.Activities.ListAdsActivity;
import com.weldenia.app_1cuc.Activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

public class ListAdsTest extends AppTest {
    @Before
    public void synced() throws Exception {
        sync(false, true);
    }

    // The home screen's category row, then "sell" or "buy" in its dialog, as a user opens a category.
    static ListAdsActivity open(int choice) throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        row((RecyclerView) main.findViewById(R.id.my_recycler_view), 0).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        row(dialog.getRecyclerView(), choice).performClick();
        // next returns the very intent the dialog's choice started, so the list opens with its
        // extras.
        return start(ListAdsActivity.class, next(ListAdsActivity.class));
    }

    static int ads(ListAdsActivity list) throws Exception {
        // Both column adapters are summed; a full first page is 15 + 15 = 30.
        return count(list, R.id.ads_recycle) + count(list, R.id.ads_recycle2);
    }

    static String firstTitle(ListAdsActivity list) throws Exception {
        // The left column holds the first ad, so its row 0 gives the top of the sort order.
        return ((TextView) row((RecyclerView) list.findViewById(R.id.ads_recycle), 0).findViewById(R.id.title)).getText().toString();
    }

    /**
     * Clicks the chip at that index inside one of the three chip rows, one row for each category
     * level.
     */
    static void chip(ListAdsActivity list, int layout, int index) throws Exception {
        ((LinearLayout) list.findViewById(layout)).getChildAt(index).performClick();
    }

    // With the pictures of a sync with images, drawn by the native graphics that the start uses.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCategoryOpensAsSellOrBuyInTwoColumnsAndPagesOnScroll() throws Exception {
        // A second sync, with images, on top of the one already made, so the rows have pictures to
        // draw.
        sync(true, true);
        // The other choice of the same category holds 4 ads.
        assertEquals(4, ads(open(1)));
        ListAdsActivity list = open(0);
        assertEquals(15, count(list, R.id.ads_recycle));
        assertEquals(15, count(list, R.id.ads_recycle2));
        NestedScrollView scroll = (NestedScrollView) list.findViewById(R.id.nested_scroll_view);
        // The whole window is measured and laid out at phone size first, so that the scroll view
        // and its child have real heights; the empty Canvas only serves that layout.
        AppHost.draw(list.getWindow().getDecorView(), new android.graphics.Canvas(), 1080, 1920, View.MeasureSpec.EXACTLY);
        // Child height minus viewport height is the largest scroll offset, so this reaches the
        // bottom; the next page then brings the total from 30 to 35.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        assertEquals(35, ads(list));
    }

    @Test
    public void chipsNarrowThreeLevelsAndSortingKeepsTheDeepestOne() throws Exception {
        ListAdsActivity list = open(0);
        // Each level narrows the one above: 19, then 10, then 5.
        chip(list, R.id.mainCatLayout, 0);
        assertEquals(19, ads(list));
        chip(list, R.id.mainCatLayout2, 0);
        assertEquals(10, ads(list));
        chip(list, R.id.mainCatLayout3, 0);
        assertEquals(5, ads(list));
        // Sorting after the third chip still shows 5, so the sort works inside the deepest chip
        // and not over the whole category.
        list.findViewById(R.id.money_up).performClick();
        assertEquals(5, ads(list));
    }

    @Test
    public void sortsByPriceUpAndDown() throws Exception {
        ListAdsActivity list = open(0);
        // Price down puts "Anuncio 38" first and price up puts "Anuncio 0" first.
        list.findViewById(R.id.money_down).performClick();
        assertEquals("Anuncio 38", firstTitle(list));
        list.findViewById(R.id.money_up).performClick();
        assertEquals("Anuncio 0", firstTitle(list));
    }

    /**
     * Taps a filter row and returns it so that the fields inside it can be set.
     */
    static View filterRow(MaterialDialog dialog, int position) throws Exception {
        View row = AppTest.row(dialog.getRecyclerView(), position);
        row.performClick();
        return row;
    }

    @Test
    public void filterDialogAppliesRangesChoicesCheckboxesPricePhotoAndCityAndResets() throws Exception {
        ListAdsActivity list = open(0);
        list.findViewById(R.id.filter_button).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The apply button is kept and clicked again for each combination below.
        View apply = dialog.getActionButton(DialogAction.POSITIVE);

        // A price range of 150 to 300 leaves 14 ads.
        View price = filterRow(dialog, 0);
        ((EditText) price.findViewById(R.id.value1)).setText("150");
        ((EditText) price.findViewById(R.id.value2)).setText("300");
        apply.performClick();
        assertEquals(14, ads(list));
        // The neutral button clears every filter, and the next apply shows the full first page of
        // 30 again.
        dialog.getActionButton(DialogAction.NEUTRAL).performClick();
        apply.performClick();
        assertEquals(30, ads(list));

        ((CheckBox) filterRow(dialog, 1).findViewById(R.id.checkbox)).setChecked(true);
        apply.performClick();
        assertEquals(4, ads(list));
        ((CheckBox) filterRow(dialog, 1).findViewById(R.id.checkbox)).setChecked(false);

        ((RadioGroup) filterRow(dialog, 2).findViewById(R.id.radio_group)).check(4);
        apply.performClick();
        assertEquals(0, ads(list));
        ((RadioGroup) filterRow(dialog, 2).findViewById(R.id.radio_group)).check(3);

        CheckBox air = (CheckBox) filterRow(dialog, 5).findViewById(R.id.checkbox);
        air.setChecked(true);
        apply.performClick();
        assertEquals(0, ads(list));
        // Unchecking and applying again gives 30, so a cleared checkbox drops its condition.
        air.setChecked(false);
        apply.performClick();
        assertEquals(30, ads(list));

        View year = filterRow(dialog, 3);
        ((EditText) year.findViewById(R.id.value1)).setText("2000");
        ((EditText) year.findViewById(R.id.value2)).setText("2010");
        apply.performClick();
        // A year range of 2000 to 2010 leaves 10 ads.
        assertEquals(10, ads(list));

        // Ranges compare numbers: 3 doors are within 2 to 10.
        View doors = filterRow(dialog, 6);
        ((EditText) doors.findViewById(R.id.value1)).setText("2");
        ((EditText) doors.findViewById(R.id.value2)).setText("10");
        apply.performClick();
        // The year range is still set, so 3 is the count with both ranges applied together.
        assertEquals(3, ads(list));
    }

    @Test
    public void searchInsideTheCategory() throws Exception {
        ListAdsActivity list = open(0);
        EditText text = (EditText) list.findViewById(R.id.searchTextView);
        text.setText("Anuncio 3");
        // The search runs through the editor's search action, fired after the text has been set.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(10, ads(list));
    }
}

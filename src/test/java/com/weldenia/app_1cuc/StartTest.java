/*
 * Starts the home screen under a plain Robolectric runner, with no sign-in and no sync from
 * AppTest. It checks that the screen asks for a full sync in a dialog whose positive button reads
 * Sincronizar, and that it shows its resume toast.
 */
package com.weldenia.app_1cuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;

import com.weldenia.app_1cuc.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void withoutLocalDatabaseTheHomeScreenAsksForAFullSync() {
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Sincronizar", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("onActivityResumed!"));
    }
}

/*
 * Walks the home screen's drawer entries: intro slides, settings, language, sharing and feedback,
 * signing in and out, the account screens and messages. home starts a fresh MainActivity, and
 * drawer calls its onNavigationItemSelected with the item found in the navigation menu. Each
 * screen that an item opens is started from the intent that next finds. Most tests first sync the
 * database only; those that need the user's own data call signIn and then make a full sync.
 */
package com.weldenia.app_1cuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.weldenia.app_1cuc.Activities.AccountActivity;
import com.weldenia.app_1cuc.Activities.AuthActivity;
import com.weldenia.app_1cuc.Activities.ConversationActivity;
import com.weldenia.app_1cuc.Activities.MainActivity;
import com.weldenia.app_1cuc.Activities.MessagesActivity;
import com.weldenia.app_1cuc.Activities.PreferencesActivity;
import com.weldenia.app_1cuc.Activities.SliderActivity;
import com.weldenia.app_1cuc.Util.DatePickerFragment;

import org.junit.Test;

public class MenuTest extends AppTest {
    static MainActivity home() {
        return start(MainActivity.class, new Intent());
    }

    static void drawer(MainActivity main, int item) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item));
    }

    /**
     * Starts the slider that the last action asked for, checks its type extra and returns its page
     * count.
     */
    static int slides(int type) throws Exception {
        SliderActivity slider = start(SliderActivity.class, next(SliderActivity.class));
        assertEquals(type, slider.getIntent().getIntExtra("type", 0));
        return ((ViewPager) slider.findViewById(R.id.view_pager)).getAdapter().getCount();
    }

    @Test
    public void introSlidesForFirstRunHelpAndInfo() throws Exception {
        sync(true, true);
        MainActivity main = home();
        // A first run opens the intro slides, type 3 with 2 pages, and then stores isFirstRun as
        // false.
        assertEquals(2, slides(3));
        // The default of true makes the check fail if the key was never written.
        assertFalse(app().getSharedPreferences("Auth", 0).getBoolean("isFirstRun", true));
        drawer(main, R.id.help);
        assertEquals(1, slides(1));
        drawer(main, R.id.info);
        assertEquals(1, slides(2));
    }

    @Test
    public void settingsChooseDownloadSyncModeAndDate() throws Exception {
        sync(false, true);
        drawer(home(), R.id.preferences);
        PreferencesActivity prefs = start(PreferencesActivity.class, next(PreferencesActivity.class));
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) prefs.getSupportFragmentManager().findFragmentById(R.id.prefs_frame);
        // Each click writes its choice to the "Preferences" shared preferences, which the
        // assertions read back.
        settings.findPreference("download_without_images").performClick();
        assertEquals("without", app().getSharedPreferences("Preferences", 0).getString("download", ""));
        settings.findPreference("manual_sync").performClick();
        assertEquals("manual", app().getSharedPreferences("Preferences", 0).getString("sync", ""));
        settings.findPreference("date").performClick();
        // Idling lets the fragment transaction run, so that findFragmentByTag finds the picker
        // afterwards.
        idle();
        DatePickerDialog picker = (DatePickerDialog) ((DatePickerFragment) prefs.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
        // DatePicker months count from 0, so 0 is the first month of the year.
        picker.updateDate(2026, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The stored value has no zero padding in its time part, hence "0:0:0".
        assertEquals("2026-01-15 0:0:0", app().getSharedPreferences("Preferences", 0).getString("date", ""));
        // The summary uses the Spanish set in resetApp, with the month short and the time padded.
        assertEquals("15 ene 2026, 00:00", settings.findPreference("date").getSummary().toString());
    }

    @Test
    public void languageSwitchesBetweenSpanishAndEnglish() throws Exception {
        sync(false, true);
        MainActivity main = home();
        // The item toggles: the first call switches the texts to English and the second back to
        // Spanish.
        drawer(main, R.id.language);
        assertEquals("Post an ad", ((TextView) main.findViewById(R.id.add_ad)).getText().toString());
        drawer(main, R.id.language);
        assertEquals("Publicar anuncio", ((TextView) main.findViewById(R.id.add_ad)).getText().toString());
    }

    @Test
    public void sharesTheAppOrTheDatabaseFileAndSendsFeedback() throws Exception {
        sync(false, true);
        MainActivity main = home();
        drawer(main, R.id.share);
        // The second option of the share dialog is the one that sends the database file, zipped,
        // per the check on 1cuc.zip below.
        pick(1);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        while (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) chooser = shadowOf(main).getNextStartedActivity();
        // The chooser wraps the real send intent, whose stream extra is the file's Uri.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.getPath().endsWith("/1cuc/1cuc.zip"));

        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail";
        mail.activityInfo.name = "Mail";
        // The mail activity is registered for exactly this intent, so the package manager can
        // resolve an app for the feedback item.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@marketplace.example")), mail);
        drawer(main, R.id.feedback);
        Intent email = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("APP Android"));
    }

    /**
     * Fills in the sign-in form and waits until the screen either finishes, on success, or shows
     * an error text.
     */
    static void signInWith(String password) throws Exception {
        drawer(home(), R.id.sign_in);
        AuthActivity auth = start(AuthActivity.class, next(AuthActivity.class));
        ((EditText) auth.findViewById(R.id.email)).setText("demo@example.com");
        ((EditText) auth.findViewById(R.id.password)).setText(password);
        auth.findViewById(R.id.sign_in).performClick();
        waitUntil(() -> auth.isFinishing() || ((TextView) auth.findViewById(R.id.error)).length() > 0);
    }

    @Test
    public void signsInAndOut() throws Exception {
        sync(false, true);
        signInWith("wrong");
        // A wrong password stores no token.
        assertFalse(app().getSharedPreferences("Auth", 0).contains("token"));
        signInWith("demo1234");
        assertEquals("native", app().getSharedPreferences("Auth", 0).getString("type", ""));
        // A successful sign-in starts MainActivity, which next picks up.
        MainActivity main = start(MainActivity.class, next(MainActivity.class));
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog starts a download with onlyDb false; the default of true fails the
        // check if the extra is missing.
        Intent download = shadowOf(main).getNextStartedService();
        assertFalse(download.getBooleanExtra("onlyDb", true));
        // Robolectric only records a started service, so the download is run by hand with the same
        // intent.
        org.robolectric.Robolectric.buildService(DownloadService.class, download).create().get().onHandleIntent(download);
        idle();
        assertEquals("Demo", query("SELECT name FROM UserInfo WHERE id = 1"));
        offline();
        drawer(main, R.id.sign_out);
        // Offline, signing out shows no dialog and only the toast.
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Solo con conexión a internet", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // A connected Wi-Fi network is set back, after which signing out clears the stored token.
        shadowOf((android.net.ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, true));
        drawer(main, R.id.sign_out);
        assertFalse(app().getSharedPreferences("Auth", 0).contains("token"));
    }

    @Test
    public void showsTheBalanceAndRefusesACard() throws Exception {
        // A full sync after signIn brings in the account data that the balance screen reads.
        signIn();
        sync(false, false);
        MainActivity main = home();
        drawer(main, R.id.my_count);
        AccountActivity account = start(AccountActivity.class, next(AccountActivity.class));
        assertEquals("0 CUC", ((TextView) account.findViewById(R.id.result)).getText().toString());
        drawer(main, R.id.activate_card);
        // The card item opens another AccountActivity, so a fresh instance is started from its own
        // intent.
        AccountActivity card = start(AccountActivity.class, next(AccountActivity.class));
        ((EditText) card.findViewById(R.id.code)).setText("1234-5678");
        card.findViewById(R.id.activate).performClick();
        // The refusal text comes from the server's answer, so the test waits for it on the looper.
        waitUntil(() -> "Card refused".equals(((TextView) card.findViewById(R.id.result)).getText().toString()));
    }

    @Test
    public void listsConversationsAndRepliesOnlineAndOffline() throws Exception {
        signIn();
        sync(false, false);
        // The flag is cleared first, so the next assertion shows that opening the messages screen
        // sets it.
        app().getSharedPreferences("Preferences", 0).edit().putBoolean("isReadMessages", false).commit();
        drawer(home(), R.id.messages);
        MessagesActivity messages = start(MessagesActivity.class, next(MessagesActivity.class));
        assertTrue(app().getSharedPreferences("Preferences", 0).getBoolean("isReadMessages", false));
        assertEquals(1, count(messages, R.id.messages_recycler));
        row((RecyclerView) messages.findViewById(R.id.messages_recycler), 0).performClick();
        ConversationActivity conversation = start(ConversationActivity.class, next(ConversationActivity.class));
        assertEquals("Seller", conversation.getSupportActionBar().getTitle());
        assertEquals(1, count(conversation, R.id.messages_recycler));

        ((EditText) conversation.findViewById(R.id.reply)).setText("Sí, todavía");
        conversation.findViewById(R.id.send).performClick();
        // Online, the reply shows up as the second message only after the server answers.
        waitUntil(() -> count(conversation, R.id.messages_recycler) == 2);
        offline();
        ((EditText) conversation.findViewById(R.id.reply)).setText("¿Cuándo nos vemos?");
        conversation.findViewById(R.id.send).performClick();
        // Offline, the reply is queued at once as type 4, the type of the queued message row in
        // ListSyncTest.
        assertEquals("4", query("SELECT type FROM ListSync WHERE synced = 0"));
    }
}

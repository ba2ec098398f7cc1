/*
 * Drives the settings screen through Robolectric as a user would, opening it from the launcher's
 * menu with the intent the launcher itself started. The helpers find a preference by key in the
 * fragment held in fl_content, tap its row in the list, and read its summary or the toolbar title.
 * One test sets the start folder and runs the speed test through the file picker. One switches
 * languages and checks that both the settings screen and the launcher come back in the chosen
 * language. One follows the about entries out to the store, a thanks dialog, mail and a donation
 * page.
 */
package com.zalnovik.hashmaster;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.zalnovik.hashmaster.ui.activity.MainActivity;
import com.zalnovik.hashmaster.ui.activity.SettingsActivity;
import com.zalnovik.hashmaster.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends UiTestSupport {

    /**
     * PreferenceFragment is a platform fragment rather than a support one, so it is looked up
     * through the platform fragment manager.
     */
    private static PreferenceFragment prefs(Activity settings) {
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.fl_content);
    }

    /** Taps the preference with this key in the settings list. */
    private static void click(Activity settings, String key) {
        PreferenceFragment fragment = prefs(settings);
        Preference preference = fragment.findPreference(key);
        // A preference has no view of its own to click, so its row is found by matching the list
        // adapter's items against it by identity. A key whose preference never appears in the
        // adapter ends in an AssertionError naming that key.
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                shadowOf(list).performItemClick(i);
                // Idling the main looper runs the click handler and anything it posts, such as a
                // dialog or an activity start, before the caller checks the result.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(key);
    }

    private static String summary(Activity settings, String key) {
        // String.valueOf turns a null summary into the text "null" instead of throwing, so a
        // missing summary fails the caller's equality check.
        return String.valueOf(prefs(settings).findPreference(key).getSummary());
    }

    private static String title(Activity screen) {
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString();
    }

    private static ActivityController<SettingsActivity> openSettings(MainActivity main) {
        // The menu click only records a start-for-result, and that recorded intent is used to
        // build the real SettingsActivity. peek leaves the request queued, and leave takes it from
        // there later to hand the result back.
        shadowOf(main).clickMenuItem(R.id.settings);
        ShadowActivity.IntentForResult request = shadowOf(main).peekNextStartedActivityForResult();
        return Robolectric.buildActivity(SettingsActivity.class, request.intent).setup();
    }

    @Test
    public void startFolderAndSpeedTestAreSet() throws Exception {
        File folder = temp.newFolder("start");
        File file = new File(folder, "test.bin");
        // A one-byte file keeps the timed hash trivially short.
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        // So small that it is hashed in under a millisecond.
        out.setLength(1);
        out.close();
        final SettingsActivity settings = openSettings(launch(0)).get();
        assertEquals("Settings", title(settings));
        assertEquals("Current version: 1.0", summary(settings, "check_update"));
        assertEquals("Choose a file to test the hashing speed", summary(settings, "computing_power_test"));

        // Tapping the entry opens the file picker, and pick answers it with the folder and no
        // files.
        click(settings, "choice_start_path");
        pick(settings, folder);
        assertEquals(folder.getAbsolutePath(), summary(settings, "choice_start_path"));
        assertEquals(folder.getAbsolutePath(), PrefsHelper.getString(settings, "start_path", null));

        // A file under 200 MB asks first.
        click(settings, "computing_power_test");
        // The toast shows as soon as the entry is tapped, before any file is chosen. pick then
        // answers with the folder and the one-byte file, and the positive button confirms hashing
        // it anyway.
        assertEquals("A file over 200 MB gives a better result", ShadowToast.getTextOfLatestToast());
        pick(settings, folder, file);
        tap(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // The speed test runs off the main thread, so the test polls until a positive value is
        // stored under computing_power; the default of -1 means nothing is stored yet.
        waitFor(() -> PrefsHelper.getLong(settings, "computing_power", -1) > 0);
        assertTrue(summary(settings, "computing_power_test").endsWith("/s"));


        // The home arrow finishes the screen instead of navigating elsewhere.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    /** Chooses the language at this index of the list in the settings screen, which recreates it. */
    private static SettingsActivity chooseLanguage(ActivityController<SettingsActivity> settings, int index) {
        // After idling, the activity is read from the controller again, because choosing a
        // language recreates the screen.
        click(settings.get(), "language");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        return settings.get();
    }

    /** Leaves settings as the back arrow does, handing its result to the launcher. */
    private static MainActivity leave(ActivityController<SettingsActivity> settings, ActivityController<MainActivity> main) {
        // The home click sets the result code that is read below, and the screen is then driven
        // through pause, stop and destroy.
        shadowOf(settings.get()).clickMenuItem(android.R.id.home);
        settings.pause().stop().destroy();
        // This takes the request that openSettings only peeked at, and returns the settings result
        // code to the launcher with no data. Idling lets the launcher react, so its tabs show the
        // new language.
        ShadowActivity.IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
        shadowOf(main.get()).receiveResult(request.intent, shadowOf(settings.get()).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        return main.get();
    }

    private static String tab(MainActivity main, int index) {
        return ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(index).getText().toString();
    }

    @Test
    public void choosingALanguageShowsSettingsAndThenTheLauncherInIt() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<SettingsActivity> settings = openSettings(main.get());
        // Before any choice is made, the summary reads System language.
        assertEquals("System language", summary(settings.get(), "language"));

        // In this list, index 1 is Simplified Chinese and index 0 is English, as the summaries
        // below confirm.
        SettingsActivity chinese = chooseLanguage(settings, 1);
        assertEquals("设置", title(chinese));
        assertEquals("简体中文", summary(chinese, "language"));
        assertEquals("比较", tab(leave(settings, main), 1));

        // The launcher controller lives on across both rounds; only the settings screen is built
        // anew.
        settings = openSettings(main.get());
        assertEquals("English", summary(chooseLanguage(settings, 0), "language"));
        assertEquals("Settings", title(settings.get()));
        assertEquals("Compare", tab(leave(settings, main), 1));
    }

    @Test
    public void aboutEntriesOpenTheStoreThanksMailAndDonatePage() {
        // A package with the store's name is installed so that the update entry finds it and
        // addresses its intent to that package.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        SettingsActivity settings = openSettings(launch(0)).get();

        click(settings, "check_update");
        // The store intent is found in the application's record of started activities, while the
        // mail and donation intents later are found in the activity's record.
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.zalnovik.hashmaster"), market.getData());
        assertEquals("com.android.vending", market.getPackage());

        click(settings, "thanks_list");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // No mail app: a dialog asks first, then the mail is handed on all the same.
        click(settings, "feedback_by_email");
        // The positive button lets the mail go out through a SENDTO intent, and its mailto address
        // is checked below.
        tap(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@hashmaster.invalid", mail.getDataString());

        click(settings, "spirit_me");
        // The donation page opens as a VIEW intent and is followed by a thank-you toast.
        assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());
        assertEquals("Thank you for your support!", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * A base class for the screen tests, run under Robolectric with a fresh temporary folder for each
 * test. Its helpers launch the launcher with storage already granted, build the activity a screen
 * started using its own intent, answer the file picker with chosen paths, tap dialog buttons and
 * read the values shown. Robolectric holds main-thread work until the looper is idled, while
 * hashing and loading run on worker threads. So waitFor alternates idling the main looper with
 * short sleeps until its condition holds.
 */
package com.zalnovik.hashmaster;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.leon.lfilepickerlibrary.PickerActivity;
import com.zalnovik.hashmaster.ui.activity.MainActivity;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app as a user does: screens, taps, the picker's answer, and waits for the work. */
@RunWith(RobolectricTestRunner.class)
public abstract class UiTestSupport {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** Runs the main looper until the condition holds, while the app's worker threads go on. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The limit is 20 seconds. The condition is checked after each idle, so a condition that
        // is already true returns after one idle without sleeping, and any exception from the
        // condition passes straight to the test.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** Taps a dialog's button; the dialog hands the tap on through the main looper. */
    protected static void tap(Dialog dialog, int which) {
        // Either the platform or the support-library AlertDialog is accepted; any other Dialog
        // fails the cast with a ClassCastException.
        Button button = dialog instanceof android.app.AlertDialog
                ? ((android.app.AlertDialog) dialog).getButton(which) : ((AlertDialog) dialog).getButton(which);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected File file(String name, String content) throws IOException {
        File file = new File(temp.getRoot(), name);
        // Missing parent folders are created, and an existing file is overwritten, which the tests
        // use to change a file's content in place.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("UTF-8"));
        out.close();
        return file;
    }

    /** The launcher, with storage access granted, showing the tab at index tab. */
    protected static MainActivity launch(int tab) {
        // Granting before launch keeps the launcher from asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Starts the screen that from started last, with the intent it started it with. */
    protected static <T extends Activity> T open(Activity from, Class<T> screen) {
        // Each call takes one started intent off the queue and asserts it names the expected
        // screen, so calls must follow the order of the starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Answers the picker that activity (or one of its fragments) opened last. */
    protected static void pick(Activity activity, File folder, File... files) {
        // The picker request is taken off the queue and must be for PickerActivity. The chosen
        // files go under "paths" and the folder under "path"; with no files given, the list is
        // empty, as happens when only a folder is picked.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PickerActivity.class.getName(), request.intent.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        Intent data = new Intent().putStringArrayListExtra("paths", paths).putExtra("path", folder.getAbsolutePath());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
    }

    /** The value a SymmetryItemView shows. */
    protected static String right(View root, int id) {
        // Reads the tv_right text inside the view with the given id.
        return ((TextView) root.findViewById(id).findViewById(R.id.tv_right)).getText().toString();
    }

    protected static String right(Activity activity, int id) {
        return right(activity.findViewById(android.R.id.content), id);
    }

    protected static ArrayList<String> list(String... items) {
        // The list is copied so that callers can change it; Arrays.asList alone is fixed in size.
        return new ArrayList<>(Arrays.asList(items));
    }
}

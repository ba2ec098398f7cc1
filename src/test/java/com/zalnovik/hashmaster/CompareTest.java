package com.zalnovik.hashmaster;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.zalnovik.hashmaster.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CompareTest extends UiTestSupport {
    private static final String ABC = "900150983cd24fb0d6963f7d28e17f72";

    private static ClipboardManager clipboard() {
        return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Test
    public void aTypedMd5IsComparedWithAPickedFile() throws Exception {
        File file = file("a.txt", "abc");
        final MainActivity main = launch(1);
        EditText input = main.findViewById(R.id.et_md5);
        input.setText("123");
        main.findViewById(R.id.btn_clean).performClick();
        assertEquals("", input.getText().toString());
        // A clip that holds no text pastes nothing.
        clipboard().setPrimaryClip(ClipData.newIntent("link", new Intent()));
        main.findViewById(R.id.btn_paste).performClick();
        assertEquals("", input.getText().toString());
        clipboard().setText("  " + ABC.toUpperCase() + " \n");
        main.findViewById(R.id.btn_paste).performClick();
        main.findViewById(R.id.btn_choice_file).performClick();
        pick(main, file.getParentFile(), file);

        waitFor(() -> right(main, R.id.siv_file_md5).equals(ABC));
        assertEquals("a.txt", right(main, R.id.siv_file_name));
        assertEquals(ABC, right(main, R.id.siv_compare_md5));
        assertEquals("Identical", right(main, R.id.siv_compare_result));

        input.setText("00000000000000000000000000000000");
        main.findViewById(R.id.btn_choice_file).performClick();
        pick(main, file.getParentFile(), file);
        waitFor(() -> right(main, R.id.siv_compare_result).equals("Different"));
    }

    @Test
    public void anEmptyOrShortMd5IsRefused() {
        MainActivity main = launch(1);
        main.findViewById(R.id.btn_choice_file).performClick();
        assertEquals("Please enter an MD5 first", ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.et_md5)).setText(ABC.substring(1));
        main.findViewById(R.id.btn_choice_file).performClick();
        assertEquals("Please check the MD5: it has 32 characters", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void twoFilesAreComparedCopiedRepickedAndReset() throws Exception {
        File first = file("a.txt", "abc");
        File same = file("b.txt", "abc");
        File longer = file("c.txt", "abcd");
        File sameSize = file("d.txt", "abd");
        final MainActivity main = launch(1);
        main.findViewById(R.id.csv_buttom).findViewById(R.id.tv_right).performClick();
        assertTrue(main.findViewById(R.id.ll_files_compare).isShown());
        assertFalse(main.findViewById(R.id.ll_str_compare).isShown());

        main.findViewById(R.id.tv_choice_first_file).performClick();
        pick(main, first.getParentFile(), first);
        main.findViewById(R.id.tv_choice_other_file).performClick();
        pick(main, same.getParentFile(), same);
        waitFor(() -> right(main, R.id.siv_compare_file_result).equals("Same"));
        assertEquals(ABC, right(main, R.id.siv_first_file_md5));
        assertEquals("3", right(main, R.id.siv_other_file_size));

        main.findViewById(R.id.ll_first_file_view).performClick();
        assertEquals(ABC, clipboard().getPrimaryClip().getItemAt(0).getText().toString());

        // A long press picks that side again: the old verdict goes while the new hash is pending,
        // and a different size shows before the hash is in.
        main.findViewById(R.id.ll_other_file_view).performLongClick();
        pick(main, sameSize.getParentFile(), sameSize);
        assertFalse(main.findViewById(R.id.ll_file_compare_result).isShown());
        waitFor(() -> right(main, R.id.siv_compare_file_result).equals("Different"));
        main.findViewById(R.id.ll_other_file_view).performLongClick();
        pick(main, longer.getParentFile(), longer);
        assertEquals("Different (the sizes differ)", right(main, R.id.siv_compare_file_result));
        waitFor(() -> right(main, R.id.siv_compare_file_result).equals("Different"));

        main.findViewById(R.id.btn_choice_compare_file_again).performClick();
        assertTrue(main.findViewById(R.id.tv_choice_first_file).isShown());
        assertFalse(main.findViewById(R.id.ll_first_file_view).isShown());
        assertFalse(main.findViewById(R.id.ll_file_compare_result).isShown());
    }

    @Test
    public void aHashThatEndsAfterTheLauncherIsLeftIsDropped() throws Exception {
        File file = file("a.txt", "abc");
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = launcher.get();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        main.findViewById(R.id.csv_buttom).findViewById(R.id.tv_right).performClick();
        final View files = main.findViewById(R.id.ll_files_compare);
        main.findViewById(R.id.tv_choice_first_file).performClick();
        pick(main, file.getParentFile(), file);
        main.findViewById(R.id.tv_choice_other_file).performClick();
        pick(main, file.getParentFile(), file);
        // Both hashes end while the launcher is still there; their results come after it is gone.
        Thread.sleep(1000);
        launcher.pause().stop().destroy();
        waitFor(() -> right(files, R.id.siv_first_file_md5).equals(ABC) && right(files, R.id.siv_other_file_md5).equals(ABC));
    }
}

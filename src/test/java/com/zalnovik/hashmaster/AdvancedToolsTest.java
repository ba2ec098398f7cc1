package com.zalnovik.hashmaster;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.zalnovik.hashmaster.app.AppConfig;
import com.zalnovik.hashmaster.ui.activity.BatchVideoModefyActivity;
import com.zalnovik.hashmaster.ui.activity.CalFirewareActivity;
import com.zalnovik.hashmaster.ui.activity.Md5ModefyActivity;
import com.zalnovik.hashmaster.ui.activity.MainActivity;
import com.zalnovik.hashmaster.util.Md5Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdvancedToolsTest extends UiTestSupport {

    private static <T extends android.app.Activity> T openTool(int row, Class<T> screen) {
        MainActivity main = launch(2);
        main.findViewById(row).performClick();
        return open(main, screen);
    }

    @Test
    public void oneFilesMd5IsChanged() throws Exception {
        final File file = file("movie.mp4", "abc");
        final Md5ModefyActivity screen = openTool(R.id.siv_modefy_video, Md5ModefyActivity.class);
        screen.findViewById(R.id.btn_start_modefy).performClick();
        assertEquals("No files to modify", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.btn_choice_file).performClick();
        pick(screen, file.getParentFile(), file);
        assertEquals("movie.mp4", right(screen, R.id.siv_file_name));
        waitFor(() -> right(screen, R.id.siv_file_md5).equals("900150983cd24fb0d6963f7d28e17f72"));

        screen.findViewById(R.id.btn_start_modefy).performClick();
        waitFor(() -> file.length() == 39 && right(screen, R.id.siv_file_md5).equals(Md5Utils.md5OfFile(file, null)));
        assertNotEquals("900150983cd24fb0d6963f7d28e17f72", right(screen, R.id.siv_file_md5));
    }

    private static File sized(File dir, String name, long size) throws Exception {
        File file = new File(dir, name);
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        out.setLength(size);
        out.close();
        return file;
    }

    @Test
    public void firmwareZipsAreListedLargestFirstHashedThenCopied() throws Exception {
        File top = new File(AppConfig.externalStoragePath);
        top.mkdirs();
        sized(top, "small.zip", 1024);
        sized(top, "big.bin", 60L << 20);
        File one = sized(top, "one.zip", 60L << 20);
        File larger = sized(top, "two.zip", 70L << 20);

        final CalFirewareActivity screen = openTool(R.id.siv_cal_fireware, CalFirewareActivity.class);
        final RecyclerView list = screen.findViewById(R.id.rv_fireware_list);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("two.zip", right(list.getChildAt(0), R.id.siv_file_name));
        assertEquals("one.zip", right(list.getChildAt(1), R.id.siv_file_name));
        assertTrue(screen.findViewById(R.id.tv_result_tip).isShown());

        list.getChildAt(0).performClick();
        waitFor(() -> "Tap again to copy the MD5".equals(ShadowToast.getTextOfLatestToast()));
        list.getChildAt(0).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(Md5Utils.md5OfFile(larger, null), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A package that is gone by the time it is tapped ends the wait all the same.
        assertTrue(one.delete());
        list.getChildAt(1).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        for (File file : top.listFiles()) {
            file.delete();
        }
    }

    @Test
    public void withoutFirmwareADialogClosesTheScreen() throws Exception {
        File top = new File(AppConfig.externalStoragePath);
        top.mkdirs();
        final CalFirewareActivity screen = openTool(R.id.siv_cal_fireware, CalFirewareActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());

        // Storage that can't be listed has no firmware either.
        assertTrue(top.delete());
        openTool(R.id.siv_cal_fireware, CalFirewareActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != dialog);
    }

    @Test
    public void batchModifyAppendsAUuidToEachFile() throws Exception {
        File video = file("a.mp4", "abc");
        File other = file("b.txt", "abc");
        file("sub/c.mp4", "not direct");
        final BatchVideoModefyActivity screen = openTool(R.id.siv_modefy_videos, BatchVideoModefyActivity.class);
        screen.findViewById(R.id.btn_start_modefy).performClick();
        assertEquals("No files to modify", ShadowToast.getTextOfLatestToast());

        // With the video filter on, a folder gives its direct videos only.
        screen.findViewById(R.id.btn_choice_dir).performClick();
        pick(screen, video.getParentFile());
        final RecyclerView list = screen.findViewById(R.id.rv_batch_modefy);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("a.mp4", right(list.getChildAt(0), R.id.siv_file_name));
        assertEquals("Not modified yet", right(list.getChildAt(0), R.id.siv_modefy_result));

        // Unticking the filter warns once.
        CheckBox filter = screen.findViewById(R.id.cb_video_filter);
        filter.setChecked(false);
        Dialog warning = ShadowDialog.getLatestDialog();
        tap(warning, DialogInterface.BUTTON_POSITIVE);
        filter.setChecked(true);
        filter.setChecked(false);
        assertEquals(warning, ShadowDialog.getLatestDialog());

        screen.findViewById(R.id.btn_choice_files).performClick();
        pick(screen, video.getParentFile(), video, other);
        screen.findViewById(R.id.btn_start_modefy).performClick();
        waitFor(() -> list.getChildCount() == 2 && right(list.getChildAt(1), R.id.siv_modefy_result).equals("Modified"));
        assertEquals(39, video.length());
        assertEquals(39, other.length());

        list.getChildAt(0).performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/mp4", view.getType());
        assertEquals(video.getAbsolutePath(), view.getData().toString());
    }
}

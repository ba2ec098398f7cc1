package com.zalnovik.hashmaster;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.leon.lfilepickerlibrary.PickerActivity;
import com.zalnovik.hashmaster.ui.activity.MainActivity;
import com.zalnovik.hashmaster.util.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class Md5CalTest extends UiTestSupport {

    private static String clipboard() {
        ClipboardManager manager = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return manager.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static String rowText(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void textIsHashedOnEachKeyAndCopied() {
        MainActivity main = launch(0);
        main.findViewById(R.id.siv_cal_str).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_copy_str_result).performClick();
        assertEquals("No result yet", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.et_str)).setText("abc");
        assertEquals("900150983cd24fb0d6963f7d28e17f72", ((TextView) dialog.findViewById(R.id.tv_str_result)).getText().toString());
        dialog.findViewById(R.id.btn_copy_str_result).performClick();
        assertEquals("900150983cd24fb0d6963f7d28e17f72", clipboard());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pickedFilesGetRowsWithTheirMd5() throws Exception {
        File a = file("files/a.txt", "abc");
        file("files/b.png", "");
        FileUtils.setStartPath(a.getParent());
        MainActivity main = launch(0);
        main.findViewById(R.id.siv_cal_files).performClick();

        // The picker stand-in's own screen: tick both files, confirm.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, request.intent).setup().get();
        ListView entries = picker.findViewById(android.R.id.list);
        shadowOf(entries).performItemClick(0);
        shadowOf(entries).performItemClick(1);
        picker.findViewById(android.R.id.button1).performClick();
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        final RecyclerView list = main.findViewById(R.id.rv_md5_result);
        waitFor(() -> list.getChildCount() == 2 && rowText(list, 1, R.id.tv_md5_result).equals("md5:d41d8cd98f00b204e9800998ecf8427e"));
        assertEquals("Name: a.txt", rowText(list, 0, R.id.tv_file_name));
        assertEquals("Size: 3 B", rowText(list, 0, R.id.tv_file_size));
        assertEquals("md5:900150983cd24fb0d6963f7d28e17f72", rowText(list, 0, R.id.tv_md5_result));
        assertEquals(R.mipmap.icon_filetype_img, shadowOf(((ImageView) list.getChildAt(1).findViewById(R.id.iv_file_type)).getDrawable()).getCreatedFromResId());

        // A tap while the list is being refreshed does nothing; once laid out, it copies.
        list.getAdapter().notifyDataSetChanged();
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).performClick();
        assertEquals("900150983cd24fb0d6963f7d28e17f72", clipboard());
    }

    @Test
    public void aFoldersDirectFilesAreHashed() throws Exception {
        File a = file("dir/a.txt", "abc");
        file("dir/sub/inner.txt", "not listed");
        MainActivity main = launch(0);
        main.findViewById(R.id.siv_cal_dir).performClick();
        pick(main, a.getParentFile());

        final RecyclerView list = main.findViewById(R.id.rv_md5_result);
        waitFor(() -> list.getChildCount() == 1 && rowText(list, 0, R.id.tv_md5_result).equals("md5:900150983cd24fb0d6963f7d28e17f72"));
        assertEquals("Name: a.txt", rowText(list, 0, R.id.tv_file_name));
        assertTrue(main.findViewById(R.id.ll_cal_view_two).isShown());
    }

    @Test
    public void aFolderWithoutFilesSaysSo() throws Exception {
        MainActivity main = launch(0);
        main.findViewById(R.id.siv_cal_dir).performClick();
        pick(main, temp.newFolder("empty"));
        assertEquals("No files in this folder", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Follows the folder watch end to end. A folder is picked on its screen, each file directly in it
 * gets a row in FileCheckDao and a hash, Update clears and rehashes, and delete removes the row.
 * hold parks a task on the app's serial worker so that a test can fix the order in which
 * background reloads finish against what the main thread does. One test pins a case of row reuse
 * in the list. The last runs the watcher service, which checks stored files at once and then every
 * ten minutes until it is destroyed.
 */
package com.zalnovik.hashmaster;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.zalnovik.hashmaster.database.FileCheckDao;
import com.zalnovik.hashmaster.model.FileCheckBean;
import com.zalnovik.hashmaster.services.FileStaticCheckService;
import com.zalnovik.hashmaster.ui.activity.FileStaticCheckActivity;
import com.zalnovik.hashmaster.ui.activity.MainActivity;
import com.zalnovik.hashmaster.util.ThreadHelper;
import com.zalnovik.hashmaster.util.TimeFormatUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WatchedFoldersTest extends UiTestSupport {
    /**
     * The MD5 expected for the three-byte content "abc" that the tests write.
     */
    private static final String ABC = "900150983cd24fb0d6963f7d28e17f72";

    private static FileCheckDao dao() {
        return new FileCheckDao(RuntimeEnvironment.getApplication());
    }

    /**
     * This is true only when there are exactly rows rows and none of them still has an empty MD5,
     * which is how a row looks before its hash is stored.
     */
    private static boolean allHashed(FileCheckDao dao, int rows) {
        ArrayList<FileCheckBean> beans = dao.queryAll();
        for (FileCheckBean bean : beans) {
            if (bean.getMd5().isEmpty()) {
                return false;
            }
        }
        return beans.size() == rows;
    }

    @Test
    public void aWatchedFolderIsStoredHashedUpdatedAndRemoved() throws Exception {
        final File a = file("watched/a.txt", "abc");
        final File b = file("watched/b.txt", "");
        // b is empty and c sits in a subfolder. Only the direct files a and b are expected in the
        // store, so two rows are waited for.
        file("watched/sub/c.txt", "not direct");
        MainActivity main = launch(2);
        main.findViewById(R.id.siv_cal_anypath).performClick();
        final FileStaticCheckActivity screen = open(main, FileStaticCheckActivity.class);
        final FileCheckDao dao = dao();
        // The empty tip shows once the first load of the screen has finished.
        waitFor(() -> screen.findViewById(R.id.tv_empty_tip).isShown());

        shadowOf(screen).clickMenuItem(R.id.add_path);
        pick(screen, a.getParentFile());
        final RecyclerView list = screen.findViewById(R.id.rv_files_check);
        // Waits until both rows are hashed and the list shows two rows, with a full 32-character
        // hash in the first.
        waitFor(() -> allHashed(dao, 2) && list.getChildCount() == 2 && right(list.getChildAt(0), R.id.siv_file_md5).length() == 32);
        assertFalse(screen.findViewById(R.id.tv_empty_tip).isShown());
        assertEquals(a.getParent(), ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.tv_file_path)).getText().toString());
        assertEquals(Collections.singletonList(ABC), md5sOf(dao, a));
        // The last check time is shown as year-month-day then hours:minutes:seconds.
        assertTrue(right(list.getChildAt(0), R.id.siv_last_check_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // Update clears the stored MD5s and hashes again; a vanished file's row is dropped.
        assertTrue(b.delete());
        // Rewriting a with "abcd" changes its hash to the e2fc714c4727ee9395f324cd2e7f331f value
        // checked below.
        file("watched/a.txt", "abcd");
        shadowOf(screen).clickMenuItem(R.id.update);
        waitFor(() -> allHashed(dao, 1));
        assertEquals(Collections.singletonList("e2fc714c4727ee9395f324cd2e7f331f"), md5sOf(dao, a));
        waitFor(() -> list.getChildCount() == 1 && right(list.getChildAt(0), R.id.siv_file_md5).equals("e2fc714c4727ee9395f324cd2e7f331f"));

        // The list reloads on its own thread; what is shown changes only when the result is in.
        list.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        // The worker is held before the removal is confirmed, so the reload that the removal
        // starts waits behind the held task. The toast and the empty store are visible at once,
        // while the list still shows the old row.
        CountDownLatch busy = hold();
        tap(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Removed", ShadowToast.getTextOfLatestToast());
        assertTrue(dao.queryAll().isEmpty());
        busy.countDown();
        // Because the worker is serial, a second hold returns only after the reload queued behind
        // the first has run. The list still counts 1 because the reload's result reaches it only
        // through the main looper, which has not been idled yet.
        hold().countDown();
        assertEquals(1, list.getAdapter().getItemCount());
        // waitFor idles the main looper, which delivers the empty result and shows the tip.
        waitFor(() -> screen.findViewById(R.id.tv_empty_tip).isShown());
    }

    @Test
    public void aHashThatEndsAfterItsRowWasReusedShowsOnlyOnItsOwnRow() throws Exception {
        File b = file("b/b.txt", "abc");
        File a = file("a/a.txt", "abcd");
        File c = file("c/c.txt", "");
        MainActivity main = launch(2);
        main.findViewById(R.id.siv_cal_anypath).performClick();
        FileStaticCheckActivity screen = open(main, FileStaticCheckActivity.class);
        final RecyclerView list = screen.findViewById(R.id.rv_files_check);
        shadowOf(screen).clickMenuItem(R.id.add_path);
        pick(screen, b.getParentFile());
        waitFor(() -> list.getChildCount() == 1 && right(list.getChildAt(0), R.id.siv_file_md5).equals(ABC));

        // Folders are listed c, b, a: a's row, still hashing, is reused for b when c comes in.
        CountDownLatch busy = hold();
        // With the worker held, a and c are added one after the other. Their hashing and reloads
        // queue behind the hold, and the list updates pile up on the main looper.
        for (File folder : new File[]{a.getParentFile(), c.getParentFile()}) {
            shadowOf(screen).clickMenuItem(R.id.add_path);
            pick(screen, folder);
            shadowOf(Looper.getMainLooper()).idle();
        }
        busy.countDown();
        // The second hold returns only once everything queued ahead of it has run.
        hold().countDown();
        shadowOf(Looper.getMainLooper()).idle();
        // The row at index 1 is b's, and it must show b's own hash, not a late result for a's
        // "abcd" file, which held that row before.
        assertEquals("b.txt", right(list.getChildAt(1), R.id.siv_first_file_name));
        assertEquals(ABC, right(list.getChildAt(1), R.id.siv_file_md5));
    }

    /** Keeps the app's serial worker busy until the returned latch is counted down. */
    private static CountDownLatch hold() throws InterruptedException {
        // started makes hold return only once the worker is running the blocking task, so anything
        // queued afterwards is known to be behind it. An interrupt while waiting is rethrown on
        // the worker as a RuntimeException.
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch busy = new CountDownLatch(1);
        ThreadHelper.executeSerial(() -> {
            started.countDown();
            try {
                busy.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        started.await();
        return busy;
    }

    private static ArrayList<String> md5sOf(FileCheckDao dao, File file) {
        // Collects every stored MD5 for that path; comparing the result to a one-item list also
        // proves there is exactly one row.
        ArrayList<String> md5s = new ArrayList<>();
        for (FileCheckBean bean : dao.queryAll()) {
            if (bean.getFilePath().equals(file.getAbsolutePath())) {
                md5s.add(bean.getMd5());
            }
        }
        return md5s;
    }

    /**
     * The row takes the file's current size and modify time, so a later edit or deletion makes the
     * file differ from what is stored. The last check time is left unset.
     */
    private static FileCheckBean stored(File file, String md5) {
        FileCheckBean bean = new FileCheckBean();
        bean.setFileName(file.getName());
        bean.setFilePath(file.getAbsolutePath());
        bean.setParentPath(file.getParent());
        bean.setMd5(md5);
        bean.setFileSize(file.length());
        bean.setModifyTime(file.lastModified());
        return bean;
    }

    @Test
    public void theServiceRehashesChangedFilesAndDropsMissingOnesEveryTenMinutes() throws Exception {
        File same = file("same.txt", "abc");
        final File changed = file("changed.txt", "abc");
        File gone = file("gone.txt", "abc");
        final FileCheckDao dao = dao();
        ArrayList<FileCheckBean> beans = new ArrayList<>();
        beans.add(stored(same, "kept"));
        beans.add(stored(changed, "old"));
        beans.add(stored(gone, "old"));
        dao.insertAll(beans);
        // After the insert, changed is rewritten so that its size and time differ, and gone is
        // deleted. same is untouched, and its "kept" value shows it was never rehashed.
        file("changed.txt", "abcd");
        assertTrue(gone.delete());

        // The service as the launcher starts it.
        Intent start = shadowOf(launch(0)).getNextStartedService();
        ServiceController<FileStaticCheckService> service = Robolectric.buildService(FileStaticCheckService.class, start).create().startCommand(0, 1);
        waitFor(() -> md5sOf(dao, changed).equals(Collections.singletonList("e2fc714c4727ee9395f324cd2e7f331f")));
        assertEquals(Collections.singletonList("kept"), md5sOf(dao, same));
        // gone's row has been dropped, leaving two.
        assertEquals(2, dao.queryAll().size());

        // Ten minutes later the next check finds the next change.
        file("changed.txt", "abc");
        // idleFor moves the main looper's clock ten minutes ahead, which runs the check scheduled
        // for that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        waitFor(() -> md5sOf(dao, changed).equals(Collections.singletonList(ABC)));

        // A stopped service checks no more.
        service.destroy();
        assertTrue(same.delete());
        // After destroy, another ten minutes runs no check, so same's row stays even though its
        // file has been deleted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(2, dao.queryAll().size());
    }
}

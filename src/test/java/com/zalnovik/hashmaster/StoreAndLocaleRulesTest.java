/*
 * Tests the store of file-check records and the language rules without any screen. FileCheckDao is
 * run on rows built by bean: inserting, querying in insertion order, deleting by file or parent
 * path, clearing hashes, and updating a row from the file on disk. LocaleHelper is checked for how
 * a saved language name maps to a Locale, including falling back on the system language. The
 * application is checked to start in the saved language.
 */
package com.zalnovik.hashmaster;

import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.zalnovik.hashmaster.app.MasterApplication;
import com.zalnovik.hashmaster.database.FileCheckDao;
import com.zalnovik.hashmaster.model.FileCheckBean;
import com.zalnovik.hashmaster.util.LocaleHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoreAndLocaleRulesTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Size, modify time and check time are fixed at 3, 4 and 5, so comparing toString output
     * covers every field. The file path is parent, a slash, then name.
     */
    private static FileCheckBean bean(String parent, String name, String md5) {
        FileCheckBean bean = new FileCheckBean();
        bean.setFileName(name);
        bean.setParentPath(parent);
        bean.setFilePath(parent + "/" + name);
        bean.setMd5(md5);
        bean.setFileSize(3);
        bean.setModifyTime(4);
        bean.setLastCheckTime(5);
        return bean;
    }

    @Test
    public void recordsAreStoredQueriedDeletedAndCleared() {
        FileCheckDao dao = new FileCheckDao(RuntimeEnvironment.getApplication());
        dao.insertAll(Arrays.asList(bean("/a", "x", "m1"), bean("/a", "y", "m2"), bean("/a/sub", "z", "m3")));
        ArrayList<FileCheckBean> rows = dao.queryAll();
        assertEquals(3, rows.size());
        assertEquals(bean("/a", "x", "m1").toString(), rows.get(0).toString());

        // The delete calls return how many rows they removed: 1 for "/a/y", and 0 for a path that
        // was never stored.
        assertEquals(1, dao.deleteByFilePath("/a/y"));
        assertEquals(0, dao.deleteByFilePath("/a/missing"));
        assertTrue(dao.existsByParentPath("/a"));
        // Parent paths must match exactly, so "/a" removes only x (y is already gone). "/a/sub/z"
        // survives because its parent is "/a/sub".
        assertEquals(1, dao.deleteByParentPath("/a"));
        assertFalse(dao.existsByParentPath("/a"));
        assertEquals("/a/sub/z", dao.queryAll().get(0).getFilePath());

        dao.clearMd5s();
        // Clearing leaves each MD5 as an empty string rather than null.
        assertEquals("", dao.queryAll().get(0).getMd5());
    }

    @Test
    public void anUpdateRereadsTheFileAndSkipsMissingOnes() throws Exception {
        File file = temp.newFile("f.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("abcd".getBytes());
        out.close();
        FileCheckDao dao = new FileCheckDao(RuntimeEnvironment.getApplication());
        dao.insertAll(Arrays.asList(bean(file.getParent(), "f.txt", ""), bean("/gone", "g", "old")));

        // The update reads size and modify time from the file itself, so "abcd" gives a size of 4
        // rather than the bean's 3. The row for "/gone/g", whose file does not exist, is left as
        // it was, still holding "old".
        dao.updateFileCheck(file.getAbsolutePath(), "new", 99);
        dao.updateFileCheck("/gone/g", "changed", 99);
        FileCheckBean updated = dao.queryAll().get(0);
        assertEquals("new", updated.getMd5());
        assertEquals(4, updated.getFileSize());
        assertEquals(file.lastModified(), updated.getModifyTime());
        assertEquals(99, updated.getLastCheckTime());
        assertEquals("old", dao.queryAll().get(1).getMd5());
    }

    @Test
    public void knownLanguagesResolveAndOthersFollowASupportedSystemLanguage() {
        assertEquals(Locale.ENGLISH, LocaleHelper.resolveLocale("English"));
        assertEquals(Locale.SIMPLIFIED_CHINESE, LocaleHelper.resolveLocale("Simplified Chinese"));
        // setQualifiers changes the system locale. With French, "normal" falls back to English;
        // with a Chinese system locale (here zh-TW), that locale is returned as it is.
        RuntimeEnvironment.setQualifiers("fr-rFR");
        assertEquals(Locale.ENGLISH, LocaleHelper.resolveLocale("normal"));
        RuntimeEnvironment.setQualifiers("zh-rTW");
        assertEquals(Resources.getSystem().getConfiguration().getLocales().get(0), LocaleHelper.resolveLocale("normal"));
        assertEquals("zh", LocaleHelper.resolveLocale("normal").getLanguage());
    }

    @Test
    public void theAppStartsInTheSavedLanguage() {
        MasterApplication app = (MasterApplication) RuntimeEnvironment.getApplication();
        // With nothing stored yet, the saved name is "normal".
        assertEquals("normal", LocaleHelper.getSavedLocaleName());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("language", "Simplified Chinese").commit();
        // Running onCreate again applies the newly saved language to the application's resources.
        app.onCreate();
        assertEquals("高级", app.getString(R.string.tab_advanced));
    }
}

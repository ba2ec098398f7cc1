package com.zalnovik.hashmaster;

import com.zalnovik.hashmaster.app.AppConfig;
import com.zalnovik.hashmaster.util.AppContextHolder;
import com.zalnovik.hashmaster.util.FileTypeIcons;
import com.zalnovik.hashmaster.util.FileUtils;
import com.zalnovik.hashmaster.util.PrefsHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileRulesTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void iconsFollowTheExtensionGroups() {
        assertEquals(R.mipmap.icon_filetype_img, FileTypeIcons.getIconForFile("photo.JPG"));
        assertEquals(R.mipmap.icon_filetype_doc, FileTypeIcons.getIconForFile("a.b.pdf"));
        assertEquals(R.mipmap.icon_filetype_media, FileTypeIcons.getIconForFile("song.flac"));
        assertEquals(R.mipmap.icon_filetype_zip, FileTypeIcons.getIconForFile("fw.zip"));
        assertEquals(R.mipmap.icon_filetype_apk, FileTypeIcons.getIconForFile("app.apk"));
        // With no dot the whole name is taken as the extension.
        assertEquals(R.mipmap.icon_filetype_media, FileTypeIcons.getIconForFile("mp4"));
        assertEquals(R.mipmap.icon_filetype_mystery, FileTypeIcons.getIconForFile("Makefile"));
        assertEquals(R.mipmap.icon_filetype_mystery, FileTypeIcons.getIconForFile("data.xyz"));
        assertEquals(R.mipmap.icon_filetype_mystery, FileTypeIcons.getIconForFile(""));
        assertEquals("b", FileTypeIcons.getFileExtension("a.B"));
        assertNull(FileTypeIcons.getFileExtension("Makefile"));
    }

    @Test
    public void extensionsOfExistingFilesOnly() throws Exception {
        File archive = temp.newFile("a.tar.GZ");
        assertEquals("gz", FileUtils.getFileExtension(archive));
        assertTrue(FileUtils.hasExtension(archive, "gz"));
        assertFalse(FileUtils.hasExtension(archive, "GZ"));
        assertNull(FileUtils.getFileExtension(temp.newFile("README")));
        assertNull(FileUtils.getFileExtension(temp.newFolder("dir.zip")));
        assertNull(FileUtils.getFileExtension(new File(temp.getRoot(), "missing.zip")));
    }

    @Test
    public void theStartPathIsTheLastFolderOnlyWhileRememberingIsOn() throws Exception {
        String folder = temp.newFolder("last").getAbsolutePath();
        FileUtils.setStartPath(new File(folder, "missing").getAbsolutePath());
        assertEquals(AppConfig.externalStoragePath, FileUtils.getStartPath());
        FileUtils.setStartPath(folder);
        assertEquals(folder, FileUtils.getStartPath());

        PrefsHelper.putBoolean(AppContextHolder.getAppContext(), PrefsHelper.rememberLastLocationKey, false);
        PrefsHelper.putString(AppContextHolder.getAppContext(), "start_path", "/fixed");
        FileUtils.setStartPath(temp.newFolder("other").getAbsolutePath());
        assertEquals("/fixed", FileUtils.getStartPath());
        PrefsHelper.putBoolean(AppContextHolder.getAppContext(), PrefsHelper.rememberLastLocationKey, true);
        assertEquals(folder, FileUtils.getStartPath());
    }
}

package com.zalnovik.hashmaster;

import com.zalnovik.hashmaster.util.HashCalculator;
import com.zalnovik.hashmaster.util.Md5Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class HashRulesTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File file(byte[] content) throws Exception {
        File file = temp.newFile();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
        return file;
    }

    /** The handles this process holds open on the file. */
    private static int openHandles(File file) throws Exception {
        int handles = 0;
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                handles += Files.readSymbolicLink(fd.toPath()).toString().equals(file.getCanonicalPath()) ? 1 : 0;
            } catch (java.io.IOException gone) {
                // the listing's own handle, closed by now
            }
        }
        return handles;
    }

    @Test
    public void textDigestsAreLowercaseHexOfUtf8WithLeadingZeros() {
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Md5Utils.md5OfString("a"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", HashCalculator.hashString(HashCalculator.MD5, ""));
        assertEquals("8a97ee1fcddc24870fb66b4b58c41214", HashCalculator.hashString(HashCalculator.MD5, "汉字"));
    }

    @Test
    public void fileDigestsEmptyFilesAndMissingFiles() throws Exception {
        byte[] big = new byte[20000];
        File abc = file("abc".getBytes());
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashCalculator.hashFile(HashCalculator.MD5, abc));
        assertEquals(0, openHandles(abc));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", HashCalculator.hashFile(HashCalculator.MD5, file(new byte[0])));
        assertEquals(Md5Utils.md5OfString(new String(big, "UTF-8")), HashCalculator.hashFile(HashCalculator.MD5, file(big)));
        assertNull(HashCalculator.hashFile(HashCalculator.MD5, new File(temp.getRoot(), "missing")));
    }

    @Test
    public void progressIsReportedInWholePercentsAndAStopEndsTheHashWithAnEmptyResult() throws Exception {
        File file = file(new byte[20000]);
        final List<Long> progress = new ArrayList<>();
        HashCalculator.hashFileWithProgress(HashCalculator.MD5, file, progress::add);
        assertEquals(List.of(40L, 81L, 100L), progress);

        // A stop asked before a hash starts does not touch it; one asked during it ends it.
        HashCalculator.cancelHashing();
        String stopped = HashCalculator.hashFileWithProgress(HashCalculator.MD5, file, p -> HashCalculator.cancelHashing());
        assertEquals("", stopped);
        assertEquals(0, openHandles(file));
    }
}

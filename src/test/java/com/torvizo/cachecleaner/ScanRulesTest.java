/*
 * Drives HomeFragment.scanDirectory directly on trees built in a TemporaryFolder, after startApp
 * has created the fragment. The walk is judged by the fragment's log, deletedCount, totalBytes and
 * currentPath. With simulation true the walk records matching files and leaves them on disk; with
 * it false it deletes them. A raised cancelled flag stops it between entries.
 */
package com.torvizo.cachecleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import core.AppState;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The rules of HomeFragment's walk over a volume.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanRulesTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private HomeFragment home;

    @Before
    public void startApp() {
        Screens.startApp();
        home = AppState.homeFragment;
        // Cleared so that each test's log and flag reflect only its own walk.
        home.log = new StringBuilder();
        home.cancelled = false;
    }

    /**
     * Makes the parent folders and writes size zero bytes; the sizes used are distinct powers of
     * two, so totalBytes shows exactly which files were counted.
     */
    private File file(String path, int size) throws IOException {
        File file = new File(temp.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    @Test
    public void onlyCacheLikeFoldersAreEmptied() throws IOException {
        home.simulation = true;
        // Cleared: a folder named cache at any depth and in any case, .thumbnails, .thrashbin, a
        // folder starting with .Shared_, and folders nested inside a cache folder. Kept: names
        // that only contain cache, such as mycache or cached, and ordinary folders.
        File[] cleared = {file("cache/a", 1), file("Notes/CACHE/b", 2), file(".thumbnails/c", 4),
                file(".thrashbin/d", 8), file(".Shared_x/e", 16), file("cache/sub/f", 32)};
        File[] kept = {file("mycache/g", 64), file("cached/h", 128), file("Music/i", 256)};
        home.scanDirectory(temp.getRoot());
        // A listed file appears in the log as its absolute path followed by "-".
        for (File f : cleared) assertTrue(f.getPath(), home.log.toString().contains(f.getAbsolutePath() + "-"));
        for (File f : kept) assertFalse(f.getPath(), home.log.toString().contains(f.getAbsolutePath()));
        assertEquals(6, home.deletedCount);
        // 63 = 1 + 2 + 4 + 8 + 16 + 32, the six cleared sizes, so none of 64, 128 or 256 was
        // counted.
        assertEquals(63, home.totalBytes);
        assertTrue(cleared[0].exists());
    }

    @Test
    public void sysAndProcAreNeverEntered() {
        home.simulation = true;
        home.currentPath = null;
        // Neither walk records anything and currentPath stays null, so these roots are turned away
        // before being entered.
        home.scanDirectory(new File("/proc/self"));
        home.scanDirectory(new File("/sys/devices"));
        assertNull(home.currentPath);
        assertEquals(0, home.log.length());
    }

    @Test
    public void aRealRunKeepsNomediaAndCountsWhatItDeleted() throws IOException {
        home.simulation = false;
        // The .nomedia file is logged with its size but kept, while data.bin is logged with the
        // deleted word and removed. The cache folder itself stays, and only the deleted file is
        // counted.
        File nomedia = file("cache/.nomedia", 10);
        File data = file("cache/data.bin", 100);
        home.scanDirectory(temp.getRoot());
        assertTrue(nomedia.exists());
        assertFalse(data.exists());
        assertTrue(new File(temp.getRoot(), "cache").isDirectory());
        assertEquals(1, home.deletedCount);
        assertEquals(100, home.totalBytes);
        assertTrue(home.log.toString().contains(data.getAbsolutePath() + "-100 B-" + home.getString(R.string.deleted) + "\n"));
        assertTrue(home.log.toString().contains(nomedia.getAbsolutePath() + "-10 B\n"));
    }

    @Test
    public void aCancelStopsTheWalkBetweenEntries() throws IOException {
        home.simulation = true;
        File cache = file("z/cache/a", 5).getParentFile();
        // the first entry raises the cancel flag while it is looked at
        File first = new File(temp.getRoot(), "a") {
            @Override
            public boolean isDirectory() {
                home.cancelled = true;
                return false;
            }
        };
        // The root lists the flag-raising entry first and a real cache folder second, so the
        // folder is visited only if the walk ignores the flag; the zero counts and the empty log
        // show that it stopped.
        File root = new File(temp.getRoot().getPath()) {
            @Override
            public File[] listFiles() {
                return new File[]{first, cache};
            }
        };
        home.scanDirectory(root);
        assertEquals(0, home.deletedCount);
        assertEquals(0, home.log.length());
    }
}

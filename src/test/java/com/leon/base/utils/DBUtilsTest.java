/*
 * Exercises DBUtils under Robolectric against its real xUtils database. Before each test the table
 * is emptied, and after it the manager is closed and DBUtils' static field is reset. The tests pin
 * the ordering rules: insertion order for a path, newest first for favourites and folders, oldest
 * first for marks and images, and newest day first for downloads. tick spaces rows apart so that
 * create_time orderings are defined.
 */
package com.leon.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.leon.base.browser.listener.OnAddBFileListener;
import com.leon.base.browser.model.BFile;
import com.leon.base.browser.model.Download;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;

@RunWith(RobolectricTestRunner.class)
public class DBUtilsTest {

    private DBUtils dbUtils;
    private DbManager db;
    /**
     * Records listener callbacks in order, so a test can assert exactly which ones fired and how
     * many.
     */
    private final List<String> calls = new ArrayList<>();
    private final OnAddBFileListener listener = new OnAddBFileListener() {
        @Override
        public void onSuccess() {
            calls.add("success");
        }

        @Override
        public void onError() {
            calls.add("error");
        }
    };

    /** DBUtils keeps its DbManager in a static field, and xUtils its first application: start empty. */
    @Before
    public void openEmptyDb() throws Exception {
        dbUtils = DBUtils.getInstance();
        // Reads DBUtils' private static manager so the test can delete rows, update rows and close
        // the database directly.
        db = ReflectionHelpers.getStaticField(DBUtils.class, "db");
        // Removes every row left in the shared table, so lists and counts start from empty.
        db.delete(BFile.class);
    }

    @After
    public void closeDb() throws Exception {
        db.close();
        // Clearing the field means the next test does not get this closed manager back.
        ReflectionHelpers.setStaticField(DBUtils.class, "db", null);
    }

    private static List<String> names(List<BFile> files) {
        List<String> names = new ArrayList<>();
        for (BFile file : files) {
            names.add(file.getName());
        }
        return names;
    }

    /** create_time is in milliseconds: keep rows apart so that the orderings are defined. */
    private static void tick() throws InterruptedException {
        Thread.sleep(3);
    }

    @Test
    public void filesAndFoldersAreListedByParentPathInInsertionOrder() throws Exception {
        dbUtils.addBFile(0, "a.txt", "/root", "/root/a.txt", listener);
        dbUtils.addFolder("docs", "/root");
        dbUtils.addBFile(0, "b.txt", "/root/docs", "/root/docs/b.txt", null);

        // Only the first call passed a listener; the folder and the second file had none, so there
        // is exactly one "success".
        assertEquals(List.of("success"), calls);
        List<BFile> root = dbUtils.bFileListByPath("/root");
        assertEquals(List.of("a.txt", "docs"), names(root));
        // The folder row carries type 1, while the file keeps the type 0 it was given.
        assertEquals(1, root.get(1).getType());
        assertEquals("/root/docs/b.txt", dbUtils.bFileListByPath("/root/docs").get(0).getPath());
    }

    @Test
    public void failedQueriesAndSavesReportErrorsInsteadOfThrowing() throws Exception {
        // Closing the SQLite database under the manager makes every later save and query fail.
        db.getDatabase().close();

        dbUtils.addBFile(0, "a.txt", "/root", "/root/a.txt", listener);
        // With a null listener the failure passes silently, so calls still holds one "error".
        dbUtils.addBFile(0, "a.txt", "/root", "/root/a.txt", null);
        assertEquals(List.of("error"), calls);
        // On failure bFileListByPath yields null, while the mark and download lists yield empty
        // lists, so callers must handle both.
        assertNull(dbUtils.bFileListByPath("/root"));
        assertTrue(dbUtils.getMarkDataList().isEmpty());
        assertTrue(dbUtils.getDownloadList(0).isEmpty());
    }

    @Test
    public void homeFavouritesAreOnlyHomeCollectsNewestFirst() throws Exception {
        dbUtils.addCollect("old", "https://old.example", "/", true);
        tick();
        dbUtils.addCollect("hidden", "https://hidden.example", "/", false);
        tick();
        dbUtils.addCollect("new", "https://new.example", "/", true);
        // The mark folder shares parent "/" but must not appear among the home favourites.
        dbUtils.addMarkFolder("folder", "/", "/folder");

        List<BFile> home = dbUtils.getHomeCollectList();
        // "hidden" was saved with the home flag false; "new" precedes "old" by create_time.
        assertEquals(List.of("new", "old"), names(home));
        assertEquals("https://new.example", home.get(0).getUrl());
    }

    @Test
    public void bookmarksListFoldersNewestFirstThenMarksOldestFirst() throws Exception {
        dbUtils.addMarkFolder("f1", "/", "/f1");
        tick();
        dbUtils.addMark("m1", "https://one.example", "/");
        tick();
        dbUtils.addMarkFolder("f2", "/", "/f2");
        tick();
        dbUtils.addMark("m2", "https://two.example", "/f1");

        // Folders come newest first, then marks oldest first, taken from every parent path.
        assertEquals(List.of("f2", "f1", "m1", "m2"), names(dbUtils.getMarkDataList()));
        // With null, only folders are returned.
        assertEquals(List.of("f2", "f1"), names(dbUtils.getMarkPathList(null)));
        assertEquals(List.of("f2", "f1", "m1"), names(dbUtils.getMarkDataListByParentPath("/")));
        assertEquals(List.of("m2"), names(dbUtils.getMarkDataListByParentPath("/f1")));
    }

    @Test
    public void sameBookmarkAgainRefreshesItsRowButAVisitedPageIsStillBookmarked() throws Exception {
        dbUtils.addMark("m1", "https://one.example", "/");
        tick();
        dbUtils.addMark("m2", "https://two.example", "/");
        tick();
        // Same name and url under a different parent: the existing row is refreshed and moves
        // after m2, yet its parent_path stays "/".
        dbUtils.addMark("m1", "https://one.example", "/elsewhere");
        assertEquals(List.of("m2", "m1"), names(dbUtils.getMarkDataList()));
        assertEquals("/", dbUtils.getMarkDataList().get(1).getParent_path());

        dbUtils.addHistory("page", "https://page.example");
        // A history row with the same url does not count as a bookmark, so the page is added as a
        // new mark and history keeps its one row.
        dbUtils.addMark("page", "https://page.example", "/");
        assertEquals(List.of("m2", "m1", "page"), names(dbUtils.getMarkDataList()));
        assertEquals(1, dbUtils.getHistoryList().size());
    }

    @Test
    public void historyRefreshesAVisitedPageToTheEnd() throws Exception {
        dbUtils.addHistory("a", "https://a.example");
        tick();
        dbUtils.addHistory("b", "https://b.example");
        tick();
        dbUtils.addHistory("a", "https://a.example");

        List<BFile> history = dbUtils.getHistoryList();
        assertEquals(List.of("b", "a"), names(history));
        // History rows carry type 3.
        assertEquals(3, history.get(1).getType());
    }

    @Test
    public void downloadsAreGroupedByDayNewestDayFirst() throws Exception {
        dbUtils.addImage("old.png", "/dl/old.png", "1 KB");
        // Both time and create_time are backdated, so old.png forms its own older day and its
        // ordering follows that day.
        db.update(BFile.class, WhereBuilder.b("name", "=", "old.png"),
                new KeyValue("time", "2000-01-01"), new KeyValue("create_time", 946684800000L));
        dbUtils.addImage("new.png", "/dl/new.png", "2 KB");
        tick();
        dbUtils.addApk("app.apk", "/dl/app.apk", "3 MB");

        // Images come oldest first.
        assertEquals(List.of("old.png", "new.png"), names(dbUtils.getImageList()));
        List<Download> all = dbUtils.getDownloadList(0);
        assertEquals(2, all.size());
        // Within a day the newest row comes first, so app.apk precedes new.png.
        assertEquals(List.of("app.apk", "new.png"), names(all.get(0).getList()));
        assertEquals("2000-01-01", all.get(1).getDate());
        assertEquals(List.of("old.png"), names(all.get(1).getList()));

        // Filter 7 yields only the apk, 5 yields nothing, and 0 yields every download.
        List<Download> apks = dbUtils.getDownloadList(7);
        assertEquals(1, apks.size());
        assertEquals("3 MB", apks.get(0).getList().get(0).getFile_size());
        assertTrue(dbUtils.getDownloadList(5).isEmpty());
    }
}

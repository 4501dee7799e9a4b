/*
 * Stores and queries browser records (folders, web bookmarks, bookmark folders, history and
 * downloaded files) as rows of one BFile table in an xUtils SQLite database, told apart by an
 * integer type column. getInstance creates the shared instance and, while the static DbManager is
 * null, opens the database through initDB; every other method uses that static manager, so
 * getInstance must run before any instance method. Each insert stamps a millisecond create_time
 * and a day-only time string from sdf. Bookmarks and history are matched on name and url, so a
 * revisit refreshes the timestamps instead of adding a row. Errors are caught and printed, and
 * queries return null or an empty or partial list.
 */
package com.leon.base.utils;

import android.content.Context;
import android.util.Log;

import com.leon.base.browser.listener.OnAddBFileListener;
import com.leon.base.browser.model.BFile;
import com.leon.base.browser.model.Download;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.TableEntity;
import org.xutils.x;

public class DBUtils {

    private static DBUtils utils;
    /**
     * Shared by every instance and set only by initDB, which getInstance calls whenever this is
     * still null.
     */
    private static DbManager db;
    private final String TAG = "db_utils";

    public DBUtils() {
    }

    /**
     * Builds the instance lazily and opens the database whenever db is null. An object made with
     * the public constructor has a working db only after getInstance has run at least once.
     */
    public static DBUtils getInstance() {
        if (utils == null) {
            synchronized (DBUtils.class) {
                utils = new DBUtils();
            }
        }
        if (db == null) {
            initDB();
        }
        return utils;
    }

    // 初始化 SQLite 数据库
    private static void initDB() {
        // Opens browser.db at version 1. The create and upgrade callbacks are empty. The only
        // open-time step enables write-ahead logging, which lets SQLite readers run alongside a
        // writer.
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName("browser.db")
                .setDbVersion(1)
                .setTableCreateListener(new DbManager.TableCreateListener() {
                    @Override
                    public void onTableCreated(DbManager db, TableEntity<?> table) {
                    }
                })
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    }
                })
                .setDbOpenListener(new DbManager.DbOpenListener() {
                    @Override
                    public void onDbOpened(DbManager db) {
                        db.getDatabase().enableWriteAheadLogging();
                    }
                });

        // The manager returned for this config is kept statically and reused by every query below.
        db = x.getDb(daoConfig);
    }

    /**
     * Uses a day-only pattern, so rows saved on the same calendar day share one time string.
     * getDownloadList groups rows on that string.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * 新增数据
     **/
    public void addBFile(int type, String name, String parent_path, String path, OnAddBFileListener listener) {
        // Unlike the other add methods, the type comes from the caller and the outcome is reported
        // through listener. onSuccess is called after the insert, and onError is called if
        // building or saving throws. A null listener is skipped in both cases.
        try {
            long createTime = new Date().getTime();
            BFile bFile = new BFile();
            bFile.setType(type);
            bFile.setName(name);
            bFile.setTime(sdf.format(createTime));
            bFile.setCreate_time(createTime);
            bFile.setParent_path(parent_path);
            bFile.setPath(path);
            // saveBindingId inserts the row and writes the generated id back into bFile.
            db.saveBindingId(bFile);
            if (listener != null) {
                listener.onSuccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("add_folder", e.toString());
            if (listener != null) {
                listener.onError();
            }
        }
    }

    /**
     * 根据 parent_path 查询子文件
     **/
    public List<BFile> bFileListByPath(String parent_path) {
        List<BFile> fileList = null;
        try {
            // Selects rows whose parent_path equals the argument, in ascending id order, so the
            // earliest inserted row comes first. The result stays null if the query throws, so
            // callers must handle null.
            fileList = db
                    .selector(BFile.class)
                    // 条件
                    .where(WhereBuilder.b("parent_path", "=", parent_path))
                    // 排序
                    .orderBy("id", false)
                    .findAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileList;
    }

    /**
     * 新增文件夹
     **/
    public void addFolder(String name, String parent_path) {
        // Writes a type 1 row with no path or url. A save error is only printed, so the caller
        // cannot tell whether the folder was stored.
        BFile bFile = new BFile();
        bFile.setType(1);
        long createTime = new Date().getTime();
        bFile.setCreate_time(createTime);
        bFile.setTime(sdf.format(createTime));
        bFile.setParent_path(parent_path);
        bFile.setName(name);

        try {
            db.saveBindingId(bFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 新增网页收藏
     */
    public void addCollect(String name, String url, String parent_path, boolean addHome) {
        // Writes the same type 2 that addMark uses, so these rows also appear in the bookmark
        // queries. addHome is stored as 1 or 0 for getHomeCollectList. Unlike addMark, this method
        // does not look for an existing row, so saving the same url twice gives two rows.
        BFile bFile = new BFile();
        bFile.setType(2);
        long createTime = new Date().getTime();
        bFile.setCreate_time(createTime);
        bFile.setTime(sdf.format(createTime));
        bFile.setParent_path(parent_path);
        bFile.setName(name);
        bFile.setUrl(url);
        bFile.setAdd_home(addHome ? 1 : 0);

        try {
            db.saveBindingId(bFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询添加至主页的收藏数据
     **/
    public List<BFile> getHomeCollectList() {
        List<BFile> bFileList = null;
        try {
            // A row must have both add_home 1 and type 2. Rows are ordered by create_time
            // descending, newest first. When addMark refreshes a matching row, that row moves to
            // the top because its create_time is rewritten.
            bFileList = db
                    .selector(BFile.class)
                    // 条件
                    .where(WhereBuilder.b("add_home", "=", 1).and(WhereBuilder.b("type", "=", 2)))
                    // 排序
                    .orderBy("create_time", true)
                    .findAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bFileList;
    }

    /**
     * 新增书签文件夹
     **/
    public void addMarkFolder(String name, String parent_path, String path) {
        // Writes a type 13 row. Unlike addFolder, it also stores path alongside parent_path.
        BFile bFile = new BFile();
        bFile.setType(13);
        long createTime = new Date().getTime();
        bFile.setCreate_time(createTime);
        bFile.setTime(sdf.format(createTime));
        bFile.setParent_path(parent_path);
        bFile.setPath(path);
        bFile.setName(name);

        try {
            db.saveBindingId(bFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 新增书签
     **/
    public void addMark(String name, String url, String parent_path) {
        try {
            // A bookmark is matched on name, url and type 2, so the same page bookmarked again
            // refreshes its row, while a history row of that page does not stop a new bookmark.
            BFile dbFile = db.selector(BFile.class).where(WhereBuilder.b("name", "=", name).and(WhereBuilder.b("type", "=", 2)).and(WhereBuilder.b("url", "=", url))).findFirst();
            // On the first save, a new type 2 row is inserted under the given parent_path.
            if (dbFile == null) {
                BFile bFile = new BFile();
                bFile.setType(2);
                long createTime = new Date().getTime();
                bFile.setCreate_time(createTime);
                bFile.setTime(sdf.format(createTime));
                bFile.setParent_path(parent_path);
                bFile.setName(name);
                bFile.setUrl(url);

                db.saveBindingId(bFile);
            } else {
                // An existing match only gets a new create_time and time. Its parent_path is left
                // as it was, so bookmarking the page into another folder does not move it.
                long createTime = new Date().getTime();
                String time = sdf.format(createTime);
                KeyValue createTimeValue = new KeyValue("create_time", createTime);
                KeyValue timeValue = new KeyValue("time", time);

                db.update(BFile.class, WhereBuilder.b("id", "=", dbFile.getId()), createTimeValue, timeValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询书签路径
     **/
    public List<BFile> getMarkPathList(Context context) {
        List<BFile> bFileList = null;
        try {
            // Returns every type 13 row whatever its parent_path, newest first. The result is null
            // if the query throws.
            bFileList = db
                    .selector(BFile.class)
                    // 条件
                    .where("type", "=", 13)
                    // 排序
                    .orderBy("create_time", true)
                    .findAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bFileList;
    }

    /**
     * Builds one list: all type 13 folders newest first, then all type 2 rows oldest first, so
     * folders always sit above bookmarks. It returns an empty list rather than null when nothing
     * matches. If the second query throws, the folders already added are still returned.
     */
    public List<BFile> getMarkDataList() {
        List<BFile> bFileList = new ArrayList<>();
        try {
            List<BFile> markFolderList = db
                    .selector(BFile.class)
                    // 条件
                    .where("type", "=", 13)
                    // 排序 , 先创建的排在下面
                    .orderBy("create_time", true)
                    .findAll();

            if (markFolderList != null && markFolderList.size() > 0) {
                bFileList.addAll(markFolderList);
            }

            List<BFile> markList = db
                    .selector(BFile.class)
                    // 条件
                    .where("type", "=", 2)
                    // 排序 , 新创建的排在下面
                    .orderBy("create_time", false)
                    .findAll();
            if (markList != null && markList.size() > 0) {
                bFileList.addAll(markList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bFileList;
    }

    /**
     * Uses the same two-part layout as getMarkDataList, limited to one parent_path. Example:
     * folders created at t1<t2 and bookmarks at t3<t4 give [folder t2, folder t1, mark t3, mark
     * t4].
     */
    public List<BFile> getMarkDataListByParentPath(String parent_path) {
        List<BFile> bFileList = new ArrayList<>();
        try {
            List<BFile> markFolderList = db
                    .selector(BFile.class)
                    // 条件
                    .where("type", "=", 13)
                    .and(WhereBuilder.b("parent_path", "=", parent_path))
                    // 排序 , 先创建的排在下面
                    .orderBy("create_time", true)
                    .findAll();

            if (markFolderList != null && markFolderList.size() > 0) {
                bFileList.addAll(markFolderList);
            }

            List<BFile> markList = db
                    .selector(BFile.class)
                    // 条件
                    .where("type", "=", 2)
                    .and(WhereBuilder.b("parent_path", "=", parent_path))
                    // 排序 , 新创建的排在下面
                    .orderBy("create_time", false)
                    .findAll();
            if (markList != null && markList.size() > 0) {
                bFileList.addAll(markList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bFileList;
    }

    /**
     * 新增或更新历史数据
     **/
    public void addHistory(String name, String url) {
        try {
            // Looks for a type 3 row with the same name and url. A revisit only refreshes its
            // timestamps, so each page appears once and moves to the end of getHistoryList.
            // History rows carry no parent_path.
            BFile dbFile = db.selector(BFile.class).where(WhereBuilder.b("name", "=", name).and(WhereBuilder.b("type", "=", 3)).and(WhereBuilder.b("url", "=", url))).findFirst();
            if (dbFile == null) {
                BFile bFile = new BFile();
                bFile.setType(3);
                long createTime = new Date().getTime();
                bFile.setCreate_time(createTime);
                bFile.setTime(sdf.format(createTime));
                bFile.setName(name);
                bFile.setUrl(url);

                db.saveBindingId(bFile);

                Log.d("add_history", "新增历史");
            } else {
                long createTime = new Date().getTime();
                String time = sdf.format(createTime);
                KeyValue createTimeValue = new KeyValue("create_time", createTime);
                KeyValue timeValue = new KeyValue("time", time);

                db.update(BFile.class, WhereBuilder.b("id", "=", dbFile.getId()), createTimeValue, timeValue);

                Log.d("add_history", "更新历史");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("add_history", "新增历史 " + e.toString());
        }
    }

    public List<BFile> getHistoryList() {
        List<BFile> bFileList = null;

        try {
            // Sorts by ascending create_time, so the most recently visited entry comes last.
            bFileList = db
                    .selector(BFile.class)
                    // 条件
                    .where(WhereBuilder.b("type", "=", 3))
                    // 排序 , 新创建的排在下面
                    .orderBy("create_time", false)
                    .findAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bFileList;
    }


    /* 下载文件类型入库 START */

    public void addImage(String title, String path, String size) {
        try {
            // Writes a type 4 download row. file_size keeps the caller's string as given.
            BFile bFile = new BFile();
            bFile.setName(title);
            bFile.setPath(path);
            bFile.setFile_size(size);
            bFile.setType(4);
            long createTime = new Date().getTime();
            String time = sdf.format(createTime);
            bFile.setCreate_time(createTime);
            bFile.setTime(time);

            db.saveBindingId(bFile);

            Log.d("download_file", "addImage success");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("download_file", "addImage error " + e.toString());
        }
    }

    public List<BFile> getImageList() {
        List<BFile> bFileList = null;

        try {
            bFileList = db
                    .selector(BFile.class)
                    // 条件
                    .where("type", "=", 4)
                    // 排序 , 新创建的排在下面
                    .orderBy("create_time", false)
                    .findAll();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bFileList;
    }

    public void addApk(String title, String path, String size) {
        try {
            // Builds the same row as addImage, but with type 7.
            BFile bFile = new BFile();
            bFile.setName(title);
            bFile.setPath(path);
            bFile.setFile_size(size);
            bFile.setType(7);
            long createTime = new Date().getTime();
            String time = sdf.format(createTime);
            bFile.setCreate_time(createTime);
            bFile.setTime(time);

            db.saveBindingId(bFile);

            Log.d("download_file", "addImage success");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("download_file", "addImage error " + e.toString());
        }
    }

    /**
     * 下载列表
     */
    public List<Download> getDownloadList(int type) {
        // Groups download rows by their day string. A type of 0 selects types 4 to 7, and any
        // other value selects exactly that type. Rows are read newest first, and days are added in
        // the order first seen. Example: two rows on day B and one earlier row on day A give
        // [Download(B, 2 rows), Download(A, 1 row)].
        List<Download> downloadList = new ArrayList<>();
        List<String> timeList = new ArrayList<>();
        List<BFile> bFileList = null;
        try {
            if (type == 0) {
                bFileList = db
                        .selector(BFile.class)
                        .where(WhereBuilder.b("type", "=", 4))
                        .or(WhereBuilder.b("type", "=", 5))
                        .or(WhereBuilder.b("type", "=", 6))
                        .or(WhereBuilder.b("type", "=", 7))
                        .orderBy("create_time", true)
                        .findAll();
            } else {
                bFileList = db
                        .selector(BFile.class)
                        // 条件
                        .where(WhereBuilder.b("type", "=", type))
                        // 排序 , 倒序
                        .orderBy("create_time", true)
                        .findAll();
            }

            if (bFileList == null || bFileList.size() <= 0) {
                return downloadList;
            }

            for (BFile bFile : bFileList) {
                // Records each distinct day once, in the order the rows arrive.
                if (timeList.size() == 0 || !timeList.contains(bFile.getTime())) {
                    timeList.add(bFile.getTime());
                }
            }

            if (timeList.size() > 0) {
                for (String time : timeList) {
                    Download download = new Download();
                    download.setDate(time);
                    if (download.getList() == null) {
                        download.setList(new ArrayList<>());
                    }

                    // Rescans the full row list for each day. A row whose time is null makes
                    // equals throw, and the catch then returns the groups built so far.
                    for (BFile bFile : bFileList) {
                        if (bFile.getTime().equals(time)) {
                            download.getList().add(bFile);
                        }
                    }

                    downloadList.add(download);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downloadList;
    }
/* 下载文件类型入库 END */

}

/*
 * Maps one xUtils table, bfile, that holds files, folders, favourites, bookmarks, history and
 * downloads. Rows are told apart by type, grouped into folders by parent_path and ordered by
 * create_time. For downloads, time groups rows by day.
 */
package com.leon.base.browser.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 文件、文件夹、收藏、书签、历史与下载共用的数据表
 */
@Table(name = "bfile")
public class BFile {

    /**
     * The database assigns the id when the row is saved, so it stays 0 on an object that has not
     * been stored.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "type")
    private int type;
    @Column(name = "name")
    private String name;
    // 日期 yyyy-MM-dd
    @Column(name = "time")
    private String time;
    /**
     * Milliseconds. It has only a setter, so ordering by it happens only in queries.
     */
    @Column(name = "create_time")
    private long create_time;
    /**
     * Path of the folder that holds the row; listing a path matches on this column.
     */
    @Column(name = "parent_path")
    private String parent_path;
    @Column(name = "path")
    private String path;
    @Column(name = "url")
    private String url;
    // 是否添加至主页 1 是 0 否
    @Column(name = "add_home")
    private int add_home;
    /**
     * Size is kept as display text such as "120 KB", not as a number.
     */
    @Column(name = "file_size")
    private String file_size;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getParent_path() {
        return parent_path;
    }

    public void setParent_path(String parent_path) {
        this.parent_path = parent_path;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * There is no getter, so home favourites are selected by query on this column.
     */
    public void setAdd_home(int add_home) {
        this.add_home = add_home;
    }

    public String getFile_size() {
        return file_size;
    }

    public void setFile_size(String file_size) {
        this.file_size = file_size;
    }
}

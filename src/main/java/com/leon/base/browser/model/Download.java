/*
 * Holds one day's download rows, with date as the day's text and list as its rows.
 */
package com.leon.base.browser.model;

import java.util.List;

/**
 * 一天的下载文件
 */
public class Download {

    // 日期 yyyy-MM-dd
    private String date;
    private List<BFile> list;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<BFile> getList() {
        return list;
    }

    public void setList(List<BFile> list) {
        this.list = list;
    }
}

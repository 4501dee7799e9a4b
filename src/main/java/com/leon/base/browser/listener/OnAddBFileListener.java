/*
 * Reports the outcome of a row insert, either stored or failed.
 */
package com.leon.base.browser.listener;

/**
 * 新增数据回调
 */
public interface OnAddBFileListener {

    void onSuccess();

    void onError();
}

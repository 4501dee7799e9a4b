package com.leon.base;

import android.app.Application;

import org.xutils.x;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // DBUtils opens its database through x.getDb, which needs the application set here first.
        x.Ext.init(this);
    }
}

/*
 * Wraps the private "leon_base" preferences file in a singleton that stores the review-prompt and
 * ad-scene flags. Each getter returns a fixed default when its key was never written. Each setter
 * uses apply, so the new value is visible to the next read at once while the disk write happens
 * later. getInstance must run before any getter or setter, because sp is null until then.
 */
package com.leon.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存储
 */
public class SPUtils {

    /**
     * Shared instance. Each getInstance call re-points it at the passed context's application
     * file.
     */
    private static SPUtils utils;
    private static final String SP_NAME = "leon_base";

    private static final String MARKET_COMMENTED = "market_commented";
    private static final String AD_SCENE_STATUS = "ad_scene_status";
    private static final String MARKET_COMMENT_SHOWING = "market_comment_showing";
    private static final String AD_SCENE_LOOPER_SECOND = "ad_scene_looper_second";
    private static final String MARKET_COMMENT_SHOW_COUNT = "market_comment_show_count";
    private static final String MARKET_COMMENT_TIME_START = "market_comment_time_start";

    private SharedPreferences sp;

    /**
     * This leaves sp null, so only the instance returned by getInstance can read or write.
     */
    public SPUtils() {
    }

    /**
     * The file is taken again from the given context's application on every call, so the shared
     * instance always writes to the running application's preferences.
     */
    public static SPUtils getInstance(Context context) {
        if (utils == null) {
            synchronized (SPUtils.class) {
                utils = new SPUtils();
            }
        }
        utils.sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return utils;
    }

    // 用户是否已评论
    public boolean getMarketCommented() {
        return sp.getBoolean(MARKET_COMMENTED, false);
    }

    public void setMarketCommented(boolean commented) {
        sp.edit().putBoolean(MARKET_COMMENTED, commented).apply();
    }

    // 广告场景状态, 1 为开启
    public int getAdSceneStatus() {
        return sp.getInt(AD_SCENE_STATUS, 0);
    }

    public void setAdSceneStatus(int status) {
        sp.edit().putInt(AD_SCENE_STATUS, status).apply();
    }

    // 评论弹窗是否正在展示
    public boolean getMarketCommentShowing() {
        return sp.getBoolean(MARKET_COMMENT_SHOWING, false);
    }

    public void setMarketCommentShowing(boolean showing) {
        sp.edit().putBoolean(MARKET_COMMENT_SHOWING, showing).apply();
    }

    // 弹窗间隔秒数, 定时器对其取余, 故必须大于 0
    public int getAdSceneLooperSecond() {
        // Defaults to 60 seconds when never set.
        return sp.getInt(AD_SCENE_LOOPER_SECOND, 60);
    }

    public void setAdSceneLooperSecond(int second) {
        sp.edit().putInt(AD_SCENE_LOOPER_SECOND, second).apply();
    }

    // 弹窗展示次数
    public int getMarketCommentShowCount() {
        return sp.getInt(MARKET_COMMENT_SHOW_COUNT, 0);
    }

    public void setMarketCommentShowCount(int count) {
        sp.edit().putInt(MARKET_COMMENT_SHOW_COUNT, count).apply();
    }

    // 进入应用市场的时间戳
    public void setMarketCommentTimeStart(long time) {
        // There is no matching getter here; the tests read the key straight from the preferences
        // file.
        sp.edit().putLong(MARKET_COMMENT_TIME_START, time).apply();
    }
}

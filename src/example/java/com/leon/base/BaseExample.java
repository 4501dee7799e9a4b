/*
 * Runs the module's main features end to end under Robolectric and prints what each one yields.
 * First it fills the shared bfile table through DBUtils with files, folders, home favourites,
 * bookmarks, history and downloads, printing each list back. Then it sets the review-prompt
 * preferences in SPUtils, subscribes to EventBus and lets the MarketCommentUtils timer run for a
 * few seconds. Finally it sets Build.BRAND to several values and prints the intent that
 * marketComment starts for each one.
 */
package com.leon.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.leon.base.browser.model.BFile;
import com.leon.base.browser.model.Download;
import com.leon.base.event.MarketCommentEvent;
import com.leon.base.utils.DBUtils;
import com.leon.base.utils.MarketCommentUtils;
import com.leon.base.utils.SPUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * What an app does with this module, run under Robolectric: mvn -q test -Dtest=BaseExample
 */
@RunWith(RobolectricTestRunner.class)
public class BaseExample {

    /**
     * Prints one line per row with its type, name, time, parent path, url and path; fields a row
     * never set print as null.
     */
    private static void print(String title, List<BFile> files) {
        System.out.println(title + ":");
        for (BFile file : files) {
            System.out.println("  type " + file.getType() + "  " + file.getName() + "  " + file.getTime()
                    + "  parent " + file.getParent_path() + "  url " + file.getUrl() + "  path " + file.getPath());
        }
    }

    /**
     * EventBus calls this for each MarketCommentEvent once the instance is registered, so every
     * timer post shows up as one printed line.
     */
    @Subscribe
    public void onMarketCommentEvent(MarketCommentEvent event) {
        System.out.println("  MarketCommentEvent");
    }

    @Test
    public void run() throws Exception {
        DBUtils db = DBUtils.getInstance();
        db.addFolder("Documents", "/");
        db.addBFile(0, "notes.txt", "/", "/notes.txt", null);
        print("files under /", db.bFileListByPath("/"));

        db.addCollect("News", "https://news.example", "/", true);
        db.addCollect("Mail", "https://mail.example", "/", false);
        print("home favourites", db.getHomeCollectList());

        db.addMarkFolder("Work", "/", "/Work");
        db.addMark("Docs", "https://docs.example", "/Work");
        print("bookmarks", db.getMarkDataList());

        db.addHistory("Search", "https://search.example");
        db.addHistory("Weather", "https://weather.example");
        // Search is added a second time, so per the history tests it keeps a single row that moves
        // after Weather.
        db.addHistory("Search", "https://search.example");
        print("history", db.getHistoryList());

        db.addImage("cat.png", "/Download/cat.png", "120 KB");
        db.addApk("app.apk", "/Download/app.apk", "8 MB");
        print("images", db.getImageList());
        // Filter 0 returns every download, grouped by day; both rows were added today, so one
        // group is printed.
        for (Download download : db.getDownloadList(0)) {
            print("downloads of " + download.getDate(), download.getList());
        }

        Application app = RuntimeEnvironment.getApplication();
        SPUtils sp = SPUtils.getInstance(app);
        // Status 1 enables the timer, an interval of 1 makes it fire every second, and a show
        // count of 1 should let it post once and then stop.
        sp.setAdSceneStatus(1);
        sp.setAdSceneLooperSecond(1);
        sp.setMarketCommentShowCount(1);
        // Registering before the timer starts means the first post is not missed.
        EventBus.getDefault().register(this);
        System.out.println("review prompt timer, every second:");
        MarketCommentUtils.getInstance().marketCommentLooperTask(app);
        // 3500 ms spans more than three one-second ticks, yet with a show count of 1 only one
        // event line is expected.
        Thread.sleep(3500);
        MarketCommentUtils.getInstance().cancelTimerTask();
        EventBus.getDefault().unregister(this);

        for (String brand : new String[]{"Xiaomi", "HUAWEI", "vivo", "samsung"}) {
            // Build.BRAND is a static final field, so ReflectionHelpers overwrites it to let
            // marketComment see each brand in turn.
            ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            MarketCommentUtils.getInstance().marketComment(activity);
            // Returns the intent that the activity passed to startActivity, or null when nothing
            // was started, which is what samsung yields.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            System.out.println("store for " + brand + ": " + (intent == null ? "nothing" : intent.getDataString()));
        }
    }
}

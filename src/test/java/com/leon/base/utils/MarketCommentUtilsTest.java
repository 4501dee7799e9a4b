/*
 * Tests the MarketCommentUtils review timer and its store launcher under Robolectric. The timer
 * cases set SPUtils flags, start marketCommentLooperTask and count the MarketCommentEvents it
 * posts through EventBus. Events must stop at the show count, or when the user has commented, or
 * on cancel. No events may come while ads are shielded or a prompt is showing. The launcher cases
 * overwrite Build.BRAND and optionally install package versions. They then check whether each
 * brand gets a web page, a store intent or nothing. tearDown cancels the timer and clears the
 * shield flag so no state leaks between tests.
 */
package com.leon.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.leon.base.event.MarketCommentEvent;
import com.leon.base.shield.ShieldUtils;

import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MarketCommentUtilsTest {

    /**
     * Events are posted from the timer thread, and EventBus' default mode delivers them on the
     * posting thread, so the counter must be thread-safe.
     */
    private final AtomicInteger events = new AtomicInteger();
    /**
     * This is a shared singleton, which is why tearDown cancels its timer; otherwise one test's
     * timer could post into the next test.
     */
    private final MarketCommentUtils utils = MarketCommentUtils.getInstance();
    private Context context;
    private SPUtils sp;

    @Subscribe
    public void onMarketCommentEvent(MarketCommentEvent event) {
        events.incrementAndGet();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        sp = SPUtils.getInstance(context);
        sp.setAdSceneStatus(1);
        sp.setAdSceneLooperSecond(1);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        utils.cancelTimerTask();
        EventBus.getDefault().unregister(this);
        // ShieldUtils is a process-wide singleton, so a test that turns it on must not leave it
        // on.
        ShieldUtils.getInstance().setShieldCloseAd(false);
    }

    @Test
    public void timerPostsUpToTheShowCountThenCancelsItself() throws Exception {
        sp.setMarketCommentShowCount(2);
        utils.marketCommentLooperTask(context);
        // 4500 ms allows four one-second ticks; a show count of 2 caps events at 2, after which
        // the timer field is null.
        Thread.sleep(4500);
        assertEquals(2, events.get());
        assertNull(ReflectionHelpers.getField(utils, "timer"));
    }

    @Test
    public void timerDoesNotStartOrPostWhenItsConditionsFail() throws Exception {
        sp.setMarketCommentShowCount(5);
        // The timer is expected not to start with status 0 or with the commented flag set; the
        // flags are restored before the wait, so any event would come from one of those two
        // starts.
        sp.setAdSceneStatus(0);
        utils.marketCommentLooperTask(context);
        sp.setAdSceneStatus(1);
        sp.setMarketCommented(true);
        utils.marketCommentLooperTask(context);
        sp.setMarketCommented(false);
        Thread.sleep(1500);
        assertEquals(0, events.get());

        // With ads shielded the timer runs but posts nothing. Once the prompt is marked as
        // showing, clearing the shield still leaves it silent.
        ShieldUtils.getInstance().setShieldCloseAd(true);
        utils.marketCommentLooperTask(context);
        Thread.sleep(1500);
        sp.setMarketCommentShowing(true);
        ShieldUtils.getInstance().setShieldCloseAd(false);
        Thread.sleep(1500);
        assertEquals(0, events.get());
    }

    @Test
    public void commentedFlagOrCancelStopsTheTimer() throws Exception {
        sp.setMarketCommentShowCount(5);
        utils.marketCommentLooperTask(context);
        Thread.sleep(1500);
        // One event fired in the first 1.5 s; once the commented flag is set, no more come over
        // the next 2 s.
        sp.setMarketCommented(true);
        Thread.sleep(2000);
        assertEquals(1, events.get());

        sp.setMarketCommented(false);
        utils.marketCommentLooperTask(context);
        // Cancelling right after the start stops the timer before its first one-second tick.
        utils.cancelTimerTask();
        Thread.sleep(1500);
        assertEquals(1, events.get());
    }

    private Intent commentFor(String brand) {
        // A fresh activity on each call means getNextStartedActivity returns only this call's
        // intent.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        utils.marketComment(activity);
        return shadowOf(activity).getNextStartedActivity();
    }

    private void setVersion(String packageName, String versionName, long versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        // The long version code is stored in full and registered with the shadow PackageManager.
        info.setLongVersionCode(versionCode);
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void firstVersionOpensTheBrandsWebPageAndRecordsTheTime() {
        long before = System.currentTimeMillis();
        // Without setVersion on the app's own package, each brand gets its web page, and the start
        // time is written to the preferences file.
        assertEquals("https://app.mi.com", commentFor("Xiaomi").getDataString());
        assertTrue(context.getSharedPreferences("leon_base", Context.MODE_PRIVATE)
                .getLong("market_comment_time_start", 0) >= before);
        assertEquals("https://consumer.huawei.com/cn/", commentFor("HUAWEI").getDataString());
        assertEquals("https://developer.honor.com/", commentFor("HONOR").getDataString());
        assertEquals("http://h5.appstore.vivo.com.cn", commentFor("vivo").getDataString());
        // Even with the heytap market installed, OPPO still gets its web page in this case.
        setVersion("com.heytap.market", "9", 84000);
        assertEquals("https://support.oppo.com/cn/", commentFor("OPPO").getDataString());
        // An unrecognised brand starts nothing.
        assertNull(commentFor("samsung"));
    }

    @Test
    public void laterVersionsOpenTheBrandsStore() {
        // Giving the app version "1.0.1" with code 2 switches every brand to its store app.
        setVersion(context.getPackageName(), "1.0.1", 2);
        // Redmi maps to the Xiaomi market, and lowercase huawei and honor still match their
        // stores.
        assertEquals("com.xiaomi.market", commentFor("Redmi").getPackage());
        Intent huawei = commentFor("huawei");
        assertEquals("com.huawei.appmarket", huawei.getPackage());
        // The Huawei intent carries the app's own package name as the APP_PACKAGENAME extra.
        assertEquals(context.getPackageName(), huawei.getStringExtra("APP_PACKAGENAME"));
        assertEquals("com.hihonor.appmarket", commentFor("honor").getPackage());
        assertEquals("com.bbk.appstore", commentFor("vivo").getPackage());
        assertNull(commentFor("google"));
    }

    @Test
    public void oppoPrefersHeytapMarketAtTheSupportedVersion() {
        setVersion(context.getPackageName(), "1.0.1", 2);
        // OPPO with neither market installed starts nothing.
        assertNull(commentFor("oppo"));
        setVersion("com.oppo.market", "8", 84000);
        setVersion("com.heytap.market", "8", 83999);
        // A heytap version code of 83999 is passed over and com.oppo.market is chosen; realme is
        // handled like OPPO.
        assertEquals("com.oppo.market", commentFor("realme").getPackage());
        setVersion("com.heytap.market", "9", 84000);
        Intent intent = commentFor("OnePlus");
        assertEquals("com.heytap.market", intent.getPackage());
        // At heytap code 84000 the intent targets heytap with an oaps comment URI that names the
        // app's package.
        assertEquals("oaps://mk/developer/comment?pkg=" + context.getPackageName(), intent.getDataString());
    }
}

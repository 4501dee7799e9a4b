/*
 * Prompts the user to rate the app in the device's app market and opens that market.
 * marketCommentLooperTask starts a one-second timer only when SPUtils reports no comment yet and
 * an ad scene status of 1. The timer posts a MarketCommentEvent on EventBus every
 * getAdSceneLooperSecond counted seconds, up to getMarketCommentShowCount times, and cancels
 * itself once a comment is recorded or the limit is reached. marketComment picks a store-specific
 * intent from Build.BRAND and records the start time. When the app's version equals FIRST_VERSION,
 * it opens a web page instead. The singleton's timer, task, second and show count are shared
 * between these methods.
 */
package com.leon.base.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.leon.base.event.MarketCommentEvent;
import com.leon.base.shield.ShieldUtils;

import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * 应用市场评论跳转
 */
public class MarketCommentUtils {

    private static MarketCommentUtils utils;

    public MarketCommentUtils() {

    }

    public static MarketCommentUtils getInstance() {
        if (utils == null) {
            synchronized (MarketCommentUtils.class) {
                utils = new MarketCommentUtils();
            }
        }
        return utils;
    }

    // 定时器
    private Timer timer;
    private TimerTask task;
    /**
     * Counts ticks only while no prompt is showing. startTask does not reset it, so the count
     * carries over between runs.
     */
    private int second; // 秒
    // 已展示弹窗次数
    private int market_comment_show_count;

    // 启动轮询任务
    @SuppressLint("LongLogTag")
    public void marketCommentLooperTask(Context context) {
        Log.e("market_comment_utils", "------------------------- SPUtils.getInstance(context).getMarketCommented() " + SPUtils.getInstance(context).getMarketCommented() + " , " + SPUtils.getInstance(context).getAdSceneStatus());
        // 用户尚未评论
        if (!SPUtils.getInstance(context).getMarketCommented()) {
            // 广告场景状态
            if (SPUtils.getInstance(context).getAdSceneStatus() == 1) {
                // Nothing starts for any other status value, or once the user has commented.
                startTask(context);
            }
        }
    }

    // 启动任务
    @SuppressLint("TimerTaskPurge")
    private void startTask(final Context context) {
        // Clears the showing flag so that a flag left set by an earlier run cannot stop second
        // from advancing.
        SPUtils.getInstance(context).setMarketCommentShowing(false);
        // 初始化已展示弹窗次数
        market_comment_show_count = 0;
        // Cancels and nulls any running timer and task, so the null checks below always create new
        // ones. A cancelled Timer or an already scheduled TimerTask cannot be scheduled again.
        cancelTimerTask();
        if (timer == null) {
            timer = new Timer();
        }
        if (task == null) {
            task = new TimerTask() {
                @SuppressLint("LongLogTag")
                @Override
                public void run() {
                    // Time does not advance while a prompt is showing.
                    if (!SPUtils.getInstance(context).getMarketCommentShowing()) {
                        second++;
                    }
                    // 拉起应用市场评论弹窗
                    if (
                            !SPUtils.getInstance(context).getMarketCommented()
                                    && !ShieldUtils.getInstance().getShieldCloseAd()
                                    && second % SPUtils.getInstance(context).getAdSceneLooperSecond() == 0
                                    && market_comment_show_count < SPUtils.getInstance(context).getMarketCommentShowCount()
                                    && !SPUtils.getInstance(context).getMarketCommentShowing()) {
                        // Example: with a looper value of 30 and a limit of 2, prompts fire at
                        // second 30 and 60, and the check below then cancels the timer. A looper
                        // value of 0 makes the modulo throw ArithmeticException, which ends the
                        // timer thread.
                        market_comment_show_count++;
                        // This class only reads the showing and commented flags and never sets
                        // them to true. The event only notifies subscribers.
                        EventBus.getDefault().post(new MarketCommentEvent());
                    }
                    if (SPUtils.getInstance(context).getMarketCommented() || market_comment_show_count >= SPUtils.getInstance(context).getMarketCommentShowCount()) {
                        // Runs on the timer thread itself. Cancelling the Timer from inside its
                        // task lets the current run finish and stops all later runs.
                        cancelTimerTask();
                    }
                }
            };
        }
        // The first tick comes after one second, then one tick every second.
        timer.schedule(task, 1000, 1000);
    }

    @SuppressLint("LongLogTag")
    public void cancelTimerTask() {
        Log.e("market_comment_utils", "-- cancelTimerTask --");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * 跳转应用市场评价
     */
    @SuppressLint("LongLogTag")
    public void marketComment(Activity activity) {

        String xiaomi = "xiaomi"; // xiaomi
        String huawei = "huawei"; // huawei
        String honor = "honor"; // honor
        String vivo = "vivo"; // vivo
        String oppo = "oppo"; // oppo
        String oneplus = "oneplus";
        String realme = "realme";
        String redmi = "redmi"; // xiaomi
        // 当前设备的厂商信息
        String lowerCase = Build.BRAND.toLowerCase(Locale.ROOT);

        Log.d("market_comment", "lowerCase " + lowerCase + " , pkgName " + activity.getPackageName());
        // 记录进入应用市场的时间戳
        SPUtils.getInstance(activity).setMarketCommentTimeStart(new Date().getTime());
        // The brand tests are separate ifs, but the brand strings are distinct, so at most one
        // store method runs. An unmatched brand opens nothing, although the start time has already
        // been recorded.
        if (lowerCase.equals(xiaomi) || lowerCase.equals(redmi)) {
            // 小米应用市场评论
            xiaoMiMarketComment(activity);
        }
        if (lowerCase.equals(huawei)) {
            // 华为应用市场评论
            huaWeiMarketComment(activity);
        }
        if (lowerCase.equals(honor)) {
            // 荣耀应用市场评论
            rongYaoMarketComment(activity);
        }
        if (lowerCase.equals(vivo)) {
            // vivo 应用市场评论
            vivoMarketComment(activity);
        }
        if (lowerCase.equals(oppo) || lowerCase.equals(oneplus) || lowerCase.equals(realme)) {
            // oppo 应用市场评论
            oppoMarketComment(activity);
        }
    }

    /**
     * 调用oppo应用市场评价
     */
    private final String PKG_MK_HEYTAP = "com.heytap.market";
    private final String PKG_MK_OPPO = "com.oppo.market";
    private final String COMMENT_DEEPLINK_PREFIX = "oaps://mk/developer/comment?pkg=";
    /**
     * Minimum version code that either store package must report before the comment deep link is
     * sent to it.
     */
    private final int SUPPORT_MK_VERSION = 84000;
    /**
     * When the app's own version string equals this, every brand path opens a web page instead of
     * the store.
     */
    private static final String FIRST_VERSION = "1.0.0";

    @SuppressLint("LongLogTag")
    private boolean oppoMarketComment(Activity activity) {
        // Prefers the first package when its version code reaches SUPPORT_MK_VERSION, otherwise
        // tries the second. A package that is not installed reports -1 and fails the test. The
        // method returns false when neither package qualifies or the launch throws, and
        // marketComment ignores the result.
        boolean result = true;

        if (result) {
            String deepLinkUrl = COMMENT_DEEPLINK_PREFIX + activity.getPackageName();
            Uri deepLinkUri = Uri.parse(deepLinkUrl);
            String targetPkg = null;

            if (getVersionCode(activity, PKG_MK_HEYTAP) >= SUPPORT_MK_VERSION) {
                // 优先支持 heytap market
                targetPkg = PKG_MK_HEYTAP;
                if (!jumpApp(activity, deepLinkUri, targetPkg)) {
                    result = false;
                }
            } else if (getVersionCode(activity, PKG_MK_OPPO) >= SUPPORT_MK_VERSION) {
                // 备选支持 oppo market
                targetPkg = PKG_MK_OPPO;
                if (!jumpApp(activity, deepLinkUri, targetPkg)) {
                    result = false;
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    @SuppressLint("LongLogTag")
    private long getVersionCode(Activity activity, String packageName) {
        // Stays -1 when the package is missing. On API 28 and newer the long version code is read,
        // and older releases fall back to the int field.
        long versionCode = -1;
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            if (packageInfo != null) {
                versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 唤起跳转
     */
    @SuppressLint("LongLogTag")
    private boolean jumpApp(Activity activity, Uri uri, String packageName) {
        // The result becomes true once the launch call returns, and stays false if anything
        // throws, such as ActivityNotFoundException when no activity in the package handles the
        // uri.
        boolean result = false;
        try {
            String version = Utils.getInstance().getVersion(activity);
            if (version.equals(FIRST_VERSION)) {
                // 首个版本跳转网页
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.oppo.com/cn/"));
                activity.startActivity(intent);
                result = true;
            } else {

                Intent detail = new Intent();
                detail.setAction(Intent.ACTION_VIEW);
                detail.addCategory(Intent.CATEGORY_DEFAULT);
                detail.setPackage(packageName);
                detail.setData(uri);
                // Request code 1001 lets onActivityResult tell this launch apart from the 1002
                // used by vivoMarketComment.
                activity.startActivityForResult(detail, 1001);
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 调用vivo应用市场评价
     */
    @SuppressLint("LongLogTag")
    private void vivoMarketComment(Activity activity) {
        // Sends a market details uri with the th_name=need_comment query to the store package,
        // using request code 1002. There is no try/catch, so a missing store package throws
        // ActivityNotFoundException to the caller.
        String version = Utils.getInstance().getVersion(activity);
        if (version.equals(FIRST_VERSION)) {
            // 首个版本跳转网页
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://h5.appstore.vivo.com.cn"));
            activity.startActivity(intent);
        } else {
            Uri uri = Uri.parse("market://details?id=" + activity.getPackageName() + "&th_name=need_comment");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.bbk.appstore");
            activity.startActivityForResult(intent, 1002);
        }
    }

    /**
     * 调用小米应用市场评价
     */
    private void xiaoMiMarketComment(Activity activity) {
        // Sends a plain details uri pinned to the store package. A missing store throws
        // ActivityNotFoundException to marketComment's caller.
        String version = Utils.getInstance().getVersion(activity);
        if (version.equals(FIRST_VERSION)) {
            // 首个版本跳转网页
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.mi.com"));
            activity.startActivity(intent);
        } else {

            Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.xiaomi.market");
            activity.startActivity(intent);
        }

    }

    /**
     * 调用荣耀应用市场评价
     */
    @SuppressLint("LongLogTag")
    private void rongYaoMarketComment(Activity activity) {
        Log.d("market_comment_utils", "pkg_name " + activity.getPackageName());

        String version = Utils.getInstance().getVersion(activity);
        if (version.equals(FIRST_VERSION)) {
            // 首个版本跳转网页
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://developer.honor.com/"));
            activity.startActivity(intent);
        } else {
            // Pins a details uri to the store package. FLAG_ACTIVITY_NEW_TASK starts the store in
            // its own task.
            Intent detailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
            detailIntent.setPackage("com.hihonor.appmarket");
            detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(detailIntent);
        }

    }

    /**
     * 调用华为应用市场评价
     */
    private void huaWeiMarketComment(Activity activity) {
        String version = Utils.getInstance().getVersion(activity);
        if (version.equals(FIRST_VERSION)) {
            // 首个版本跳转网页
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://consumer.huawei.com/cn/"));
            activity.startActivity(intent);
        } else {
            // Uses the store's own action and passes the package name in the APP_PACKAGENAME extra
            // rather than in a uri.
            Intent detail = new Intent("com.huawei.appmarket.intent.action.AppDetail");
            detail.setPackage("com.huawei.appmarket");
            detail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            detail.putExtra("APP_PACKAGENAME", activity.getPackageName());
            activity.startActivity(detail);
        }
    }

    /**
     * 拉起应用商店
     */
    private static void openAppMarket(Context context, String appId) {

        String xiaomi = "xiaomi"; // xiaomi
        String redmi = "redmi";
        String xiaomiUri = "mimarket://details?id=";
        String xiaomiPkg = "com.xiaomi.market";
        String huawei = "huawei"; // huawei
        String honor = "honor"; // honor
        String huaweiUri = "appmarket://details?id=";
        String huaweiPkg = "com.huawei.appmarket";
        String vivo = "vivo"; // vivo
        String vivoUri = "vivoMarket://details?id=";
        String vivoPkg = "com.bbk.appstore";
        String oppo = "oppo"; // oppo
        String oneplus = "oneplus";
        String realme = "realme"; // realme
        String oppoUri = "oppomarket://details?packagename=";
        String oppoPkg_heytap_market = "com.heytap.market";
        String oppoPkg_oppo_market = "com.oppo.market";

        try {
            // 设备厂商
            String brand = Build.BRAND.toLowerCase(Locale.ROOT);
            String marketPkg = "";
            String marketUri = "";

            if (brand.equals(xiaomi) || brand.equals(redmi)) {
                // xiaomi market
                marketUri = xiaomiUri;
                marketPkg = xiaomiPkg;
            }

            if (brand.equals(huawei) || brand.equals(honor)) {
                // huawei market
                marketUri = huaweiUri;
                marketPkg = huaweiPkg;
            }

            if (brand.equals(vivo)) {
                // vivo market
                marketUri = vivoUri;
                marketPkg = vivoPkg;
            }

            if (brand.equals(oppo) || brand.equals(oneplus) || brand.equals(realme)) {
                // oppo market
                marketUri = oppoUri;
                // On Android 10 and newer the first store package is chosen, and older releases
                // use the second.
                marketPkg = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? oppoPkg_heytap_market : oppoPkg_oppo_market;
            }

            if (TextUtils.isEmpty(marketUri)) {
                marketUri = "market://details?id=";
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri + appId));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(marketPkg);

            // The inner catch swallows launch failures, so the outer log runs only if building the
            // intent throws.
            try {
                context.startActivity(intent);
            } catch (Exception e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("LuckyDogUtils", "手机无应用商店");
        }
    }

    /**
     * 跳转华为应用商店
     */
    private void toHuaWeiMarketDetails(Context context, String packageName) {
        try {
            // Sends the same action and extra as huaWeiMarketComment, for any package and without
            // NEW_TASK. Failures are printed and ignored.
            Intent intent = new Intent("com.huawei.appmarket.intent.action.AppDetail");
            intent.setPackage("com.huawei.appmarket");
            intent.putExtra("APP_PACKAGENAME", packageName);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转小米应用市场
     */
    private void toXiaomiMarketDetails(Context context, String appId) {
        try {
            // Opens a comments page through the store's own scheme, with CATEGORY_BROWSABLE,
            // pinned to the store package. Exceptions are printed and ignored.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mimarket://comments/detailmini?id=" + appId));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setPackage("com.xiaomi.market");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

package com.leon.base.shield;

/**
 * Stand-in: the ad configuration's switch. Ad services are not rebuilt in this module, so this is
 * a plain flag, false until setShieldCloseAd sets it.
 */
public class ShieldUtils {

    private static ShieldUtils utils;
    // 是否屏蔽并关闭广告
    private boolean shieldCloseAd;

    public static ShieldUtils getInstance() {
        if (utils == null) {
            synchronized (ShieldUtils.class) {
                utils = new ShieldUtils();
            }
        }
        return utils;
    }

    public boolean getShieldCloseAd() {
        return shieldCloseAd;
    }

    public void setShieldCloseAd(boolean shieldCloseAd) {
        this.shieldCloseAd = shieldCloseAd;
    }
}

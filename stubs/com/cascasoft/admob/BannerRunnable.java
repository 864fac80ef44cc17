package com.cascasoft.admob;

/**
 * Stand-in for the maker's delayed banner load: it reloads the banner, which has no ad.
 */
public final class BannerRunnable implements Runnable {

    public final MyBanner banner;
    public final int action;

    public BannerRunnable(MyBanner banner, int action) {
        this.banner = banner;
        this.action = action;
    }

    @Override
    public void run() {
        banner.ricarica();
    }
}

/*
 * Gates an ad unit so that it is loaded only while fewer than maxShowsPerDay shows are stored for
 * today and the newest stored show is more than minIntervalMinutes old. Show times are kept as
 * millisecond strings in the "EGG_LAST_SHOW_TIME" preference set. Construction drops entries that
 * are not from today, the checks parse the set back into sorted longs, and onAdLoaded appends a
 * new entry. showIfAllowed only requests the load, and the container appears when the load
 * callback arrives. Tapping the ad image opens a WatermarkTaskDialog with the ad unit, and both
 * the image and the close button hide the container.
 */
package com.velvitra.ads.egg;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.camera.funny.face.R;
import com.velvitra.ads.core.AdError;
import com.velvitra.ads.core.AdListener;
import com.velvitra.ads.core.AdManager;
import com.velvitra.ads.core.AdUnit;
import com.velvitra.utils.Analytics;
import com.velvitra.utils.DateUtils;
import com.velvitra.utils.PrefUtils;
import com.velvitra.watermark.WatermarkTaskDialog;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import pl.droidsonroids.gif.GifImageView;

public class EggAdPresenter implements AdListener {
    private static final String TAG = EggAdPresenter.class.getSimpleName();
    Activity activity;

    private AdUnit adView;
    private ViewGroup container;
    private GifImageView adImage;
    private ImageView closeButton;
    /**
     * shouldShowEgg allows a load only while today's stored count is below this; with 2 entries
     * already stored today, 2 < 2 fails and nothing loads.
     */
    private int maxShowsPerDay = 2;
    /**
     * The minutes value from DateUtils.minutesBetween must be strictly greater than this, so a gap
     * of exactly 60 minutes is still refused.
     */
    private int minIntervalMinutes = 60;

    public EggAdPresenter(Activity activity, ViewGroup adContainer) {
        this.activity = activity;
        this.container = adContainer;
        initViews();
    }

    private void initViews() {
        // A null result leaves no listener registered, and showIfAllowed and release then do
        // nothing.
        adView = AdManager.getInstance().getAdUnit(139694);
        if (adView != null) {
            adView.setListener(this);
        }


        // With a null container no views are bound. onAdLoaded still calls container.setVisibility,
        // so a null container is only usable while no ad loads.
        if (container != null) {
            adImage = (GifImageView) container.findViewById(R.id.iv_egg_ads);
            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new WatermarkTaskDialog(activity, false, adView).show();
                    // The container is hidden right after the dialog is opened, so the ad is not
                    // offered again on this screen until another load succeeds.
                    container.setVisibility(View.INVISIBLE);
                }
            });
            closeButton = (ImageView) container.findViewById(R.id.ib_egg_ads_close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    container.setVisibility(View.INVISIBLE);
                }
            });
        }
        // Runs once per construction, so from here on the stored set holds only today's times plus
        // whatever onAdLoaded adds later.
        pruneOldShowTimes();
    }

    @Override
    public void onAdError(AdUnit adUnit, AdError error) {
        Analytics.logError(TAG, "[onError] Error=" + error.getErrorMessage());
    }

    @Override
    public void onAdLoaded(AdUnit adUnit) {
        // The show is recorded on a successful load rather than in showIfAllowed, so a load that
        // ends in onAdError does not count toward the daily limit.
        container.setVisibility(View.VISIBLE);
        recordShowTime();
    }

    @Override
    public void onAdClicked(AdUnit adUnit) {
        Analytics.logDebug(TAG, "[onClick] ......");
    }

    private boolean shouldShowEgg() {
        if (countTodayShows() < maxShowsPerDay) {
            Date now = DateUtils.now();
            Date last = lastShowDate();
            // With no stored times, lastShowDate is the epoch, so the gap is huge and only the
            // daily count decides.
            long minutes = DateUtils.minutesBetween(now.getTime(), last.getTime());
            return (int)minutes > minIntervalMinutes;
        }
        return false;
    }

    private int countTodayShows() {
        int count = 0;
        Date today = DateUtils.now();
        for (Long timestamp : loadShowTimes()) {
            Date date = DateUtils.toDate(timestamp);
            if (isSameDay(date, today)) {
                count++;
            }
        }
        return count;
    }

    private static boolean isSameDay(Date a, Date b) {
        // The deprecated Date getters read the default time zone, so "same day" means the same
        // local calendar day.
        return a.getYear() == b.getYear() && a.getMonth() == b.getMonth() && a.getDate() == b.getDate();
    }

    private void pruneOldShowTimes() {
        Date today = DateUtils.now();
        Set<Long> timestamps = loadShowTimes();
        Iterator<Long> it = timestamps.iterator();
        while (it.hasNext()) {
            Long t = it.next();
            Date date = DateUtils.toDate(t);
            if (!isSameDay(date, today)) {
                it.remove();
            }
        }

        saveShowTimes(timestamps);
    }

    private Set<Long> loadShowTimes() {
        // Each stored string goes through Long.valueOf in parseTimes, so a non-numeric entry
        // throws NumberFormatException.
        Set<String> records = PrefUtils.getStringSet("EGG_LAST_SHOW_TIME");
        return parseTimes(records);
    }

    private void saveShowTimes(Set<Long> showTimes) {
        // Replaces the stored set, so pruned entries are gone from the preference too.
        Set<String> records = new HashSet<>();
        for (Long t : showTimes) {
            records.add(String.valueOf(t));
        }
        PrefUtils.putStringSet("EGG_LAST_SHOW_TIME", records);
    }

    private void recordShowTime() {
        PrefUtils.addToStringSet("EGG_LAST_SHOW_TIME", String.valueOf(System.currentTimeMillis()));
    }

    private Set<Long> parseTimes(Set<String> records) {
        // A TreeSet keeps the times in ascending order, which lastShowDate relies on to end at the
        // newest one.
        Set<Long> times = new TreeSet<>();
        for (String r : records) {
            times.add(Long.valueOf(r));
        }
        return  times;
    }

    private Date lastShowDate() {
        // Starts at epoch 0 and overwrites on each ascending entry, so it ends on the largest
        // time; stored {1000, 5000} gives 5000.
        Date last = new Date();
        last.setTime(0);
        Set<Long> showTimes = loadShowTimes();
        for (Long r : showTimes) {
            last = DateUtils.toDate(r);
        }
        return last;
    }

    /**
     * Asks for a load only; the container becomes visible in onAdLoaded.
     */
    public void showIfAllowed() {
        if (adView == null) {
            return;
        }
        if (shouldShowEgg()) {
            adView.load();
        }
    }

    /**
     * Destroys the ad unit; nothing here clears the listener or the container.
     */
    public void release() {
        if (adView != null) {
            adView.destroy();
        }
    }
}

/*
 * Creates one shared instance on first use, with double-checked locking on a volatile field. It
 * keeps a counter in preferences that starts at 0 and rises by one on each incrementStarTimes
 * call, as a read followed by a write.
 */
package com.velvitra.app.activity.feedback;

import com.velvitra.utils.PrefUtils;

public class FeedbackManager {

  private static final String KEY_GP_STAR_TIMES = "pref_gp_star_times";
  private static volatile FeedbackManager INSTANCE;

  private FeedbackManager() {
  }

  public static FeedbackManager getInstance() {
    if (INSTANCE == null) {
      synchronized (FeedbackManager.class) {
        if (INSTANCE == null) {
          INSTANCE = new FeedbackManager();
        }
      }
    }
    return INSTANCE;
  }

  public int getStarTimes() {
    return PrefUtils.getInt(KEY_GP_STAR_TIMES, 0);
  }

  public void incrementStarTimes() {
    PrefUtils.putInt(KEY_GP_STAR_TIMES, getStarTimes() + 1);
  }

}

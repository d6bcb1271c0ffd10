/*
 * Carries an alarm's title, type, follow-up flag and time into a Runnable, so the activity's
 * handleAlarmIntentDirect runs later on whichever thread it is posted to.
 */
package unnamed;

import com.galreto.bipolarecarepluss.MainActivity;

public final class MainActivityAlarmRunnable implements Runnable {
    public final MainActivity activity;
    public final String title;
    public final String type;
    public final boolean isFollowUp;
    public final String timeStr;

    public MainActivityAlarmRunnable(MainActivity activity, String title, String type, boolean isFollowUp, String timeStr) {
        this.activity = activity;
        this.title = title;
        this.type = type;
        this.isFollowUp = isFollowUp;
        this.timeStr = timeStr;
    }

    @Override
    public final void run() {
        activity.handleAlarmIntentDirect(title, type, isFollowUp, timeStr);
    }
}

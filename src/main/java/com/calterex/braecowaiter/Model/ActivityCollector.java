package com.calterex.braecowaiter.Model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities that are alive, so that exit and a forced login can close them all.
 */
public class ActivityCollector {

    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The live screen of the given class, or null when none is open.
     */
    public static <T extends Activity> T find(Class<T> type) {
        for (Activity activity : activities) {
            if (type.isInstance(activity) && !activity.isFinishing()) return type.cast(activity);
        }
        return null;
    }

    public static int count() {
        return activities.size();
    }

    public static void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}

package com.ky.bbqwireless.app;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity stack driven by the lifecycle callbacks in App. The last element is the activity in
 * front.
 */
public class AppManager {

    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    public static AppManager getInstance() {
        if (instance == null) {
            synchronized (AppManager.class) {
                if (instance == null) {
                    instance = new AppManager();
                }
            }
        }
        return instance;
    }

    /**
     * 添加Activity到堆栈
     */
    public void addActivity(Activity activity) {
        if (!activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    /**
     * Moves the activity to the top of the stack, adding it if it is not there yet.
     */
    public void changeCurrentActivity(Activity activity) {
        activityStack.remove(activity);
        activityStack.add(activity);
    }

    /**
     * 获取当前Activity（堆栈中最后一个压入的），栈为空时返回null
     */
    public Activity getTopActivity() {
        if (activityStack.isEmpty())
            return null;
        return activityStack.lastElement();
    }

    /**
     * Returns the running instance of the given class nearest the top, or null if there is none.
     */
    public Activity getActivity(Class<?> cls) {
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }

    /**
     * 结束指定的Activity: it is dropped from the stack and finished unless it is already finishing
     * or destroyed. A destroyed activity is skipped because after a configuration change its token
     * belongs to the recreated instance.
     */
    public void finishActivity(Activity activity) {
        activityStack.remove(activity);
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            activity.finish();
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        // Works on a copy, since the destroy callbacks remove entries from the stack.
        Activity[] activities = activityStack.toArray(new Activity[0]);
        activityStack.clear();
        for (Activity activity : activities) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}

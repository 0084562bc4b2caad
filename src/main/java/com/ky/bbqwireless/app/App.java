/*
 * Sets up the application process. It stores itself in the static APP, registers activity
 * lifecycle callbacks, creates or upgrades the local database, starts Bugly crash reporting and
 * xUtils, and finally gets the AppManager. The lifecycle callbacks keep AppManager's stack and
 * current activity in sync with the activities. They also count started activities minus stopped
 * ones to switch Constant.isAppBackstage and to tell HomeAct when the app returns to the
 * foreground. appManager is assigned last in onCreate, so the callbacks check it for null before
 * using it.
 */
package com.ky.bbqwireless.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.rendatro.sdk.base.db.DBManage;
import com.rendatro.sdk.utils.log.L;
import com.ky.bbqwireless.bean.DeviceBean;
import com.ky.bbqwireless.bean.ProbeDevBean;
import com.ky.bbqwireless.bean.TempMenuBean;
import com.ky.bbqwireless.entity.Constant;
import com.ky.bbqwireless.ui.HomeAct;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.xutils.x;

public class App extends Application {

    /**
     * Set in onCreate and null before it runs, so static callers must not read it earlier.
     */
    public static App APP;

    @Override
    public void onCreate() {
        super.onCreate();

        APP = this;
        // This flag is also passed to Bugly below as its debug switch.
        L.isDebug = true;

        // 声明周期监听器
        regActivity();

        // 创建或更新数据库
        initDB();

        //init bugly
        initBugly();

        //init xUtils
        x.Ext.init(this);

        // Assigned after the callbacks are registered, which is why those callbacks check
        // appManager for null before using it.
        appManager = AppManager.getInstance();
    }

    private void initBugly() {
        Context context = getApplicationContext();
        // 获取当前包名
        String packageName = context.getPackageName();
        // 获取当前进程名
        String processName = getProcessName(android.os.Process.myPid());
        // 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Bugly uploads only from the main process, whose name equals the package name. If the
        // process name cannot be read, the result is null and the process is treated as the main
        // one.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        // 初始化Bugly
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", L.isDebug, strategy);
    }

    AppManager appManager;
    /**
     * Counts started but not yet stopped activities, leaving out any activity whose simple name is
     * WelcomeActivity.
     */
    private int countActivity = 0;

    private void regActivity() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                log("onActivityCreated = " + activity.getClass().getSimpleName());
                // The check compares simple class names only, so any activity class with this
                // simple name is skipped.
                if (activity.getClass().getSimpleName().equals("WelcomeActivity"))
                    return;
                // 堆栈管理添加
                if (appManager != null)
                    appManager.addActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                log("onActivityStarted =" + activity.getClass().getSimpleName());
                if (activity.getClass().getSimpleName().equals("WelcomeActivity"))
                    return;
                // 堆栈管理当前活动记录
                if (appManager != null) {
                    appManager.changeCurrentActivity(activity);
                    log("top = " + appManager.getTopActivity().getClass().getSimpleName());
                }

                // A change from 0 to 1 means the app came to the foreground. HomeAct is then
                // looked up in the managed stack and told to update its display.
                if (countActivity == 0) {
                    Constant.isAppBackstage = false;
                    log(">>>>>>切到前台 " + countActivity + " , " + activity.getClass().getName());

                    Activity homeAct = appManager.getActivity(HomeAct.class);
                    if (homeAct != null && homeAct instanceof HomeAct) {
                        ((HomeAct) homeAct).onChangeShow(true);
                    }
                }
                // The count is incremented after the zero check, so only the first started
                // activity triggers the foreground branch.
                countActivity++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                log("onActivityResumed = " + activity.getClass().getSimpleName());
                if (activity.getClass().getSimpleName().equals("WelcomeActivity"))
                    return;
                // 堆栈管理当前活动记录
                if (appManager != null) {
                    appManager.changeCurrentActivity(activity);
                    log("top = " + appManager.getTopActivity().getClass().getSimpleName());
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                log("onActivityStopped = " + activity.getClass().getSimpleName());
                if (activity.getClass().getSimpleName().equals("WelcomeActivity"))
                    return;

                // When one activity opens another, Android starts the new one before stopping the
                // old one. The count goes 1 to 2 to 1 and never reaches zero, so switching screens
                // is not treated as going to the background.
                countActivity--;
                if (countActivity == 0) {
                    // Marks the app as being in the background once no counted activity remains
                    // started.
                    Constant.isAppBackstage=true;

                    log(">>>>>>>切到后台 " + countActivity + " , " + activity.getClass().getName());
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

                // Here the exemption is for the simple name StartAct. Every other destroyed
                // activity is removed from the managed stack.
                if (activity.getClass().getSimpleName().equals("StartAct"))
                    return;
                // 堆栈管理剔除
                if (appManager != null)
                    appManager.finishActivity(activity);
            }
        });
    }

    private void initDB() {
        // Opens or creates bbqwireless.db at schema version 1, and the listener below handles the
        // create and upgrade cases.
        new DBManage.DbBuilder(this)
                .setDbName("bbqwireless.db")
                .setVersion(1)
                .setDBManageListener(new DBManage.DBManageListener() {

                    @Override
                    public void onDbCreate(DBManage dbManage) {
                        // On first creation, one table is created for each of the three bean
                        // classes, and then the database is closed.
                        DBManage.getInstance().createTable(ProbeDevBean.class);
                        DBManage.getInstance().createTable(DeviceBean.class);
                        DBManage.getInstance().createTable(TempMenuBean.class);
                        DBManage.getInstance().closeDatabase();
                    }

                    @Override
                    public void onDbUpgrade(DBManage dbManage, int oldVersion, int newVersion) {

                        // Only an upgrade starting from version 1 adds the isTimerAlarming column
                        // to the ProbeDevBean table.
                        if (oldVersion == 1) {
                            dbManage.addColumn(ProbeDevBean.class, "isTimerAlarming");
                        }

                        DBManage.getInstance().closeDatabase();
                    }

                }).create();
    }

    /**
     * Every message from the lifecycle callbacks is written at warning level with the tag
     * "Master".
     */
    private void log(String msg) {
        L.w("Master", msg);
    }

    /**
     * Returns null if called before onCreate has finished.
     */
    public AppManager getAppManager() {
        return appManager;
    }

    /**
     * 获取进程号对应的进程名
     *
     * @param pid 进程号
     * @return 进程名
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // /proc/<pid>/cmdline holds the process name ended by NUL characters, and trim removes
            // them because String.trim strips every character at or below a space.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            // The reader is closed on both the success and the failure path, and an error while
            // closing is only printed.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }
}

/*
 * Installs one shared handler, through init, as both the process-wide uncaught-exception handler
 * and an activity lifecycle observer. On each activity creation it tracks the activity. If the
 * core's application or game activity is gone, it posts a memory-recycled event, pops the fragment
 * back stack and, for a BaseActivity, restarts the launcher activity in a fresh task. On a crash
 * it logs the error with the time since class load, closes tracked activities, passes the
 * exception to the handler installed before, and exits. A live-activity counter closes the log
 * when the last activity is destroyed.
 */
package com.ixriza.sdk.entry.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.widget.activity.BaseActivity;
import com.ixriza.sdk.user.facebook.GameOfflineEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 检查崩溃
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler, Application.ActivityLifecycleCallbacks {
    /**
     * Captured when the class loads, before init replaces the default, so it keeps the previous
     * handler that crashes are passed on to.
     */
    private static Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    //CrashHandler实例
    private static CrashHandler crashHandler = new CrashHandler();
    /**
     * Set at class load; a crash 90000 ms later reports duration "90000".
     */
    private static long startTime = System.currentTimeMillis();
    /**
     * Created minus destroyed activities; it returns to zero only when every counted activity is
     * destroyed.
     */
    private int count = 0;

    //private构造方法
    private CrashHandler() {
    }

    private void destroyAllUIFragment(FragmentActivity activity) {
        try {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            List<Fragment> userFragmentList = fragmentManager.getFragments();
            if (userFragmentList == null || userFragmentList.isEmpty()) {
                return;
            }
            // The index only counts iterations: there is one immediate pop per listed fragment, so
            // three fragments lead to three pops from the top of the back stack.
            for (int index = userFragmentList.size() - 1; index >= 0; index--) {
                fragmentManager.popBackStackImmediate();
            }
        } catch (Exception e) {
            // Failures are printed and swallowed, so the recovery in onActivityCreated continues.
            e.printStackTrace();
        }
    }

    /**
     * 注册CrashHandler
     */
    public static void init(Application application) {
        // 设置默认的Crash处理器
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        // 监听应用的Activity的生命周期
        application.registerActivityLifecycleCallbacks(crashHandler);
    }

    /**
     * SDK的Application或游戏Activity已被回收时返回true
     */
    private boolean isRecycled() {
        if (IxriZaCore.getApplication() == null) {
            return true;
        }

        if (IxriZaCore.getGameActivity() == null) {
            return true;
        }

        return false;
    }

    private void relaunchMainActivity(Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        // The package's launcher intent; when it is null, nothing is restarted.
        Intent intent = packageManager.getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            ComponentName componentName = intent.getComponent();
            LogUtil.d("onActivityCreated: " + componentName);

            // 启动组件未知或不是当前activity时，在新任务中重启启动Activity
            if (componentName == null || !TextUtils.equals(componentName.getClassName(), activity.getComponentName().getClassName())) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                // Finishing after the start keeps this activity from staying behind the relaunched
                // one.
                activity.finish();
            }
        }
    }

    /**
     * 监听应用的Activity的生命周期
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Paired with AppUtil.removeActivity in onActivityDestroyed.
        AppUtil.addActivity(activity);
        count++;
        LogUtil.d("onActivityStarted: " + activity.getClass().getName());
        LogUtil.d("onActivityStarted: " + activity.getComponentName());
        LogUtil.d("onActivityStarted: " + IxriZaCore.getApplication());
        LogUtil.d("onActivityStarted: " + IxriZaCore.getGameActivity());

        // Recovery runs only when isRecycled finds the core's application or game activity
        // missing; the soft-input step below runs in either case.
        if (isRecycled()) {
            LogUtil.d("内存被回收，通知其他组件");
            GameOfflineEvent event = new GameOfflineEvent();
            event.type = GameOfflineEvent.MEMORY_RECYCLED;
            // Posted on the default EventBus before fragments are popped and any relaunch starts.
            EventBus.getDefault().post(event);

            if (activity instanceof FragmentActivity) {
                destroyAllUIFragment((FragmentActivity) activity);
            }

            // 如果当前activity是BaseActivity，则启动游戏主页
            if (activity instanceof BaseActivity) {
                LogUtil.d("内存被回收，重启App");
                relaunchMainActivity(activity);
            }

        }

        if (activity instanceof FragmentActivity) {
            int softInputMode = activity.getWindow().getAttributes().softInputMode;
            // 未设置软键盘模式时使用adjustPan
            if (softInputMode == 0) {
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Pre-decrement: the log closes when the last counted activity goes, e.g. count 1 becomes
        // 0.
        if (--count == 0) {
            LogUtil.close();
        }
        AppUtil.removeActivity(activity);
    }

    /**
     * 当程序中有未被捕获的异常，系统将会自动调用该方法。
     *
     * @param thread 异常线程
     * @param ex     异常
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            Map<String, String> map = new HashMap<>(4);
            map.put("duration", String.valueOf(System.currentTimeMillis() - startTime));
            // Logging comes first, so the crash is recorded before activities close and the
            // process exits.
            IxriZaLogger.logError(
                    "common",
                    ex, map);
        } catch (Throwable e) {
            // If logging fails, the logging error is written to LogUtil and handed to the previous
            // handler; execution then continues to the shutdown below.
            try {
                LogUtil.e(Log.getStackTraceString(e));
                defaultUncaughtExceptionHandler.uncaughtException(Thread.currentThread(), e);
            } catch (Throwable error) {
                // Last resort when even that fails: shut down with the original exception, then
                // rethrow the latest error.
                AppUtil.closeAllActivities();
                defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
                AppUtil.exit();
                throw error;
            }
        }
        // Normal path: close tracked activities, let the previous handler process the original
        // crash, then exit.
        AppUtil.closeAllActivities();
        defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
        AppUtil.exit();
    }
}

/*
 * Checks application-level setup. The first test reads what the example application's start left
 * in IxriZaCore and checks that the last three global HTTP interceptors are the URL, packet and
 * network-analysis ones, in that order. The second test calls configureAppEnvironment and
 * installOneMTSDK under faked package names. PackageContext and PackageApplication override
 * getPackageName for this. environmentFor stores a value in the preferences named after the
 * package, and loggingInterceptorsAddedBy counts HttpLoggingInterceptors before and after an
 * install.
 */
package com.ixriza.sdk.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;

import com.ixriza.example.GameApplication;
import com.ixriza.sdk.component.http.config.GlobalHttpConfig;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.NetworkAnalysisInterceptor;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;
import com.ixriza.sdk.core.http.SdkPacketInterceptor;
import com.ixriza.sdk.core.http.SdkUrlInterceptor;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.logging.HttpLoggingInterceptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IxriZaApplicationTest {

    @Test
    public void startSetsUpTheSdkFromTheConfig() {
        GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();
        assertSame(app, IxriZaCore.getApplication());
        assertEquals("10001", IxriZaCore.getGameAppId());
        assertEquals("0123456789abcdef0123456789abcdef", IxriZaCore.getGameAppKey());
        assertEquals("5.17.0", IxriZaCore.getSdkVersion());
        assertEquals(OneMTSDKHttpEnvironment.RELEASE, IxriZaCore.getHttpEnvironment());
        assertEquals(Locale.US, IxriZaCore.getSystemLocale());
        List<Interceptor> interceptors = GlobalHttpConfig.getInstance().interceptors;
        // Only the tail is checked by index from n, so interceptors added earlier in the list
        // don't change the outcome.
        int n = interceptors.size();
        assertEquals(SdkUrlInterceptor.class, interceptors.get(n - 3).getClass());
        assertEquals(SdkPacketInterceptor.class, interceptors.get(n - 2).getClass());
        assertEquals(NetworkAnalysisInterceptor.class, interceptors.get(n - 1).getClass());
    }

    @Test
    public void environmentFollowsStoredValueThenPackageName() {
        // A non-empty stored value decides first: "release" under "com.example.test" still gives
        // RELEASE. With an empty value the package name decides, so "com.example.game" gives
        // RELEASE and "com.example.test.game" gives BETA.
        assertEquals(OneMTSDKHttpEnvironment.DEBUG, environmentFor("com.example.game", "debug"));
        assertEquals(OneMTSDKHttpEnvironment.BETA, environmentFor("com.example.game", "beta"));
        assertEquals(OneMTSDKHttpEnvironment.RELEASE, environmentFor("com.example.test", "release"));
        assertEquals(OneMTSDKHttpEnvironment.RELEASE, environmentFor("com.example.game", ""));
        assertEquals(OneMTSDKHttpEnvironment.BETA, environmentFor("com.example.test.game", ""));

        // Only a ".test" or ".beta" suffix turns on the test settings (HTTP logging).
        assertEquals(0, loggingInterceptorsAddedBy("com.example.test.game"));
        // Counts the interceptors added by one install: ".test" as the last segment adds one
        // logger, while ".test." in the middle adds none.
        assertEquals(1, loggingInterceptorsAddedBy("com.example.game.test"));
        assertEquals(1, loggingInterceptorsAddedBy("com.example.game.beta"));
    }

    private static OneMTSDKHttpEnvironment environmentFor(String packageName, String stored) {
        Context context = new PackageContext(packageName);
        // The file name repeats the package, so each faked package gets its own preferences.
        // commit() writes synchronously, so the value is in place before configureAppEnvironment
        // reads it.
        context.getSharedPreferences(packageName + ".v2.playerprefs", Context.MODE_PRIVATE)
                .edit().putString(IxriZaApplication.ENV_PREF_KEY, stored).commit();
        IxriZaApplication.configureAppEnvironment(context);
        // The environment is read back from global state, so each call overwrites the one before
        // and the assertions must run one at a time.
        return IxriZaCore.getHttpEnvironment();
    }

    private static int loggingInterceptorsAddedBy(String packageName) {
        // The process entry pairs the faked package name with this process's pid, so looking up
        // the current process through ActivityManager finds that name.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(packageName, Process.myPid(), null);
        Context base = RuntimeEnvironment.getApplication();
        // Replaces the shadow's process list with this single entry, so no earlier entry can match
        // the pid.
        shadowOf((ActivityManager) base.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        // The interceptor list is global and keeps every earlier install's additions, so only the
        // difference around this install is returned.
        int before = countLogging();
        IxriZaApplication.installOneMTSDK(new PackageApplication(packageName, base));
        return countLogging() - before;
    }

    private static int countLogging() {
        int count = 0;
        for (Interceptor interceptor : GlobalHttpConfig.getInstance().interceptors) {
            if (interceptor instanceof HttpLoggingInterceptor) {
                count++;
            }
        }
        return count;
    }

    /** The test's context under another package name. */
    private static class PackageContext extends ContextWrapper {
        private final String packageName;

        PackageContext(String packageName) {
            // Wraps the real application, so preferences and every call other than getPackageName
            // still reach it.
            super(RuntimeEnvironment.getApplication());
            this.packageName = packageName;
        }

        @Override
        public String getPackageName() {
            return packageName;
        }
    }

    /** The example game installed under another package name. */
    private static class PackageApplication extends GameApplication {
        private final String packageName;

        PackageApplication(String packageName, Context base) {
            this.packageName = packageName;
            // The framework never attaches a base context to an Application built by hand. Without
            // this call, context methods in the install would have no base to delegate to.
            attachBaseContext(base);
        }

        @Override
        public String getPackageName() {
            return packageName;
        }
    }
}

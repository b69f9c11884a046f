package com.selteza.eg4mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.LibraryService;

/**
 * What the tests share: the stand-in service (stubs/service) that the JVM's proxy settings point the
 * app's URLs at, Picasso's provider (the host starts it on a device), the signed-in member of
 * stubs/service/data.json, and waiting for the app's AsyncTasks.
 */
final class AppTestSupport {
    static final String MOBILE = "9876543210";
    static final String CLUSTER = "CENTRAL";
    static final String LIBRARY = "CPL";
    static final String MEMBER = "CPL1001";
    static final String NAME = "Anita Verma";

    private AppTestSupport() {
    }

    static LibraryService startApp() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        return LibraryService.ensureStarted();
    }

    /** Stores what sign-in and OTP verification store for the member, as a returning member has it. */
    static void signedIn() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("EG4prefs", Context.MODE_PRIVATE);
        prefs.edit().putString("MobilenumKey", MOBILE).putString("ClustercodeKey", CLUSTER)
                .putString("LibrarycodeKey", LIBRARY).putString("MembercodeKey", MEMBER)
                .putString("MembernameKey", NAME).putString("MemberemailKey", "anita.verma@example.org")
                .putString("MemberidKey", MEMBER).putString("LibNamekey", "Central Public Library")
                .putString("LibParentBodykey", "Directorate of Public Libraries").commit();
        ConstantString.sharedpreferences = prefs;
    }

    /** Runs the main looper until the condition holds, while the app's background tasks work. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** No "Loading.." dialog is up: every task that the app started has finished. */
    static boolean tasksDone() {
        return ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing);
    }

    /** The action's calls find no service (no connection); returns the last toast once its tasks are done. */
    static String unreachable(Runnable action) {
        String port = System.getProperty("https.proxyPort");
        System.setProperty("https.proxyPort", "1");
        try {
            action.run();
            waitFor(AppTestSupport::tasksDone);
            return ShadowToast.getTextOfLatestToast();
        } finally {
            System.setProperty("https.proxyPort", port);
        }
    }

    /** A finger tap in the middle of the view, delivered through its parent as a person's would be. */
    static void tap(View parent, View child) {
        int[] p = new int[2];
        int[] c = new int[2];
        parent.getLocationInWindow(p);
        child.getLocationInWindow(c);
        float x = c[0] - p[0] + child.getWidth() / 2f;
        float y = c[1] - p[1] + child.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}

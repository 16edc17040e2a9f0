/*
 * Finds the launcher activity through the package manager's launch intent and starts it through
 * Robolectric. It lets pending work finish with settle(), then prints the activity's class name
 * and action bar title. Next it prints every shown, non-empty text in the content tree,
 * depth-first, followed by the latest toast.
 */
package com.evnotia.ozone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app: Robolectric, its host here, launches the manifest's launcher activity against
 * the stub web service and prints what the screen then shows. Not a test; run it by name (README).
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the manifest's launcher class is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);

        // setup() takes the activity through create, start, resume and visible before any view is
        // read.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        settle();

        System.out.println("== " + launcher.getSimpleName() + " ==");
        // The cast assumes the launcher is an ActionBarActivity; any other activity throws here.
        System.out.println("Title: " + ((ActionBarActivity) activity).getSupportActionBar().getTitle());
        printTexts(activity.findViewById(android.R.id.content));
        // With no toast shown this prints "Toast: null".
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void printTexts(View view) {
        // isShown is false for any view with a hidden ancestor, so a hidden group skips its whole
        // subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

package com.evnotia.ozone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.evnotia.swasam.R;

import matrixservice.MatrixWebService;

/**
 * Runs the app's screens against the stub web service, with the AsyncTasks' background work run
 * by settle().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private PausedExecutorService executor;

    @Before
    public void startWebService() throws Exception {
        MatrixWebService.start();
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    /**
     * Runs the queued background work and the main looper until neither has more.
     */
    protected void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        while (executor.runAll() > 0) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected <T extends Activity> T launch(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Opens the screen that the activity started last, as Android would.
     */
    protected <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return launch(screen, next);
    }

    /**
     * The element views of a list, in the rows that its adapter lays out.
     */
    protected static List<View> elements(ListView list) {
        List<View> views = new ArrayList<View>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            ViewGroup bucket = (ViewGroup) list.getAdapter().getView(i, null, list);
            for (int j = 0; j < bucket.getChildCount(); j++) {
                views.add(bucket.getChildAt(j));
            }
        }
        return views;
    }

    /**
     * The tag and value of each row of an item screen's details list, each row drawn in the view of
     * the row before, as a list recycles its views.
     */
    protected static List<String> tagRows(Activity itemScreen) {
        ListView list = (ListView) itemScreen.findViewById(R.id.lView);
        List<String> rows = new ArrayList<String>();
        View row = null;
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            row = list.getAdapter().getView(i, row, list);
            rows.add(text(row, R.id.lbl_itemtag) + " " + text(row, R.id.lbl_itemvalue));
        }
        return rows;
    }

    protected static void goOffline(Context context) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}

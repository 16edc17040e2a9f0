package com.evnotia.ozone;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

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
}

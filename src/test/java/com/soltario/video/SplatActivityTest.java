/*
 * Robolectric test that launches whatever activity the manifest declares as launcher, then checks
 * the home grid, the banner view and switching between the home and downloaded tabs. start clears
 * static fragment instances and the downloads folder before each launch, and every helper advances
 * the main looper so that posted work runs before assertions.
 */
package com.soltario.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.soltario.video.fragment.FragmentDownloaded;
import com.soltario.video.fragment.FragmentHome;

import java.io.File;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplatActivityTest {
    /**
     * Starts the manifest's launcher as the system does, with fresh fragments.
     */
    @SuppressWarnings("unchecked")
    static Activity start() throws ClassNotFoundException {
        // One shared storage for every test, as FragmentDownloaded.PATH is fixed once.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target", "storage").toAbsolutePath());
        // Static fields outlive a single test, so clearing them makes the launch create new
        // fragments instead of reusing earlier ones.
        FragmentHome.self = null;
        FragmentDownloaded.self = null;
        // listFiles returns null when the folder does not yet exist, which the loop turns into an
        // empty array.
        File[] downloads = new File(FragmentDownloaded.PATH).listFiles();
        for (File file : downloads == null ? new File[0] : downloads) {
            file.delete();
        }
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup drives the activity through create, start and resume, then idling the looper for
        // 100 ms runs tasks queued or delayed during startup.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling here lets the tab switch's fragment transaction finish before the caller looks up
        // views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 1000 times, sleeping 10 ms and idling 10 ms each pass, so waiting ends
        // after about 10 seconds even if the condition never holds.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void startsOnHomeAndSwitchesTabs() throws Exception {
        Activity activity = start();
        RecyclerView grid = activity.findViewById(R.id.lv_app_support);
        assertEquals(18, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());

        click(activity, R.id.tv_downloaded);
        // After the switch the home grid is no longer in the view hierarchy, so findViewById
        // returns null.
        assertNull(activity.findViewById(R.id.lv_app_support));
        assertNotNull(activity.findViewById(R.id.lv_downloaded));

        click(activity, R.id.tv_home);
        grid = activity.findViewById(R.id.lv_app_support);
        assertEquals(18, grid.getAdapter().getItemCount());
    }
}

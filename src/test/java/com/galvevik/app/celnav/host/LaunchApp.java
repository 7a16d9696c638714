/*
 * Launches the app through the package manager's launch intent, then replays taps and Back presses
 * read from a system property. It follows any activity the app starts and saves a screenshot of
 * the last screen to the file named by another property. After each step it prints the activity on
 * top and whether that activity is finishing.
 */
package com.galvevik.app.celnav.host;

import android.app.Activity;
import android.content.Intent;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a launcher would: the manifest's MAIN/LAUNCHER activity, then optional taps
 * ("x,y" in window pixels, or "back"), then a screenshot. Not a test (its name matches no
 * surefire include), run it on purpose:
 *
 *   mvn -q test -Dtest=LaunchApp -Dlaunch.out=shot.png [-Dlaunch.taps="60,211;back"]
 */
@RunWith(AppTestRunner.class)
public class LaunchApp
{
    @Test
    public void launch() throws Exception
    {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // getLaunchIntentForPackage answers null when no activity declares MAIN/LAUNCHER, so the
        // run stops with a clear message.
        if (null == intent)
            throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        Activity activity = start(intent);

        // An unset property gives "", which splits into one empty entry that is skipped below;
        // empty entries between semicolons are skipped the same way.
        for (String tap : System.getProperty("launch.taps", "").split(";"))
        {
            if (tap.trim().isEmpty())
                continue;
            if (tap.trim().equals("back"))
                Screen.back(activity);
            else
            {
                // Each tap is "x,y" in window pixels, parsed as floats.
                String[] xy = tap.trim().split(",");
                Screen.tap(activity, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
            }
            // An activity started by the app (e.g. the help page) becomes the screen, as on a
            // device; Robolectric only records the intent.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (null != next)
            {
                activity = start(next);
                System.out.println("app started " + next.getComponent().flattenToShortString());
            }
            System.out.println("after '" + tap.trim() + "': top=" + activity.getClass().getSimpleName()
                + " finishing=" + activity.isFinishing());
        }
        File out = Screen.save(activity, new File(System.getProperty("launch.out", "target/screenshots/launch.png")));
        System.out.println("launched " + intent.getComponent().flattenToShortString()
            + "; screenshot " + out.getAbsolutePath());
    }

    private static Activity start(Intent intent) throws ClassNotFoundException
    {
        // The class named in the intent's component is loaded, and asSubclass throws
        // ClassCastException if it is not an Activity.
        Class<? extends Activity> cls =
            Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}

/*
 * Checks a cold start of the app. It finds the solar ephemeris in the APK's assets, copies the two
 * time offsets stored in preferences into the celestial library, builds five labelled tabs with
 * icons, and reopens the last chosen tab after a restart.
 */
package com.galvevik.app.celnav;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;
import com.galvevik.app.celnav.host.App;
import com.galvevik.app.celnav.host.AppTestRunner;
import com.galvevik.celnav.CelestialObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 1: the start from the launcher activity. */
@RunWith(AppTestRunner.class)
public class StartJobTest
{
    @Test
    public void startShowsTabsLoadsEphemerisAppliesOffsetsAndReopensLastTab()
    {
        // The path does not exist, so the ephemeris assertion below passes only if the start
        // itself selects the bundled asset.
        CelestialObject.setSolarEphemeris("/nonexistent/JPLEPH.jet");   // as in a new process: none loaded
        // commit() writes at once, so the strings are stored before the App constructor starts
        // MainActivity, which must turn "36.0" into 36 and "-0.25" into -0.25.
        Application.getPreferences().edit().putString("Application.tai_minus_utc", "36.0")
            .putString("Application.ut1_minus_utc", "-0.25").commit();
        App app = new App();
        assertTrue(CelestialObject.solarEphemeris().endsWith(".apk!/assets/JPLEPH.jet"));
        assertEquals(36, CelestialObject.tai_minus_utc(), 0);
        assertEquals(-0.25, CelestialObject.ut1_minus_utc(), 0);

        assertEquals("Sight", app.title());
        TabWidget tabs = app.main.getTabWidget();
        String[] names = {"Sight", "Trips", "Sky", "Almanac", "More"};
        assertEquals(names.length, tabs.getTabCount());
        for (int i = 0; i < names.length; i++)
        {
            View tab = tabs.getChildTabViewAt(i);
            assertEquals(names[i], ((TextView)tab.findViewById(R.id.tab_indicator_title)).getText().toString());
            assertNotNull(((ImageView)tab.findViewById(R.id.tab_indicator_icon)).getDrawable());
        }

        // Selecting index 3 and then destroying and recreating the activity checks that the chosen
        // tab outlives the activity.
        app = app.tab(3).restart();
        assertEquals(3, app.main.getTabHost().getCurrentTab());
        assertEquals("Almanac", app.title());
    }
}

/*
 * Tests the Sky tab through the App host. sky() sets the library offsets, types a place, checks
 * that Now gives the current UTC, then types the wanted date and time and leaves the App on the
 * Sky list. One test reads the rise, set and twilight times. The other draws the star finder
 * chart, checks the pixel where a star should be and taps it to list that star.
 */
package com.galvevik.app.celnav;

import static com.galvevik.app.celnav.AlmanacJobTest.*;
import static org.junit.Assert.*;

import android.app.ListActivity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import com.galvevik.app.celnav.host.App;
import com.galvevik.app.celnav.host.AppTestRunner;
import com.galvevik.app.celnav.host.Screen;
import com.galvevik.base.DateTime;
import com.galvevik.celnav.CelestialObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 4: the Sky tab. */
@RunWith(AppTestRunner.class)
public class SkyJobTest
{
    static App sky(String lat, String lon, String date, String time)
    {
        CelestialObject.set_tai_minus_utc(37);
        CelestialObject.set_ut1_minus_utc(0);
        App app = new App().tab(2);
        app.click(0).type(R.id.sky_pos_lat_view, lat).type(R.id.sky_pos_lon_view, lon).back();
        // Row 2 of the date/time screen is Now.
        app.click(1).click(2);  // Now
        double now = Conversions.convertEditStringsToJulianDate(app.text(R.id.sky_datetime_date_view),
            app.text(R.id.sky_datetime_time_view));
        // Now must lie within 5 seconds (5 / 86400 day) of the clock as DateTime reads it.
        assertEquals(new DateTime().julianDate(), now, 5 / 86400.);
        app.type(R.id.sky_datetime_date_view, date).type(R.id.sky_datetime_time_view, time).back();
        return app;
    }

    /**
     * Bergen, 2025-03-20. Expected: libnova 0.16 by hand (Sun: ln_get_solar_geom_coords, aberration,
     * ln_get_equ_prec2, ln_get_nutation; ln_get_apparent_sidereal_time; UT1 = UTC, TT = UTC + 69.184 s),
     * the times when its altitude is -12°, -6°, -50´ and its LHA 0, to the second: 04:07:14, 04:57:46,
     * 05:39:47, 11:46:04, 17:53:46, 18:35:58, 19:26:51 UTC.
     */
    @Test
    public void riseSetForTypedPlaceAndDate()
    {
        App app = sky("N60 23.5", "E5 19.5", "20250320", "120000");
        assertEquals("N60° 23.5´ E5° 19.5´", app.text(R.id.sky_pos_view));
        assertEquals("2025 Mar 20 12:00:00", app.text(R.id.sky_datetime_view));
        app.click(3);
        assertEquals("Sky ▶ Rise/Set", app.title());
        assertEquals("2025 Mar 20", text(row(app, 0), R.id.sectioned_list_section_header));
        int[] ids = {R.id.sky_riseset_morn_naut_view, R.id.sky_riseset_morn_civil_view, R.id.sky_riseset_rise_view,
            R.id.sky_riseset_pass_view, R.id.sky_riseset_set_view, R.id.sky_riseset_even_civil_view,
            R.id.sky_riseset_even_naut_view};
        // Times are rounded to the minute: 04:57:46 shows as 04:58, and 04:07:14 as 04:07.
        String[] shown = {"04:07", "04:58", "05:40", "11:46", "17:54", "18:36", "19:27"};
        for (int i = 0; i < ids.length; i++)
            assertEquals(shown[i] + " Mar 20", app.text(ids[i]));
    }

    /**
     * Vega crosses the meridian at 2024-06-21 12:00 UTC near W170° 43.6´ (libnova's ln_get_apparent_posn
     * from sefstars.txt: GHA 170.7268°, Dec 38.8072°, good to about 10"): from N43° 48.0´ it stands
     * 5° south of the zenith, Hc 85° 00.4´, Zn 180°.
     */
    @Test
    public void starFinderTapListsTheStarsThere()
    {
        App app = sky("N43 48.0", "W170 43.7", "20240621", "120000");
        app.click(2);
        assertEquals("Sky ▶ Star finder", app.title());
        StarFinderView chart = (StarFinderView)app.top().findViewById(R.id.sky_calc_starfinder_view);
        int[] at = new int[2];
        chart.getLocationInWindow(at);
        float w = chart.getWidth(), h = chart.getHeight();
        // The horizon circle's radius is half the shorter side less a 10 dp margin, with the
        // zenith at the centre.
        float r = Math.min(w, h) / 2 - 10 * chart.getResources().getDisplayMetrics().density;
        // South is drawn downward and 90° of zenith distance spans r, so 5° south lies r × 5 / 90
        // below the centre.
        float x = w / 2, y = h / 2 + r * 5 / 90;   // 5° from the centre, due south
        Bitmap drawn = Bitmap.createBitmap((int)w, (int)h, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(drawn));
        TypedArray primary = Application.getApplication().obtainStyledAttributes(new int[] {android.R.attr.textColorPrimary});
        // The pixel there must match the theme's primary text colour.
        assertEquals(primary.getColor(0, 0), drawn.getPixel((int)x, (int)y));    // the star's dot
        // The tap is in window coordinates, so the chart's own offset at[] is added.
        Screen.tap(app.main, at[0] + x, at[1] + y);
        assertEquals("Sky ▶ Star finder ▶ Stars", app.title());
        assertEquals(1, ((ListActivity)app.top()).getListAdapter().getCount());
        assertEquals("Vega", text(row(app, 0), android.R.id.text1));
        // Splitting "Hc=... Zn=..." on either marker gives an empty first part, then Hc, then Zn.
        String[] hcZn = text(row(app, 0), android.R.id.text2).split("Hc=| Zn=");
        // On the meridian Hc = 90 - (43.8 - 38.8072) = 85.0072°, checked to within 0.25´.
        assertEquals(85.0072, degrees(hcZn[1]), 0.25 / 60);
        assertEquals("180°", hcZn[2]);
    }
}

/*
 * Tests the Sight tab end to end through the App host: entering a sight row by row, the intercept
 * it gives, inputs kept across a restart, the intercept row waiting for complete input, and dead
 * reckoning from the Position screen. enterSight and assertMainList go together: the summaries
 * checked are the ones the helper's typed values produce.
 */
package com.galvevik.app.celnav;

import com.galvevik.app.celnav.host.App;
import com.galvevik.app.celnav.host.AppTestRunner;
import com.galvevik.celnav.CelestialObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class SightJobTest
{
    /** The library's time offsets outlive a test in this JVM; a new process has these. */
    @Before
    public void newProcessTimeOffsets()
    {
        CelestialObject.set_tai_minus_utc(37);
        CelestialObject.set_ut1_minus_utc(0);
    }

    /**
     * Types a Sun lower-limb sight into the top Sight screen, from AP N40 W74, IE +2.0', HoE 10 ft,
     * 10 C, 1010 mb; a null hs leaves the sight values out.
     */
    static void enterSight(App app, String date, String time, String hs)
    {
        // Rows 0 to 5 are body, date/time, position, atmosphere, corrections and sight values; the
        // body list's first entry is the Sun, and each back() returns to the Sight list for the
        // next click.
        app.click(0).click(0).back();
        app.click(1).type(R.id.sight_datetime_date_view, date).type(R.id.sight_datetime_time_view, time).back();
        app.click(2).type(R.id.sight_pos_lat_view, "N40 00.0").type(R.id.sight_pos_lon_view, "W074 00.0").back();
        app.click(3).type(R.id.sight_atmos_temp_view, "10").type(R.id.sight_atmos_pres_view, "1010").back();
        // Height of eye is typed in feet, the default unit, so 10 is stored as 3.048 m.
        app.click(4).type(R.id.sight_sexcor_ie_view, "2.0").type(R.id.sight_sexcor_he_view, "10").back();
        if (null == hs)
            return;
        app.click(5).type(R.id.sight_values_hs_view, hs).view(R.id.sight_values_limb_ll_view).performClick();
        app.back();
    }

    private static void assertMainList(App app)
    {
        assertEquals("Sun", app.text(R.id.sight_body_view));
        assertEquals("2024 Jun 21 15:12:24", app.text(R.id.sight_datetime_view));
        assertEquals("N40° 00.0´ W74° 00.0´", app.text(R.id.sight_pos_view));
        assertEquals("10°C / 1010mb", app.text(R.id.sight_atmos_view));
        assertEquals("+2.0´ / 10ft", app.text(R.id.sight_corr_view));
        assertEquals("62° 12.0´ lower limb", app.text(R.id.sight_sight_view));
    }

    /**
     * Sun LL 2024-06-21 15:12:24 UTC, Hs 62 12.0, AP N40 W74, IE +2.0', HoE 10 ft, 10 C 1010 mb.
     * By hand: dip 1.76' sqrt(3.048 m) = 3.07', Ha = 62 06.93; Bennett's refraction 0.53', SD
     * 15.74', HP 0.15', Ho = 62 22.21. The Sun from ERFA's own Earth ephemeris (eraEpv00, no JPL
     * file) with aberration and GAST: GHA 47.612, Dec N23.436, so Hc = 62 17.10 (the Almanac's
     * low-precision Sun: 62 16.93), Zn 118.7, intercept 5.1' towards.
     */
    @Test
    public void quickSightGivesInterceptAndIsKept()
    {
        App app = new App();
        enterSight(app, "20240621", "151224", "62 12.0");
        assertMainList(app);
        app.click(6);
        assertEquals("Sight ▶ Intercept", app.title());
        // Ha = 62° 12.0´ - 2.0´ - 3.07´ = 62° 06.93´, so a positive index error is subtracted.
        assertEquals("62° 06.9´", app.text(R.id.sight_intercept_ha_view));
        // Parallax is HP cos Ha = 0.15 × 0.469 = 0.07´, so Ho = 62° 06.93´ - 0.53´ + 15.74´ +
        // 0.07´ = 62° 22.21´.
        assertEquals("62° 22.2´", app.text(R.id.sight_intercept_ho_view));
        assertEquals("62° 17.1´", app.text(R.id.sight_intercept_hc_view));
        // Ho exceeds Hc by 22.21 - 17.10 = 5.11´, hence 5.1 towards.
        assertEquals("5.1 towards", app.text(R.id.sight_intercept_dis_view));
        // Zn is shown in whole degrees: 118.7 rounds to 119°.
        assertEquals("119°", app.text(R.id.sight_intercept_zn_view));

        // back() leaves the intercept screen first; restart() gives a new App, and the same
        // summaries must come back from what was stored.
        app = app.back().restart();
        assertMainList(app);

        // Only the display unit changes: the stored 3.048 m now reads 3.0m in the summary and 3.0
        // in the edit field.
        app.tab(4).click(0).view(R.id.settings_units_meters_radio).performClick();
        app.back().tab(0);                              // height of eye now in metres
        assertEquals("+2.0´ / 3.0m", app.text(R.id.sight_corr_view));
        assertEquals("3.0", app.click(4).text(R.id.sight_sexcor_he_view));
    }

    /** The intercept row opens only once body, date, position, corrections and Hs are set. */
    @Test
    public void interceptRowWaitsForAllInputs()
    {
        App app = new App();
        assertEquals("Celestial body", app.text(R.id.sight_body_view));
        assertEquals("Sight values", app.text(R.id.sight_sight_view));
        enterSight(app, "20240621", "151224", null);
        // Row 6, the intercept, is fetched from the adapter directly and is disabled while Hs is
        // unset.
        assertFalse(((LayoutListAdapter)((android.app.ListActivity)app.top()).getListAdapter()).getView(6).isEnabled());
        // A click on the disabled row leaves the title at Sight.
        app.click(6);
        assertEquals("Sight", app.title());
        app.click(5).type(R.id.sight_values_hs_view, "62 12.0").back();
        assertTrue(((LayoutListAdapter)((android.app.ListActivity)app.top()).getListAdapter()).getView(6).isEnabled());
        app.click(6);
        assertEquals("Sight ▶ Intercept", app.title());
    }

    /** Course 090, 6 kn for 10 h: 60 nm east, at N60 that is 60 / cos 60 = 120' of longitude. */
    @Test
    public void deadReckoningMovesTheAssumedPosition()
    {
        App app = new App();
        // The position screen stays open, and its row 2 opens the DR screen starting from these
        // fields.
        app.click(2).type(R.id.sight_pos_lat_view, "N60 00.0").type(R.id.sight_pos_lon_view, "W001 30.0");
        app.click(2);
        assertEquals("Sight ▶ Position ▶ DR position", app.title());
        app.type(R.id.sight_drpos_crs_view, "90").type(R.id.sight_drpos_spd_view, "6").type(R.id.sight_drpos_time_view, "10");
        // Going back writes the DR result into the position fields: 120´ east of W1° 30.0´ is E0°
        // 30.0´.
        app.back();
        assertEquals("N60 00.0", app.text(R.id.sight_pos_lat_view));
        assertEquals("E0 30.0", app.text(R.id.sight_pos_lon_view));
        app.back();
        assertEquals("N60° 00.0´ E0° 30.0´", app.text(R.id.sight_pos_view));

        // Course 090, 10 kn for 1.5 h: 15 nm east, 15.7' of longitude at S17, from E179 55.0 over 180.
        app.click(2).type(R.id.sight_pos_lat_view, "S17 00.0").type(R.id.sight_pos_lon_view, "E179 55.0").click(2);
        app.type(R.id.sight_drpos_crs_view, "90").type(R.id.sight_drpos_spd_view, "10").type(R.id.sight_drpos_time_view, "1.5");
        assertEquals("W179 49.3", app.back().text(R.id.sight_pos_lon_view));
        app.back();
        assertEquals("S17° 00.0´ W179° 49.3´", app.text(R.id.sight_pos_view));
    }
}

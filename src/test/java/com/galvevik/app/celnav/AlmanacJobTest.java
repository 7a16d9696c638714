/*
 * Drives the Almanac tab through the App test host. It chooses the Sun, types a date and time,
 * opens the calculation list, and checks the header row and 24 hourly rows against fixed GHA and
 * declination tables, then does the same for two other bodies. The Sky and More tests also use the
 * static helpers degrees, text, row and calc, so a change to what they parse or which rows they
 * click affects those tests too.
 */
package com.galvevik.app.celnav;

import static org.junit.Assert.*;

import android.app.ListActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.galvevik.app.celnav.host.App;
import com.galvevik.app.celnav.host.AppTestRunner;
import com.galvevik.celnav.CelestialObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 5: the Almanac tab. */
@RunWith(AppTestRunner.class)
public class AlmanacJobTest
{
    /** "178° 07.4´" or "S0° 08.9´" in degrees. */
    static double degrees(String shown)
    {
        // Strips hemisphere letters and the degree and minute signs, then splits on runs of
        // spaces, so "S0° 08.9´" gives {"0", "08.9"}; only the first two parts are read, and a
        // leading S negates the sum: -(0 + 8.9 / 60) = -0.14833.
        String[] dm = shown.replaceAll("[NS°´]", "").trim().split(" +");
        return (shown.startsWith("S") ? -1 : 1) * (Double.parseDouble(dm[0]) + Double.parseDouble(dm[1]) / 60);
    }

    static String text(View row, int id)
    {
        // Throws if the row has no view with that id, so absence is checked with findViewById
        // directly.
        return ((TextView)row.findViewById(id)).getText().toString();
    }

    /** Row i of the top screen's list, as the list shows it. */
    static View row(App app, int i)
    {
        // The top screen must be a ListActivity. A null convertView makes the adapter build a
        // fresh row, so this also works for rows the list has not laid out.
        ListView list = ((ListActivity)app.top()).getListView();
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * The Sun on 2025-03-20, hourly from 0h UTC. Expected: libnova 0.16 run by hand
     * (ln_get_solar_geom_coords, aberration -20.4898"/R, ln_get_equ_prec2, ln_get_nutation,
     * GHA = 15 ln_get_apparent_sidereal_time - RA; TT = UTC + 69.184 s, UT1 = UTC;
     * ln_get_solar_sdiam = 16.06´; HP 8.794"/R = 0.147´).
     */
    @Test
    public void sunHourlyGhaAndDecAriesAndStar()
    {
        // These offsets are static in the library and carry over between tests in one JVM, so they
        // are set to the values the expected tables assume.
        CelestialObject.set_tai_minus_utc(37);
        CelestialObject.set_ut1_minus_utc(0);
        App app = new App().tab(3);
        app.click(0).click(0).back();   // Body: Sun
        // Row 1 takes the date and time; back returns to the Almanac list so the next click lands
        // on its rows.
        app.click(1).type(R.id.almanac_datetime_date_view, "20250320").type(R.id.almanac_datetime_time_view, "000000").back();
        assertEquals("Sun", app.text(R.id.almanac_body_view));
        assertEquals("2025 Mar 20 00:00:00", app.text(R.id.almanac_datetime_view));
        app.click(2);
        assertEquals("Almanac ▶ Sun", app.title());

        double[] gha = {178.1230, 193.1261, 208.1291, 223.1322, 238.1353, 253.1384, 268.1415, 283.1446,
            298.1477, 313.1507, 328.1538, 343.1569, 358.1600, 13.1631, 28.1662, 43.1693, 58.1724, 73.1755,
            88.1786, 103.1817, 118.1848, 133.1879, 148.1910, 163.1941};
        double[] dec = {-0.1488, -0.1323, -0.1158, -0.0994, -0.0829, -0.0664, -0.0500, -0.0335, -0.0170,
            -0.0006, 0.0159, 0.0324, 0.0488, 0.0653, 0.0817, 0.0982, 0.1147, 0.1311, 0.1476, 0.1641, 0.1805,
            0.1970, 0.2134, 0.2299};
        // Row 0 is the date's section header, row 1 repeats the typed instant with SD and HP, and
        // rows 2 to 25 are the hours.
        assertEquals(2 + 24, ((ListActivity)app.top()).getListAdapter().getCount());
        assertEquals("2025 Mar 20", text(row(app, 0), R.id.sectioned_list_section_header));
        View header = row(app, 1);
        assertEquals("00:00:00", text(header, R.id.almanac_calc_time_view));
        assertEquals("178° 07.4´", text(header, R.id.almanac_calc_gha_view));
        assertEquals("S0° 08.9´", text(header, R.id.almanac_calc_dec_view));
        assertEquals("SD 16.1", text(header, R.id.almanac_calc_sd_view));
        assertEquals("HP 0.1", text(header, R.id.almanac_calc_hp_view));
        for (int h = 0; h < 24; h++)
        {
            View row = row(app, 2 + h);
            assertEquals(String.format("%02d:00", h), text(row, R.id.almanac_calc_time_view));
            // The expected GHA wraps from 358.1600 at 12h to 13.1631 at 13h because the shown
            // angle stays below 360; 0.1 / 60 is one tenth of a minute, the shown resolution.
            assertEquals("GHA " + h, gha[h], degrees(text(row, R.id.almanac_calc_gha_view)), 0.1 / 60);
            assertEquals("Dec " + h, dec[h], degrees(text(row, R.id.almanac_calc_dec_view)), 0.1 / 60);
        }

        // Aries: GHA only (libnova: 15 ln_get_apparent_sidereal_time = 177.7803). Vega: SHA 80.5530,
        // Dec 38.8035, GHA 258.3333 (libnova ln_get_apparent_posn from sefstars.txt, good to about 10")
        header = row(calc(app.back(), 6), 1);
        assertEquals(177.7803, degrees(text(header, R.id.almanac_calc_gha_view)), 0.1 / 60);
        // This row has no declination view at all, so text() would throw; the lookup itself must
        // give null.
        assertNull(header.findViewById(R.id.almanac_calc_dec_view));
        // Row 63 of the body list; the title check below is what shows which body it is.
        header = row(calc(app.back(), 63), 1);
        assertEquals("Almanac ▶ Vega", app.title());
        assertEquals(258.3333, degrees(text(header, R.id.almanac_calc_gha_view)), 0.1 / 60);
        // substring(4) drops a four-character label before the angle, because degrees() reads the
        // first two space-separated parts as degrees and minutes.
        assertEquals(80.5530, degrees(text(header, R.id.almanac_calc_sha_view).substring(4)), 0.1 / 60);
        // The wider 0.25´ bound on declination leaves room for the roughly 10" error of the
        // expected position.
        assertEquals(38.8035, degrees(text(header, R.id.almanac_calc_dec_view)), 0.25 / 60);
    }

    /** Chooses the body in that row, then Calc. */
    static App calc(App app, int body)
    {
        // Row 0 opens the body chooser, back returns, and row 2 opens the calculation, so the App
        // comes back on the calculation screen and callers already there must call back() first.
        return app.click(0).click(body).back().click(2);
    }
}

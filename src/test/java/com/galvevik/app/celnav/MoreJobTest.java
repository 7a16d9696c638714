/*
 * Tests the More tab through the App host, with tab 4 as More and tab 3 as the Almanac. Settings
 * must push the unit choice and the TAI-UTC and UT1-UTC offsets into the library when the screen
 * is left, and keep them across a restart. Unusable offsets must leave the library's own values
 * alone. The About page must load, fill in its version, and send links to another activity.
 */
package com.galvevik.app.celnav;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;
import com.galvevik.app.celnav.host.App;
import com.galvevik.app.celnav.host.AppTestRunner;
import com.galvevik.celnav.CelestialObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Job 6: the More tab. */
@RunWith(AppTestRunner.class)
public class MoreJobTest
{
    @Test
    public void settingsApplyAtOnceAndAreKept()
    {
        CelestialObject.set_tai_minus_utc(37);
        CelestialObject.set_ut1_minus_utc(0);
        App app = new App().tab(4).click(0);
        assertEquals("More ▶ Settings", app.title());
        // Offsets show with three decimals, and a space stands where a minus sign would go.
        assertEquals("37.000", app.text(R.id.settings_advanced_taiutc_view));
        assertEquals(" 0.000", app.text(R.id.settings_advanced_ut1utc_view));
        app.top().findViewById(R.id.settings_units_meters_radio).performClick();
        // Leaving the screen with back is what applies the typed offsets and the unit.
        app.type(R.id.settings_advanced_taiutc_view, "38").type(R.id.settings_advanced_ut1utc_view, "-0.2").back();
        assertEquals(38, CelestialObject.tai_minus_utc(), 0);
        assertEquals(-0.2, CelestialObject.ut1_minus_utc(), 0);
        // Conversions reads the unit at once: 3 m now shows as 3.0m.
        assertEquals("3.0m", Conversions.convertHeightOfEyeToPrettyString(3));

        CelestialObject.set_tai_minus_utc(37);      // as a new process would have it
        CelestialObject.set_ut1_minus_utc(0);
        // restart() gives a new App; the screen must show the stored values, not the reset library
        // ones.
        app = app.restart().tab(4).click(0);
        assertEquals("38.000", app.text(R.id.settings_advanced_taiutc_view));
        assertEquals("-0.200", app.text(R.id.settings_advanced_ut1utc_view));
        assertEquals(R.id.settings_units_meters_radio,
            ((RadioGroup)app.top().findViewById(R.id.settings_units_radiogroup)).getCheckedRadioButtonId());
    }

    /** None typed as an offset changes nothing: the library keeps its own and still gives places. */
    @Test
    public void badOffsetKeepsTheLibrarysOwn()
    {
        CelestialObject.set_tai_minus_utc(36);
        CelestialObject.set_ut1_minus_utc(-0.25);
        App app = new App().tab(4).click(0);
        // abc and an empty string both parse to None, which must leave the offsets set above in
        // place.
        app.type(R.id.settings_advanced_taiutc_view, "abc").type(R.id.settings_advanced_ut1utc_view, "").back();
        assertEquals(36, CelestialObject.tai_minus_utc(), 0);
        assertEquals(-0.25, CelestialObject.ut1_minus_utc(), 0);
        app.tab(3).click(1).type(R.id.almanac_datetime_date_view, "20250320").type(R.id.almanac_datetime_time_view, "000000").back();
        // Row 63 of the Almanac body list is calculated with the kept offsets.
        View header = AlmanacJobTest.row(AlmanacJobTest.calc(app, 63), 1);
        assertFalse(AlmanacJobTest.text(header, R.id.almanac_calc_gha_view).isEmpty());
        assertFalse(AlmanacJobTest.text(header, R.id.almanac_calc_sha_view).contains("null"));
    }

    @Test
    public void aboutShowsPageWithVersionAndOpensLinksOutside()
    {
        App app = new App().tab(4).click(1);
        assertEquals("More ▶ About", app.title());
        WebView web = ((InfoActivity)app.top()).getWebView();
        assertEquals("file:///android_asset/html/About.html", shadowOf(web).getLastLoadedUrl());
        // The test calls onPageFinished itself; the client must answer by loading a javascript:
        // URL that sets VersionLabel.
        web.getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals("javascript:document.getElementById('VersionLabel').innerHTML = '1.0'",
            shadowOf(web).getLastLoadedUrl());
        // Returning true keeps the WebView from loading the link; an ACTION_VIEW intent for it is
        // started instead.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "https://ssd.jpl.nasa.gov/"));
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://ssd.jpl.nasa.gov/"), view.getData());
    }
}

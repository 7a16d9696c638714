/*
 * Tests the Conversions parsers and formatters as plain calls. Edit strings parse to degrees, a
 * Julian date or metres; bad input gives None (NaN); and values format back to edit, pretty and
 * alternate strings. Some converters keep the last value they parsed and return it when given NaN,
 * so the order of calls in a test matters. The height test changes the stored length unit, which
 * the converters read on each call.
 */
package com.galvevik.app.celnav;

import static com.galvevik.app.celnav.Conversions.*;
import static org.junit.Assert.*;

import com.galvevik.app.celnav.host.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules of what the screens parse and show. */
@RunWith(AppTestRunner.class)
public class ConversionsTest
{
    static void assertNone(double value)
    {
        // Double.toString is the failure message, so a wrong value shows up in the report.
        assertTrue(Double.toString(value), Double.isNaN(value));
    }

    @Test
    public void latitudeAndLongitude()
    {
        // Padding spaces, a lowercase trailing hemisphere letter and a signed decimal all parse:
        // 33 30 s is -(33 + 30 / 60) = -33.5.
        assertEquals(-33.5, convertEditStringToLatitude(" 33 30 s "), 1e-12);
        assertEquals(-0.5, convertEditStringToLatitude("-0.5"), 0);
        assertEquals(-122.25, convertEditStringToLongitude("W122 15"), 1e-12);
        for (String s : new String[] {"N60 23.5", "S0 00.6", "N90 00.0"})
            assertEquals(s, convertLatitudeToEditString(convertEditStringToLatitude(s)));
        // The converter remembers the last latitude parsed, so this depends on N90 00.0 being the
        // loop's last entry.
        assertEquals("N90 00.0", convertLatitudeToEditString(Double.NaN));    // the last one parsed
        for (String s : new String[] {"E5 19.5", "W180 00.0"})
            assertEquals(s, convertLongitudeToEditString(convertEditStringToLongitude(s)));
        // Latitude past 90, a longitude letter and the degree sign give None here; longitude past
        // 180 and an empty string do below.
        assertNone(convertEditStringToLatitude("N90 00.1"));
        assertNone(convertEditStringToLatitude("E45"));
        assertNone(convertEditStringToLatitude("45° N"));
        assertNone(convertEditStringToLongitude("W180 0.1"));
        assertNone(convertEditStringToLongitude(""));
        assertEquals("S33° 30.0´", convertLatitudeToPrettyString(-33.5));
        assertEquals("W122° 15.0´", convertLongitudeToPrettyString(-122.25));
        // minutes that round up to 60 carry into the degrees
        assertEquals("N60° 00.0´", convertLatitudeToPrettyString(59.99999));
        assertEquals("W1° 00.0´", convertLongitudeToPrettyString(-0.99999));
        // The hemisphere comes from the raw sign, so a declination that rounds to zero still shows
        // S.
        assertEquals("S0° 00.0´", convertDeclinationToPrettyString(-0.00001));
        assertEquals("45° 00.0´", convertHourAngleDegToPrettyString(44.99999));
    }

    @Test
    public void sextantAltitude()
    {
        // A plus sign is accepted; a negative altitude, one over 90 and the degree sign give None.
        assertEquals(30.25, convertEditStringToSextantAltitude("+30 15"), 1e-12);
        assertEquals("30 15.0", convertSextantAltitudeToEditString(convertEditStringToSextantAltitude("30 15.0")));
        assertEquals("30° 15.0´", convertSextantAltitudeToPrettyString(30.25));
        assertEquals("85° 00.0´", convertSextantAltitudeToPrettyString(84.99999));
        assertNone(convertEditStringToSextantAltitude("90 00.1"));
        assertNone(convertEditStringToSextantAltitude("-5"));
        assertNone(convertEditStringToSextantAltitude("30°"));
    }

    @Test
    public void dateAndTime()
    {
        double jd = convertEditStringsToJulianDate("20250320", "143005");
        // Julian days begin at noon, so 14:30:05 is 2 * 3600 + 30 * 60 + 5 = 9005 seconds past the
        // whole-day value.
        assertEquals(2460755.0 + (2 * 3600 + 30 * 60 + 5) / 86400., jd, 1e-8);
        assertArrayEquals(new String[] {"20250320", "143005"}, convertJulianDateToEditStrings(jd));
        assertArrayEquals(new String[] {"2025 Mar 20", "14:30:05"}, convertJulianDateToPrettyStrings(jd));
        // NaN gives back the last date and time parsed, not empty strings; its pretty form is two
        // nulls.
        assertArrayEquals(new String[] {"20250320", "143005"}, convertJulianDateToEditStrings(Double.NaN));
        // An empty time means noon, the start of the Julian day.
        assertEquals(2460755.0, convertEditStringsToJulianDate("20250320", ""), 1e-8);   // noon
        assertArrayEquals(new String[2], convertJulianDateToPrettyStrings(Double.NaN));
        // The alternate form rounds to the minute: 14:29:45 shows as 14:30, and 15 seconds before
        // midnight rolls into the next day's 00:00.
        assertEquals("14:30 Mar 20", convertJulianDateToAlternateString(2460755.0 + (2 * 3600 + 29 * 60 + 45) / 86400.));
        assertEquals("00:00 Mar 21", convertJulianDateToAlternateString(2460755.5 - 15 / 86400.));
        // Month 13, hour 24, a 1979 date and a dashed date are all rejected.
        assertNone(convertEditStringsToJulianDate("20251320", "120000"));
        assertNone(convertEditStringsToJulianDate("20250320", "240000"));
        assertNone(convertEditStringsToJulianDate("19791231", "120000"));
        assertNone(convertEditStringsToJulianDate("2025-03-20", "120000"));
    }

    @Test
    public void heightOfEyeInFeetOrMetres()
    {
        // Feet are the default unit: 10 × 0.3048 = 3.048 m is what is stored.
        assertEquals(3.048, convertEditStringToHeightOfEye("10"), 1e-12);
        assertEquals("10", convertHeightOfEyeToEditString(3.048));
        assertEquals("10ft", convertHeightOfEyeToPrettyString(3.048));
        // The committed preference switches parsing and formatting to metres, with one decimal in
        // the edit string: 3.048 shows as 3.0.
        Application.getPreferences().edit().putInt("Units.Length", 'm').commit();
        assertEquals(3.048, convertEditStringToHeightOfEye("3.048"), 1e-12);
        assertEquals("3.0", convertHeightOfEyeToEditString(3.048));
        assertEquals("3.0m", convertHeightOfEyeToPrettyString(3.048));
        assertNone(convertEditStringToHeightOfEye("ten"));
    }
}

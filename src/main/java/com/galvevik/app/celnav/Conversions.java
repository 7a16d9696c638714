/*
 * Converts navigation values (latitude, longitude, hour angle, declination, Julian dates, weather
 * readings, index error, height of eye, sextant altitude, limbs and celestial body names) between
 * stored numbers and display or edit strings, and parses edit strings back to numbers. Most edit
 * fields work as pairs that share state through preference keys named "Edit.*": the parse method
 * stores its result under the key, even when parsing failed, and the matching to-edit method falls
 * back to that stored value when given a none value. Angles print as whole degrees plus minutes
 * rounded to a tenth, and all numeric formatting passes a null Locale, so no localization is
 * applied. Month abbreviations and the two celestial name maps are filled once when the class
 * loads, from application string resources.
 */
package com.galvevik.app.celnav;

import android.content.SharedPreferences;

import com.galvevik.base.DateTime;
import com.galvevik.base.Defines;
import com.galvevik.celnav.Sight;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Conversions
{
    /*
     * Latitude conversions
     */

    public static String convertLatitudeToPrettyString(double lat)
    {
        // Stays null when the input is none, so callers get null rather than an empty string.
        String s = null;
        if (!Defines.isNone(lat))
        {
            char nsh;
            // The hemisphere letter carries the sign, and the magnitude is made positive so that
            // floor() below splits off the degrees correctly.
            if (0. <= lat)
                nsh = 'N';
            else
            {
                nsh = 'S';
                lat = -lat;
            }
            lat = Math.round(600 * lat) / 600.;   // to a tenth of a minute: 59.99´ carries
            // Example: 12.99999 becomes 7799.994 / 600 before rounding, which rounds to 13.0, so
            // degrees are 13 and minutes 0.0, giving "N13° 00.0´" rather than "N12° 60.0´".
            double ltd = Math.floor(lat);
            double ltm = 60. * (lat - ltd);
            // %04.1f pads minutes to two integer digits, so 5.25 minutes prints as "05.3".
            s = String.format((java.util.Locale) null, "%c%.0f° %04.1f´", nsh, ltd, ltm);
        }
        return s;
    }
    /**
     * Same layout as the pretty form but without the degree and minute marks, e.g. "N51 30.5", a
     * shape that convertEditStringToLatitude accepts back.
     */
    public static String convertLatitudeToEditString(double lat)
    {
        String s = null;
        if (Defines.isNone(lat))
            lat = Double.valueOf(Application.getPreferences().getString("Edit.latitude", "NaN"));
        if (!Defines.isNone(lat))
        {
            char nsh;
            if (0. <= lat)
                nsh = 'N';
            else
            {
                nsh = 'S';
                lat = -lat;
            }
            lat = Math.round(600 * lat) / 600.;   // to a tenth of a minute: 59.99´ carries
            double ltd = Math.floor(lat);
            double ltm = 60. * (lat - ltd);
            s = String.format((java.util.Locale) null, "%c%.0f %04.1f", nsh, ltd, ltm);
        }
        return s;
    }
    public static double convertEditStringToLatitude(String str)
    {
        double lat = Defines.doubleNone();
        if (null != str)
        {
            // Accepts an optional hemisphere letter before or after the number, an optional sign,
            // degrees with optional decimals and optional minutes separated by spaces, e.g. "N 51
            // 30.5", "51.5", "-51 30" or "51 30 s".
            Pattern pattern = Pattern.compile("^ *([NSns]?) *((?:[+-])?)(\\d+(?:\\.\\d+)?) *((?:\\d+(?:\\.\\d+)?)?) *([NSns]?) *$");
            Matcher matcher = pattern.matcher(str);
            if (matcher.find())
            {
                String h = matcher.group(1);
                // A leading hemisphere letter takes precedence, and the trailing letter is used
                // only when there is no leading one.
                if (0 == h.length())
                    h = matcher.group(5);
                double sgn = "-".equals(matcher.group(2)) ? -1. : 1.;
                String ltd = matcher.group(3);
                String ltm = matcher.group(4);
                if (0 < ltd.length())
                {
                    // Example: "N 51 30.5" gives 51 + 30.5 / 60 = 51.508333, and 'N' leaves it
                    // positive.
                    double val = Double.parseDouble(ltd);
                    if (0 < ltm.length())
                        val += Double.parseDouble(ltm) / 60.;
                    if (1 == h.length())
                        switch (h.charAt(0))
                        {
                        // Any other letter, including 'N', leaves the value positive.
                        case 'S': case 's': val = -val; break;
                        }
                    // The range is checked after the hemisphere is applied but before the sign; an
                    // out-of-range value leaves the result none.
                    if (-90. <= val && val <= 90.)
                        lat = sgn * val;
                }
            }
        }

        // Stored even when parsing failed, so a later convertLatitudeToEditString call with a none
        // value shows this result.
        SharedPreferences prefs = Application.getPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("Edit.latitude", Double.toString(lat));
        // commit() writes synchronously, so the value is saved before the method returns.
        edit.commit();

        return lat;
    }

    /*
     * Longitude conversions
     */

    public static String convertLongitudeToPrettyString(double lon)
    {
        String s = null;
        if (!Defines.isNone(lon))
        {
            char ewh;
            if (0. <= lon)
                ewh = 'E';
            else
            {
                ewh = 'W';
                lon = -lon;
            }
            lon = Math.round(600 * lon) / 600.;   // to a tenth of a minute: 59.99´ carries
            double lnd = Math.floor(lon);
            double lnm = 60. * (lon - lnd);
            s = String.format((java.util.Locale) null, "%c%.0f° %04.1f´", ewh, lnd, lnm);
        }
        return s;
    }
    /**
     * Mirrors convertLatitudeToEditString with E/W letters and the "Edit.longitude" key.
     */
    public static String convertLongitudeToEditString(double lon)
    {
        String s = null;
        if (Defines.isNone(lon))
            lon = Double.valueOf(Application.getPreferences().getString("Edit.longitude", "NaN"));
        if (!Defines.isNone(lon))
        {
            char ewh;
            if (0. <= lon)
                ewh = 'E';
            else
            {
                ewh = 'W';
                lon = -lon;
            }
            lon = Math.round(600 * lon) / 600.;   // to a tenth of a minute: 59.99´ carries
            double lnd = Math.floor(lon);
            double lnm = 60. * (lon - lnd);
            s = String.format((java.util.Locale) null, "%c%.0f %04.1f", ewh, lnd, lnm);
        }
        return s;
    }
    /**
     * Mirrors convertEditStringToLatitude, with E/W letters and a range of ±180 degrees.
     */
    public static double convertEditStringToLongitude(String str)
    {
        double lon = Defines.doubleNone();
        if (null != str)
        {
            Pattern pattern = Pattern.compile("^ *([EWew]?) *((?:[+-])?)(\\d+(?:\\.\\d+)?) *((?:\\d+(?:\\.\\d+)?)?) *([EWew]?) *$");
            Matcher matcher = pattern.matcher(str);
            if (matcher.find())
            {
                String h = matcher.group(1);
                if (0 == h.length())
                    h = matcher.group(5);
                double sgn = "-".equals(matcher.group(2)) ? -1. : 1.;
                String lnd = matcher.group(3);
                String lnm = matcher.group(4);
                if (0 < lnd.length())
                {
                    double val = Double.parseDouble(lnd);
                    if (0 < lnm.length())
                        val += Double.parseDouble(lnm) / 60.;
                    if (1 == h.length())
                        switch (h.charAt(0))
                        {
                        // A west letter negates the value; 'E' or no letter leaves it positive.
                        case 'W': case 'w': val = -val; break;
                        }
                    if (-180. <= val && val <= 180.)
                        lon = sgn * val;
                }
            }
        }

        SharedPreferences prefs = Application.getPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("Edit.longitude", Double.toString(lon));
        edit.commit();

        return lon;
    }

    /*
     * Hour angle conversions
     */

    public static String convertHourAngleDegToPrettyString(double ha)
    {
        String s = null;
        if (!Defines.isNone(ha))
        {
            // No hemisphere handling here: the angle is split as given, e.g. 45.125 prints as "45°
            // 07.5´".
            ha = Math.round(600 * ha) / 600.;   // to a tenth of a minute: 59.99´ carries
            double d = Math.floor(ha);
            double m = 60. * (ha - d);
            s = String.format((java.util.Locale) null, "%.0f° %04.1f´", d, m);
        }
        return s;
    }

    /*
     * Declination conversions
     */

    public static String convertDeclinationToPrettyString(double dec)
    {
        String s = null;
        // Same layout and rounding as latitude, with N for zero or positive and S for negative.
        if (!Defines.isNone(dec))
        {
            char nsh;
            if (0. <= dec)
                nsh = 'N';
            else
            {
                nsh = 'S';
                dec = -dec;
            }
            dec = Math.round(600 * dec) / 600.;   // to a tenth of a minute: 59.99´ carries
            double d = Math.floor(dec);
            double m = 60. * (dec - d);
            s = String.format((java.util.Locale) null, "%c%.0f° %04.1f´", nsh, d, m);
        }
        return s;
    }

    /*
     * DateTime conversions
     */

    private static String[] shortMonths = new String[]
    {
        Application.getString("Month.Jan"),
        Application.getString("Month.Feb"),
        Application.getString("Month.Mar"),
        Application.getString("Month.Apr"),
        Application.getString("Month.May"),
        Application.getString("Month.Jun"),
        Application.getString("Month.Jul"),
        Application.getString("Month.Aug"),
        Application.getString("Month.Sep"),
        Application.getString("Month.Oct"),
        Application.getString("Month.Nov"),
        Application.getString("Month.Dec"),
    };
    public static String convertJulianDateToAlternateString(double jd)
    {
        String s;
        if (Defines.isNone(jd))
            s = null;
        else
        {
            // Adds 30 seconds so the shown hour and minute are rounded to the nearest minute
            // rather than cut off, e.g. 10:29:45 becomes 10:30:15 and shows as 10:30.
            DateTime.Components dc = new DateTime(jd + 30 / 86400.).components();
            // The layout comes from the "Date.AlternateFormat" resource and receives, in order,
            // hour, minute, month abbreviation and day.
            s = String.format(Application.getString("Date.AlternateFormat"),
                dc.hour, dc.min, shortMonths[dc.month - 1], dc.day);
        }
        return s;
    }
    public static String[] convertJulianDateToPrettyStrings(double jd)
    {
        String[] ss;
        // A none date yields an array of two null entries, so callers can still index the date and
        // the time.
        if (Defines.isNone(jd))
            ss = new String[2];
        else
        {
            DateTime.Components dc = new DateTime(jd).components();
            ss = new String[]
            {
                String.format((java.util.Locale) null, "%04d %s %02d", dc.year, shortMonths[dc.month - 1], dc.day),
                String.format((java.util.Locale) null, "%02d:%02d:%02d", dc.hour, dc.min, dc.sec)
            };
        }
        return ss;
    }
    public static String[] convertJulianDateToEditStrings(double jd)
    {
        // Falls back to the date last stored by convertEditStringsToJulianDate.
        if (Defines.isNone(jd))
            jd = Double.valueOf(Application.getPreferences().getString("Edit.julianDate", "NaN"));
        String[] ss;
        if (Defines.isNone(jd))
            ss = new String[2];
        else
        {
            DateTime.Components dc = new DateTime(jd).components();
            // Compact digit forms, e.g. "20240315" and "093005", which
            // convertEditStringsToJulianDate parses back.
            ss = new String[]
            {
                String.format((java.util.Locale) null, "%04d%02d%02d", dc.year, dc.month, dc.day),
                String.format((java.util.Locale) null, "%02d%02d%02d", dc.hour, dc.min, dc.sec)
            };
        }
        return ss;
    }
    public static double convertEditStringsToJulianDate(String date, String time)
    {
        double jd = Defines.doubleNone();
        try
        {
            DateTime.Components dc = new DateTime.Components();
            dc.year = dc.month = dc.day = dc.hour = dc.min = dc.sec = -1;
            // Example: "20240315" gives year 20240315 / 10000 = 2024, then 315 / 100 = 3 for the
            // month, and 15 for the day; the time "093005" gives 9, 30 and 5 in the same way.
            int ymd = Integer.parseInt(date, 10);
            dc.year = ymd / 10000; ymd %= 10000;
            dc.month = ymd / 100; ymd %= 100;
            dc.day = ymd;
            // The time is optional, while the date is required.
            if (null != time && 0 < time.length())
            {
                int hms = Integer.parseInt(time, 10);
                dc.hour = hms / 10000; hms %= 10000;
                dc.min = hms / 100; hms %= 100;
                dc.sec = hms;
            }
            else
            {
                // no time given: use noon
                dc.hour = 12;
                dc.min = 0;
                dc.sec = 0;
            }
            // Accepts only years 1980 to 2099, and checks the day only against 31 regardless of
            // the month; a failed check or unparseable text leaves the result none.
            if (1980 <= dc.year && dc.year <= 2099 &&
                1 <= dc.month && dc.month <= 12 &&
                1 <= dc.day && dc.day <= 31 &&
                0 <= dc.hour && dc.hour <= 23 &&
                0 <= dc.min && dc.min <= 59 &&
                0 <= dc.sec && dc.sec <= 59)
                jd = new DateTime(dc).julianDate();
        }
        catch (NumberFormatException ex)
        {
        }

        SharedPreferences prefs = Application.getPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        // Stored even when none, which clears the fallback used by convertJulianDateToEditStrings.
        edit.putString("Edit.julianDate", Double.toString(jd));
        edit.commit();

        return jd;
    }

    /*
     * Temperature conversions
     */

    public static String convertTemperatureToPrettyString(double value)
    {
        // Rounded to whole degrees Celsius.
        return !Defines.isNone(value) ? String.format((java.util.Locale) null, "%.0f°C", value) : null;
    }
    public static String convertTemperatureToEditString(double value)
    {
        String s = null;
        if (Defines.isNone(value))
            value = Double.valueOf(Application.getPreferences().getString("Edit.temperature", "NaN"));
        if (!Defines.isNone(value))
            s = String.format((java.util.Locale) null, "%.0f", value);
        return s;
    }
    public static double convertEditStringToTemperature(String str)
    {
        double value = Defines.doubleNone();
        try
        {
            // Unparseable text leaves the value none, and that none value is still stored below.
            value = Double.parseDouble(str);
        }
        catch (NumberFormatException ex)
        {
        }

        SharedPreferences prefs = Application.getPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("Edit.temperature", Double.toString(value));
        edit.commit();

        return value;
    }

    /*
     * Pressure conversions
     */

    public static String convertPressureToPrettyString(double value)
    {
        // Rounded to whole millibars.
        return !Defines.isNone(value) ? String.format((java.util.Locale) null, "%.0fmb", value) : null;
    }
    public static String convertPressureToEditString(double value)
    {
        String s = null;
        if (Defines.isNone(value))
            value = Double.valueOf(Application.getPreferences().getString("Edit.pressure", "NaN"));
        if (!Defines.isNone(value))
            s = String.format((java.util.Locale) null, "%.0f", value);
        return s;
    }
    public static double convertEditStringToPressure(String str)
    {
        double value = Defines.doubleNone();
        try
        {
            value = Double.parseDouble(str);
        }
        catch (NumberFormatException ex)
        {
        }

        SharedPreferences prefs = Application.getPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("Edit.pressure", Double.toString(value));
        edit.commit();

        return value;
    }

    /*
     * Sextant index error conversions
     */

    public static String convertIndexErrorToPrettyString(double value)
    {
        // The value is held in degrees but shown in signed minutes, e.g. 0.05 gives "+3.0´".
        return !Defines.isNone(value) ? String.format((java.util.Locale) null, "%+.1f´", 60. * value) : null;
    }
    public static String convertIndexErrorToEditString(double value)
    {
        String s = null;
        if (Defines.isNone(value))
            value = Double.valueOf(Application.getPreferences().getString("Edit.indexError", "NaN"));
        if (!Defines.isNone(value))
            s = String.format((java.util.Locale) null, "%.1f", 60. * value);
        return s;
    }
    public static double convertEditStringToIndexError(String str)
    {
        double value = Defines.doubleNone();
        try
        {
            // Entry is in minutes and is stored as degrees, e.g. "-2.5" becomes -0.041667.
            value = Double.parseDouble(str) / 60.;
        }
        catch (NumberFormatException ex)
        {
        }

        SharedPreferences prefs = Application.getPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("Edit.indexError", Double.toString(value));
        edit.commit();

        return value;
    }
    /**
     * Returns the stored index error in degrees, without needing an edit-string round trip.
     */
    public static double getDefaultIndexError()
    {
        return Double.valueOf(Application.getPreferences().getString("Edit.indexError", "NaN"));
    }

    /*
     * Height of Eye conversions
     */

    public static String convertHeightOfEyeToPrettyString(double value)
    {
        String s = null;
        if (!Defines.isNone(value))
        {
            // The stored value is always meters. Unit 'm' shows meters; any other setting,
            // including the default 0, shows feet.
            int unit = Application.getPreferences().getInt("Units.Length", 0);
            switch (unit)
            {
            case 'm': // meters
                s = String.format((java.util.Locale) null, "%.1f%s", value, Application.getString("Units.m"));
                break;
            default: // feet
                // 3.2808399 feet per meter, e.g. 3.048 m shows as "10" plus the feet unit text.
                s = String.format((java.util.Locale) null, "%.0f%s", 3.2808399 * value, Application.getString("Units.ft"));
                break;
            }
        }
        return s;
    }
    public static String convertHeightOfEyeToEditString(double value)
    {
        String s = null;

        SharedPreferences prefs = Application.getPreferences();

        if (Defines.isNone(value))
            value = Double.valueOf(prefs.getString("Edit.heightOfEye", "NaN"));
        if (!Defines.isNone(value))
        {
            // The preference holds a character code, so only the value 'm' selects meters, as in
            // convertHeightOfEyeToPrettyString.
            int unit = prefs.getInt("Units.Length", 0);
            switch (unit)
            {
            case 'm': // meters
                s = String.format((java.util.Locale) null, "%.1f", value);
                break;
            default: // feet
                s = String.format((java.util.Locale) null, "%.0f", 3.2808399 * value);
                break;
            }
        }

        return s;
    }
    public static double convertEditStringToHeightOfEye(String str)
    {
        double value = Defines.doubleNone();
        try
        {
            value = Double.parseDouble(str);
        }
        catch (NumberFormatException ex)
        {
        }

        SharedPreferences prefs = Application.getPreferences();
        // A none value skips the unit conversion and is stored as is.
        if (!Defines.isNone(value))
        {
            int unit = prefs.getInt("Units.Length", 0);
            switch (unit)
            {
            case 'm': // meters
                break;
            default: // feet
                // Entry is in feet unless the unit is 'm'. "10" is stored as 3.048 m.
                value *= 0.3048;
                break;
            }
        }

        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("Edit.heightOfEye", Double.toString(value));
        edit.commit();

        return value;
    }

    /**
     * Returns the stored height of eye, always in meters.
     */
    public static double getDefaultHeightOfEye()
    {
        return Double.valueOf(Application.getPreferences().getString("Edit.heightOfEye", "NaN"));
    }

    /*
     * Sextant Altitude conversions
     */

    public static String convertSextantAltitudeToPrettyString(double alt)
    {
        String s = null;
        if (!Defines.isNone(alt))
        {
            alt = Math.round(600 * alt) / 600.;   // to a tenth of a minute: 59.99´ carries
            double d = Math.floor(alt);
            double m = 60. * (alt - d);
            s = String.format((java.util.Locale) null, "%.0f° %04.1f´", d, m);
        }
        return s;
    }
    public static String convertSextantAltitudeToEditString(double alt)
    {
        String s = null;
        // Unlike the other edit pairs, a none altitude yields null with no stored fallback, and
        // the parse method below does not store its result.
        if (!Defines.isNone(alt))
        {
            alt = Math.round(600 * alt) / 600.;   // to a tenth of a minute: 59.99´ carries
            double d = Math.floor(alt);
            double m = 60. * (alt - d);
            s = String.format((java.util.Locale) null, "%.0f %04.1f", d, m);
        }
        return s;
    }
    public static double convertEditStringToSextantAltitude(String str)
    {
        double alt = Defines.doubleNone();
        if (null != str)
        {
            // Allows an optional plus sign but no minus sign or letters: degrees with optional
            // decimals, then optional minutes, e.g. "35 12.4".
            Pattern pattern = Pattern.compile("^ *(\\+?\\d+(?:\\.\\d+)?) *((?:\\d+(?:\\.\\d+)?)?) *$");
            Matcher matcher = pattern.matcher(str);
            if (matcher.find())
            {
                String d = matcher.group(1);
                String m = matcher.group(2);
                if (0 < d.length())
                {
                    double val = Double.parseDouble(d);
                    if (0 < m.length())
                        val += Double.parseDouble(m) / 60.;
                    // Example: "35 12.4" gives 35.206667, which lies within 0 to 90 and is kept;
                    // negative or larger values leave the result none.
                    if (0. <= val && val <= 90.)
                        alt = val;
                }
            }
        }
        return alt;
    }

    /*
     * Sight Limb conversions
     */

    public static String convertSightLimbToString(int limb)
    {
        // Any value other than the two Sight limb constants maps to an empty string, not null.
        String string;
        switch (limb)
        {
        case Sight.LowerLimb: string = Application.getString("Limb.LowerLimb"); break;
        case Sight.UpperLimb: string = Application.getString("Limb.UpperLimb"); break;
        default: string = ""; break;
        }
        return string;
    }

    /*
     * Celestial object conversions
     */

    private static Map celestialNamesMap = new HashMap();
    /**
     * Maps the resource display text back to the list key, so it depends on each display text
     * being distinct; a repeated text keeps only the entry put last.
     */
    private static Map celestialNamesInverseMap = new HashMap();

    /**
     * The order of static initialization needs Application resources to be ready when this class
     * is first used.
     */
    static
    {
        final String[] starsList =
        {
            "Sun", "Moon", "Venus", "Mars", "Jupiter", "Saturn",
            "Aries", "Acamar", "Achernar", "Acrux", "Adhara", "Al Na'ir",
            "Aldebaran", "Alioth", "Alkaid", "Alnilam",
            "Alphard", "Alphecca", "Alpheratz", "Altair", "Ankaa", "Antares",
            "Arcturus", "Atria", "Avior", "Bellatrix", "Betelgeuse", "Canopus",
            "Capella", "Deneb", "Denebola", "Diphda",
            "Dubhe", "Elnath", "Eltanin", "Enif", "Fomalhaut", "Gacrux",
            "Gienah", "Hadar", "Hamal", "Kaus Australis", "Kochab", "Markab",
            "Menkar", "Menkent", "Miaplacidus", "Mirfak", "Nunki", "Peacock",
            "Polaris", "Pollux", "Procyon", "Rasalhague", "Regulus", "Rigel",
            "Rigil Kentaurus", "Sabik", "Schedar", "Shaula", "Sirius", "Spica",
            "Suhail", "Vega", "Zubenelgenubi",
        };

        for (String star : starsList)
        {
            // Each display name is looked up under "Star." plus the list entry, e.g.
            // "Star.Sirius".
            String appstr = Application.getString("Star." + star);
            celestialNamesMap.put(star, appstr);
            celestialNamesInverseMap.put(appstr, star);
        }
    }

    /**
     * Returns null for any name not in the list.
     */
    public static String convertCelestialNameToFullName(String name)
    {
        return (String)celestialNamesMap.get(name);
    }
    public static String convertCelestialNameToShortName(String name)
    {
        // The name must be one of the list entries; otherwise the full name is null and the length
        // call below throws.
        String result = convertCelestialNameToFullName(name);
        // Drops a trailing space plus one character, e.g. "Name X" becomes "Name"; a name without
        // that ending is returned unchanged.
        if (2 < result.length() && ' ' == result.charAt(result.length() - 2))
            result = result.substring(0, result.length() - 2);
        return result;
    }
    /**
     * Returns null for any display text that did not come from the resource lookup.
     */
    public static String convertCelestialFullNameToName(String name)
    {
        return (String)celestialNamesInverseMap.get(name);
    }

    /*
     * Mutable numeric string conversions
     */

    public static String convertTaiMinusUtcToEditString(double value)
    {
        // Printed at least six characters wide with three decimals, so 0.1 prints as " 0.100".
        return !Defines.isNone(value) ? String.format((java.util.Locale) null, "%6.3f", value) : null;
    }
    /**
     * This parser and the ones after it do not store their result in the preferences; unparseable
     * text yields none.
     */
    public static double convertEditStringToTaiMinusUtc(String str)
    {
        double value = Defines.doubleNone();
        try
        {
            value = Double.parseDouble(str);
        }
        catch (NumberFormatException ex)
        {
        }
        return value;
    }

    public static String convertUt1MinusUtcToEditString(double value)
    {
        return !Defines.isNone(value) ? String.format((java.util.Locale) null, "%6.3f", value) : null;
    }
    public static double convertEditStringToUt1MinusUtc(String str)
    {
        double value = Defines.doubleNone();
        try
        {
            value = Double.parseDouble(str);
        }
        catch (NumberFormatException ex)
        {
        }
        return value;
    }

    public static double convertEditStringToCourse(String str)
    {
        double value = Defines.doubleNone();
        try
        {
            value = Double.parseDouble(str);
        }
        catch (NumberFormatException ex)
        {
        }
        return value;
    }

    public static double convertEditStringToSpeed(String str)
    {
        double value = Defines.doubleNone();
        try
        {
            value = Double.parseDouble(str);
        }
        catch (NumberFormatException ex)
        {
        }
        return value;
    }

    public static double convertEditStringToTimeSpan(String str)
    {
        double value = Defines.doubleNone();
        try
        {
            value = Double.parseDouble(str);
        }
        catch (NumberFormatException ex)
        {
        }
        return value;
    }
}

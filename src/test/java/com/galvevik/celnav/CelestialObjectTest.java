/*
 * Checks CelestialObject against fixed expected places and times at a single Julian date, with
 * each tolerance given in arc minutes or minutes of time. setUp restores the static time offsets
 * and the solar ephemeris path before every test, because these settings are shared and some tests
 * change them. The tests cover apparent places, objects built from the caller's own star or
 * solar-object data, the time settings, falling back when the ephemeris file is missing or loading
 * it from inside an archive, catalog lookup, and rise, set and twilight times.
 */
package com.galvevik.celnav;

import static org.junit.Assert.*;

import java.io.File;
import org.junit.Before;
import org.junit.Test;

/**
 * Expected numbers: libnova 0.16 run once by hand at TT = UTC + 69.184 s, UT1 = UTC. Sun: VSOP87
 * (ln_get_solar_geom_coords, aberration -20.4898"/R), Moon: ELP (ln_get_lunar_ecl_coords), both
 * precessed by ln_get_equ_prec; stars: ln_get_apparent_posn from the sefstars.txt data; all nutated
 * with ln_get_nutation (Meeus 23.1); GHA = 15 ln_get_apparent_sidereal_time - RA. Times:
 * ln_get_body_next_rst_horizon, refined on libnova's altitude of the Sun.
 */
public class CelestialObjectTest
{
    /**
     * One arc minute in degrees, so a tolerance of 0.1 * MIN means 0.1'.
     */
    static final double MIN = 1 / 60.0;
    static final double JD = 2460483.0;     // 2024-06-21 12:00:00 UTC
    /**
     * Made absolute because it depends on the working directory; setUp checks that the getter
     * returns exactly this string.
     */
    static final String EPHEMERIS = new File("src/main/assets/JPLEPH.jet").getAbsolutePath();

    static CelestialObject body(String name)
    {
        return CelestialCatalog.standardCatalog().object(name);
    }

    /**
     * Compares angles modulo 360: IEEEremainder maps the difference into [-180, 180], so actual
     * 0.01 against expected 359.99 gives a difference of 359.98 - 360 = -0.02 rather than 359.98.
     */
    static void assertAngle(double expected, double actual, double tolerance)
    {
        assertEquals(0, Math.IEEEremainder(actual - expected, 360), tolerance);
    }

    @Before
    public void setUp()
    {
        // These setters change static state, so every test starts from the same offsets even after
        // timeSettings or ephemerisFromApkOrNone has changed them.
        CelestialObject.set_tai_minus_utc(37);
        CelestialObject.set_ut1_minus_utc(0);
        CelestialObject.setSolarEphemeris(EPHEMERIS);
        assertEquals(EPHEMERIS, CelestialObject.solarEphemeris());
    }

    @Test
    public void apparentPlaces()
    {
        // With Position.GHA the ha field holds the Greenwich hour angle; sd and hp come back in
        // degrees, which is why they are multiplied by 60 below.
        CelestialObject.Position sun = body("Sun").position(JD, CelestialObject.Position.GHA);
        assertAngle(359.5195, sun.ha, 0.1 * MIN);
        assertEquals(23.4368, sun.dec, 0.1 * MIN);
        assertEquals(15.74, 60 * sun.sd, 0.01);
        assertEquals(0.144, 60 * sun.hp, 0.001);
        CelestialObject vega = body("Vega");
        assertAngle(170.7277, vega.position(JD, CelestialObject.Position.GHA).ha, 0.1 * MIN);
        // With SHA the same ha field holds the sidereal hour angle, and the values agree: GHA
        // Aries 90.1758 + SHA 80.5518 = 170.7276, which is within tolerance of Vega's GHA of
        // 170.7277.
        assertAngle(80.5518, vega.position(JD, CelestialObject.Position.SHA).ha, 0.1 * MIN);
        assertEquals(38.8049, vega.position(JD, CelestialObject.Position.GHA).dec, 0.1 * MIN);
        assertAngle(90.1758, body("Aries").position(JD, 1).ha, 0.1 * MIN);
        CelestialObject.Position moon = body("Moon").position(JD, 1);
        // The Moon gets a wider tolerance of 0.3' than the 0.1' used for the Sun and the stars.
        assertAngle(187.2438, moon.ha, 0.3 * MIN);
        assertEquals(-28.0417, moon.dec, 0.3 * MIN);
        assertEquals(57.36, 60 * moon.hp, 0.02);
        assertEquals(15.62, 60 * moon.sd, 0.02);
    }

    @Test
    public void bodiesFromCallersData()
    {
        CelestialObject.StarInfo vega = new CelestialObject.StarInfo();
        vega.name = "alLyr";
        // Right ascension is given in hours, minutes and seconds and is turned into degrees by the
        // factor 15.
        vega.ra = 15 * (18 + 36 / 60. + 56.33635 / 3600);      // sefstars.txt
        vega.dec = 38 + 47 / 60. + 1.2802 / 3600;
        vega.pm_ra = 200.94;
        vega.pm_dec = 286.23;
        vega.radvel = -20.6;
        vega.parallax = 130.23;
        vega.vmagnitude = 0.03;
        CelestialObject star = new CelestialObject(vega);
        assertTrue(star.isStar() && "alLyr".equals(star.name()) && 0.03 == star.vmagnitude());
        // The caller's data matches the catalogued Vega, so the expected GHA is the same as in
        // apparentPlaces.
        assertAngle(170.7277, star.position(JD, CelestialObject.Position.GHA).ha, 0.1 * MIN);
        CelestialObject.SolarObjectInfo luna = new CelestialObject.SolarObjectInfo();
        luna.name = "Luna";
        // ident chooses which body is computed; name is free text, and here it differs from the
        // catalog name.
        luna.ident = CelestialObject.SolarObjectInfo.Moon;
        CelestialObject moon = new CelestialObject(luna);
        assertTrue(moon.isSolarObject() && !moon.isStar() && "Luna".equals(moon.name()));
        assertAngle(187.2438, moon.position(JD, 1).ha, 0.3 * MIN);
    }

    @Test
    public void timeSettings()
    {
        assertEquals(37, CelestialObject.tai_minus_utc(), 0);
        // This is the reference hour angle, taken with the UT1 - UTC offset of 0 that setUp set.
        double aries = body("Aries").position(JD, 1).ha;
        CelestialObject.set_ut1_minus_utc(1);
        // The difference in ha is in degrees, and multiplying it by 3600 gives arcseconds.
        assertEquals(1, CelestialObject.ut1_minus_utc(), 0);
        // one second of UT1 turns the Earth by 15.041" (15" x 1.00273791)
        assertEquals(15.041, 3600 * (body("Aries").position(JD, 1).ha - aries), 0.002);
    }

    @Test
    public void ephemerisFromApkOrNone()
    {
        // The Sun's GHA from the plain file, kept so that it can be compared with the archive
        // entry below.
        double gha = body("Sun").position(JD, 1).ha;
        // A missing file leaves no ephemeris set: the Sun's place becomes NaN, but Vega's place is
        // still computed, so star positions do not depend on it.
        CelestialObject.setSolarEphemeris("/nonexistent/JPLEPH.jet");
        assertNull(CelestialObject.solarEphemeris());
        assertTrue(Double.isNaN(body("Sun").position(JD, 1).ha));
        assertFalse(Double.isNaN(body("Vega").position(JD, 1).ha));
        File apk = new File("target/app.apk");
        // The "!/" separator names an entry inside the archive, so the test needs target/app.apk
        // to exist; a tolerance of 0 requires the archive's data to give exactly the same GHA as
        // the plain file.
        String entry = apk.getAbsolutePath() + "!/assets/JPLEPH.jet";
        CelestialObject.setSolarEphemeris(entry);
        assertEquals(entry, CelestialObject.solarEphemeris());
        assertEquals(gha, body("Sun").position(JD, 1).ha, 0);
    }

    @Test
    public void catalog()
    {
        // An unknown name gives null rather than throwing.
        assertNull(body("Vulcan"));
        assertTrue(body("Aries").isAries());
        assertTrue(body("Moon").isSolarObject());
        // There are 58 names; each must be found as a star, and name() must return it unchanged.
        String[] stars = {"Acamar", "Achernar", "Acrux", "Adhara", "Al Na'ir", "Aldebaran", "Alioth",
            "Alkaid", "Alnilam", "Alphard", "Alphecca", "Alpheratz", "Altair", "Ankaa", "Antares",
            "Arcturus", "Atria", "Avior", "Bellatrix", "Betelgeuse", "Canopus", "Capella", "Deneb",
            "Denebola", "Diphda", "Dubhe", "Elnath", "Eltanin", "Enif", "Fomalhaut", "Gacrux", "Gienah",
            "Hadar", "Hamal", "Kaus Australis", "Kochab", "Markab", "Menkar", "Menkent", "Miaplacidus",
            "Mirfak", "Nunki", "Peacock", "Polaris", "Pollux", "Procyon", "Rasalhague", "Regulus",
            "Rigel", "Rigil Kentaurus", "Sabik", "Schedar", "Shaula", "Sirius", "Spica", "Suhail",
            "Vega", "Zubenelgenubi"};
        for (String name : stars)
            assertTrue(name, body(name).isStar() && name.equals(body(name).name()));
        // the ambiguous names, by their declinations (Nautical Almanac star list, to a degree)
        String[] names = {"Gienah", "Suhail", "Kaus Australis", "Zubenelgenubi", "Al Na'ir", "Rigil Kentaurus"};
        // Each declination must match within one degree, enough to tell apart the stars that share
        // a name.
        double[] decs = {-17.6, -43.5, -34.4, -16.1, -46.9, -60.9};
        for (int i = 0; i < names.length; i++)
            assertEquals(names[i], decs[i], body(names[i]).position(JD, 1).dec, 1);
    }

    @Test
    public void riseSetAndTwilight()
    {
        // One minute as a fraction of a day, used as the tolerance for the Julian dates.
        double minute = 1 / 1440.0;
        // New York, 40.71 N 74.0 W, the local day of 21 June 2024
        CelestialObject.DayEvents day = body("Sun").dayEvents(JD, -74.0, 40.71);
        assertEquals(2460482.89243, day.jd_rise, minute);       // 09:25:06 UTC
        assertEquals(2460483.20693, day.jd_pass, minute);       // 16:57:58
        assertEquals(2460483.52140, day.jd_set, minute);        // 00:30:49 on the 22nd
        // Twilight is a static call and does not need a body.
        CelestialObject.TwilightEvents tw = CelestialObject.twilightEvents(JD, -74.0, 40.71);
        assertEquals(2460482.83959, tw.jd_morn_naut, minute);   // 08:09:01
        assertEquals(2460482.86922, tw.jd_morn_civil, minute);  // 08:51:41
        assertEquals(2460483.54461, tw.jd_even_civil, minute);  // 01:04:14
        assertEquals(2460483.57423, tw.jd_even_naut, minute);   // 01:46:54
        // the midnight sun at 70 N: a meridian passage but no rise nor set
        day = body("Sun").dayEvents(JD, 19.0, 70.0);
        // NaN marks an event that does not happen that day.
        assertTrue(Double.isNaN(day.jd_rise) && Double.isNaN(day.jd_set) && !Double.isNaN(day.jd_pass));
    }
}

/*
 * Checks sight reduction: a Sight turns a sextant altitude into Ha and Ho, and compares Ho with
 * the Hc and Zn computed from the assumed position to give an intercept. SightGroup turns several
 * sights into a fix, and a Trip holding groups of sights must survive a write and a read in both
 * the native and the JSON format. sight() builds a plain Sight with index error and eye height set
 * to zero, and sunSight() adds a full set of corrections to it. setUp resets the same static
 * CelestialObject state as CelestialObjectTest.
 */
package com.galvevik.celnav;

import static org.junit.Assert.*;

import com.galvevik.base.NativeObjectUtil;
import java.io.File;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Expected numbers: Hc and Zn from libnova 0.16 by hand (see CelestialObjectTest), Ho from the
 * Nautical Almanac's rules: dip 1.76' sqrt(h m), Bennett's refraction x (P/1010)(283/(273+T)),
 * the Sun's SD 959.63"/R and HP 8.794"/R (R from libnova), parallax HP cos H.
 */
public class SightTest
{
    static final double MIN = 1 / 60.0;
    static final double JD = 2460483.0;     // 2024-06-21 12:00:00 UTC

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp()
    {
        CelestialObject.set_tai_minus_utc(37);
        CelestialObject.set_ut1_minus_utc(0);
        CelestialObject.setSolarEphemeris(new File("src/main/assets/JPLEPH.jet").getAbsolutePath());
    }

    /**
     * Angles are in degrees, with west longitude negative: -30 means 30 W.
     */
    static Sight sight(String body, double jd, double lat, double lon, double hs)
    {
        Sight s = new Sight();
        s.setCelestialObject(new CelestialObject(body));
        s.setJulianDate(jd);
        s.setAssumedLatitude(lat);
        s.setAssumedLongitude(lon);
        s.setSextantAltitude(hs);
        // With no index error and no dip, the star sights in fixOfThreeStars are corrected only
        // for refraction, which matches how their Hs values were built.
        s.setIndexError(0);
        s.setHeightOfEye(0);
        return s;
    }

    /** Sun's lower limb from 40 N 30 W: Hs 59 43.3', IE 2.0', eye 4 m, 25 C, 1020 mb. */
    static Sight sunSight()
    {
        // Hs 59° 43.3' is 59.72167°.
        Sight s = sight("Sun", JD, 40, -30, 59 + 43.3 / 60);
        s.setIndexError(2.0 / 60);
        s.setHeightOfEye(4);
        s.setTemperature(25);
        s.setPressure(1020);
        s.setLimb(Sight.LowerLimb);
        return s;
    }

    @Test
    public void workedSight()
    {
        Sight s = new Sight();
        // A fresh Sight leaves its values at NaN, its limb at NoLimb and its object at null, and
        // the intercept then comes out as NaN instead of throwing.
        assertTrue(Double.isNaN(s.sextantAltitude()) && Double.isNaN(s.temperature()));
        assertEquals(Sight.NoLimb, s.limb());
        assertNull(s.celestialObject());
        assertTrue(Double.isNaN(s.calculateIntercept().DH));

        s = sunSight();
        Sight.CorrectedSextantAltitudes alt = s.calculateCorrectedSextantAltitudes();
        // Ha = Hs - IE - dip: 59.72167 - 0.03333 - 0.05867 = 59.62967.
        assertEquals(59.6297, alt.Ha, 0.01 * MIN);      // dip 3.52'
        // Ho = Ha - R + SD + PA: 59.62967 - 0.00932 + 0.26233 + 0.00117 = 59.88385.
        assertEquals(59.8839, alt.Ho, 0.1 * MIN);       // R 0.559', SD 15.74', PA 0.07'
        Sight.AssumedGeocentricPosition ap = s.calculateAssumedGeocentricPosition();
        assertEquals(59.4712, ap.Hc, 0.1 * MIN);
        assertEquals(113.625, ap.Zn, 0.1);
        Sight.Intercept i = s.calculateIntercept();
        // DH is in arc minutes: (59.8839 - 59.4712) x 60 = 24.76, and a positive value is towards
        // the body.
        assertEquals(24.76, i.DH, 0.1);                 // towards
        assertEquals(113.625, i.Zn, 0.1);
        s.setLimb(Sight.UpperLimb);
        // For the upper limb the semi-diameter is subtracted instead of added, so Ho drops by two
        // semi-diameters.
        assertEquals(59.8839 - 2 * 15.74 / 60, s.calculateCorrectedSextantAltitudes().Ho, 0.1 * MIN);
        s.setHeightOfEye(Double.NaN);
        // A NaN eye height carries through the dip correction into Ha.
        assertTrue(Double.isNaN(s.calculateCorrectedSextantAltitudes().Ha));
    }

    @Test
    public void fixOfThreeStars()
    {
        // 2024-06-21 03:00 UTC; Hs = the altitude at 45 N 30 W (libnova) + Bennett's refraction;
        // assumed position 45 20' N 30 30' W
        double jd = 2460482.625, lat = 45 + 20 / 60., lon = -30.5;
        SightGroup group = new SightGroup();
        group.addSight(sight("Arcturus", jd, lat, lon, 26.954523));
        // A single line of position cannot give a fix.
        assertTrue(Double.isNaN(group.calculateFix().lat));
        group.addSight(sight("Arcturus", jd, lat, lon, 26.954523));
        assertTrue(Double.isNaN(group.calculateFix().lat));     // parallel lines
        // Indices start at 0, so this removes the duplicate and keeps one Arcturus sight.
        group.removeSight(group.sight(1));
        group.addSight(sight("Altair", jd, lat, lon, 52.187625));
        group.addSight(sight("Deneb", jd, lat, lon, 71.919324));
        SightGroup.Fix fix = group.calculateFix();
        // Although the assumed position is 20' and 30' away, the fix lands within 0.2' and 0.3' of
        // 45 N 30 W.
        assertEquals(45, fix.lat, 0.2 * MIN);
        assertEquals(-30, fix.lon, 0.3 * MIN);
    }

    @Test
    public void sightAndTripWrittenAndReadBack()
    {
        Trip trip = new Trip();
        trip.setName("TRP01");
        SightGroup group = new SightGroup();
        group.setName("GRP01");
        trip.addSightGroup(group);
        group.addSight(sunSight());
        // The reference DH comes from a separate, fresh sunSight, so it does not depend on the
        // object that is written out.
        double dh = sunSight().calculateIntercept().DH;
        // Pass 0 uses the native format and pass 1 uses JSON, each with its own file.
        for (int json = 0; json < 2; json++)
        {
            String path = new File(folder.getRoot(), "trips" + json).getPath();
            if (json == 1)
                NativeObjectUtil.writeJson(path, trip);
            else
                NativeObjectUtil.writeNative(path, trip);
            Trip back = (Trip)(json == 1 ? NativeObjectUtil.readJson(path) : NativeObjectUtil.readNative(path));
            assertEquals("TRP01", back.name());
            assertEquals(1, back.sightGroupCount());
            assertEquals("GRP01", back.sightGroup(0).name());
            Sight s = back.sightGroup(0).sight(0);
            assertEquals("Sun", s.celestialObject().name());
            assertEquals(Sight.LowerLimb, s.limb());
            assertEquals(JD, s.julianDate(), 0);
            assertEquals(1020, s.pressure(), 0);
            // The tolerance of 1e-9 requires the fields read back to reproduce the intercept
            // almost exactly.
            assertEquals(dh, s.calculateIntercept().DH, 1e-9);
        }
        String path = new File(folder.getRoot(), "sight").getPath();
        // A Sight on its own, outside a Trip, must also survive the native format.
        NativeObjectUtil.writeNative(path, sunSight());
        assertEquals(dh, ((Sight)NativeObjectUtil.readNative(path)).calculateIntercept().DH, 1e-9);
    }
}

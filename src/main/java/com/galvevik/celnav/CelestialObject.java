/*
 * Wraps a native celestial object built from a name, a StarInfo record or a SolarObjectInfo
 * record, each public constructor handing its argument to the matching private native _ctor. Once
 * built, it reports its kind and visual magnitude and computes Position, DayEvents and
 * TwilightEvents for a Julian day, returned in the small public field holders nested here. Static
 * methods read and set the solar ephemeris and the TAI−UTC and UT1−UTC offsets, which take no
 * instance and so belong to no single object.
 */
package com.galvevik.celnav;

import com.galvevik.base.NativeObject;

public class CelestialObject extends NativeObject
{
    /**
     * Loads the CelNav native library when the class initializes, before any native method here
     * can be called.
     */
    static
    {
        System.loadLibrary("CelNav");
    }
    public
    CelestialObject(String name)
    {
        // Passes skip_ctor to the base constructor, then calls the native _ctor overload for this
        // argument type.
        super(skip_ctor);
        _ctor(name);
    }
    public
    CelestialObject(StarInfo star)
    {
        super(skip_ctor);
        _ctor(star);
    }
    public
    CelestialObject(SolarObjectInfo solar)
    {
        super(skip_ctor);
        _ctor(solar);
    }
    /**
     * Runs no _ctor; only the base constructor sees the marker, for subclasses that pass
     * skip_ctor_t through.
     */
    protected
    CelestialObject(skip_ctor_t no_ctor)
    {
        super(no_ctor);
    }
    public native
    String name();
    public native
    boolean isAries();
    public native
    boolean isStar();
    public native
    boolean isSolarObject();
    public native
    double vmagnitude();
    public static class Position
    {
        // position types
        public static final int SHA = 0;
        /**
         * Pass one of these two as ptype to position(); the Java side checks no other int and
         * hands it to native code as it stands.
         */
        public static final int GHA = 1;
        public double dis;      /*  distance                                                         */
        public double hp;       /*  horizontal parallax                                              */
        public double sd;       /*  semidiameter                                                     */
        public double ha;       /*  hour angle                                                       */
        public double dec;      /*  declination                                                      */
    };
    public native
    Position position(double jd, int ptype);
    public static class DayEvents
    {
        public double jd_pass;  /*  Julian day of transit                                           */
        public double jd_rise;  /*  Julian day of rising                                            */
        public double jd_set;   /*  Julian day of setting                                           */
    };
    public native
    DayEvents dayEvents(double jd, double longitude, double latitude);

    public static class TwilightEvents
    {
        public double jd_morn_naut;     /*  Julian day of nautical dawn                             */
        public double jd_morn_civil;    /*  Julian day of civil dawn                                */
        public double jd_even_civil;    /*  Julian day of civil evening                             */
        public double jd_even_naut;     /*  Julian day of nautical evening                          */
    }
    /**
     * Static, so it needs no CelestialObject; it takes the same day and place arguments as
     * dayEvents.
     */
    public static native
    TwilightEvents twilightEvents(double jd, double longitude, double latitude);

    private native
    void _ctor(String name);
    public static class StarInfo
    {
        public String name;
        public String catalog;
        public long ident;
        public double ra, dec;
        public double pm_ra, pm_dec;
        public double vmagnitude;
        public double parallax;
        public double radvel;
    };
    private native
    void _ctor(StarInfo star);
    public static class SolarObjectInfo
    {
        // object types
        public static final long Mercury = 1;
        public static final long Venus = 2;
        public static final long Mars = 4;
        public static final long Jupiter = 5;
        public static final long Saturn = 6;
        public static final long Uranus = 7;
        public static final long Neptune = 8;
        public static final long Pluto = 9;
        public static final long Sun = 10;
        public static final long Moon = 11;
        public String name;
        public long ident;
        public double vmagnitude;
    };
    private native
    void _ctor(SolarObjectInfo solar);
    // ephemeris
    public static native
    String solarEphemeris();
    public static native
    void setSolarEphemeris(String solarEphemeris);
    // Earth orientation
    public static native
    double tai_minus_utc();
    public static native
    double ut1_minus_utc();
    public static native
    void set_tai_minus_utc(double tai_minus_utc);
    public static native
    void set_ut1_minus_utc(double ut1_minus_utc);
}

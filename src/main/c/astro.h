/*
 * The computing side of libCelNav, free of JNI: the standard catalog, the JPL ephemeris, apparent
 * places (through ERFA), day events, sight reduction and the fix. Angles are degrees, Julian
 * dates UTC, none is NaN.
 */
#ifndef ASTRO_H
#define ASTRO_H

#include <string>
#include <vector>

namespace astro
{

/** TAI-UTC (default 37 s) and UT1-UTC (default 0 s), in seconds; setting none keeps the offset. */
double taiMinusUtc();
double ut1MinusUtc();
void setTaiMinusUtc(double seconds);
void setUt1MinusUtc(double seconds);

/**
 * Loads a JPL binary ephemeris from a file, or from an uncompressed zip entry named
 * "<zip>!/<entry>"; false, and no ephemeris, when it cannot be read.
 */
bool loadEphemeris(const std::string &path);
/** The loaded path, or empty when none is loaded. */
std::string ephemerisPath();

struct Body
{
    enum Kind { Aries, Star, Solar };
    Kind kind = Star;
    std::string name;
    double vmagnitude = 0;
    /** Star: catalog name and number, ICRS ra and dec (degrees), proper motion in ra (times
        cos dec) and dec (mas/yr), parallax (mas), radial velocity (km/s). */
    std::string catalog;
    long ident = 0;
    double ra = 0, dec = 0, pmRa = 0, pmDec = 0, parallax = 0, radvel = 0;
    /** Solar: Mercury 1 ... Pluto 9, Sun 10, Moon 11 (CelestialObject.SolarObjectInfo). */
    long solar = 0;
};

/** Sun, Moon, Venus, Mars, Jupiter, Saturn, Aries and the 58 navigational stars. */
const std::vector<Body> &standardCatalog();
/** The catalog's body of that name, or null. */
const Body *catalogBody(const std::string &name);

struct Position
{
    double dis, hp, sd, ha, dec;    /* AU, degrees; ha is SHA (ptype 0) or GHA (ptype 1) */
};
/** Apparent geocentric place at jd (UTC); dis, hp and sd only for solar-system bodies. */
Position position(const Body &body, double jd, int ptype);

struct DayEvents { double pass, rise, set; };
/** Meridian passage, rise and set on the date of jd at that place (UTC Julian days, or none). */
DayEvents dayEvents(const Body &body, double jd, double longitude, double latitude);
struct TwilightEvents { double mornNaut, mornCivil, evenCivil, evenNaut; };
/** The Sun's nautical (-12) and civil (-6) dawn and dusk on the date of jd at that place. */
TwilightEvents twilightEvents(double jd, double longitude, double latitude);

/** A sight's inputs: height of eye in metres, index error in degrees, temperature in degrees C,
    pressure in mb, limb -1 lower, 0 none, 1 upper; body null when none. */
struct SightData
{
    const Body *body;
    double jd, lat, lon, heightOfEye, indexError, temperature, pressure, hs;
    int limb;
};
/** Ha = Hs - index error - dip; Ho = Ha - refraction +- semidiameter + parallax in altitude. */
void correctedAltitudes(const SightData &sight, double &Ha, double &Ho);
/** Computed altitude and azimuth of the body from the assumed position. */
void assumedPosition(const SightData &sight, double &Hc, double &Zn);
/** DH = 60 (Ho - Hc) minutes of arc, positive towards, and Zn. */
void intercept(const SightData &sight, double &DH, double &Zn);

/** A line of position: the assumed position, the intercept (minutes) and the azimuth. */
struct Lop { double lat, lon, DH, Zn; };
/** Least-squares position of the lines; none with fewer than two crossing lines. */
void fix(const std::vector<Lop> &lops, double &lat, double &lon);

} // namespace astro

#endif

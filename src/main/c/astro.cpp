/*
 * The computing side of libCelNav (see astro.h): the standard catalog, the JPL ephemeris read
 * through libpluto, apparent places through ERFA, day events, sight reduction and the fix.
 */
#include "astro.h"

#include <erfa.h>
#include <erfam.h>
#include <pluto/jpleph.h>

#include <algorithm>
#include <atomic>
#include <cmath>
#include <cstdint>
#include <cstring>
#include <fcntl.h>
#include <mutex>
#include <sys/mman.h>
#include <unistd.h>

namespace astro
{

namespace
{

const double NONE = NAN;
const double D2R = ERFA_DD2R, R2D = ERFA_DR2D;
const double EARTH_RADIUS_KM = 6378.137;

std::atomic<double> taiUtc{37.0}, ut1Utc{0.0};

/* libpluto's handle caches a record and is not thread-safe: every use holds ephMutex. */
std::mutex ephMutex;
void *eph = nullptr;
std::string ephPath;

double ttOf(double jd) { return jd + (taiUtc + 32.184) / ERFA_DAYSEC; }
double ut1Of(double jd) { return jd + ut1Utc / ERFA_DAYSEC; }

/*
 * The navigational stars as sefstars.txt (swe-basic-data) gives them: name, Bayer designation,
 * ICRS RA (h, m, s) and Dec (signed degrees, m, s), proper motion in RA times cos Dec and in Dec
 * (mas/yr), radial velocity (km/s), parallax (mas), V magnitude.
 */
struct Star
{
    const char *name, *bayer;
    double rh, rm, rs, dd, dm, ds, pmRa, pmDec, radvel, parallax, vmag;
};
const Star STARS[] = {
    {"Acamar", "th-1Eri", 2, 58, 15.715, -40, 18, 17.03, -44.6, 19, 11.9, 28, 3.18},
    {"Achernar", "alEri", 1, 37, 42.84548, -57, 14, 12.3101, 87, -38.24, 18.6, 23.39, 0.46},
    {"Acrux", "alCru", 12, 26, 35.89522, -63, 5, 56.7343, -35.83, -14.86, 11.9, 10.13, 0.81},
    {"Adhara", "epCMa", 6, 58, 37.54876, -28, 58, 19.5102, 3.24, 1.33, 27.3, 8.05, 1.5},
    {"Al Na'ir", "alGru", 22, 8, 13.98473, -46, 57, 39.5078, 126.69, -147.47, 10.9, 32.29, 1.71},
    {"Aldebaran", "alTau", 4, 35, 55.23907, 16, 30, 33.4885, 63.45, -188.94, 54.26, 48.94, 0.86},
    {"Alioth", "epUMa", 12, 54, 1.74959, 55, 57, 35.3627, 111.91, -8.24, -12.7, 39.51, 1.77},
    {"Alkaid", "etUMa", 13, 47, 32.43776, 49, 18, 47.7602, -121.17, -14.91, -13.4, 31.38, 1.86},
    {"Alnilam", "epOri", 5, 36, 12.81335, -1, 12, 6.9089, 1.44, -0.78, 27.3, 1.65, 1.69},
    {"Alphard", "alHya", 9, 27, 35.24270, -8, 39, 30.9583, -15.23, 34.37, -4.27, 18.09, 1.97},
    {"Alphecca", "alCrB", 15, 34, 41.26800, 26, 42, 52.8940, 120.27, -89.58, 1.7, 43.46, 2.24},
    {"Alpheratz", "alAnd", 0, 8, 23.25988, 29, 5, 25.5520, 137.46, -163.44, -10.1, 33.62, 2.06},
    {"Altair", "alAql", 19, 50, 46.99855, 8, 52, 5.9563, 536.23, 385.29, -26.6, 194.95, 0.76},
    {"Ankaa", "alPhe", 0, 26, 17.05140, -42, 18, 21.5539, 233.05, -356.3, 74.6, 38.5, 2.37},
    {"Antares", "alSco", 16, 29, 24.45970, -26, 25, 55.2094, -12.11, -23.3, -3.5, 5.89, 0.91},
    {"Arcturus", "alBoo", 14, 15, 39.67207, 19, 10, 56.6730, -1093.39, -2000.06, -5.19, 88.83, -0.05},
    {"Atria", "alTrA", 16, 48, 39.89508, -69, 1, 39.7626, 17.99, -31.58, -3, 8.35, 1.92},
    {"Avior", "epCar", 8, 22, 30.83526, -59, 30, 34.1431, -25.52, 22.06, 11.6, 5.39, 1.953},
    {"Bellatrix", "gaOri", 5, 25, 7.86325, 6, 20, 58.9318, -8.11, -12.88, 18.2, 12.92, 1.64},
    {"Betelgeuse", "alOri", 5, 55, 10.30536, 7, 24, 25.4304, 27.54, 11.3, 21.91, 6.55, 0.42},
    {"Canopus", "alCar", 6, 23, 57.10988, -52, 41, 44.3810, 19.93, 23.24, 20.3, 10.55, -0.74},
    {"Capella", "alAur", 5, 16, 41.35871, 45, 59, 52.7693, 75.25, -426.89, 29.19, 76.2, 0.08},
    {"Deneb", "alCyg", 20, 41, 25.91514, 45, 16, 49.2197, 2.01, 1.85, -4.9, 2.31, 1.25},
    {"Denebola", "beLeo", 11, 49, 3.57834, 14, 34, 19.4090, -497.68, -114.67, -0.2, 90.91, 2.13},
    {"Diphda", "beCet", 0, 43, 35.37090, -17, 59, 11.7827, 232.55, 31.99, 13.32, 33.86, 2.01},
    {"Dubhe", "alUMa", 11, 3, 43.67152, 61, 45, 3.7249, -134.11, -34.7, -9.4, 26.54, 1.79},
    {"Elnath", "beTau", 5, 26, 17.51312, 28, 36, 26.8262, 22.76, -173.58, 9.2, 24.36, 1.65},
    {"Eltanin", "gaDra", 17, 56, 36.36988, 51, 29, 20.0242, -8.48, -22.79, -27.91, 21.14, 2.23},
    {"Enif", "epPeg", 21, 44, 11.15614, 9, 52, 30.0311, 26.92, 0.44, 3.39, 4.73, 2.39},
    {"Fomalhaut", "alPsA", 22, 57, 39.04625, -29, 37, 20.0533, 328.95, -164.67, 6.5, 129.81, 1.16},
    {"Gacrux", "gaCru", 12, 31, 9.95961, -57, 6, 47.5684, 28.23, -265.08, 21, 36.83, 1.64},
    {"Gienah", "gaCrv", 12, 15, 48.37081, -17, 32, 30.9496, -158.61, 21.86, -4.2, 21.23, 2.58},
    {"Hadar", "beCen", 14, 3, 49.40535, -60, 22, 22.9266, -33.27, -23.16, 5.9, 8.32, 0.6},
    {"Hamal", "alAri", 2, 7, 10.40570, 23, 27, 44.7032, 188.55, -148.08, -14.64, 49.56, 2.01},
    {"Kaus Australis", "epSgr", 18, 24, 10.31840, -34, 23, 4.6193, -39.42, -124.2, -15, 22.76, 1.85},
    {"Kochab", "beUMi", 14, 50, 42.32580, 74, 9, 19.8142, -32.61, 11.42, 16.96, 24.91, 2.08},
    {"Markab", "alPeg", 23, 4, 45.65345, 15, 12, 18.9617, 60.4, -41.3, -2.7, 24.46, 2.48},
    {"Menkar", "alCet", 3, 2, 16.77307, 4, 5, 23.0596, -10.41, -76.85, -26.08, 13.09, 2.53},
    {"Menkent", "thCen", 14, 6, 40.94752, -36, 22, 11.8371, -520.53, -518.06, 1.3, 55.45, 2.05},
    {"Miaplacidus", "beCar", 9, 13, 11.97746, -69, 43, 1.9473, -156.47, 108.95, -5.1, 28.82, 1.69},
    {"Mirfak", "alPer", 3, 24, 19.37009, 49, 51, 40.2455, 23.75, -26.23, -2.04, 6.44, 1.79},
    {"Nunki", "siSgr", 18, 55, 15.92650, -26, 17, 48.2068, 15.14, -53.43, -11.2, 14.32, 2.067},
    {"Peacock", "alPav", 20, 25, 38.85705, -56, 44, 6.3230, 6.9, -86.02, 2, 18.24, 1.918},
    {"Polaris", "alUMi", 2, 31, 49.09456, 89, 15, 50.7923, 44.48, -11.85, -16.42, 7.54, 2.02},
    {"Pollux", "beGem", 7, 45, 18.94987, 28, 1, 34.3160, -626.55, -45.8, 3.23, 96.54, 1.14},
    {"Procyon", "alCMi", 7, 39, 18.11950, 5, 13, 29.9552, -714.59, -1036.8, -3.2, 284.56, 0.37},
    {"Rasalhague", "alOph", 17, 34, 56.06945, 12, 33, 36.1346, 108.07, -221.57, 11.7, 67.13, 2.07},
    {"Regulus", "alLeo", 10, 8, 22.31099, 11, 58, 1.9516, -248.73, 5.59, 5.9, 41.13, 1.4},
    {"Rigel", "beOri", 5, 14, 32.27210, -8, 12, 5.8981, 1.31, 0.5, 17.8, 3.78, 0.13},
    {"Rigil Kentaurus", "alCen", 14, 39, 36.204, -60, 50, 8.23, -3608, 686, -22.3, 742, -0.1},
    {"Sabik", "etOph", 17, 10, 22.68689, -15, 43, 29.6639, 40.13, 99.17, -2.4, 36.91, 2.42},
    {"Schedar", "alCas", 0, 40, 30.44107, 56, 32, 14.3922, 50.88, -32.13, -4.31, 14.29, 2.23},
    {"Shaula", "laSco", 17, 33, 36.52012, -37, 6, 13.7648, -8.53, -30.8, -3, 5.71, 1.62},
    {"Sirius", "alCMa", 6, 45, 8.91728, -16, 42, 58.0171, -546.01, -1223.07, -5.5, 379.21, -1.46},
    {"Spica", "alVir", 13, 25, 11.57937, -11, 9, 40.7501, -42.35, -30.67, 1, 13.06, 0.97},
    {"Suhail", "laVel", 9, 7, 59.75787, -43, 25, 57.3273, -24.01, 13.52, 17.6, 5.99, 2.21},
    {"Vega", "alLyr", 18, 36, 56.33635, 38, 47, 1.2802, 200.94, 286.23, -20.6, 130.23, 0.03},
    {"Zubenelgenubi", "al-2Lib", 14, 50, 52.71309, -16, 2, 30.3955, -105.68, -68.4, -10, 43.03, 2.75},
};

std::vector<Body> makeCatalog()
{
    std::vector<Body> v;
    /* Typical magnitudes of the solar-system bodies. */
    const struct { const char *name; long solar; double vmag; } SOLAR[] = {
        {"Sun", 10, -26.7}, {"Moon", 11, -12.7}, {"Venus", 2, -4.4}, {"Mars", 4, 0.7},
        {"Jupiter", 5, -2.2}, {"Saturn", 6, 0.7}};
    for (const auto &s : SOLAR)
    {
        Body b;
        b.kind = Body::Solar;
        b.name = s.name;
        b.solar = s.solar;
        b.vmagnitude = s.vmag;
        v.push_back(b);
    }
    Body aries;
    aries.kind = Body::Aries;
    aries.name = "Aries";
    v.push_back(aries);
    for (const Star &s : STARS)
    {
        Body b;
        b.name = s.name;
        b.catalog = s.bayer;
        b.ra = 15 * (s.rh + s.rm / 60 + s.rs / 3600);
        b.dec = std::copysign(std::fabs(s.dd) + s.dm / 60 + s.ds / 3600, s.dd);
        b.pmRa = s.pmRa;
        b.pmDec = s.pmDec;
        b.radvel = s.radvel;
        b.parallax = s.parallax;
        b.vmagnitude = s.vmag;
        v.push_back(b);
    }
    return v;
}

uint32_t le(const unsigned char *p, int n)
{
    uint32_t v = 0;
    while (n--)
        v = v << 8 | p[n];
    return v;
}

/* Copies size bytes of the zip entry whose local header is at `local` into a memory file. */
int copyEntry(int zip, off_t local, size_t size)
{
    unsigned char h[30];
    if (pread(zip, h, 30, local) != 30 || le(h, 4) != 0x04034b50)
        return -1;
    off_t at = local + 30 + le(h + 26, 2) + le(h + 28, 2);
    int fd = memfd_create("ephemeris", MFD_CLOEXEC);
    std::vector<char> buf(1 << 20);
    while (fd >= 0 && size > 0)
    {
        ssize_t n = pread(zip, buf.data(), std::min(size, buf.size()), at);
        if (n <= 0 || write(fd, buf.data(), n) != n)
        {
            close(fd);
            fd = -1;
        }
        at += n;
        size -= n;
    }
    return fd;
}

/* A file descriptor holding the bytes of a zip entry stored uncompressed, or -1. */
int zipEntry(const std::string &path, const std::string &entry)
{
    int zip = open(path.c_str(), O_RDONLY | O_CLOEXEC);
    if (zip < 0)
        return -1;
    int fd = -1;
    off_t size = lseek(zip, 0, SEEK_END);
    std::vector<unsigned char> tail(std::max<off_t>(0, std::min<off_t>(size, 22 + 65535)));
    off_t tailAt = size - tail.size();
    long i = pread(zip, tail.data(), tail.size(), tailAt) == (ssize_t)tail.size() ? (long)tail.size() - 22 : -1;
    while (i >= 0 && le(&tail[i], 4) != 0x06054b50)     /* end of central directory */
        i--;
    if (i >= 0)
    {
        std::vector<unsigned char> cd(le(&tail[i + 12], 4));
        size_t p = 0;
        if (pread(zip, cd.data(), cd.size(), le(&tail[i + 16], 4)) != (ssize_t)cd.size())
            p = cd.size();
        while (p + 46 <= cd.size() && le(&cd[p], 4) == 0x02014b50)
        {
            size_t n = le(&cd[p + 28], 2);
            if (p + 46 + n <= cd.size() && n == entry.size() && !memcmp(&cd[p + 46], entry.data(), n))
            {
                if (le(&cd[p + 10], 2) == 0)    /* stored */
                    fd = copyEntry(zip, le(&cd[p + 42], 4), le(&cd[p + 20], 4));
                break;
            }
            p += 46 + n + le(&cd[p + 30], 2) + le(&cd[p + 32], 2);
        }
    }
    close(zip);
    return fd;
}

/*
 * Apparent geocentric direction (GCRS unit vector: light time, annual aberration) and distance
 * (AU) of a solar-system body at TT; false without an ephemeris that covers it.
 */
bool solarDirection(long solar, double tt, double u[3], double &dis)
{
    int target = solar == 10 ? 11 : solar == 11 ? 10 : (int)solar;     /* JPL: Moon 10, Sun 11 */
    if (target < 1 || target > 11 || target == 3)
        return false;
    double e[6], s[6], b[6], v[3];
    std::lock_guard<std::mutex> lock(ephMutex);
    if (!eph || jpl_pleph(eph, tt, 3, 12, e, 1) || jpl_pleph(eph, tt, 11, 12, s, 0))
        return false;
    dis = 0;
    for (int i = 0; i < 3; i++)
    {
        if (jpl_pleph(eph, tt - dis / ERFA_DC, target, 12, b, 0))
            return false;
        eraPmp(b, e, b);
        dis = eraPm(b);
    }
    eraPmp(s, e, s);
    eraSxp(1 / ERFA_DC, e + 3, v);
    eraPn(b, &dis, b);
    eraAb(b, v, eraPm(s), std::sqrt(1 - eraPdp(v, v)), u);
    return true;
}

struct Horizon { double lha, alt, zn; };
/* Local hour angle in [-180, 180), altitude and azimuth of a GHA/Dec position from lat, lon. */
Horizon horizon(const Position &p, double lat, double lon)
{
    double lha = eraAnpm((p.ha + lon) * D2R), az, el;
    eraHd2ae(lha, p.dec * D2R, lat * D2R, &az, &el);
    return {lha * R2D, el * R2D, az * R2D};
}

/* The date of jd (UT) taken as a local mean day at the place: from 0h UT shifted by -longitude/360 days. */
double localDay(double jd, double longitude)
{
    return std::floor(jd - 0.5) + 0.5 - longitude / 360;
}

/*
 * The first time in the day from t0 when f turns from negative to not negative (up) or back:
 * hourly samples, then bisection to about a second; none when it does not.
 */
template <class F> double crossing(F f, double t0, bool up)
{
    double a = t0, fa = f(a);
    for (int i = 1; i <= 24; i++)
    {
        double b = t0 + i / 24.0, fb = f(b);
        if (up ? fa < 0 && fb >= 0 : fa >= 0 && fb < 0)
        {
            for (int k = 0; k < 12; k++)
            {
                double m = (a + b) / 2;
                ((f(m) < 0) == (fa < 0) ? a : b) = m;
            }
            return (a + b) / 2;
        }
        a = b;
        fa = fb;
    }
    return NONE;
}

} // namespace

double taiMinusUtc() { return taiUtc; }
double ut1MinusUtc() { return ut1Utc; }
void setTaiMinusUtc(double seconds) { if (!std::isnan(seconds)) taiUtc = seconds; }
void setUt1MinusUtc(double seconds) { if (!std::isnan(seconds)) ut1Utc = seconds; }

bool loadEphemeris(const std::string &path)
{
    size_t bang = path.find("!/");
    int fd = bang == std::string::npos ? -1 : zipEntry(path.substr(0, bang), path.substr(bang + 2));
    std::string file = fd >= 0 ? "/proc/self/fd/" + std::to_string(fd) : path;
    void *e = bang == std::string::npos || fd >= 0 ? jpl_init_ephemeris(file.c_str(), nullptr, nullptr) : nullptr;
    if (fd >= 0)
        close(fd);      /* libpluto holds its own handle on the memory file */
    std::lock_guard<std::mutex> lock(ephMutex);
    if (eph)
        jpl_close_ephemeris(eph);
    eph = e;
    ephPath = e ? path : "";
    return e;
}

std::string ephemerisPath()
{
    std::lock_guard<std::mutex> lock(ephMutex);
    return ephPath;
}

const std::vector<Body> &standardCatalog()
{
    static const std::vector<Body> catalog = makeCatalog();
    return catalog;
}

const Body *catalogBody(const std::string &name)
{
    for (const Body &b : standardCatalog())
        if (b.name == name)
            return &b;
    return nullptr;
}

Position position(const Body &body, double jd, int ptype)
{
    Position p = {NONE, NONE, NONE, NONE, NONE};
    double tt = ttOf(jd), ra = 0, dec = 0, eo;     /* ra from the true equinox, radians */
    if (body.kind == Body::Star)
    {
        double ri;
        eraAtci13(body.ra * D2R, body.dec * D2R, body.pmRa / std::cos(body.dec * D2R) * ERFA_DMAS2R,
                  body.pmDec * ERFA_DMAS2R, body.parallax / 1000, body.radvel, tt, 0, &ri, &dec, &eo);
        ra = ri - eo;
        p.hp = p.sd = 0;
    }
    else
    {
        double rnpb[3][3], x, y, u[3];
        eraPnm06a(tt, 0, rnpb);
        eraBpn2xy(rnpb, &x, &y);
        eo = eraEors(rnpb, eraS06(tt, 0, x, y));
        p.hp = p.sd = 0;
        if (body.kind == Body::Solar)
        {
            if (!solarDirection(body.solar, tt, u, p.dis))
                return {NONE, NONE, NONE, NONE, NONE};
            /* equatorial radii (km), Mercury 1 ... Pluto 9, Sun 10, Moon 11 */
            static const double RADIUS[] = {0, 2439.7, 6051.8, 0, 3396.2, 71492, 60268, 25559,
                                            24764, 1188.3, 696000, 1737.4};
            double km = p.dis * ERFA_DAU / 1000;
            p.hp = std::asin(EARTH_RADIUS_KM / km) * R2D;
            p.sd = std::asin(RADIUS[body.solar] / km) * R2D;
            eraRxp(rnpb, u, u);
            eraC2s(u, &ra, &dec);
        }
    }
    double gast = eraEra00(ut1Of(jd), 0) - eo;
    p.ha = eraAnp(ptype == 0 ? -ra : gast - ra) * R2D;
    p.dec = dec * R2D;
    return p;
}

DayEvents dayEvents(const Body &body, double jd, double longitude, double latitude)
{
    bool moon = body.kind == Body::Solar && body.solar == 11;
    double h0 = (body.kind == Body::Solar && body.solar == 10 ? -50.0 : -34.0) / 60;
    auto alt = [&](double t) {
        Position p = position(body, t, 1);
        return horizon(p, latitude, longitude).alt - (moon ? h0 + 0.7275 * p.hp : h0);
    };
    auto lha = [&](double t) { return horizon(position(body, t, 1), latitude, longitude).lha; };
    double t0 = localDay(jd, longitude);
    return {crossing(lha, t0, true), crossing(alt, t0, true), crossing(alt, t0, false)};
}

TwilightEvents twilightEvents(double jd, double longitude, double latitude)
{
    const Body &sun = *catalogBody("Sun");
    auto below = [&](double h0) {
        return [&, h0](double t) { return horizon(position(sun, t, 1), latitude, longitude).alt - h0; };
    };
    double t0 = localDay(jd, longitude);
    return {crossing(below(-12), t0, true), crossing(below(-6), t0, true),
            crossing(below(-6), t0, false), crossing(below(-12), t0, false)};
}

void correctedAltitudes(const SightData &s, double &Ha, double &Ho)
{
    Ha = s.hs - s.indexError - 1.76 / 60 * std::sqrt(s.heightOfEye);
    Ho = NONE;
    if (std::isnan(Ha) || !s.body || std::isnan(s.jd))
        return;
    Position p = position(*s.body, s.jd, 1);
    double T = std::isnan(s.temperature) ? 10 : s.temperature;
    double P = std::isnan(s.pressure) ? 1010 : s.pressure;
    double h = std::max(Ha, -1.0);      /* Bennett's formula, kept away from its pole */
    double R = P / 1010 * 283 / (273 + T) / std::tan((h + 7.31 / (h + 4.4)) * D2R) / 60;
    double H = Ha - R;
    Ho = H - s.limb * p.sd + p.hp * std::cos(H * D2R);
}

void assumedPosition(const SightData &s, double &Hc, double &Zn)
{
    Hc = Zn = NONE;
    if (!s.body)
        return;
    Horizon h = horizon(position(*s.body, s.jd, 1), s.lat, s.lon);
    if (!std::isnan(h.alt))
    {
        Hc = h.alt;
        Zn = h.zn;
    }
}

void intercept(const SightData &s, double &DH, double &Zn)
{
    double Ha, Ho, Hc;
    correctedAltitudes(s, Ha, Ho);
    assumedPosition(s, Hc, Zn);
    DH = 60 * (Ho - Hc);
    if (std::isnan(DH))
        Zn = NONE;
}

void fix(const std::vector<Lop> &lops, double &lat, double &lon)
{
    lat = lon = NONE;
    std::vector<Lop> v;
    for (const Lop &l : lops)
        if (!std::isnan(l.lat + l.lon + l.DH + l.Zn))
            v.push_back(l);
    if (v.size() < 2)
        return;
    /* Start from the mean assumed position, then solve again around each result. */
    double la = 0, lo = 0;
    for (const Lop &l : v)
    {
        la += l.lat / v.size();
        lo += eraAnpm((l.lon - v[0].lon) * D2R) * R2D / v.size();
    }
    lo += v[0].lon;
    for (int it = 0; it < 3; it++)
    {
        /* Plane in nautical miles, x east, y north; each line x sin Zn + y cos Zn = p. */
        double a = 0, b = 0, c = 0, u = 0, w = 0;
        for (const Lop &l : v)
        {
            double s = std::sin(l.Zn * D2R), k = std::cos(l.Zn * D2R);
            double x = eraAnpm((l.lon - lo) * D2R) * R2D * 60 * std::cos((l.lat + la) / 2 * D2R);
            double p = l.DH + x * s + (l.lat - la) * 60 * k;
            a += s * s;
            b += s * k;
            c += k * k;
            u += p * s;
            w += p * k;
        }
        double det = a * c - b * b;     /* sum of sin^2 of the angles between the lines */
        if (!(det > 1e-3))
            return;
        double y = (a * w - b * u) / det / 60;
        lo += (c * u - b * w) / det / 60 / std::cos((la + y / 2) * D2R);
        la += y;
    }
    lat = la;
    lon = eraAnpm(lo * D2R) * R2D;
}

} // namespace astro

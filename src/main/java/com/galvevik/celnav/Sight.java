/*
 * Holds the inputs of one sextant sight on a native object: assumed position, observed body, eye
 * height, index error, Julian date, limb, pressure, temperature and sextant altitude, each with a
 * native getter and setter. Three calculate methods return corrected altitudes, the computed
 * altitude with azimuth, and the intercept with azimuth, each as a small field holder.
 */
package com.galvevik.celnav;

import com.galvevik.base.NativeObject;

public class Sight extends NativeObject
{
    public Sight()
    {
        super(skip_ctor);
        // Constructs the native sight through the private _ctor after passing skip_ctor to the
        // base.
        _ctor();
    }
    protected
    Sight(skip_ctor_t no_ctor)
    {
        super(no_ctor);
    }
    private native
    void _ctor();
    public native
    double assumedLatitude();
    public native
    double assumedLongitude();
    public native
    CelestialObject celestialObject();
    public native
    double heightOfEye();
    public native
    double indexError();
    public native
    double julianDate();
    public native
    int limb();
    public native
    double pressure();
    public native
    void setAssumedLatitude(double Lat);
    public native
    void setAssumedLongitude(double Lon);
    public native
    void setCelestialObject(CelestialObject celestialObject);
    public native
    void setHeightOfEye(double HoE);
    public native
    void setIndexError(double IE);
    public native
    void setJulianDate(double JD);
    public native
    void setLimb(int Limb);
    public native
    void setPressure(double P);
    public native
    void setSextantAltitude(double a);
    public native
    void setTemperature(double T);
    public native
    double sextantAltitude();
    public native
    double temperature();
    /**
     * Limb values for setLimb() and limb(): lower or upper edge of the body, or none.
     */
    public static final int LowerLimb = -1;
    public static final int NoLimb = 0;
    public static final int UpperLimb = 1;
    /*!
     * @brief Compute the corrected sextant altitudes.
     */
    public static class CorrectedSextantAltitudes
    {
        public double Ho;
        public double Ha;
    };
    /**
     * Returns both altitudes in one call as the Ho and Ha fields, filled by native code.
     */
    public native
    CorrectedSextantAltitudes calculateCorrectedSextantAltitudes();
    /*!
     * @brief Compute the assumed geocentric position.
     */
    public static class AssumedGeocentricPosition
    {
        public double Hc;
        public double Zn;
    };
    public native
    AssumedGeocentricPosition calculateAssumedGeocentricPosition();
    /*!
     * @brief Compute the intercept and azimuth.
     */
    public static class Intercept
    {
        public double DH;
        public double Zn;
    };
    public native
    Intercept calculateIntercept();
};

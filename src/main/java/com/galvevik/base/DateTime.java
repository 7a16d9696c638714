/*
 * Converts between a UTC Julian date and calendar fields. The constructors turn the clock or a
 * Components into a day count since the Unix epoch, offset by that epoch's Julian date, and
 * components() goes back through a UTC GregorianCalendar; each call builds its own calendar, so
 * only the stored Julian date is kept between calls.
 */
package com.galvevik.base;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A UTC instant held as a Julian date.
 */
public class DateTime
{
    public static class Components
    {
        public int year;
        public int month;
        public int day;
        public int hour;
        public int min;
        public int sec;
    };

    public
    DateTime()
    {
        // Long millis divided by a double keep the fraction of a day: 20167 whole days after the
        // epoch give 2440587.5 + 20167 = 2460754.5.
        this(_jdUnixEpoch + System.currentTimeMillis() / _msPerDay);
    }
    public
    DateTime(double jd)
    {
        _jd = jd;
    }
    public
    DateTime(Components dc)
    {
        Calendar c = _calendar();
        // Calendar months count from zero, hence month - 1; the cleared calendar leaves
        // milliseconds at zero.
        c.set(dc.year, dc.month - 1, dc.day, dc.hour, dc.min, dc.sec);
        _jd = _jdUnixEpoch + c.getTimeInMillis() / _msPerDay;
    }
    public double julianDate()
    {
        return _jd;
    }
    /**
     * Rounded to the nearest second, so a date made from Components gives the same Components.
     */
    public Components components()
    {
        Calendar c = _calendar();
        // Scales days to milliseconds, rounds to whole seconds and scales back, so a value a hair
        // under a second does not come back one second low.
        c.setTimeInMillis(1000 * Math.round((_jd - _jdUnixEpoch) * _msPerDay / 1000));
        Components dc = new Components();
        dc.year = c.get(Calendar.YEAR);
        dc.month = c.get(Calendar.MONTH) + 1;
        dc.day = c.get(Calendar.DAY_OF_MONTH);
        dc.hour = c.get(Calendar.HOUR_OF_DAY);
        dc.min = c.get(Calendar.MINUTE);
        dc.sec = c.get(Calendar.SECOND);
        return dc;
    }

    // impl

    private static Calendar _calendar()
    {
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.clear();
        return c;
    }

    private static final double _jdUnixEpoch = 2440587.5;
    private static final double _msPerDay = 86400000.;

    private double _jd;
}

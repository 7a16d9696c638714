/*
 * NaN is the not-set value, and NaN never equals itself, so a check for None must call isNone
 * rather than ==.
 */
package com.galvevik.base;

/**
 * "None" marks a value that is not set. It is NaN, so it also survives Double.toString and
 * Double.valueOf ("NaN").
 */
public final class Defines
{
    public static boolean isNone(double value)
    {
        return Double.isNaN(value);
    }
    public static double doubleNone()
    {
        return Double.NaN;
    }
    public static float floatNone()
    {
        return Float.NaN;
    }
}

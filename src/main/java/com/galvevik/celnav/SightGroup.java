/*
 * Collects Sight objects in a named native group, offers index access, a count and a list view,
 * and asks native code to combine the sights into a Fix of longitude and latitude.
 */
package com.galvevik.celnav;

import com.galvevik.base.NativeObject;

import java.util.List;

public class SightGroup extends NativeObject
{
    public SightGroup()
    {
        super(skip_ctor);
        _ctor();
    }
    protected
    SightGroup(skip_ctor_t no_ctor)
    {
        super(no_ctor);
    }
    private native
    void _ctor();
    public native
    void addSight(Sight s);
    public native
    Fix calculateFix();
    public static class Fix
    {
        public double lon;
        public double lat;
    };
    public native
    String name();
    public native
    void removeSight(Sight s);
    public native
    void setName(String n);
    public native
    Sight sight(int i);
    public native
    int sightCount();
    public native
    List<Sight> sights();
}

/*
 * Groups SightGroup objects under a name in a native trip, mirroring SightGroup's add, remove,
 * index, count and list methods one level up.
 */
package com.galvevik.celnav;

import com.galvevik.base.NativeObject;

import java.util.List;

public class Trip extends NativeObject
{
    public Trip()
    {
        super(skip_ctor);
        _ctor();
    }
    protected
    Trip(skip_ctor_t no_ctor)
    {
        super(no_ctor);
    }
    private native
    void _ctor();
    public native
    void addSightGroup(SightGroup sg);
    public native
    String name();
    public native
    void removeSightGroup(SightGroup sg);
    public native
    void setName(String n);
    public native
    SightGroup sightGroup(int i);
    public native
    int sightGroupCount();
    /**
     * Returns a raw List, so elements need a cast to SightGroup.
     */
    public native
    List sightGroups();
}

/*
 * Wraps a native catalog: with only a protected constructor, callers get one from
 * standardCatalog() and look up entries by name with object().
 */
package com.galvevik.celnav;

import com.galvevik.base.NativeObject;

public class CelestialCatalog extends NativeObject
{
    protected
    CelestialCatalog(skip_ctor_t no_ctor)
    {
        super(no_ctor);
    }
    public static native
    CelestialCatalog standardCatalog();
    public native
    CelestialObject object(String name);
}

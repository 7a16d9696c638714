/*
 * Wraps a native string and caches its Java form: create stores the argument, and toString fetches
 * it through _toString only while the cache is empty.
 */
package com.galvevik.base;

public final class NativeString extends NativeObject
{
    public static NativeString
    create(String string)
    {
        NativeString native_string = _create(string);
        native_string._string = string;
        return native_string;
    }
    public String
    toString()
    {
        if (null == _string)
            _string = _toString();
        return _string;
    }

    // impl

    protected
    NativeString(skip_ctor_t skip_ctor)
    {
        super (skip_ctor);
    }
    private static native NativeString _create(String string);
    private native String _toString();

    private String _string;
}

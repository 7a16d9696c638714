/*
 * Static native calls that read or write a NativeObject at a file path, in native or JSON form.
 */
package com.galvevik.base;

public class NativeObjectUtil
{
    public static native NativeObject readNative(String path);
    public static native void writeNative(String path, NativeObject object);
    public static native NativeObject readJson(String path);
    public static native void writeJson(String path, NativeObject object);
}

/*
 * Serves as the base of the native-backed types. Its static initializer loads the native libraries
 * and starts a daemon finalizer thread in the root thread group. That thread takes FinalReference
 * objects from a shared ReferenceQueue and calls dispose on each. Subclass constructors pass the
 * skip_ctor token to bypass the _ctor call made here.
 */
package com.galvevik.base;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public class NativeObject
{
    public static class skip_ctor_t
    {
        protected
        skip_ctor_t()
        {
        }
    };
    /**
     * A single shared token; the protected skip_ctor_t constructor limits who can create others.
     */
    protected static skip_ctor_t skip_ctor = new skip_ctor_t();

    protected
    NativeObject(skip_ctor_t skip_ctor)
    {
    }
    public
    NativeObject()
    {
        _ctor();
    }

    public native boolean equals(Object object);
    public native int hashCode();
    public native String toString();
    public native void dispose();

    // impl

    static
    {

        try
        {
            // A failure to load this library is ignored, while a failure to load Base ends class
            // initialization with an error.
            System.loadLibrary("gnustl_shared");
        } catch (UnsatisfiedLinkError e)
        {
        }
        System.loadLibrary("Base");

        ThreadGroup tg = Thread.currentThread().getThreadGroup();
        ThreadGroup pg = tg;
        // Climbs parent links until none is left, leaving tg at the root thread group.
        while (null != pg)
        {
            tg = pg;
            pg = tg.getParent();
        }

        Finalizer finalizer = new Finalizer(tg);
        finalizer.setPriority(Thread.NORM_PRIORITY + 3);
        finalizer.setDaemon(true);
        finalizer.start();
    }

    private static class Finalizer extends Thread
    {
        public
        Finalizer(ThreadGroup tg)
        {
            super(tg, "NativeObject Finalizer");
        }

        // Thread implementation

        public void run()
        {
            for (;;)
            {
                // Catch everything thrown by remove() or dispose() so the finalizer thread keeps running.
                try
                {
                    // remove() blocks until a reference is queued; by then its weak referent has
                    // been cleared.
                    FinalReference fref = (FinalReference)_queue.remove();
                    fref.dispose();
                } catch (Throwable e)
                {
                }
            }
        }
    }

    private static ReferenceQueue _queue = new ReferenceQueue();

    private static class FinalReference extends WeakReference
    {
        public
        FinalReference(NativeObject object)
        {
            super(object, _queue);
        }

        // impl

        public native void dispose();

        private int _object;
    }

    private native void _ctor();

    private int _object;
}

/*
 * Shadows Activity so an embedded activity reads its parent from the framework's mParent field and
 * hands finish() to that parent, as the framework does on a device.
 */
package com.galvevik.app.celnav.host;

import android.app.Activity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host shadow, a stand-in for Android's own Activity behaviour for embedded activities.
 * ShadowActivity answers getParent() from its own field (null for activities started by a
 * LocalActivityManager) and makes finish() only set a flag. Embedded activities need the real
 * behaviour: getParent() is Activity.mParent, and finish() of a child calls
 * mParent.finishFromChild(this), as Activity.finish does on a device.
 */
@Implements(Activity.class)
public class ParentAwareActivity extends ShadowActivity
{
    @Implementation
    protected Activity getParent()
    {
        Activity parent = ReflectionHelpers.getField(realActivity, "mParent");
        // A top-level activity has no mParent, so it falls back to the parent kept by
        // ShadowActivity.
        return null != parent ? parent : super.getParent();
    }

    @Implementation
    protected void finish()
    {
        Activity parent = getParent();
        // With a parent, finishFromChild lets the group decide what finishing the child means;
        // without one, ShadowActivity only marks the activity as finishing.
        if (null != parent)
            parent.finishFromChild(realActivity);
        else
            super.finish();
    }
}

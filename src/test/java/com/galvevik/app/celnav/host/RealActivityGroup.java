package com.galvevik.app.celnav.host;

import android.app.ActivityGroup;
import org.robolectric.annotation.Implements;

/**
 * Host shadow, a stand-in for Android's own ActivityGroup behaviour: it replaces
 * ShadowActivityGroup, whose getCurrentActivity() returns a field that is never set.
 */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends ParentAwareActivity
{
}

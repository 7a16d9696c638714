package com.galvevik.app.celnav.host;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;

/**
 * Host shadow, a stand-in for Android's own TabSpec behaviour: it replaces
 * ShadowTabHost.ShadowTabSpec so setIndicator/setContent build real content strategies.
 */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec
{
}

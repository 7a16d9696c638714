package com.galvevik.app.celnav.host;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host shadow, a stand-in for Android's own TabHost behaviour: it replaces Robolectric's
 * ShadowTabHost, which keeps its own tab list and never starts the tab's activity. With no
 * @Implementation methods, every TabHost method runs the real framework code.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup
{
}

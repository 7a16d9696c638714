package com.galvevik.app.celnav.host;

import android.app.TabActivity;
import org.robolectric.annotation.Implements;

/**
 * Host shadow, a stand-in for Android's own TabActivity behaviour: it replaces ShadowTabActivity
 * so getTabHost()/getTabWidget() are the real ones.
 */
@Implements(TabActivity.class)
public class RealTabActivity extends RealActivityGroup
{
}

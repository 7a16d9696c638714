/*
 * Shadows a hidden platform class so that every intent is reported as not an SDK sandbox intent,
 * letting tab and group children launch under Robolectric.
 */
package com.galvevik.app.celnav.host;

import android.content.Context;
import android.content.Intent;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host shadow, a stand-in for Android's own SdkSandboxActivityAuthority behaviour.
 * ActivityThread.performLaunchActivity (SDK 35) asks SdkSandboxActivityAuthority about every
 * intent, passing ActivityThread.mSystemContext, which is null under Robolectric. Only
 * LocalActivityManager (ActivityGroup/TabActivity) reaches that path. No app intent is an SDK
 * sandbox intent, so answer false.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
    isInAndroidSdk = false)
public class NoSdkSandboxActivities
{
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent)
    {
        // Both arguments are ignored, so the null system context is never touched.
        return false;
    }
}

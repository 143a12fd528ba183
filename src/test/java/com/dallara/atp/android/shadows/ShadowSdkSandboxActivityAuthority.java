package com.dallara.atp.android.shadows;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric leaves the system context null on SDK 35, so the framework's sandbox check throws
 * inside LocalActivityManager.startActivity (MainGroupActivity's tabs): no intent here is an SDK
 * sandbox activity.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
        isInAndroidSdk = false, minSdk = 34)
public class ShadowSdkSandboxActivityAuthority {
    /**
     * Applies only from SDK 34 on, and answers false for every intent, so the activity starts
     * normally.
     */
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}

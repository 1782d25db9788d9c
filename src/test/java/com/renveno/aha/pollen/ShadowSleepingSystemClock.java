package com.renveno.aha.pollen;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The host's clock: SystemClock.sleep really waits, as on a device, so that the widgets' background
 * threads (the map's start-up poll) pace themselves instead of flooding the main looper.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class ShadowSleepingSystemClock extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching cleared, so the calling thread can still
            // notice the interrupt; the sleep ends early.
            Thread.currentThread().interrupt();
        }
    }
}

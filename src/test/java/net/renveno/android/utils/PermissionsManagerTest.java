/*
 * Robolectric tests of PermissionsManager.Companion: requestPermission runs a granted or a denied
 * callback for a runtime permission, and onRequestPermissionsResult later hands the user's answer
 * to the callbacks kept from that request. request() records each callback's name in m_lCalls, and
 * answer() replays the shadow activity's last permission request with a single grant result.
 */
package net.renveno.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionsManagerTest {

    private final List<String> m_lCalls = new ArrayList<>();

    private void request(Activity activity) {
        // The Kotlin function types return Unit, so each Java lambda has to return Unit.INSTANCE.
        PermissionsManager.Companion.requestPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, "Kein Standort",
                () -> { m_lCalls.add("granted"); return Unit.INSTANCE; },
                () -> { m_lCalls.add("denied"); return Unit.INSTANCE; });
    }

    private void answer(Activity activity, int grantResult) {
        // Reuses the request code and permissions of the last request, so the result carries the
        // code the manager asked with.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        PermissionsManager.Companion.onRequestPermissionsResult(activity, new View(activity), asked.requestCode,
                asked.requestedPermissions, new int[] { grantResult });
    }

    @Test
    public void heldPermissionRunsGrantedAtOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        request(activity);

        assertEquals(List.of("granted"), m_lCalls);
        // A permission that is already held leads to no system request at all.
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void askedPermissionRunsTheKeptCallbackWithTheAnswer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        request(activity);
        // Nothing runs until the answer arrives.
        assertTrue(m_lCalls.isEmpty());
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(List.of("granted"), m_lCalls);

        request(activity);
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals(List.of("granted", "denied"), m_lCalls);
        // A denial also shows, as a toast, the text that was given to requestPermission.
        assertEquals("Kein Standort", ShadowToast.getTextOfLatestToast());
    }
}

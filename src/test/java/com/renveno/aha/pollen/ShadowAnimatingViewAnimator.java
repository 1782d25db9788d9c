package com.renveno.aha.pollen;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's ViewAnimator: the real one, with its page animations, as a device has it (Robolectric's
 * own shadow switches pages without animating, so the navigation never hears that a move ended).
 */
@Implements(ViewAnimator.class)
public class ShadowAnimatingViewAnimator extends ShadowViewGroup {
}

package app.core;

import android.support.transition.TransitionManager;
import android.view.ViewGroup;

/**
 * Animates the next layout change under a root view; hands on to the support TransitionManager.
 */
public final class TransitionHelper {
    private TransitionHelper() {
    }

    public static void beginTransition(ViewGroup root) {
        TransitionManager.beginDelayedTransition(root);
    }
}

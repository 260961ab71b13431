package app.clock;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.SpecialEffectsController;

/**
 * Stand-in for the fragment library's end-of-transition runnable (package-private): the container,
 * the view whose transition ends and the operation to complete.
 */
public final class EndViewTransition {
    public final ViewGroup container;
    public final View view;
    public final SpecialEffectsController.Operation operation;

    public EndViewTransition(ViewGroup container, View view, SpecialEffectsController.Operation operation) {
        this.container = container;
        this.view = view;
        this.operation = operation;
    }
}

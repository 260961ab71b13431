package components;

import com.google.firebase.components.Component;

import java.util.HashSet;

/**
 * Stand-in for firebase-components' CycleDetector.ComponentNode (private): a component with the
 * nodes it depends on and the nodes depending on it.
 */
public final class ComponentNode {
    public final Component<?> component;
    public final HashSet<ComponentNode> dependencies = new HashSet<ComponentNode>();
    public final HashSet<ComponentNode> dependents = new HashSet<ComponentNode>();

    public ComponentNode(Component<?> component) {
        this.component = component;
    }
}

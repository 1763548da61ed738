/*
 * Supplies one shared Firebase component factory whose create call passes the container to a
 * static method on Registrar and returns its result.
 */
package app.purchase;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * Singleton component factory that delegates creation to {@link Registrar}.
 */
final class ComponentValueExtractor implements ComponentFactory {

    private static final ComponentValueExtractor INSTANCE = new ComponentValueExtractor();

    /**
     * The private constructor keeps INSTANCE as the only instance.
     */
    private ComponentValueExtractor() {}

    public static ComponentFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public Object create(ComponentContainer container) {
        return Registrar.access$000(container);
    }
}

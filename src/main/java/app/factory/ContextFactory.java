/*
 * Builds a ContextComponent from a Context: get() reads the Context from the stored provider and
 * passes it to newInstance, which calls the ContextComponent constructor, so each call returns a
 * new component.
 */
package app.factory;

import android.content.Context;

public final class ContextFactory implements Y3.b_2<ContextComponent> {

    private final ja.a_2<Context> contextProvider;

    public ContextFactory(ja.a_2<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static ContextFactory create(ja.a_2<Context> contextProvider) {
        return new ContextFactory(contextProvider);
    }

    public static ContextComponent newInstance(Context context) {
        return new ContextComponent(context);
    }

    @Override
    public ContextComponent get() {
        return newInstance(contextProvider.get());
    }
}

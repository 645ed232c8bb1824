/*
 * Builds a TripWrapper from one graph value: get() reads it from the stored provider and
 * newInstance hands it to the TripWrapper constructor, so each call yields a new wrapper.
 */
package app.factory;

public final class WrapperFactory implements Y3.b_2<TripWrapper> {

    private final ja.a_2<Z.g_2<d0.f_2>> graphProvider;

    public WrapperFactory(ja.a_2<Z.g_2<d0.f_2>> graphProvider) {
        this.graphProvider = graphProvider;
    }

    public static WrapperFactory create(ja.a_2<Z.g_2<d0.f_2>> graphProvider) {
        return new WrapperFactory(graphProvider);
    }

    public static TripWrapper newInstance(Z.g_2<d0.f_2> graph) {
        return new TripWrapper(graph);
    }

    @Override
    public TripWrapper get() {
        return newInstance(graphProvider.get());
    }
}

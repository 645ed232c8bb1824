/*
 * Builds a DataSource from a settings value and a clock value. get() pulls one value from each
 * stored provider and passes them, settings first, to newInstance, which calls the DataSource
 * constructor; create is a static alternative to the constructor.
 */
package app.factory;

public final class ServiceFactory implements Y3.b_2<DataSource> {

    private final ja.a_2<V3.b_2> settingsProvider;

    private final ja.a_2<oa.i_2> clockProvider;

    public ServiceFactory(ja.a_2<V3.b_2> settingsProvider,
                          ja.a_2<oa.i_2> clockProvider) {
        this.settingsProvider = settingsProvider;
        this.clockProvider = clockProvider;
    }

    public static ServiceFactory create(ja.a_2<V3.b_2> settingsProvider,
                                            ja.a_2<oa.i_2> clockProvider) {
        return new ServiceFactory(settingsProvider, clockProvider);
    }

    public static DataSource newInstance(V3.b_2 settings,
                                         oa.i_2 clock) {
        return new DataSource(settings, clock);
    }

    @Override
    public DataSource get() {
        return newInstance(
                settingsProvider.get(),
                clockProvider.get());
    }
}

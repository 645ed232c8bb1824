/*
 * Builds a ScheduleRepository from five injected inputs. get() reads the clock, repository,
 * settings and config values from their providers at call time. It then passes them, with the
 * listener input, to newInstance, which forwards all five to the constructor in the same order.
 * Each get() call constructs a new ScheduleRepository.
 */
package app.factory;

public final class DepartureCacheFactory implements Y3.b_2<ScheduleRepository> {

    private final ja.a_2<oa.i_2> clockProvider;

    private final ja.a_2<H3.e_2> repositoryProvider;

    private final ja.a_2<V3.b_2> settingsProvider;

    private final ja.a_2<AppConfig> configProvider;

    /**
     * Unlike the other providers, get() never reads this one directly; it passes it through
     * Y3.a_2.a to produce the X3.a_2 that newInstance expects.
     */
    private final ja.a_2<TripWrapper> listenerProvider;

    public DepartureCacheFactory(ja.a_2<oa.i_2> clockProvider,
                                     ja.a_2<H3.e_2> repositoryProvider,
                                     ja.a_2<V3.b_2> settingsProvider,
                                     ja.a_2<AppConfig> configProvider,
                                     ja.a_2<TripWrapper> listenerProvider) {
        this.clockProvider = clockProvider;
        this.repositoryProvider = repositoryProvider;
        this.settingsProvider = settingsProvider;
        this.configProvider = configProvider;
        this.listenerProvider = listenerProvider;
    }

    public static DepartureCacheFactory create(ja.a_2<oa.i_2> clockProvider,
                                                   ja.a_2<H3.e_2> repositoryProvider,
                                                   ja.a_2<V3.b_2> settingsProvider,
                                                   ja.a_2<AppConfig> configProvider,
                                                   ja.a_2<TripWrapper> listenerProvider) {
        return new DepartureCacheFactory(clockProvider, repositoryProvider, settingsProvider, configProvider, listenerProvider);
    }

    /**
     * Takes the TripWrapper as an X3.a_2 rather than a plain instance, so callers that bypass
     * get() must supply that wrapper type themselves.
     */
    public static ScheduleRepository newInstance(oa.i_2 clock,
                                                 H3.e_2 repo,
                                                 V3.b_2 settings,
                                                 AppConfig config,
                                                 X3.a_2<TripWrapper> wrapper) {
        return new ScheduleRepository(clock, repo, settings, config, wrapper);
    }

    @Override
    public ScheduleRepository get() {
        return newInstance(
                clockProvider.get(),
                repositoryProvider.get(),
                settingsProvider.get(),
                configProvider.get(),
                Y3.a_2.a(listenerProvider));
    }
}

/*
 * Builds a SourcePair from two Source values: get() pulls one Source from each stored provider,
 * first then second, and newInstance passes them to the SourcePair constructor in that same order.
 */
package app.factory;

public final class PairFactory implements Y3.b_2<SourcePair> {

    private final ja.a_2<Source> firstProvider;

    private final ja.a_2<Source> secondProvider;

    public PairFactory(ja.a_2<Source> firstProvider,
                           ja.a_2<Source> secondProvider) {
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
    }

    public static PairFactory create(ja.a_2<Source> firstProvider,
                                         ja.a_2<Source> secondProvider) {
        return new PairFactory(firstProvider, secondProvider);
    }

    public static SourcePair newInstance(Source first, Source second) {
        return new SourcePair(first, second);
    }

    @Override
    public SourcePair get() {
        return newInstance(firstProvider.get(), secondProvider.get());
    }
}

package kotlinx.coroutines.internal;

/**
 * A named marker value, compared by identity. kotlinx-coroutines keeps its own Symbol internal to
 * that library (and the app does not use the library), so the marker constants of ArchiveUtils use
 * this one.
 */
public final class Symbol {
    public final String symbol;

    public Symbol(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return "<" + symbol + ">";
    }
}

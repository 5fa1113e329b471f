package app.function;

import kotlin.Function;

public interface TriFunction<P1, P2, P3, R> extends Function<R> {
    R compute(P1 p1, P2 p2, P3 p3);
}

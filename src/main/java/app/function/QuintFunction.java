package app.function;

import kotlin.Function;

/**
 * 五参数函数接口
 */
public interface QuintFunction<P1, P2, P3, P4, P5, R> extends Function<R> {
    Object compute(Object p1, Boolean p2, Boolean p3, Boolean p4, Boolean p5);
}

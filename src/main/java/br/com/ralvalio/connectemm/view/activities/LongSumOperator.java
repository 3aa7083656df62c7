/*
 * Adds two boxed Long values through the raw BinaryOperator interface, exposed as one shared
 * instance behind a private constructor.
 */
package br.com.ralvalio.connectemm.view.activities;

import java.util.function.BiFunction;
import java.util.function.BinaryOperator;
import java.util.function.Function;

public final class LongSumOperator implements BinaryOperator {
    public static final LongSumOperator INSTANCE = new LongSumOperator();

    private LongSumOperator() {
    }

    @Override
    public final BiFunction andThen(Function function) {
        return BinaryOperator.super.andThen(function);
    }

    @Override
    public final Object apply(Object obj, Object obj2) {
        // Both arguments are cast to Long, so null or non-Long input throws, and the sum wraps on
        // overflow.
        return Long.valueOf(((Long) obj).longValue() + ((Long) obj2).longValue());
    }
}

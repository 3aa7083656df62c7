package br.com.ralvalio.connectemm.view.fragment;

import java.util.function.BiFunction;
import java.util.function.BinaryOperator;
import java.util.function.Function;

/**
 * Singleton BinaryOperator. apply casts both arguments to Long and returns QtdCommandsFragment's
 * static method result; other types throw ClassCastException.
 */
public final class QtdCommandsFragmentLambda implements BinaryOperator {
    public static final QtdCommandsFragmentLambda INSTANCE = new QtdCommandsFragmentLambda();

    private QtdCommandsFragmentLambda() {
    }

    @Override
    public BiFunction andThen(Function function) {
        // Uses the interface's default composition.
        return BinaryOperator.super.andThen(function);
    }

    @Override
    public final Object apply(Object obj, Object obj2) {
        return QtdCommandsFragment._lambda$UU_938FjhU1WICzq3q7xSputKfw((Long) obj, (Long) obj2);
    }
}

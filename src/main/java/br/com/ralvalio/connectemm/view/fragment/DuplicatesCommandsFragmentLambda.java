package br.com.ralvalio.connectemm.view.fragment;

import java.util.function.BiFunction;
import java.util.function.BinaryOperator;
import java.util.function.Function;

/**
 * Singleton BinaryOperator. apply casts both arguments to Long and returns the result of
 * DuplicatesCommandsFragment's static method; other types throw ClassCastException.
 */
public final class DuplicatesCommandsFragmentLambda implements BinaryOperator {
    public static final DuplicatesCommandsFragmentLambda INSTANCE = new DuplicatesCommandsFragmentLambda();

    private DuplicatesCommandsFragmentLambda() {
    }

    @Override
    public BiFunction andThen(Function function) {
        // Uses the interface's default composition.
        return BinaryOperator.super.andThen(function);
    }

    @Override
    public final Object apply(Object obj, Object obj2) {
        return DuplicatesCommandsFragment._lambda$0flCRF_alB8E2eV9yyFJ_UQ2Zn0((Long) obj, (Long) obj2);
    }
}

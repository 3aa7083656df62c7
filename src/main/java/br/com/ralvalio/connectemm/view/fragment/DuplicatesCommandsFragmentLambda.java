/*
 * Stateless singleton j$.util.function BinaryOperator. It casts both operands to Long and returns
 * the result of DuplicatesCommandsFragment._lambda$0flCRF_alB8E2eV9yyFJ_UQ2Zn0; andThen uses
 * BiFunction$_CC's default.
 */
package br.com.ralvalio.connectemm.view.fragment;

import j$.util.function.BiFunction;
import j$.util.function.BiFunction$_CC;
import j$.util.function.BinaryOperator;
import j$.util.function.Function;

public final class DuplicatesCommandsFragmentLambda implements BinaryOperator {
    public static final DuplicatesCommandsFragmentLambda INSTANCE = new DuplicatesCommandsFragmentLambda();

    private DuplicatesCommandsFragmentLambda() {
    }

    @Override
    public BiFunction andThen(Function function) {
        return BiFunction$_CC.$default$andThen(this, function);
    }

    @Override
    public final Object apply(Object obj, Object obj2) {
        // An operand that is not a Long fails the cast with ClassCastException before the fragment
        // method runs.
        return DuplicatesCommandsFragment._lambda$0flCRF_alB8E2eV9yyFJ_UQ2Zn0((Long) obj, (Long) obj2);
    }
}

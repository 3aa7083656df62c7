/*
 * Stateless singleton j$.util.function BinaryOperator. It casts both operands to Long and returns
 * QtdCommandsFragment._lambda$UU_938FjhU1WICzq3q7xSputKfw's result; andThen uses BiFunction$_CC's
 * default.
 */
package br.com.ralvalio.connectemm.view.fragment;

import j$.util.function.BiFunction;
import j$.util.function.BiFunction$_CC;
import j$.util.function.BinaryOperator;
import j$.util.function.Function;

public final class QtdCommandsFragmentLambda implements BinaryOperator {
    public static final QtdCommandsFragmentLambda INSTANCE = new QtdCommandsFragmentLambda();

    private QtdCommandsFragmentLambda() {
    }

    @Override
    public BiFunction andThen(Function function) {
        return BiFunction$_CC.$default$andThen(this, function);
    }

    @Override
    public final Object apply(Object obj, Object obj2) {
        // An operand that is not a Long throws ClassCastException before the fragment method is
        // reached.
        return QtdCommandsFragment._lambda$UU_938FjhU1WICzq3q7xSputKfw((Long) obj, (Long) obj2);
    }
}

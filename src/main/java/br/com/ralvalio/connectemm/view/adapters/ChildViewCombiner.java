/*
 * Stateless singleton operator: apply hands both arguments to
 * DebugExpandableListAdapter.combineChildViews and returns its result, while andThen uses the j$
 * default to pass that result on to another function.
 */
package br.com.ralvalio.connectemm.view.adapters;

import j$.util.function.BiFunction;
import j$.util.function.BiFunction$_CC;
import j$.util.function.BinaryOperator;
import j$.util.function.Function;

public final class ChildViewCombiner implements BinaryOperator
{
    public static final ChildViewCombiner INSTANCE = new ChildViewCombiner();

    private ChildViewCombiner()
    {
    }

    @Override
    public BiFunction andThen(Function function)
    {
        return BiFunction$_CC.$default$andThen(this, function);
    }

    @Override
    public final Object apply(final Object obj, final Object obj2)
    {
        return DebugExpandableListAdapter.combineChildViews(obj, obj2);
    }
}

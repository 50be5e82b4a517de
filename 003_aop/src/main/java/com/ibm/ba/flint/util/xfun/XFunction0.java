package com.ibm.ba.flint.util.xfun;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.concurrent.Callable;

/**
 * A function without arguments that may throw {@code E}.
 *
 * @param <R>
 *        the result type
 * @param <E>
 *        the exception type
 */
@FunctionalInterface
public interface XFunction0<R, E extends Throwable> {

    R call() throws E;

    /**
     * Types a lambda or method reference with the given exception type.
     */
    static <R, E extends Throwable> XFunction0<R, E> make(final XFunction0<R, E> function, final Class<E> type) {
        return function;
    }

    static <R> XFunction0<R, Exception> of(final Callable<R> callable) {
        return callable::call;
    }

    /**
     * A throwable that is neither an exception nor an error is thrown as {@link UndeclaredThrowableException}.
     */
    default Callable<R> toCallable() {
        return () -> {
            try {
                return call();
            } catch (Exception | Error e) {
                throw e;
            } catch (Throwable t) {
                throw new UndeclaredThrowableException(t);
            }
        };
    }

    default XRunnable<E> toXRunnable() {
        return () -> call();
    }
}

package com.ibm.ba.flint.util.xfun;

import java.lang.reflect.UndeclaredThrowableException;

/**
 * A runnable that may throw {@code E}.
 *
 * @param <E>
 *        the exception type
 */
@FunctionalInterface
public interface XRunnable<E extends Throwable> {

    void run() throws E;

    static XRunnable<RuntimeException> of(final Runnable runnable) {
        return runnable::run;
    }

    default XFunction0<Void, E> toXFunction0() {
        return () -> {
            run();
            return null;
        };
    }

    /**
     * A checked throwable is thrown as {@link UndeclaredThrowableException}.
     */
    default Runnable toRunnable() {
        return () -> {
            try {
                run();
            } catch (RuntimeException | Error e) {
                throw e;
            } catch (Throwable t) {
                throw new UndeclaredThrowableException(t);
            }
        };
    }
}

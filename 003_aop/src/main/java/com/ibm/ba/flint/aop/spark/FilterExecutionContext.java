package com.ibm.ba.flint.aop.spark;

import scala.concurrent.ExecutionContext;

/**
 * An execution context that hands every call to its delegate. Subclasses override what they change.
 */
public class FilterExecutionContext implements ExecutionContext {

    private final ExecutionContext delegate;

    public FilterExecutionContext(final ExecutionContext delegate) {
        this.delegate = delegate;
    }

    @Override
    public void execute(final Runnable task) {
        delegate.execute(task);
    }

    @Override
    public void reportFailure(final Throwable cause) {
        delegate.reportFailure(cause);
    }

    @Override
    public ExecutionContext prepare() {
        return delegate.prepare();
    }
}

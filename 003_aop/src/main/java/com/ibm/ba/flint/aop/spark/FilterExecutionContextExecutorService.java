/*
 * Forwards every ExecutionContext and ExecutorService call unchanged to the wrapped delegate and
 * keeps no state of its own, so a subclass overrides only the calls it changes. submit, invokeAll
 * and invokeAny go straight to the delegate rather than through this class's execute, so
 * overriding execute alone does not touch tasks sent by those methods. Lifecycle calls such as
 * shutdown and awaitTermination act on the delegate itself.
 */
package com.ibm.ba.flint.aop.spark;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import scala.concurrent.ExecutionContext;
import scala.concurrent.ExecutionContextExecutorService;

/**
 * An execution context executor service that hands every call to its delegate. Subclasses override what they
 * change.
 */
public class FilterExecutionContextExecutorService implements ExecutionContextExecutorService {

    /**
     * Not checked for null; a null delegate fails only when the first call reaches it.
     */
    private final ExecutionContextExecutorService delegate;

    public FilterExecutionContextExecutorService(final ExecutionContextExecutorService delegate) {
        this.delegate = delegate;
    }

    @Override
    public ExecutionContext prepare() {
        // Returns the delegate's prepared context, not this wrapper, so work run through it skips
        // any subclass overrides.
        return delegate.prepare();
    }

    @Override
    public void reportFailure(final Throwable cause) {
        delegate.reportFailure(cause);
    }

    @Override
    public void execute(final Runnable task) {
        delegate.execute(task);
    }

    @Override
    public void shutdown() {
        delegate.shutdown();
    }

    /**
     * Returns the delegate's list of tasks that were never started.
     */
    @Override
    public List<Runnable> shutdownNow() {
        return delegate.shutdownNow();
    }

    @Override
    public boolean isShutdown() {
        return delegate.isShutdown();
    }

    @Override
    public boolean isTerminated() {
        return delegate.isTerminated();
    }

    @Override
    public boolean awaitTermination(final long timeout, final TimeUnit unit) throws InterruptedException {
        return delegate.awaitTermination(timeout, unit);
    }

    @Override
    public <T> Future<T> submit(final Callable<T> task) {
        return delegate.submit(task);
    }

    @Override
    public <T> Future<T> submit(final Runnable task, final T result) {
        // The returned future yields result once task completes normally.
        return delegate.submit(task, result);
    }

    @Override
    public Future<?> submit(final Runnable task) {
        return delegate.submit(task);
    }

    @Override
    public <T> List<Future<T>> invokeAll(final Collection<? extends Callable<T>> tasks) throws InterruptedException {
        return delegate.invokeAll(tasks);
    }

    @Override
    public <T> List<Future<T>> invokeAll(final Collection<? extends Callable<T>> tasks, final long timeout,
            final TimeUnit unit) throws InterruptedException {
        return delegate.invokeAll(tasks, timeout, unit);
    }

    @Override
    public <T> T invokeAny(final Collection<? extends Callable<T>> tasks)
            throws InterruptedException, ExecutionException {
        return delegate.invokeAny(tasks);
    }

    @Override
    public <T> T invokeAny(final Collection<? extends Callable<T>> tasks, final long timeout, final TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        return delegate.invokeAny(tasks, timeout, unit);
    }
}

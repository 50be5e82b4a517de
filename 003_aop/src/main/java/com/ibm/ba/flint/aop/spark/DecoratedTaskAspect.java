package com.ibm.ba.flint.aop.spark;

import com.ibm.ba.flint.spark.TaskDecoratorChain;
import com.ibm.ba.flint.spark.TaskDecoratorRegistrar;
import com.ibm.ba.flint.util.xfun.XFunction0;
import com.ibm.ba.flint.util.xfun.XRunnable;

import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.apache.spark.SparkContext;
import org.apache.spark.SparkEnv;
import org.apache.spark.scheduler.Task;
import org.apache.spark.sql.execution.exchange.BroadcastExchangeExec;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

import scala.concurrent.ExecutionContext;
import scala.concurrent.ExecutionContextExecutorService;

/**
 * Runs every Task.run, and every piece of work handed to the broadcast exchange's execution
 * context, through the registrar's decorator chain. Each is given the Spark local properties that
 * belong to it.
 */
@Aspect
public class DecoratedTaskAspect {

    /**
     * The chain is fetched again on every decoration, so it reflects the registrar's state at the
     * time each task is decorated.
     */
    private final TaskDecoratorRegistrar registrar = new TaskDecoratorRegistrar();

    /**
     * {@link org.apache.spark.scheduler.Task#run}.
     * 
     * @param task
     *        the task
     */
    @Pointcut("execution( * org.apache.spark.scheduler.Task.run(..) ) && target( task )")
    public void executeTaskRun(final Task task) {
    }

    /**
     * Instead of decorating the task of the {@link BroadcastExchangeExec}, we just decorate the execution environment for the exec.
     * 
     * @param exec
     *        the broadcast exchange exec
     */
    @Pointcut("call( scala.concurrent.ExecutionContextExecutorService org.apache.spark.sql.execution.exchange.BroadcastExchangeExec$.executionContext() ) && this( exec )")
    public void callExecutionContextForBroadcastExchangeExec(final BroadcastExchangeExec exec) {
    }

    /**
     * Execute the {@link org.apache.spark.scheduler.Task#run}. The decoration is taken from the decorator chain.
     * 
     * @param task
     *        the task
     * @param pjp
     *        the pjp (the original {@link org.apache.spark.scheduler.Task#run})
     * @return the task execution result
     * @throws Throwable
     *         whatever task throws
     */
    @Around("executeTaskRun(task)")
    public <T> T aroundTaskRun(final Task<T> task, final ProceedingJoinPoint pjp) throws Throwable {
        final Properties localProps = task.localProperties();
        // pjp::proceed is wrapped as a function that may throw Throwable, so anything the task
        // throws passes through the chain. The cast to T is unchecked.
        return (T) decorateCallable(XFunction0.make(pjp::proceed, Throwable.class), localProps).call();
    }

    /**
     * Wrap the execution context with a decorated variant.
     * 
     * @param exec
     *        the broadcast exchange exec
     * @param pjp
     *        the pjp
     * @return a decorating execution context
     * @throws Throwable
     *         whatever thrown by pjp
     */
    @Around("callExecutionContextForBroadcastExchangeExec(exec)")
    public ExecutionContextExecutorService aroundExecutionContextForBroadcastExchangeExec(
            final BroadcastExchangeExec exec, final ProceedingJoinPoint pjp) throws Throwable {
        // The original executor still runs the work. Only what is handed to it gets wrapped.
        ExecutionContextExecutorService service = (ExecutionContextExecutorService) pjp.proceed();
        SparkContext sparkContext = exec.sparkContext();
        // SparkContext local properties are per thread, so they are captured here on the
        // requesting thread. Work later running on pool threads still sees the requester's
        // properties.
        Properties taskProps = sparkContext.getLocalProperties();
        return new DecoratedExecutionContextExecutorService(service, taskProps);
    }

    /**
     * Returns a collection of decorated callables, given task properties and some other callables.
     * 
     * @param tasks
     *        the wrapped tasks
     * @param taskProps
     *        the task properties
     * @return the collection of decorated tasks
     */
    public <R> Collection<Callable<R>> decorateCallables(final Collection<? extends Callable<R>> tasks,
            final Properties taskProps) {
        // Each callable is decorated separately with the same properties and collected in
        // encounter order. invokeAll returns futures in the order of the given collection, so this
        // order must be kept.
        return tasks.stream().map(t -> decorateCallable(XFunction0.of(t), taskProps).toCallable())
                .collect(Collectors.toList());
    }

    /**
     * Returns a decorated runnable, given task properties and a runnable.
     * 
     * @param task
     *        the wrapped task
     * @param taskProps
     *        the task properties
     * @param <E>
     *        the exception type
     * @return the decorated task
     */
    public <E extends Throwable> XRunnable<E> decorateRunnable(final XRunnable<E> task, final Properties taskProps) {
        return decorateCallable(task.toXFunction0(), taskProps).toXRunnable();
    }

    /**
     * Returns a decorated callable, given task properties and a callable.
     * 
     * @param task
     *        the wrapped task
     * @param taskProps
     *        the task properties
     * @param <R>
     *        the result type
     * @param <E>
     *        the exception type
     * @return the decorated task
     */
    public <R, E extends Throwable> XFunction0<R, E> decorateCallable(final XFunction0<R, E> task,
            final Properties taskProps) {
        TaskDecoratorChain decoratorChain = registrar.getDecoratorChain();
        // The SparkEnv is read when the task is decorated, on the submitting thread, not when it
        // runs.
        SparkEnv env = SparkEnv.get();
        return decoratorChain.decorate(task, taskProps, env);
    }

    /**
     * An execution context that on every call decorates the task/statement that is then propagated to the delegate.
     */
    public class DecoratedExecutionContextExecutorService extends FilterExecutionContextExecutorService {

        private final Properties taskProps;

        public DecoratedExecutionContextExecutorService(final ExecutionContextExecutorService delegate, Properties taskProps) {
            super(delegate);
            this.taskProps = taskProps;
        }

        @Override
        public ExecutionContext prepare() {
            // The prepared context decorates as well, so work scheduled through it is not left
            // undecorated.
            return new DecoratedExecutionContext(super.prepare(), taskProps);
        }

        @Override
        public void execute(Runnable task) {
            // Every entry point decorates before delegating. None passes work to the delegate
            // undecorated.
            super.execute(decorateRunnable(XRunnable.of(task), taskProps).toRunnable());
        }

        @Override
        public <T> Future<T> submit(Callable<T> task) {
            return super.submit(decorateCallable(XFunction0.of(task), taskProps).toCallable());
        }

        @Override
        public <T> Future<T> submit(Runnable task, T result) {
            return super.submit(decorateRunnable(XRunnable.of(task), taskProps).toRunnable(), result);
        }

        @Override
        public Future<?> submit(Runnable task) {
            return super.submit(decorateRunnable(XRunnable.of(task), taskProps).toRunnable());
        }

        @Override
        public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks) throws InterruptedException {
            return super.invokeAll(decorateCallables(tasks, taskProps));
        }

        @Override
        public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit)
                throws InterruptedException {
            return super.invokeAll(decorateCallables(tasks, taskProps), timeout, unit);
        }

        @Override
        public <T> T invokeAny(Collection<? extends Callable<T>> tasks) throws InterruptedException, ExecutionException {
            return super.invokeAny(decorateCallables(tasks, taskProps));
        }

        @Override
        public <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit)
                throws InterruptedException, ExecutionException, TimeoutException {
            return super.invokeAny(decorateCallables(tasks, taskProps), timeout, unit);
        }
    }

    /**
     * An execution context that on every call decorates the task/statement that is then propagated to the delegate.
     */
    public class DecoratedExecutionContext extends FilterExecutionContext {

        private final Properties taskProps;

        public DecoratedExecutionContext(ExecutionContext delegate, Properties taskProps) {
            super(delegate);
            this.taskProps = taskProps;
        }

        @Override
        public void execute(Runnable task) {
            super.execute(decorateRunnable(XRunnable.of(task), taskProps).toRunnable());
        }

        @Override
        public ExecutionContext prepare() {
            // Nested prepare calls keep the same captured properties.
            return new DecoratedExecutionContext(super.prepare(), taskProps);
        }
    }
}

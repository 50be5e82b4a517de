package com.ibm.bi.extension.thread;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class runs on a non-user initiated back ground thread to perform the
 * synchronization of artifacts between Norbevia Analytics and the ES cache.
 *
 * The default synchronizing cycle is every 5 minutes. This is configurable
 * using the system property: extension-service-thread-period
 *
 * The synchronization will overwrite the ES cache entries with CA artifacts.
 */
public class BackgroundThread
{
  private static final Logger LOGGER = LoggerFactory.getLogger(BackgroundThread.class);

  private static final long EXECUTION_PERIOD = 5L;

  private final ScheduledExecutorService scheduler;
  private ArtifactCacheSynchronizer synchronizer;

  /**
   * The background thread constructor. The thread is created and the
   * synchronizer object instantiated. The thread is still stopped until
   * "start()" has been called.
   */
  public BackgroundThread()
  {
    // A single worker thread means runs never overlap. A run longer than the period only delays
    // the next one.
    this.scheduler = Executors.newScheduledThreadPool(1, new ThreadFactory()
    {
      @Override
      public Thread newThread(Runnable r)
      {
        Thread t = new Thread(r);
        t.setPriority(Thread.NORM_PRIORITY);
        return t;
      }
    });

    this.synchronizer = new ArtifactCacheSynchronizer();
  }

  /**
   * @param synchronizer
   *          The synchronizer to use in the background thread.
   */
  public BackgroundThread(ArtifactCacheSynchronizer synchronizer)
  {
    this.scheduler = Executors.newScheduledThreadPool(1, new ThreadFactory()
    {
      @Override
      public Thread newThread(Runnable r)
      {
        Thread t = new Thread(r);
        t.setPriority(Thread.NORM_PRIORITY);
        return t;
      }
    });

    this.synchronizer = synchronizer;
  }

  /**
   * @return the process period in minutes.
   */
  private long getExecutionPeriod()
  {
    // Read from a JVM system property, e.g. -Dextension-service-thread-period=10 runs every 10
    // minutes. A zero or negative value makes scheduleAtFixedRate throw IllegalArgumentException.
    Long executionPeriod = Long.getLong("extension-service-thread-period");

    if (executionPeriod == null)
      executionPeriod = EXECUTION_PERIOD;
    return executionPeriod;
  }

  /**
   * This method needs to be called to make the background thread begin
   * processing extensions.
   */
  public void start()
  {
    // The initial delay of 0 syncs immediately. If a run throws, scheduleAtFixedRate suppresses
    // all later runs. Calling start again after stop is rejected by the executor.
    this.scheduler.scheduleAtFixedRate(new Runnable()
    {
      @Override
      public void run()
      {
        BackgroundThread.this.execute();
      }
    }, 0, this.getExecutionPeriod(), TimeUnit.MINUTES);
  }

  /**
   * Call this method to stop the background thread from processing
   * extensions.
   */
  public void stop()
  {
    if (this.scheduler != null)
    {
      LOGGER.debug("Shutting down background thread");
      // shutdown lets an in-progress sync finish but starts no further runs.
      this.scheduler.shutdown();
    }
  }

  /**
   * Execute the extension sync.
   */
  private void execute()
  {
    LOGGER.debug("Starting artifact synchronize");
    try
    {
      this.synchronizer.doSync();
    }
    catch (RuntimeException e)
    {
      LOGGER.error("Artifact synchronize failed", e);
      return;
    }
    LOGGER.debug("Completed artifact synchronize");
  }
}

package com.ibm.ba.flint.spark;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The task decorators of this JVM. Every instance sees the same registrations.
 */
public class TaskDecoratorRegistrar {

  private static final List<TaskDecorator> DECORATORS = new CopyOnWriteArrayList<>();

  public void register(TaskDecorator decorator) {
    DECORATORS.add(decorator);
  }

  public void unregister(TaskDecorator decorator) {
    DECORATORS.remove(decorator);
  }

  /** @return a chain of the decorators registered now */
  public TaskDecoratorChain getDecoratorChain() {
    return new TaskDecoratorChain(new ArrayList<>(DECORATORS));
  }
}

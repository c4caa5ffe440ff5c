/*
 * Counts successes and failures with atomic integers, so increments from several threads are not
 * lost; only failures can be reset.
 */
package reports;

import java.util.concurrent.atomic.AtomicInteger;

public final class EventCounter {

  private final AtomicInteger successes = new AtomicInteger();
  private final AtomicInteger failures = new AtomicInteger();

  public void incrementFailures() {
    failures.getAndIncrement();
  }

  public void incrementSuccesses() {
    successes.getAndIncrement();
  }

  public void resetFailures() {
    failures.set(0);
  }
}

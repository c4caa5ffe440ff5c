/*
 * Attaches a success/failure callback to a listenable future and reads results from futures that
 * are already complete. addCallback wraps the callback in CallbackListener and registers it on the
 * given executor. When the future completes, the listener calls getDone and routes the value or
 * the exception to the callback.
 */
package com.google.common.util.concurrent;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public abstract class Futures extends GwtFuturesCatchingSpecialization {

  private static final class CallbackListener implements Runnable {
    final Future future;
    final FutureCallback callback;

    CallbackListener(Future future, FutureCallback callback) {
      this.future = future;
      this.callback = callback;
    }

    @Override
    public void run() {
      Object value;
      try {
        // The listener only runs after completion, so getDone's done-check holds here.
        value = getDone(future);
      } catch (ExecutionException e) {
        Throwable cause = e.getCause();
        // The ExecutionException wrapper is dropped, so the callback sees the exception the
        // computation actually threw.
        callback.onFailure(cause);
        return;
      } catch (RuntimeException | Error e) {
        Throwable t = e;
        // Covers a cancelled future, whose CancellationException is a RuntimeException, and errors
        // thrown while getting the result.
        callback.onFailure(t);
        return;
      }
      callback.onSuccess(value);
    }

    @Override
    public String toString() {
      return MoreObjects.toStringHelper(this).addValue(callback).toString();
    }
  }

  public static void addCallback(final ListenableFuture future,
                                 final FutureCallback callback,
                                 Executor executor) {
    Preconditions.checkNotNull(callback);
    future.addListener(new CallbackListener(future, callback), executor);
  }

  public static Object getDone(Future future) throws ExecutionException {
    // Throws IllegalStateException for an unfinished future instead of blocking, and the
    // uninterruptible get then returns at once.
    Preconditions.checkState(future.isDone(), "Future was expected to be done: %s", future);
    return Uninterruptibles.getUninterruptibly(future);
  }
}

/*
 * Plain JUnit checks, without Robolectric, of small library pieces: a coroutine dispatcher, a
 * Mutex driven directly through Continuations, a double-checked Provider, a cache ObjectKey and
 * Guava's future callbacks. The Mutex test calls the suspend-style lock from Java. It reads the
 * returned marker to tell an immediate lock from a suspension, and Waiter counts the resumptions.
 */
package library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.SettableFuture;

import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Provider;

import org.junit.Test;

import app.di.DoubleCheckProvider;
import app.dispatch.DefaultDispatcher;
import app.mutex.Mutex;
import app.mutex.MutexKt;
import cache.key.ObjectKey;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public class LibraryPartsTest {

    @Test
    public void defaultDispatcherRunsATaskOnAWorker() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        AtomicReference<String> thread = new AtomicReference<>();

        // dispatch hands the block to a worker thread; the test thread only waits on the latch,
        // for up to ten seconds.
        DefaultDispatcher.INSTANCE.dispatch(EmptyCoroutineContext.INSTANCE, () -> {
            thread.set(Thread.currentThread().getName());
            ran.countDown();
        });

        assertTrue(ran.await(10, TimeUnit.SECONDS));
        // The thread name doubles as the failure message, so a wrong thread shows its name.
        assertTrue(thread.get(), thread.get().startsWith("DefaultDispatcher-worker-"));
    }

    @Test
    public void mutexKeepsASecondHolderWaitingUntilUnlock() {
        // false creates the mutex unlocked.
        Mutex mutex = MutexKt.createMutex(false);
        Object first = new Object();
        Object second = new Object();
        AtomicInteger resumed = new AtomicInteger();

        // Unit means the lock was taken at once; the second caller gets COROUTINE_SUSPENDED and
        // its continuation is held without being resumed.
        assertSame(Unit.INSTANCE, mutex.lock(first, new Waiter(resumed)));
        assertSame(IntrinsicsKt.getCOROUTINE_SUSPENDED(), mutex.lock(second, new Waiter(resumed)));
        assertEquals(0, resumed.get());

        // Unlocking hands the lock straight to the waiting second owner and resumes it once, so
        // the mutex stays locked until second unlocks.
        mutex.unlock(first);

        assertEquals(1, resumed.get());
        assertTrue(mutex.isLocked());
        mutex.unlock(second);
        assertFalse(mutex.isLocked());
    }

    @Test
    public void doubleCheckProviderGivesOneInstance() {
        AtomicInteger made = new AtomicInteger();
        // The raw Provider type accepts a factory of any type; the factory counts how often it is
        // called.
        Provider provider = DoubleCheckProvider.of(() -> new Object[] {made.incrementAndGet()});

        // Two gets must return the same object while the factory runs only once.
        assertSame(provider.get(), provider.get());
        assertEquals(1, made.get());
    }

    @Test
    public void objectKeysOfEqualObjectsAreEqualAndShareTheDiskKey() throws Exception {
        ObjectKey key = new ObjectKey("flag_us.png");

        assertEquals(key, new ObjectKey("flag_us.png"));
        assertEquals(key.hashCode(), new ObjectKey("flag_us.png").hashCode());
        assertNotEquals(key, new ObjectKey("flag_fr.png"));
        // diskKey feeds each key into a fresh SHA-256 digest; equal keys must give equal digests,
        // and the flag_fr key a different one.
        assertArrayEquals(diskKey(new ObjectKey("flag_us.png")), diskKey(key));
        assertFalse(MessageDigest.isEqual(diskKey(new ObjectKey("flag_fr.png")), diskKey(key)));
    }

    @Test
    public void futuresCallbackGetsTheValue() {
        SettableFuture<String> future = SettableFuture.create();
        AtomicReference<Object> got = new AtomicReference<>();
        Futures.addCallback(future, new FutureCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                got.set(result);
            }

            @Override
            public void onFailure(Throwable t) {
                got.set(t);
            }
        }, Runnable::run);

        // The direct executor runs the callback on the thread that completes the future, so got is
        // already set when set returns.
        future.set("done");

        assertEquals("done", got.get());
    }

    /**
     * A new digest per call, so bytes from one key never mix with another's.
     */
    private static byte[] diskKey(ObjectKey key) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        key.updateDiskCacheKey(digest);
        return digest.digest();
    }

    /** A caller's continuation: counts its resumptions. */
    private static final class Waiter implements Continuation<Object> {
        private final AtomicInteger resumed;

        Waiter(AtomicInteger resumed) {
            this.resumed = resumed;
        }

        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
            // Counts every resumption, whether success or failure, and ignores the result.
            resumed.incrementAndGet();
        }
    }
}

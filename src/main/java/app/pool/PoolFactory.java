/*
 * Builds object pools on androidx Pools.SynchronizedPool: acquire makes a new object with the
 * Factory when the pool is empty, and release runs the Resetter before handing the object back.
 * Objects that implement Poolable also have their ReleaseGuard flag set on release and cleared on
 * acquire, so code still holding a released object can detect it through checkNotReleased.
 * createWithFactory uses a no-op resetter, and createListPool pools ArrayLists that are emptied on
 * release.
 */
package app.pool;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

public abstract class PoolFactory {
    private static final class FactoryPool implements Pools.Pool {
        private final Pools.Pool pool;
        private final Factory factory;
        private final Resetter resetter;

        FactoryPool(Pools.Pool pool, Factory factory, Resetter resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        
        @Override
        public Object acquire() {
            Object result = pool.acquire();
            // Null means the pool is empty, so objects are created only on a miss, never in
            // advance.
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            if (result instanceof Poolable) {
                ((Poolable) result).getState().setReleased(false);
            }
            return result;
        }

        @Override
        public boolean release(Object instance) {
            if (instance instanceof Poolable) {
                ((Poolable) instance).getState().setReleased(true);
            }
            // The guard flag and reset happen before pool.release, so they apply even when the
            // pool is full: with size 20, a 21st release returns false and the object is dropped
            // already reset. Releasing an object already in the pool makes SynchronizedPool throw
            // IllegalStateException, also after the reset.
            resetter.reset(instance);
            return pool.release(instance);
        }
    }

    public interface Factory {
        Object create();
    }
    
    public interface Resetter {
        void reset(Object element);
    }
    
    private static final Resetter NO_OP_RESETTER = new Resetter() {
        @Override
        public void reset(Object element) {
            // 默认空操作
        }
    };

    public interface Poolable {
        ReleaseGuard getState();
    }

    private  static Pools.Pool withFactory(Pools.Pool pool, Factory factory)
    {
        return createPool(
                pool,
                factory,
                getNoOpResetter()
        );
    }

    private static Pools.Pool createPool(Pools.Pool pool, Factory factory, Resetter resetter)
    {
        return new FactoryPool(
                pool,
                factory,
                resetter
        );
    }

    private static Resetter getNoOpResetter()
    {
        return NO_OP_RESETTER;
    }

    public static Pools.Pool createWithFactory(int size, Factory factory)
    {
        return withFactory(
                new Pools.SynchronizedPool<>(size),
                factory
        );
    }

    public static Pools.Pool createDefault()
    {
        // A list pool holding up to 20 ArrayLists.
        return createListPool(20);
    }

    public static Pools.Pool createListPool(int size)
    {
        return createPool(new Pools.SynchronizedPool(size),
                new Factory()
                {

                    @Override
                    public Object create()
                    {
                        return new ArrayList();
                    }
                },
                new Resetter()
                {
                    @Override
                    public void reset(Object element)
                    {
                        clearList((List)element);
                    }

                    public void clearList(List list)
                    {
                        // clear keeps the list's capacity, so a reused list can refill to its
                        // earlier size without growing again.
                        list.clear();
                    }
                }
        );
    }



}

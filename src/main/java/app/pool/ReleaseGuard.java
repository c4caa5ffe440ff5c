/*
 * Flag object for pooled instances: only create builds one, only code in app.pool can set the
 * flag, and checkNotReleased throws IllegalStateException once it is set. The field is volatile,
 * so a release on one thread is seen by checks on another.
 */
package app.pool;

public abstract class ReleaseGuard {
    private ReleaseGuard() {
        //  隐藏
    }
    public static ReleaseGuard create()
    {
        return new ReleaseGuardImpl();
    }

    abstract void setReleased(boolean released);

    public abstract void checkNotReleased();

    private static class ReleaseGuardImpl extends ReleaseGuard {

        private volatile boolean released;

        ReleaseGuardImpl() {
            super();
        }

        @Override
        public void setReleased(boolean released)
        {
            this.released = released;
        }

        @Override
        public void checkNotReleased()
        {
            if (this.released)
            {
                throw new IllegalStateException("Already released");
            }
        }
    }
}

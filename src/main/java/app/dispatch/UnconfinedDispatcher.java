package app.dispatch;

import util.sparse.q_2;

/**
 * Final subclass that fixes the superclass constructor flag to false.
 */
public final class UnconfinedDispatcher extends q_2{

    public UnconfinedDispatcher() {
        super(false);
    }

}

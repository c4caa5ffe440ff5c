package tutorial.layout;

import android.graphics.Point;

/**
 * viewIds, points and durations are parallel arrays of eight; keep them the same length and order.
 */
public interface FourthStageLayout {
    int[] viewIds = new int[]{
            2131230905,
            2131230937,
            2131230908,
            2131230911,
            2131230906,
            2131230874,
            2131230931,
            2131230924
    };

    Point[] points = {
            new Point(515, 665),
            new Point(192, 689),
            new Point(358, 790),
            new Point(626, 841),
            new Point(120, 917),
            new Point(419, 991),
            new Point(353, 1111),
            new Point(758, 1155)
    };


    long[] durations = new long[]{168L, 173L, 176L, 171L, 166L, 174L, 172L, 169L};
}

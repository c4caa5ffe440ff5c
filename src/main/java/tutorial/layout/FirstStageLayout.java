package tutorial.layout;

import android.graphics.Point;

/**
 * Parallel arrays: index i pairs viewIds[i] with points[i] and durations[i], so all three must
 * keep the same length, seven here.
 */
public interface FirstStageLayout {
        int[] viewIds = new int[]{
                2131230890,
                2131230921,
                2131230909,
                2131230944,
                2131230939,
                2131230945,
                2131230934
        };

        Point[] points = new Point[]{
                new Point(442, 578),
                new Point(55, 931),
                new Point(728, 934),
                new Point(401, 1153),
                new Point(718, 1160),
                new Point(640, 1326),
                new Point(249, 1432)
        };


        long[] durations = new long[]{30L, 63L, 40L, 46L, 58L, 49L, 74L};
    }

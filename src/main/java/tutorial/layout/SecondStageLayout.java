package tutorial.layout;

import android.graphics.Point;

/**
 * Parallel arrays of fifteen entries: viewIds[i], points[i] and durations[i] describe one item, so
 * edits must keep indexes aligned.
 */
public interface SecondStageLayout {
        int[] viewIds = new int[]{
                2131230902,
                2131230879,
                2131230903,
                2131230904,
                2131230910,
                2131230883,
                2131230938,
                2131230901,
                2131230912,
                2131230940,
                2131230917,
                2131230943,
                2131230927,
                2131230913,
                2131230932
        };

        /**
         * Built once at class initialization; a later createPoints call returns a fresh array, not
         * this one.
         */
        Point[] points = createPoints();

        static Point[] createPoints() {
            return new Point[]{
                    new Point(135, 717),
                    new Point(168, 1113),
                    new Point(150, 1380),
                    new Point(644, 1406),
                    new Point(775, 567),
                    new Point(503, 548),
                    new Point(704, 784),
                    new Point(472, 813),
                    new Point(486, 941),
                    new Point(263, 1026),
                    new Point(182, 876),
                    new Point(515, 1118),
                    new Point(699, 961),
                    new Point(194, 1227),
                    new Point(482, 1261)
            };
        }

        long[] durations = new long[]{2L, 5L, 3L, 238L, 4L, 11L, 10L, 20L, 21L, 9L, 23L, 19L, 16L, 22L, 7L};
    }

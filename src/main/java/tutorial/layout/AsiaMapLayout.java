/*
 * Places the fifteen Asia country views: entry i is the view viewIds[i], its position points[i]
 * and its code countryCodes[i]. Each code equals the number that ends its view id name; index 3,
 * for example, pairs map_asia_country_238 with Point(644, 1406) and 238. The fields are shared
 * static arrays whose elements can be reassigned, so a caller that moves a point alters it for
 * every other reader.
 */
package tutorial.layout;

import com.lanretix.android.auworldservice.R;

import android.graphics.Point;

/**
 * Parallel arrays of fifteen entries: viewIds[i], points[i] and countryCodes[i] describe one item, so
 * edits must keep indexes aligned.
 */
public interface AsiaMapLayout {
        int[] viewIds = new int[]{
                R.id.map_asia_country_2,
                R.id.map_asia_country_5,
                R.id.map_asia_country_3,
                R.id.map_asia_country_238,
                R.id.map_asia_country_4,
                R.id.map_asia_country_11,
                R.id.map_asia_country_10,
                R.id.map_asia_country_20,
                R.id.map_asia_country_21,
                R.id.map_asia_country_9,
                R.id.map_asia_country_23,
                R.id.map_asia_country_19,
                R.id.map_asia_country_16,
                R.id.map_asia_country_22,
                R.id.map_asia_country_7
        };

        /**
         * Built once at class initialization; a later createPoints call returns a fresh array, not
         * this one.
         */
        Point[] points = createPoints();

        /**
         * Entries run in viewIds order, not sorted by position: index 0 is Point(135, 717) and
         * index 1 is Point(168, 1113). A new entry goes in here and in both other arrays at the
         * same index.
         */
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

        long[] countryCodes = new long[]{2L, 5L, 3L, 238L, 4L, 11L, 10L, 20L, 21L, 9L, 23L, 19L, 16L, 22L, 7L};
    }

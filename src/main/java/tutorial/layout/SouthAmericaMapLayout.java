/*
 * Places the twelve South America country views: index i joins viewIds[i], the position points[i]
 * and countryCodes[i], whose value repeats the number ending that view id name. The arrays are
 * shared interface constants read by index, so an entry added to only one array leaves the three
 * lengths unequal.
 */
package tutorial.layout;

import com.lanretix.android.auworldservice.R;

import android.graphics.Point;

/**
 * Twelve items; viewIds[i], points[i] and countryCodes[i] describe one entry, so all three arrays
 * must stay the same length and order.
 */
public interface SouthAmericaMapLayout {
    int[] viewIds = new int[]{
            R.id.map_south_america_country_192,
            R.id.map_south_america_country_225,
            R.id.map_south_america_country_257,
            R.id.map_south_america_country_196,
            R.id.map_south_america_country_191,
            R.id.map_south_america_country_197,
            R.id.map_south_america_country_183,
            R.id.map_south_america_country_221,
            R.id.map_south_america_country_263,
            R.id.map_south_america_country_215,
            R.id.map_south_america_country_222,
            R.id.map_south_america_country_204
    };

    /**
     * Built once; createPoints returns a fresh array on each call.
     */
    Point[] points = createPoints();

    /**
     * Two entries share x = 18, Point(18, 372) at index 1 and Point(18, 495) at index 2; the order
     * follows viewIds, not position.
     */
    static Point[] createPoints() {
        return new Point[]{
                new Point(408, 453),
                new Point(18, 372),
                new Point(18, 495),
                new Point(389, 593),
                new Point(145, 594),
                new Point(514, 743),
                new Point(181, 819),
                new Point(488, 941),
                new Point(700, 908),
                new Point(689, 1065),
                new Point(418, 1104),
                new Point(398, 1328)
        };
    }

    long[] countryCodes = new long[]{192L, 225L, 257L, 196L, 191L, 197L, 183L, 221L, 263L, 215L, 222L, 204L};
}

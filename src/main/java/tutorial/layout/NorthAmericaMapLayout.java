/*
 * Places the eight North America country views as three parallel arrays of one length, where
 * countryCodes[i] repeats the number ending the name of viewIds[i].
 */
package tutorial.layout;

import com.lanretix.android.auworldservice.R;

import android.graphics.Point;

/**
 * viewIds, points and countryCodes are parallel arrays of eight; keep them the same length and order.
 */
public interface NorthAmericaMapLayout {
    int[] viewIds = new int[]{
            R.id.map_north_america_country_227,
            R.id.map_north_america_country_270,
            R.id.map_north_america_country_266,
            R.id.map_north_america_country_236,
            R.id.map_north_america_country_237,
            R.id.map_north_america_country_235,
            R.id.map_north_america_country_228,
            R.id.map_north_america_country_98
    };

    Point[] points = {
            new Point(144, 594),
            new Point(119, 766),
            new Point(779, 786),
            new Point(412, 987),
            new Point(151, 1070),
            new Point(525, 869),
            new Point(791, 1087),
            new Point(70, 1375)
    };

    /**
     * The last entry, 98, goes with map_north_america_country_98 and Point(70, 1375); the codes
     * are not in ascending order, so keep each at its view's index.
     */
    long[] countryCodes = new long[]{227L, 270L, 266L, 236L, 237L, 235L, 228L, 98L};
}

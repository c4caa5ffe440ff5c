/*
 * Places the eight Middle East country views; viewIds[i], points[i] and countryCodes[i] form one
 * entry, and each code repeats the number ending its view id name.
 */
package tutorial.layout;

import com.lanretix.android.auworldservice.R;

import android.graphics.Point;

/**
 * viewIds, points and countryCodes are parallel arrays of eight; keep them the same length and order.
 */
public interface MiddleEastMapLayout {
    int[] viewIds = new int[]{
            R.id.map_mid_east_country_168,
            R.id.map_mid_east_country_173,
            R.id.map_mid_east_country_176,
            R.id.map_mid_east_country_171,
            R.id.map_mid_east_country_166,
            R.id.map_mid_east_country_174,
            R.id.map_mid_east_country_172,
            R.id.map_mid_east_country_169
    };

    /**
     * Written inline, with no method that builds a fresh copy, so this one shared array is all
     * that callers get.
     */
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


    long[] countryCodes = new long[]{168L, 173L, 176L, 171L, 166L, 174L, 172L, 169L};
}

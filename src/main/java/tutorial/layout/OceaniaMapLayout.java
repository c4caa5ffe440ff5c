/*
 * Holds fixed Oceania map data as interface constants; createPoints builds points once, when the
 * interface initializes.
 */
package tutorial.layout;

import com.lanretix.android.auworldservice.R;

import android.graphics.Point;

/**
 * Nine items; viewIds, points and countryCodes are indexed together and must stay equal in length.
 */
public interface OceaniaMapLayout {
    /**
     * Each ID's numeric suffix matches countryCodes at the same index; for example, index 7 is
     * map_oceania_country_245 and 245L.
     */
    int[] viewIds = new int[]{
            R.id.map_oceania_country_85,
            R.id.map_oceania_country_88,
            R.id.map_oceania_country_97,
            R.id.map_oceania_country_98,
            R.id.map_oceania_country_93,
            R.id.map_oceania_country_99,
            R.id.map_oceania_country_94,
            R.id.map_oceania_country_245,
            R.id.map_oceania_country_84
    };

    /**
     * The field is final but the array is shared and mutable, so writing an element changes it for
     * every reader.
     */
    Point[] points = createPoints();

    static Point[] createPoints() {
        return new Point[]{
                new Point(275, 493),
                new Point(552, 493),
                new Point(189, 623),
                new Point(773, 657),
                new Point(386, 922),
                new Point(832, 1010),
                new Point(604, 1208),
                new Point(130, 1077),
                new Point(264, 1299)
        };
    }

    long[] countryCodes = new long[]{85L, 88L, 97L, 98L, 93L, 99L, 94L, 245L, 84L};
}

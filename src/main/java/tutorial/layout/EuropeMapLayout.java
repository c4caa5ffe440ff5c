/*
 * Places the fifteen Europe country views as parallel arrays: viewIds[i] is a view, points[i] its
 * position and countryCodes[i] its code. Each code repeats the number ending the view id name, as
 * map_europe_country_143 does with 143 at index 0. The arrays are interface constants, so every
 * caller shares the same array objects.
 */
package tutorial.layout;

import com.lanretix.android.auworldservice.R;

import android.graphics.Point;

/**
 * Fifteen items; viewIds, points and countryCodes are indexed together and must stay equal in length
 * and order.
 */
public interface EuropeMapLayout {
    int[] viewIds = new int[]{
            R.id.map_europe_country_143,
            R.id.map_europe_country_254,
            R.id.map_europe_country_247,
            R.id.map_europe_country_148,
            R.id.map_europe_country_118,
            R.id.map_europe_country_135,
            R.id.map_europe_country_137,
            R.id.map_europe_country_109,
            R.id.map_europe_country_117,
            R.id.map_europe_country_128,
            R.id.map_europe_country_145,
            R.id.map_europe_country_124,
            R.id.map_europe_country_139,
            R.id.map_europe_country_113,
            R.id.map_europe_country_130
    };

    /**
     * Initialized once; each createPoints call builds new Point objects.
     */
    Point[] points = createPoints();

    /**
     * Holds the positions in viewIds order; index 14, the last, is Point(259, 1316) for
     * map_europe_country_130.
     */
    static Point[] createPoints() {
        return new Point[]{
                new Point(512, 563),
                new Point(705, 726),
                new Point(821, 846),
                new Point(421, 816),
                new Point(192, 849),
                new Point(604, 932),
                new Point(423, 963),
                new Point(87, 993),
                new Point(634, 1050),
                new Point(423, 1109),
                new Point(146, 1080),
                new Point(626, 1172),
                new Point(828, 1285),
                new Point(573, 1268),
                new Point(259, 1316)
        };
    }

    /**
     * Index 7 here is 109, matching map_europe_country_109; swapping values in one array alone
     * mismatches code and view.
     */
    long[] countryCodes = new long[]{143L, 254L, 247L, 148L, 118L, 135L, 137L,
            109L, 117L, 128L, 145L, 124L, 139L, 113L, 130L};
}

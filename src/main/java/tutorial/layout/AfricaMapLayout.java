package tutorial.layout;

import com.lanretix.android.auworldservice.R;

import android.graphics.Point;

/**
 * Parallel arrays: index i pairs viewIds[i] with points[i] and countryCodes[i], so all three must
 * keep the same length, seven here.
 */
public interface AfricaMapLayout {
        int[] viewIds = new int[]{
                R.id.map_africa_country_30,
                R.id.map_africa_country_63,
                R.id.map_africa_country_40,
                R.id.map_africa_country_46,
                R.id.map_africa_country_58,
                R.id.map_africa_country_49,
                R.id.map_africa_country_74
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


        long[] countryCodes = new long[]{30L, 63L, 40L, 46L, 58L, 49L, 74L};
    }

/*
 * Holds fixed world-map data as interface constants: region views paired with points, and pins
 * paired with rectangles. The static createPoints and createRects methods each run once, when the
 * interface initializes. viewIds and pinIds list the same regions in the same order.
 */
package tutorial.layout;

import com.lanretix.android.auworldservice.R;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Two parallel sets of eight: viewIds with points, and pinIds with rects; there is no countryCodes array
 * here.
 */
public interface WorldMapLayout {
    int[] viewIds = new int[]{
            R.id.world_map_region_asia,
            R.id.world_map_region_oceania,
            R.id.world_map_region_south_america,
            R.id.world_map_region_africa,
            R.id.world_map_region_europe,
            R.id.world_map_region_north_america,
            R.id.world_map_region_mid_east,
            R.id.world_map_region_country_230
    };

    /**
     * The field is final but the array is shared and mutable, so writing an element changes it for
     * every reader of the interface.
     */
    Point[] points = createPoints();

    static Point[] createPoints() {
        return new Point[]{
                new Point(822, 834),
                new Point(1391, 1044),
                new Point(2248, 1244),
                new Point(346, 1215),
                new Point(356, 742),
                new Point(1932, 742),
                new Point(381, 985),
                new Point(2263, 915)
        };
    }

    int[] pinIds = new int[]{
            R.id.world_map_pin_asia,
            R.id.world_map_pin_oceania,
            R.id.world_map_pin_south_america,
            R.id.world_map_pin_africa,
            R.id.world_map_pin_europe,
            R.id.world_map_pin_north_america,
            R.id.world_map_pin_mid_east,
            R.id.world_map_pin_country_230
    };

    Rect[] rects = createRects();

    /**
     * Each Rect is given as left, top, right, bottom; the first spans 642 to 1216 across and 760
     * to 1318 down, which is 574 by 558, and it contains index 0's point (822, 834).
     */
    static Rect[] createRects() {
        return new Rect[]{
                new Rect(642, 760, 1216, 1318),
                new Rect(929, 980, 1875, 1673),
                new Rect(2011, 997, 2568, 1774),
                new Rect(50, 895, 574, 1537),
                new Rect(101, 338, 1575, 878),
                new Rect(1588, 253, 2433, 997),
                new Rect(439, 861, 659, 1115),
                new Rect(2230, 912, 2585, 1115)
        };
    }
}

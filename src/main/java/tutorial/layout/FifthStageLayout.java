package tutorial.layout;

import android.graphics.Point;

/**
 * viewIds, points and durations are parallel arrays of eight; keep them the same length and order.
 */
public interface FifthStageLayout {
    int[] viewIds = new int[]{
            2131230857,
            2131230880,
            2131230881,
            2131230858,
            2131230861,
            2131230859,
            2131230860,
            2131230900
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

    long[] durations = new long[]{227L, 270L, 266L, 236L, 237L, 235L, 228L, 98L};
}

package util;

import com.lanretix.android.auworldservice.R;

/**
 * Resources of the world areas, by the area_id of the outer database: 1 Asia, 2 Africa,
 * 3 Oceania, 4 Europe, 5 Middle East, 6 South America, 7 North America.
 */
public final class AreaUtils {

    private AreaUtils() {
    }

    /**
     * The area's map image; 0 for an unknown id.
     */
    public static int getAreaIconRes(long areaId) {
        switch ((int) areaId) {
            case 1:
                return R.drawable.searc004;
            case 2:
                return R.drawable.searc003;
            case 3:
                return R.drawable.searc002;
            case 4:
                return R.drawable.searc005;
            case 5:
                return R.drawable.searc006;
            case 6:
                return R.drawable.searc001;
            case 7:
                return R.drawable.searc007;
            default:
                return 0;
        }
    }

    /**
     * The area's name; 0 for an unknown id.
     */
    public static int getAreaLabelRes(long areaId) {
        switch ((int) areaId) {
            case 1:
                return R.string.area_name_asia;
            case 2:
                return R.string.area_name_africa;
            case 3:
                return R.string.area_name_oceania;
            case 4:
                return R.string.area_name_europe;
            case 5:
                return R.string.area_name_mid_east;
            case 6:
                return R.string.area_name_south_america;
            case 7:
                return R.string.area_name_north_america;
            default:
                return 0;
        }
    }
}

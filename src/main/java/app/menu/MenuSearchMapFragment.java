/*
 * Shows a horizontally scrollable world map whose region and pin views open a
 * RegionSearchFragment. A region click records the scroll and a click point, then zooms the scroll
 * view 1.5 times toward that point while this fragment fades out, and the fragment is replaced on
 * the back stack. When the back stack returns here, the fade-in starts playEnterAnimation(true),
 * which reverses the zoom. WorldMapLayout coordinates are on a 2620 by 1920 base and are scaled to
 * the image's current size by scaleDimension. onResume posts a runnable that first reads the
 * measured container size, then scrolls and places the views.
 */
package app.menu;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.lanretix.android.auworldservice.MenuSearchActivity;
import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.application.AuWorldService;
import com.lanretix.android.auworldservice.ui.ResizeImageView;
import com.lanretix.android.auworldservice.ui.SearchLayout;

import app.analytics.AnalyticsScreen;
import app.logging.Logger;
import tutorial.layout.WorldMapLayout;

public class MenuSearchMapFragment extends SearchModeBaseFragment {

    private RelativeLayout      container;
    private HorizontalScrollView scrollView;
    private ResizeImageView     mapImage;
    private ImageView           overlayImage;
    private View                mapContent;
    /**
     * Set on each region click and read by playEnterAnimation for both zooming in and zooming out.
     * It is null until the first region click, so playEnterAnimation must not run before one.
     */
    private ClickPosition       clickPosition;
    private SearchLayout        searchLayout;

    private String              title = null;
    float                       mapWidth = 0;   // コンテナ横幅
    float                       mapHeight =0;   // コンテナ高さ

    /**
     * Scroll position captured at the last region click. The value -1 means none is saved;
     * animateScrollTo then falls back to defaultScrollX, and playEnterAnimation to the current
     * scroll.
     */
    private int                 savedScrollX = -1;
    private boolean             scrollAnimated = false;

    private OnClickListener regionClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Drops clicks while a previous action is still marked busy, so a second tap during a
            // transition does nothing.
            if (isBusy()){
                Logger.info("already action");
                return;
            }

            RegionSearchFragment.Region region = RegionSearchFragment.Region.UNDEF;
            Point clickPoint = new Point();
            savedScrollX = scrollView.getScrollX();

            // Each region answers to two view ids. Both go through this listener through
            // WorldMapLayout.pinIds and viewIds. The corner taken as the click point differs per
            // region, so the zoom leans toward that region's side of the map.
            switch (v.getId()) {
                // 北米
                case R.id.world_map_pin_north_america: case R.id.world_map_region_north_america:
                    region = RegionSearchFragment.Region.NORTH_AMERICA;
                    clickPoint.x = v.getRight();
                    clickPoint.y = v.getTop();
                    break;

                // 南米
                case R.id.world_map_pin_south_america: case R.id.world_map_region_south_america:
                    region = RegionSearchFragment.Region.SOUTH_AMERICA;
                    clickPoint.x = v.getRight();
                    clickPoint.y = v.getBottom();
                    break;

                // ヨーロッパ
                case R.id.world_map_pin_europe: case R.id.world_map_region_europe:
                    region = RegionSearchFragment.Region.EUROPE;
                    clickPoint.x = v.getLeft();
                    clickPoint.y = v.getTop();
                    break;

                // 中東
                case R.id.world_map_pin_mid_east: case R.id.world_map_region_mid_east:
                    region = RegionSearchFragment.Region.MID_EAST;
                    clickPoint.x = v.getRight();
                    clickPoint.y = v.getTop();
                    break;

                // アフリカ
                case R.id.world_map_region_africa: case R.id.world_map_pin_africa:
                    region = RegionSearchFragment.Region.AFRICA;
                    clickPoint.x = v.getLeft();
                    clickPoint.y = v.getBottom();
                    break;

                // アジア
                case R.id.world_map_pin_asia: case R.id.world_map_region_asia:
                    region = RegionSearchFragment.Region.ASIA;
                    clickPoint.x = v.getLeft();
                    clickPoint.y = v.getTop();
                    break;

                // オセアニア
                case R.id.world_map_pin_oceania: case R.id.world_map_region_oceania:
                    region = RegionSearchFragment.Region.OCEANIA;
                    clickPoint.x = v.getRight();
                    clickPoint.y = v.getTop();
                    break;

                // This id pair selects one country directly instead of a region. region stays
                // UNDEF, so no zoom or transition follows, and busy is cleared only when
                // selectCountry returns true.
                case R.id.world_map_pin_country_230: case R.id.world_map_region_country_230:
                    setBusy(true);
                    if (selectCountry(230L)) {
                        setBusy(false);
                    }
                    break;
                default:
                    break;
            }

            if (searchLayout != null) {
                searchLayout.clearSearch();
            }

            if (RegionSearchFragment.Region.UNDEF != region) {
                setBusy(true);
                // The click point is in the coordinates of the clicked view's parent, taken from
                // the corner chosen above.
                clickPosition = new ClickPosition(clickPoint.x, clickPoint.y);
                RegionSearchFragment fragment = RegionSearchFragment.newInstance(searchMode, region);
                // Its 100 ms delay and 700 ms duration match the exit fade from onCreateAnimation,
                // so zoom and fade play together.
                MenuSearchMapFragment.this.playEnterAnimation(false);
                // TRANSIT_FRAGMENT_OPEN is what makes onCreateAnimation give this fragment its
                // fade-out, and the back stack entry lets a pop bring it back with the fade-in.
                replaceFragmentAndAddToBackStack(getParentFragmentManager(), R.id.container, fragment, null, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            }

        }
    };

    /**
     * ロケーションピンの位置とサイズを地図画像の表示サイズに合わせて調整
     */
    private void applyMapBounds() {

        // Scales x values by the image width and y values by its height. Example: with the image
        // shown 1310 pixels wide, a rect left of 400 gives a leftMargin of 200. The image must be
        // measured first, which is why this runs only from animation-end callbacks.
        RelativeLayout.LayoutParams params;

        // ロケーションを表すViewの位置
        for (int i = 0; i < WorldMapLayout.pinIds.length; i++) {
            // pinIds and rects are parallel arrays, so index i must refer to the same pin in both.
            // Missing views are skipped.
            View view = mapContent.findViewById(WorldMapLayout.pinIds[i]);
            if (null != view) {
                    Rect r = WorldMapLayout.rects[i];
                    params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    params.leftMargin = scaleDimension(r.left, true);
                    params.topMargin = scaleDimension(r.top, false);
                    params.width = scaleDimension(r.width(), true);
                    params.height = scaleDimension(r.height(), false);
            }
        }
    }

    /**
     * 座標を調整
     */
    private int scaleDimension(int pos, boolean isX) {
        int scaled = 0;

        if (null == mapImage) {
            throw new IllegalStateException();
        } else {
            int baseSize = (isX) ? 2620 : 1920;
            int viewSize = (isX) ? mapImage.getWidth() : mapImage.getHeight();

            // Maps a base coordinate to view pixels and rounds up. Example: with the image shown
            // 960 pixels high against the 1920 base, a y of 301 becomes ceil(150.5) = 151.
            scaled = (int) Math.ceil((float) viewSize / (float) baseSize * (float) pos);
        }

        return scaled;
    }


    public static MenuSearchMapFragment newInstance(final MenuSearchActivity.SearchMode searchMode, final String title) {
        final MenuSearchMapFragment fragment = new MenuSearchMapFragment();

        final Bundle args = new Bundle();
        args.putSerializable("key_menu_search_activity_mode", searchMode);
        args.putString("key_extra_title", title);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onViewReady(final View view) {
        bindHeaderViews(view, title, null, AuWorldService.getAppDrawable(R.drawable.g_ic_header_side_arrow), new OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        }, null, null);
    }

    /**
     * Largest scroll offset: the scaled full base width, which is about the image width, minus the
     * container width. Example: an image 2000 wide in a 1080 container gives about 920.
     */
    private int maxScrollX() {
        return scaleDimension(2620, true) - (int) mapWidth;
    }

    /**
     * Keeps a scroll target inside 0 to maxScrollX; with a maximum of 920, 1000 becomes 920 and
     * -50 becomes 0.
     */
    private int clampScrollX(int pos) {
        int clamped = pos;
        if (clamped > maxScrollX()) {
            clamped = maxScrollX();

        } else if (clamped < 0) {
            clamped = 0;
        }
        return clamped;
    }

    /**
     * Returns the part of a target that clamping cut off, negated, for use as an x translation.
     * With a maximum of 920, 1000 gives -80 and -50 gives 50, so scroll plus translation still
     * reach the click point.
     */
    private int scrollOffset(int pos) {
        int offset = 0;
        if (pos > maxScrollX()) {
            offset = - (pos - maxScrollX());

        } else if (pos < 0) {
            offset = - pos;
        }

        return offset;
    }

    /**
     * Centers on a base x of 1200, or 3820 when focused, by subtracting half the container width.
     * Example: an image 2620 wide in a 1080 container gives 1200 - 540 = 660.
     */
    private int defaultScrollX(boolean isFocused) {
        int offset;
        if (isFocused) {
            offset = scaleDimension(3820, true);
        } else {
            offset = scaleDimension(1200, true);
        }

        return offset - (int) (mapWidth / 2);
    }

    /**
     * Scrolls to the position saved at the last region click, or to the default when none is
     * saved. Both callers pass false, so the duration is 0 and the scroll happens at once.
     */
    private void animateScrollTo(boolean isFocused) {
        int targetScrollX = savedScrollX;
        if (savedScrollX < 0) {
            targetScrollX = defaultScrollX(false);
        }

        ObjectAnimator scrollXAnim = ObjectAnimator.ofInt(scrollView, "scrollX", targetScrollX);
        AnimatorSet scrollAnim = new AnimatorSet();
        scrollAnim.setDuration((isFocused) ? 2500L : 0L);
        scrollAnim.playTogether(scrollXAnim);
        scrollAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {   }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing savedScrollX makes later calls use the default until the next region
                // click. The region and pin views are then placed against the measured image.
                scrollAnimated = true;
                savedScrollX = -1;
                resetMapLayout();
                applyMapBounds();
            }

            @Override
            public void onAnimationCancel(Animator animation) {   }

            @Override
            public void onAnimationRepeat(Animator animation) {  }
        });
        scrollAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        scrollAnim.start();
    }

    /**
     * Binds the pin views listed in WorldMapLayout.pinIds.
     */
    private void bindPinClicks(View v) {

        // Ids missing from this layout are skipped, so the id arrays may list more views than the
        // layout contains.
        if (null != v) {
            for (int id : WorldMapLayout.pinIds) {
                View view = v.findViewById(id);
                if (null != view) {
                    view.setOnClickListener(regionClickListener);
                }
            }
        }
    }

    /**
     * Binds the region views listed in WorldMapLayout.viewIds.
     */
    private void bindRegionClicks(View v) {
        if (null != v) {
            for (int id : WorldMapLayout.viewIds) {
                View view = v.findViewById(id);
                if (null != view) {
                    view.setOnClickListener(regionClickListener);
                }
            }
        }
    }

    /**
     * Runs from onCreateView, while the fragment is attached and its parent can be read, and shows
     * the parent's search bar alongside the map.
     */
    private void attachSearchLayout() {
        // The parent must be a CountrySearchFragment. A null parent leaves searchLayout null, and the
        // click handler checks for that.
        CountrySearchFragment parentFragment = (CountrySearchFragment) getParentFragment();
        if (parentFragment != null) {
            searchLayout = parentFragment.getSearchLayout();
            if (searchLayout != null) {
                searchLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * viewIds and points are parallel arrays read by the same index. Each region view gets its
     * scaled point and the image's current scale, and then mapContent is sized to the image so the
     * scaled margins land on the picture.
     */
    private void resetMapLayout() {
        overlayImage.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params;

        for (int i = 0; i < WorldMapLayout.viewIds.length; i++) {
            View view = mapContent.findViewById(WorldMapLayout.viewIds[i]);
            if (null != view) {
                Point p = WorldMapLayout.points[i];
                params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                params.leftMargin = scaleDimension(p.x, true);
                params.topMargin = scaleDimension(p.y, false);
                view.setScaleX(mapImage.getScale());
                view.setPivotX(0.5F);
                view.setScaleY(mapImage.getScale());
                view.setPivotY(0.5F);
            }
        }

        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) mapContent.getLayoutParams();
        contentParams.width = mapImage.getWidth();
        contentParams.height = mapImage.getHeight();

        mapContent.setVisibility(View.VISIBLE);
    }

    public void restoreScroll(boolean b) {
        animateScrollTo(false);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Posted so it runs after layout, when the container has a measured size; before this,
        // mapWidth is 0 and every scroll calculation would be off.
        container.post(new Runnable() {
            @Override
            public void run() {
                mapWidth = container.getMeasuredWidth();
                mapHeight = container.getMeasuredHeight();
                animateScrollTo(false);
            }
        });

        logEventSimple(AnalyticsScreen.SearchPlan);
    }

    /**
     * アニメーションイベントリスナ
     */
    private Animation.AnimationListener fadeListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation arg0) {
            // The reverse zoom starts with the fade-in; both are given a 400 ms delay and a 700 ms
            // duration.
            playEnterAnimation(true);
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {

        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            resetMapLayout();
            applyMapBounds();
        }
    };

    /**
     * ScrollViewを動かす
     */
    public void playEnterAnimation(boolean enter) {
        // Zooming out scrolls back to savedScrollX, or stays at the current scroll when none is
        // saved.
        int targetScrollX = savedScrollX;
        if( savedScrollX <= -1 ){
            targetScrollX = scrollView.getScrollX();
        }

        // Horizontal scroll that would center the click point; clampScrollX and scrollOffset split
        // it into an allowed scroll plus a translation.
        int origin = clickPosition.getOffsetX();
        ObjectAnimator contentX;
        ObjectAnimator contentY;
        ObjectAnimator contentScaleX;
        ObjectAnimator contentScaleY;
        ObjectAnimator contentScrollX;

        // Entering animates from the zoomed state (scale 1.5, shifted to the click point) back to
        // scale 1, no translation and the target scroll. Leaving animates from the current state
        // to that zoomed state.
        if(enter) {
            contentScrollX = ObjectAnimator.ofInt(scrollView, "scrollX", clampScrollX(origin), targetScrollX);
            contentX = ObjectAnimator.ofFloat(scrollView, "x", scrollOffset(origin), 0);
            contentY = ObjectAnimator.ofFloat(scrollView, "y", clickPosition.getOffsetY(), 0);
            contentScaleX = ObjectAnimator.ofFloat(scrollView, "scaleX", 1.5F, 1.0F);
            contentScaleY = ObjectAnimator.ofFloat(scrollView, "scaleY", 1.5F, 1.0F);
        } else {
            contentScrollX = ObjectAnimator.ofInt(scrollView, "scrollX", clampScrollX(origin));
            contentX = ObjectAnimator.ofFloat(scrollView, "x", scrollOffset(origin));
            contentY = ObjectAnimator.ofFloat(scrollView, "y", clickPosition.getOffsetY());
            contentScaleX = ObjectAnimator.ofFloat(scrollView, "scaleX", 1.5F);
            contentScaleY = ObjectAnimator.ofFloat(scrollView, "scaleY", 1.5F);
        }

        AnimatorSet enterAnimSet = new AnimatorSet();
        enterAnimSet.setDuration(700L);
        // The 400 ms and 100 ms delays match the start offsets of the fade-in and fade-out in
        // onCreateAnimation.
        enterAnimSet.setStartDelay((enter) ?
                400L : 100L);
        enterAnimSet.setInterpolator(new DecelerateInterpolator());
        enterAnimSet.playTogether(contentScrollX, contentX, contentY, contentScaleX, contentScaleY);

        enterAnimSet.start();

    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = null;

        // On open, this fragment fades out over 700 ms after a 100 ms offset. On close, it fades
        // in over 700 ms after a 400 ms offset, with fadeListener attached. The other side of each
        // transit gets no animation, and other transits go to the superclass.
        if (FragmentTransaction.TRANSIT_FRAGMENT_OPEN == transit) {
            // 自fragmentを隠す
            if (enter) {
                animation = null;
            }
            else {
                AnimationSet anim = new AnimationSet(true);
                anim.addAnimation(new AlphaAnimation(1.0F, 0.0F));
                anim.setDuration(700L);
                anim.setInterpolator(new DecelerateInterpolator());
                anim.setStartOffset(100L);

                animation = anim;
            }

        } else if (FragmentTransaction.TRANSIT_FRAGMENT_CLOSE == transit) {
            // 自fragmentを表示
            if (enter) {
                AnimationSet anim = new AnimationSet(true);
                anim.addAnimation(new AlphaAnimation(0.0F, 1.0F));
                anim.setStartOffset(400L);
                anim.setDuration(700L);
                anim.setInterpolator(new DecelerateInterpolator());
                anim.setAnimationListener(fadeListener);

                animation = anim;
            }
            else {
                animation = null;
            }

        } else {
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        }

        return animation;
    }

    /**
     * クリック位置を保持するクラス
     */

    class ClickPosition {
        private int   posX;
        private int   posY;
        private float ratioX = 0;
        private float ratioY = 0;

        ClickPosition(int x, int y) {
            posX = x;
            posY = y;

            ratioX = ((float) x / (float) mapImage.getWidth());
            ratioY = ((float) y / (float) mapImage.getHeight());
        }

        /**
         * Scroll position that puts posX at the container's horizontal center. Example: posX 1500
         * in a 1080 container gives 960.
         */
        int getOffsetX() {
            return posX - (int) (mapWidth / 2);
        }

        /**
         * Vertical shift that brings posY to the image's middle. Example: image height 1000 and
         * posY 200 give 300, so the view moves down; with no image, the middle is taken as 0.
         */
        int getOffsetY() {
            int height = (mapImage != null) ? mapImage.getHeight() / 2 : 0;
            return  height - posY;
        }
    }

    /**
     * Looks up the views the other methods rely on and reads the title used for the header in
     * onViewReady. It also renders the HTML description and wires every pin and region id to
     * regionClickListener.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_menu_search_map, container, false);

        this.scrollView = (HorizontalScrollView) root.findViewById(R.id.scroll_view);
        this.mapImage = (ResizeImageView) root.findViewById(R.id.background_image);
        this.overlayImage = (ImageView) root.findViewById(R.id.overlay);
        this.container = (RelativeLayout) root.findViewById(R.id.container);
        this.mapContent = root.findViewById(R.id.map_content);

        final Bundle args = getArguments();
        if (null != args) {
            title = args.getString("key_extra_title");
        }

        final TextView desc = (TextView) root.findViewById(R.id.region_select_desc);
        desc.setText(Html.fromHtml(getText(R.string.search_map_desc).toString()));

        bindRegionClicks(root);
        bindPinClicks(root);

        attachSearchLayout();

        return root;
    }
}

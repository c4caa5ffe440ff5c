/*
 * Copies the bundled guide PDF from the assets into the cache, renders each page to a screen-wide
 * bitmap in a vertical list, then scrolls to the page whose index equals the kind's ordinal. The
 * kind comes from the bundle that newInstance builds and stays Use when it is absent. Its name
 * also picks the guidance mode opened from the header's right icon, so both enums must share
 * constant names.
 */
package app.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.application.AuWorldService;

import app.base.BaseFragment;
import app.logging.AuUtils;
import app.logging.FileUtils;
import app.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the pages of the bundled how-to PDF, one image per page, opened at the part of the
 * guide that the kind names. The header's right icon opens the illustrated guidance of the same
 * part.
 */
public class PdfViewerFragment extends BaseFragment {

    /**
     * The parts of the bundled guide, in the order of its pages: each part starts on the page of
     * its ordinal.
     */
    public enum PdfKind {
        Use,
        Reseve,
        Setting
    }

    /**
     * Serves both as the asset path and as the path under the cache folder, so the copy lands in a
     * pdf folder inside the cache.
     */
    private static final String ASSET_PDF = "pdf/howtouse_overseas.pdf";

    public static PdfViewerFragment newInstance(PdfKind kind) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("kind", kind);
        PdfViewerFragment fragment = new PdfViewerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Kept when the arguments carry no kind, for example when the fragment is built without
     * newInstance.
     */
    private PdfKind kind = PdfKind.Use;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null && args.containsKey("kind")) {
            kind = (PdfKind) args.getSerializable("kind");
        }

        View root = inflater.inflate(R.layout.fragment_pdf_viewer, container, false);
        View toolbar = setupToolbar((Toolbar) root.findViewById(R.id.toolbar));
        bindHeaderViews(toolbar, getString(titleOf(kind)), null,
                AuWorldService.getAppDrawable(R.drawable.button_back_arrow),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popBackStackIfAny(getParentFragmentManager());
                    }
                },
                AuWorldService.getAppDrawable(R.drawable.icon_pdf_guidance),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openGuidance();
                    }
                });

        final ScrollView scrollView = root.findViewById(R.id.pdf_viewer_scroll);
        final LinearLayout pages = root.findViewById(R.id.pdf_viewer_pages);
        showPages(pages);

        // Clamped to the last page so the index cannot pass the list's children: Setting (ordinal
        // 2) with only 2 pages gives min(2, 1) = 1. With no pages rendered it is -1, and the
        // scroll is skipped.
        final int first = Math.min(kind.ordinal(), pages.getChildCount() - 1);
        if (first > 0) {
            // Posted so the scroll runs after layout, when the page views have their final top
            // positions.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, pages.getChildAt(first).getTop());
                }
            });
        }
        return root;
    }

    /**
     * Use, and any value not listed, falls back to the Use title.
     */
    private static int titleOf(PdfKind kind) {
        switch (kind) {
            case Reseve:
                return R.string.Guidance_Title_Reserve;
            case Setting:
                return R.string.Guidance_Title_Settings;
            case Use:
            default:
                return R.string.Guidance_Title_Use;
        }
    }

    /**
     * Copies the asset to the cache's pdf folder (where the outside viewer reads it too) and adds
     * one image per page, as wide as the screen.
     */
    private void showPages(LinearLayout pages) {
        Context context = getContext();
        File file = FileUtils.resolveFile(context.getCacheDir(), ASSET_PDF);
        // Creates the pdf folder and removes any earlier copy before the asset is written again.
        FileUtils.prepareFile(file, false);
        InputStream in = FileUtils.openAssetStream(context, ASSET_PDF);
        File copied = FileUtils.copyAssetToFile(in, file);
        // copyAssetToFile leaves the stream open, so it is closed here whether or not the copy
        // worked.
        AuUtils.closeQuietly(in);
        // On a failed copy the list stays empty, so onCreateView finds no children and does not
        // scroll.
        if (copied == null) {
            Logger.verbose("copy failed. from asset:" + ASSET_PDF + ", to file:" + file);
            return;
        }

        int width = getResources().getDisplayMetrics().widthPixels;
        try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(copied, ParcelFileDescriptor.MODE_READ_ONLY))) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // try-with-resources closes each page before the next one opens, because
                // PdfRenderer allows only one open page at a time.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // Keeps the page's aspect ratio at screen width: a 595x842 page on a 1080 px
                    // screen gives 1080*842/595 = 1528 px, with integer division.
                    int height = width * page.getHeight() / page.getWidth();
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    // Filled white first so areas the page does not paint show as paper rather
                    // than transparent.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

                    ImageView image = new ImageView(context);
                    image.setAdjustViewBounds(true);
                    image.setImageBitmap(bitmap);
                    // i counts from 0, so the spoken page number adds 1.
                    image.setContentDescription(getString(R.string.pdf_viewer_page, i + 1));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.pdf_viewer_page_gap);
                    pages.addView(image, params);
                }
            }
        } catch (IOException e) {
            // Pages rendered before the failure stay in the list.
            Logger.warningWithThrowable("pdf not shown:" + copied, e);
        }
    }

    /**
     * The illustrated guidance of the same part, over this screen; its close returns here.
     */
    private void openGuidance() {
        // valueOf throws IllegalArgumentException if GuidanceMode has no constant with exactly
        // this name, spelling Reseve included.
        GuidancePagerFragment.GuidanceMode mode = GuidancePagerFragment.GuidanceMode.valueOf(kind.name());
        replaceFragmentWithAnimation(getParentFragmentManager(), getId(), GuidancePagerFragment.newInstance(mode), null,
                R.animator.fragmentslide_in_phone, R.animator.fragmentstill, R.animator.fragmentstill_pop, R.animator.fragmentslide_out_phone);
    }
}

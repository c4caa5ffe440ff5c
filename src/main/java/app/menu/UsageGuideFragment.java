/*
 * Shows the usage-guide menu and routes each entry to its content. Three entries slide a
 * PdfViewerFragment of a given kind into the activity's container. One starts MenuGuideActivity
 * with a slide transition. One copies a bundled PDF into the cache and hands it to an external
 * viewer through a FileProvider URI. The toolbar's back icon finishes the activity, and each
 * resume logs the screen for analytics.
 */
package app.menu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanretix.android.auworldservice.MenuGuideActivity;
import com.lanretix.android.auworldservice.R;

import app.analytics.AnalyticsScreen;
import app.base.BaseFragment;
import app.logging.AuUtils;
import app.logging.FileUtils;
import app.logging.Logger;

import java.io.File;
import java.io.InputStream;

/**
 * 使い方ガイドのフラグメント
 *
 */
public class UsageGuideFragment extends BaseFragment {

    public static UsageGuideFragment newInstance() {
        UsageGuideFragment fragment = new UsageGuideFragment();
        return fragment;
    }

    /**
     * The title and the back icon are both optional in the toolbar layout; each is set only when
     * found.
     */
    private void setupToolbar(View rootView) {
        View toolbar = setupToolbar((Toolbar) rootView.findViewById(R.id.toolbar));

        TextView appTitle = toolbar.findViewById(R.id.tv_toolbar_title);
        if (appTitle != null) {
            appTitle.setText(getString(R.string.menu_usageguide));
        }

        ImageView imageView = toolbar.findViewById(R.id.iv_toolbar_back_icon);
        if (imageView != null) {
            // 戻るアイコンを設定する
            imageView.setImageResource(R.drawable.icon_1c01_return_arrow_white);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back closes the whole activity rather than popping a fragment.
                    getActivity().finish();
                }
            });
        }
    }

    /**
     * Replaces the parent manager's id_container with the viewer, passing slide-in, still and
     * slide-out animators for showing and popping it.
     */
    private void openPdf(PdfViewerFragment.PdfKind kind) {
        Fragment newFragment = PdfViewerFragment.newInstance(kind);

        FragmentManager fragmentManager = getParentFragmentManager();
        replaceFragmentWithAnimation(fragmentManager, R.id.id_container, newFragment, null,
                R.animator.fragmentslide_in_phone, R.animator.fragmentstill, R.animator.fragmentstill_pop, R.animator.fragmentslide_out_phone);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_usage_guide, container, false);

        setupToolbar(root);

        // Each entry is null-checked, so a layout without one of these views simply gets no
        // handler for it.
        View use = root.findViewById(R.id.use);
        if (use != null) {
            use.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    openPdf(PdfViewerFragment.PdfKind.Use);
                }
            });
        }

        // 予約方法
        View reserve = root.findViewById(R.id.reserve);
        if (reserve != null) {
            reserve.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    openPdf(PdfViewerFragment.PdfKind.Reseve);
                }
            });
        }

        // 設定
        View setting = root.findViewById(R.id.setting);
        if (setting != null) {
            setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPdf(PdfViewerFragment.PdfKind.Setting);
                }
            });
        }

        // About the service and notes on use (MenuGuideActivity)
        View serviceMenu = root.findViewById(R.id.service_menu);
        if (serviceMenu != null) {
            serviceMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), MenuGuideActivity.class));
                    // The slide animation is set right after startActivity so that it applies to
                    // this transition.
                    getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
            });
        }

        // アセットのPDFをキャッシュへコピーして外部アプリで表示する
        View item_no_line = root.findViewById(R.id.item_no_line);
        if (item_no_line != null) {
            item_no_line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger.info("item_no_line");

                    Context context = getContext();
                    // The cache copy keeps the asset's relative path, so each tap targets the same
                    // file in a pdf folder under the cache directory.
                    File outputFile = FileUtils.resolveFile(context.getCacheDir(), "pdf/howtouse_overseas.pdf");
                    FileUtils.prepareFile(outputFile, false);
                    InputStream assetStream = FileUtils.openAssetStream(getContext(), "pdf/howtouse_overseas.pdf");
                    File copiedFile = FileUtils.copyAssetToFile(assetStream, outputFile);
                    // The asset stream is closed whether or not the copy worked. A null result
                    // means the copy failed, and the tap then ends after a log line.
                    AuUtils.closeQuietly(assetStream);
                    if (copiedFile == null) {
                        Logger.verbose("copy failed. from asset:"+"pdf/howtouse_overseas.pdf"+", to file:"+outputFile);
                        return;
                    }

                    // The authority is the package name plus ".provider", which must match a
                    // FileProvider declared for the app, or getUriForFile throws.
                    Uri pdfUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", copiedFile);
                    Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                    pdfIntent.setType("application/pdf");
                    pdfIntent.setData(pdfUri);
                    // The read grant lets the receiving viewer open the content URI without
                    // needing its own storage permission.
                    pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        startActivity(pdfIntent);
                    } catch (ActivityNotFoundException e) {
                        // No app on the device views PDF documents.
                        Toast.makeText(context, R.string.usage_guide_no_pdf_viewer, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
       return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the screen on every resume, including returns from the PDF viewer or the guide
        // activity.
        logEventSimple(AnalyticsScreen.UsageGuide);
    }
}

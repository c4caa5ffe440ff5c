/*
 * Builds the contact screen: a toolbar whose back arrow closes the activity, plus a phone button
 * and four link buttons that all route to onClick. Each click first logs its own analytics event
 * and then passes a fixed string to openUrl. The travel-insurance button is the exception: its URL
 * comes from TravelInsuranceHelper at click time. Buttons are wired only if the layout contains
 * them, so a layout variant can drop any of them.
 */
package app.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.application.AuWorldService;

import app.base.BaseFragment;
import app.logging.Logger;
import app.analytics.AnalyticsEvent;
import app.analytics.AnalyticsScreen;
import app.travelinsurance.TravelInsuranceHelper;

public class ContactFragment extends BaseFragment implements OnClickListener{

    /**
     * Sets the toolbar title to the contact string in the light switch text color. It also makes
     * the left nav button a back arrow that finishes the host activity rather than popping a
     * fragment.
     */
    private void initToolbar(final View root) {
        final Toolbar toolbar;
        {
            toolbar = (Toolbar) root.findViewById(R.id.toolbar);
            final View header = setupToolbar(toolbar);
            ((TextView) header.findViewById(R.id.title)).setText(getString(R.string.contact));
            ((TextView) header.findViewById(R.id.title)).setTextColor(AuWorldService.getAppColor(R.color.switch_text_color_light));

            header.findViewById(R.id.left_nav_bt).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });

            ((ImageView) header.findViewById(R.id.left_nav_bt)).setImageResource(R.drawable.g_ic_header_side_arrow);

        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_contact, container, false);

        initToolbar(root);

        // 海外からの電話
        {
            Button btn = root.findViewById(R.id.contact_phone_number_button);
            if (null != btn) {
                // The label set here and the string passed to openUrl in onClick are the same
                // literal, so change both together.
                btn.setText("+1-555-0100");
                btn.setOnClickListener(this);
            }
        }
        // auユーザー向け問い合わせ
        {
            // The three user-group inquiry buttons only need the listener; their targets are
            // chosen in onClick.
            Button btn = root.findViewById(R.id.contact_line_au);
            if (null != btn) {
                btn.setOnClickListener(this);
            }
        }
        // UQユーザー向け問い合わせ
        {
            Button btn = root.findViewById(R.id.contact_line_uq);
            if (null != btn) {
                btn.setOnClickListener(this);
            }
        }
        // povoユーザー向け問い合わせ
        {
            Button btn = root.findViewById(R.id.contact_line_povo);
            if (null != btn) {
                btn.setOnClickListener(this);
            }
        }

        // 旅行保険問い合わせ
        {
            Button btn = root.findViewById(R.id.contact_travel_insurance);
            if (btn != null) {
                btn.setOnClickListener(this);
            }
        }


        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logs the contact screen view on every resume, not only on first creation.
        logEventSimple(AnalyticsScreen.Contact);

    }

    @Override
    public void onClick(View v) {
        // The helper is fetched on every click, even though only the travel-insurance case uses
        // it.
        TravelInsuranceHelper travelInsuranceHelper = TravelInsuranceHelper.getInstance(getContext());
        switch (v.getId()) {
            case R.id.contact_phone_number_button:
                logEvent(AnalyticsEvent.Contact_FromAbroad);
                openUrl("+1-555-0100");
                break;
            case R.id.contact_line_au:
                logEvent(AnalyticsEvent.Contact_AuUser);
                openUrl("https://support.example/a");
                break;
            case R.id.contact_line_uq:
                logEvent(AnalyticsEvent.Contact_UqUser);
                openUrl("https://support.example/b");
                break;
            case R.id.contact_line_povo:
                logEvent(AnalyticsEvent.Contact_PovoUser);
                openUrl("https://help.example/support/");
                break;
            case R.id.contact_travel_insurance:
                // 旅行保険問い合わせ
                logEvent(AnalyticsEvent.Contact_TravelInsurance);
                // The URL is looked up from the helper each time and written to the log before
                // opening, so the log shows exactly which address was used.
                String url = travelInsuranceHelper.getContactUrl();
                Logger.info("lp2CotnactUrl:" + url);
                openUrl(url);
                break;
            default:
                break;
        }

    }
}

/*
 * Shows a carrier's call and SMS allowances in a dialog built from the CarrierInformation parcel
 * stored by newInstance. onCreateView inflates the layout, and bindViews reads that parcel and
 * fills six count-and-icon pairs through the two bind helpers; any button click just dismisses.
 * onResume then reports the InfoPlan screen with the parcel's country or region id, so it relies
 * on onCreateView having stored carrierInformation first.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.application.AuWorldService;
import com.lanretix.android.auworldservice.model.CarrierInformation;

import java.util.HashMap;

import app.analytics.AnalyticsScreen;

public class CarrierInfoDialog extends BaseDialogFragment implements View.OnClickListener {

  private CarrierInformation carrierInformation;

  public static DialogFragment newInstance(CarrierInformation information) {
    DialogFragment dialogFragment = new CarrierInfoDialog();
    Bundle bundle = new Bundle();
    bundle.putParcelable("key_carrier_information", information);
    dialogFragment.setArguments(bundle);
    return dialogFragment;
  }

  /**
   * A positive count shows the number and the call-available icon, so 3 gives "3". Zero or a
   * negative count clears the text and shows the unavailable icon.
   */
  private void bindCallCount(int callCount, TextView textCallCount, ImageView imageViewIcon) {
    if (callCount > 0) {
      textCallCount.setText(String.valueOf(callCount));
      imageViewIcon.setImageDrawable(AuWorldService.getAppDrawable(R.drawable.icon_carrier_call_available));
    } else {
      textCallCount.setText("");
      imageViewIcon.setImageDrawable(AuWorldService.getAppDrawable(R.drawable.icon_carrier_unavailable));
    }
  }

  /**
   * Follows the same rule as bindCallCount, but uses the SMS-available icon for positive counts.
   */
  private void bindSmsCount(int smsCount, TextView textSmsCount, ImageView imageViewIcon) {
    if (smsCount > 0) {
      textSmsCount.setText(String.valueOf(smsCount));
      imageViewIcon.setImageDrawable(AuWorldService.getAppDrawable(R.drawable.icon_carrier_sms_available));
    } else {
      textSmsCount.setText("");
      imageViewIcon.setImageDrawable(AuWorldService.getAppDrawable(R.drawable.icon_carrier_unavailable));
    }
  }

  private void bindViews(View view) {

    view.findViewById(R.id.bt_buy_plan).setOnClickListener(this);
    view.findViewById(R.id.img_btn_close).setOnClickListener(this);

    TextView textCallOf = (TextView) view.findViewById(R.id.txt_call_of);
    ImageView imageCallOf = (ImageView) view.findViewById(R.id.img_call_of);

    TextView textCallLive = (TextView) view.findViewById(R.id.txt_call_live);
    ImageView imageCallLive = (ImageView) view.findViewById(R.id.img_call_live);

    TextView textCallTravel = (TextView) view.findViewById(R.id.txt_call_travel);
    ImageView imageCallTravel = (ImageView) view.findViewById(R.id.img_call_travel);

    TextView textCallOpen = (TextView) view.findViewById(R.id.txt_call_open);
    ImageView imageCallOpen = (ImageView) view.findViewById(R.id.img_call_open);

    TextView textSms1 = (TextView) view.findViewById(R.id.txt_call_sms1);
    ImageView imageSms1 = (ImageView) view.findViewById(R.id.img_call_sms1);

    TextView textSms2 = (TextView) view.findViewById(R.id.txt_call_sms2);
    ImageView imageSms2 = (ImageView) view.findViewById(R.id.img_call_sms2);

    // Arguments are set only by newInstance, so a dialog made another way has no bundle here. A
    // missing parcel leaves every view as inflated.
    Bundle bundle = getArguments();
    carrierInformation = (CarrierInformation) bundle.getParcelable("key_carrier_information");
    if (carrierInformation != null) {
      // The four call counts and two SMS counts map to fixed view pairs; for example, getCallToJp
      // fills the call_live pair.
      bindCallCount(carrierInformation.getIntracountryCall(), textCallOf, imageCallOf);
      bindCallCount(carrierInformation.getCallToJp(), textCallLive, imageCallLive);
      bindCallCount(carrierInformation.getCallAbroad(), textCallTravel, imageCallTravel);
      bindCallCount(carrierInformation.getIncoming(), textCallOpen, imageCallOpen);
      bindSmsCount(carrierInformation.getSendSms(), textSms1, imageSms1);
      bindSmsCount(carrierInformation.getReceiveSms(), textSms2, imageSms2);
    }
  }

  /**
   * Overrides the base click handling, so both the buy-plan and close buttons dismiss without
   * consulting the listener.
   */
  @Override
  public void onClick(View v) {
    dismiss();
  }

  @Override
  public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup,
      final Bundle bundle) {
    View view = layoutInflater.inflate(R.layout.dialog_carrier_info, viewGroup, false);
    bindViews(view);
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();

    // The map is filled in an instance initializer of an anonymous HashMap subclass. When
    // carrierInformation is null the map is sent empty.
    HashMap<String, String> map = new HashMap<String, String>() {{
      if (carrierInformation != null) {
        put("carrier_name", String.valueOf(carrierInformation.getCountryRegionId()));
      }
    }};

    trackScreenWithData(AnalyticsScreen.InfoPlan, map);
  }
}

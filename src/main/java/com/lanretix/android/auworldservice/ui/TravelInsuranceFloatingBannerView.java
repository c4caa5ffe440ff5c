/*
 * Floating banner that inflates its own layout in the constructor and reports taps on two child
 * views to an optional CallBack, tagged with a BannerAction: Banner for the banner area and
 * ButtonClose for the close control.
 */
package com.lanretix.android.auworldservice.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.auworldservice.R;

public class TravelInsuranceFloatingBannerView extends FrameLayout
{
	private CallBack callBack;

	public enum BannerAction {
		Banner,
		ButtonClose,
	}

	public interface CallBack {
		void onBannerAction(TravelInsuranceFloatingBannerView travelInsuranceFloatingBannerView, BannerAction bannerAction);
	}

	public TravelInsuranceFloatingBannerView(@NonNull Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		setupViews(context);
	}

	/**
	 * With no callback set, taps are ignored.
	 */
	private void dispatchClick(BannerAction bannerAction) {
		if(callBack != null) {
			callBack.onBannerAction(this, bannerAction);
		}
	}

	private void setupViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.common_travel_insurance_floating_banner_view, this, true);

		// Each view is looked up by id and wired only if the layout contains it; a missing view
		// simply gets no listener.
		final View buttonClose = findViewById(R.id.button_container_tiluw_02);
		if(buttonClose != null) {
			buttonClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view)
				{
					dispatchClick(BannerAction.ButtonClose);
				}
			});
		}

		final View bannerView = findViewById(R.id.view_banner_floating_banner);
		if(bannerView != null) {
			bannerView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view)
				{
					dispatchClick(BannerAction.Banner);
				}
			});
		}
	}

	/**
	 * Can be set any time after construction, since the listeners read the field at click time;
	 * passing null stops the reports.
	 */
	public void setCallBack(CallBack callBack)
	{
		this.callBack = callBack;
	}
}

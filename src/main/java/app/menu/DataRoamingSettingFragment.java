/*
 * Handles the data roaming step. On first creation it opens the system data roaming settings right
 * away. The "no" button opens those settings again. The "yes" button moves to the 1_9 initial
 * setting activity with the current extras and finishes the host.
 */
package app.menu;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.base.BaseFragment;

import com.lanretix.android.auworldservice.InitialSetting1_9Activity;
import com.lanretix.android.auworldservice.R;

public class DataRoamingSettingFragment extends BaseFragment implements View.OnClickListener{


    private void openDataRoamingSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS);
        // Request code 115 tags this launch of the system roaming settings.
        startActivityForResult(intent, 115);
    }

    public void goToInitialSetting() {
        Intent intent = new Intent(getActivity(), InitialSetting1_9Activity.class);
        copyActivityExtras(intent);
        startActivity(intent);
        // Finishing the host removes this step, so back does not return to it.
        getActivity().finish();
    }

    @Override
    public void onClick(View view) {
        switch ((view.getId())) {
            case R.id.button_data_romming_yes:
                goToInitialSetting();
                break;
            case R.id.button_data_romming_no:
                openDataRoamingSettings();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_initial_setting_data_romming, container, false);

        view.findViewById(R.id.button_data_romming_no).setOnClickListener(this);
        view.findViewById(R.id.button_data_romming_yes).setOnClickListener(this);

        // Saved state is non-null after recreation, so the settings open only on first creation
        // and not again after a configuration change.
        if(savedInstanceState==null) {
            openDataRoamingSettings();
        }

        return view;
    }

}

/*
 * Hosts one child page in its fl_content_area container and routes back presses inward. The
 * factory packs a Japan flag, an MCC/MNC string and a parcelable carrier record into the
 * arguments, and onActivityCreated unpacks them to install a fresh AbroadAreaInfoFragment through
 * the child fragment manager. isBackHandled offers each press to the child BaseFragments before it
 * pops the child back stack.
 */
package app.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.base.BaseFragment;
import app.logging.Logger;

import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.model.CarrierInformation;

/**
 * Container that shows an AbroadAreaInfoFragment in its child container and hands back presses to
 * its children.
 */
public class CarrierInfoFragment extends BaseFragment {
    /**
     * The three key strings here must match the ones read in onActivityCreated; a rename on only
     * one side quietly yields the default values there.
     */
    public static Fragment newInstance(boolean isInJapan, String mccMnc, CarrierInformation carrierInformation) {
        Fragment fragment = new CarrierInfoFragment();
        Bundle args = new Bundle();
        args.putBoolean("key_injapan", isInJapan);
        args.putString("key_mccmnc", mccMnc);
        args.putParcelable("key_carrier_information", carrierInformation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_carrier_info, container, false);

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        // With no arguments the page is still built, as abroad (false) with a null MCC/MNC and a
        // null carrier record, rather than failing.
        boolean isInJapan = args == null ? false : args.getBoolean("key_injapan", false);
        String mccMnc = args == null ? null : args.getString("key_mccmnc");
        CarrierInformation carrierInformation = args == null ? null : args.getParcelable("key_carrier_information");

        FragmentManager fm = getChildFragmentManager();

        // Runs on each activity creation and replaces whatever the container held with a new
        // status page built from the arguments. The page replaces itself in the same container.
        replaceFragmentWithTransition(fm, R.id.fl_content_area,
                AbroadAreaInfoFragment.newInstance(isInJapan, mccMnc, carrierInformation), 0);
    }


    @Override
    public boolean isBackHandled() {
        boolean result = false;

        // Children are asked in the manager's list order; result is overwritten for each
        // BaseFragment, so the loop stops at the first child that reports true.
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (f instanceof BaseFragment) {
                result = ((BaseFragment) f).isBackHandled();
                if (result) {
                    break;
                }
            }
        }

        // Only when no child consumed the press is the child back stack popped, and the value
        // popBackStackIfAny returns becomes the answer to the caller.
        if (!result) {
            FragmentManager fm = getChildFragmentManager();
            Logger.info("getChildFragmentManager().getBackStackEntryCount() " + fm.getBackStackEntryCount());
            result = popBackStackIfAny(fm);
        }

        return result;
    }

}

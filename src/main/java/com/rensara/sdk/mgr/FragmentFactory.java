package com.rensara.sdk.mgr;

import com.rensara.sdk.fragment.BandingEGAccountFragment;
import com.rensara.sdk.fragment.BaseFragment;
import com.rensara.sdk.fragment.ChooseWhichPaymentFragment;
import com.rensara.sdk.fragment.EGBandingNewFragment;
import com.rensara.sdk.fragment.EGNewLoginFragment;

/**
 * Makes the fragment NewMainDialogActivity shows for a dialog tag; an unknown tag gives null.
 */
public class FragmentFactory {
    public static BaseFragment createNewFragment(int tag) {
        switch (tag) {
            case 101:
            case 102:
                return new EGNewLoginFragment();
            case 2101:
                return new ChooseWhichPaymentFragment();
            case 2103:
                return new EGBandingNewFragment();
            case 2105:
            case 2106:
                return new BandingEGAccountFragment();
            default:
                return null;
        }
    }
}

/*
 * Maps a numeric dialog tag to a new fragment instance, with three pairs of tags sharing one
 * class.
 */
package com.rensara.sdk.mgr;

import com.rensara.sdk.fragment.BandingEGAccountFragment;
import com.rensara.sdk.fragment.BaseFragment;
import com.rensara.sdk.fragment.ChooseWhichPaymentFragment;
import com.rensara.sdk.fragment.EGBandingNewFragment;
import com.rensara.sdk.fragment.EGBindEmailFragment;
import com.rensara.sdk.fragment.EGFindPwdByEmailFragment;
import com.rensara.sdk.fragment.EGFindPwdByPhoneFragment;
import com.rensara.sdk.fragment.EGNewLoginFragment;
import com.rensara.sdk.fragment.EGPhoneChangePwdFragment;
import com.rensara.sdk.fragment.EGPointPayFragment;
import com.rensara.sdk.fragment.EGRechargeFragment;
import com.rensara.sdk.fragment.EGRegisterFragment;

/**
 * Makes the fragment NewMainDialogActivity shows for a dialog tag; an unknown tag gives null.
 */
public class FragmentFactory {
    /**
     * Builds a new instance on every call, so a fragment's fields never carry over between two
     * requests for the same tag. Only static state, such as EGPhoneChangePwdFragment's, survives.
     */
    public static BaseFragment createNewFragment(int tag) {
        switch (tag) {
            // 101 and 102 both give EGNewLoginFragment. Likewise, 1101 and 1103 both give
            // EGFindPwdByEmailFragment, and 2105 and 2106 both give BandingEGAccountFragment.
            case 101:
            case 102:
                return new EGNewLoginFragment();
            case 103:
                return new EGRegisterFragment();
            case 1101:
            case 1103:
                return new EGFindPwdByEmailFragment();
            case 1102:
                return new EGFindPwdByPhoneFragment();
            case 1104:
                return new EGPhoneChangePwdFragment();
            case 2101:
                return new ChooseWhichPaymentFragment();
            case 2102:
                return new EGPointPayFragment();
            case 2103:
                return new EGBandingNewFragment();
            case 2104:
                return new EGRechargeFragment();
            case 2105:
            case 2106:
                return new BandingEGAccountFragment();
            case 2107:
                return new EGBindEmailFragment();
            default:
                return null;
        }
    }
}

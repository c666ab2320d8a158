/*
 * Shows a screen with a single continue button. The button asks the dialog activity's shared
 * instance to show its "GooglePay" fragment.
 */
package com.rensara.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.rensara.sdk.activity.NewMainDialogActivity;

public class EGBandingNewFragment extends BaseFragment {
    private Button payContinue;
    private View view;

    private void initListeners() {
        payContinue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //创建google支付页面
                NewMainDialogActivity.getInstance().createFragmentForDialog("GooglePay");
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The button is assigned in onCreateView, which runs before this, so the listener can be
        // attached here.
        initListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout and button are looked up by name in the host package.
        view = View.inflate(context,
                              res.getIdentifier("eg_new_pay_gamepay_banding_fragment_layout", "layout", context.getPackageName()), null);
        payContinue = (Button) view.findViewById(res.getIdentifier(
                              "eg_new_pay_banding_success_btn", "id",
                              context.getPackageName()));
        return view;
    }
}

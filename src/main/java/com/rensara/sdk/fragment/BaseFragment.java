/*
 * Base for the SDK's dialog fragments. onCreate caches the host activity and its Resources, so
 * subclasses can look up layouts, ids, strings and drawables by name. It offers a by-name view
 * lookup, a language-dependent back image and a shared login callback. That callback either
 * finishes the login or falls back to a new login call.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

@SuppressLint("NewApi")
public class BaseFragment extends Fragment {
    private static String TAG = BaseFragment.class.getSimpleName();

    protected Activity context;
    protected Resources res;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EGUtil.log(TAG, "--->onActivityCreated");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EGUtil.log(TAG, "--->onCreate");
        // context and res are set here, before onCreateView, because every subclass uses them to
        // inflate its layout.
        context = getActivity();
        res = context.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        EGUtil.log(TAG, "--->onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Resolves idName as an "id" resource in the host package and searches the given view for it.
     */
    protected View find(View view, String idName) {
        return view.findViewById(res.getIdentifier(idName, "id", context.getPackageName()));
    }

    public void setBackImage(ImageButton imageButton) {
        Drawable findpwd_backImg = res.getDrawable(res.getIdentifier(
                "eg_new_findpwd_back_bg_english", "drawable",
                context.getPackageName()));
        // The comparison ignores case. Only a language other than "zh-CN" gets the English back
        // image; for "zh-CN" the button keeps its layout background.
        if (!EGUtil.getLanguage(context).equalsIgnoreCase("zh-CN")) {
            imageButton.setBackground(findpwd_backImg);
        }
    }
    
    /**
     * State 0 sets the first-run flag, enables auto-login, closes the activity and passes the
     * result to onUiLoginDone. Any other state disables auto-login, starts EGSDKImpl.login again,
     * and shows the error toast only while the fragment is still attached.
     */
    public EGSDK.LoginCallback mFastLoginCallback = new EGSDK.LoginCallback() {

        @Override
        public void onLoginResult(int state, EGSDK.UserInfo user) {
            EGUtil.log(TAG, TAG + "loginInUI:code=" + state);
            UiUtil.dissmissLoading(context);
            if (state == 0) {
                EGPreference.saveString(EGSDKImpl.getInstance().getContext(),
                        EGPreference.EG_SDK_ISFIRST, "nofirst");
                EGSDKMgr.getInstance().setAutoLogin(true);

                context.finish();
                EGSDKMgr.getInstance().onUiLoginDone(state, user);
            } else {
                EGSDKMgr.getInstance().setAutoLogin(false);
                EGSDKImpl.getInstance().login();
                if (getActivity() != null) {
                    UiUtil.showToast(context,
                            StateCodeUtil.getStringByCode(getActivity(), state));
                }
            }
        }
    };

}

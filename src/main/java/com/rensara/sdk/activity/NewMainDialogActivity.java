/*
 * Shows SDK login, account and payment screens as a landscape dialog that hosts one fragment at a
 * time. A name from the intent's "Action" extra is mapped to a numeric tag, FragmentFactory builds
 * the fragment, and updateAllFragment swaps it into the frame. switchDialog records fragments on a
 * stack, and goBack uses that stack to return to an earlier screen. Other code reaches the live
 * activity through getInstance. Fb is pointed at this activity while it is alive and back at the
 * SDK context on destroy.
 */
package com.rensara.sdk.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.fragment.BaseFragment;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.FragmentFactory;
import com.rensara.sdk.third.fbv4.Fb;
import com.rensara.utils.EGUtil;

import java.util.Stack;

@SuppressLint("NewApi")
@TargetApi(9)
public class NewMainDialogActivity extends FragmentActivity
{
	protected static final String TAG = "NewMainLoginActivity";
	private FragmentManager fragmentManager;
	/**
	 * Holds the fragments that goBack can return to. It is set to null in onDestroy, so any goBack
	 * or push after that point throws.
	 */
	private Stack<BaseFragment> stack = null;
	private BaseFragment mLastFrag;
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this instance, so an
	 * older instance's destroy does not wipe a newer one.
	 */
	private static NewMainDialogActivity mInstance;

	private void changeDialogSize()
	{
		LinearLayout mll = (LinearLayout) findViewById(getResources().getIdentifier("eg_new_account_login_ll", "id", getPackageName()));
		EGUtil.log(TAG, "NewMainLoginActivity--------->changeDialogSize");
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mll.getLayoutParams();
		float density = getDensity();
		// A 294 x 418 dp size is converted to pixels with rounding; at density 2.0 this gives 588
		// x 836 px.
		lp.height = (int) (294 * density + 0.5f);
		lp.width = (int) (418 * density + 0.5f);
		mll.setLayoutParams(lp);
	}

	private void changePaymentDialogHeader()
	{
		// Only the GooglePay screen swaps the container background to the payment artwork.
		Drawable mDrawable = getResources().getDrawable(getResources().getIdentifier("eg_new_pay_bg", "drawable", getPackageName()));
		LinearLayout mll = (LinearLayout) findViewById(getResources().getIdentifier("eg_new_account_login_ll", "id", getPackageName()));
		mll.setBackground(mDrawable);
	}

	private float getDensity()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}

	public static NewMainDialogActivity getInstance()
	{
		return mInstance;
	}

	/**
	 * This runs only when there is no saved state, so a recreated activity does not build a second
	 * fragment from the same intent.
	 */
	private void parseIntent(Intent intent)
	{
		String createFragment = intent.getStringExtra("Action");
		createFragmentForDialog(createFragment);
	}

	/**
	 * The previous fragment is removed before the new one replaces it. commitAllowingStateLoss
	 * lets the change go through even after the state has been saved, although the change may then
	 * be lost on restore.
	 */
	private void updateAllFragment(BaseFragment fragment)
	{
		FragmentTransaction ft = fragmentManager.beginTransaction();
		if (mLastFrag != null)
		{
			ft.remove(mLastFrag);
		}
		this.mLastFrag = fragment;
		// A null fragment only removes the current one and leaves the frame empty.
		if (mLastFrag != null)
		{
			ft.replace(getResources().getIdentifier("eg_new_account_login_frame", "id", getPackageName()), fragment);
		}
		ft.commitAllowingStateLoss();
	}

	/**
	 * A null name or an unknown name changes nothing. The second argument to switchDialog picks
	 * the stack behaviour: 0 leaves the stack alone, 1 pushes the new fragment, and 2 pushes the
	 * current fragment and then the new one.
	 */
	public void createFragmentForDialog(String createFragment)
	{
		EGUtil.log(TAG, "NewMainLoginActivity--------->" + createFragment);
		if (createFragment == null)
		{
			return;
		}
		if (createFragment != null && createFragment.contentEquals("Loginentry"))
		{
			switchDialog(101, 0);
		}
		else if (createFragment.contentEquals("Login"))
		{
			switchDialog(102, 0);
		}
		else if (createFragment.contentEquals("Reg"))
		{
			switchDialog(103, 0);
		}
		else if (createFragment.equals("ForgetPwd"))
		{
			// Type 2 keeps the current screen (for example Login) under ForgetPwd, so goBack can
			// return to it.
			switchDialog(1101, 2);
		}
		else if (createFragment.equals("Phone"))
		{
			switchDialog(1102, 1);
		}
		else if (createFragment.equals("Email"))
		{
			switchDialog(1103, 2);
		}
		else if (createFragment.equals("PhoneChangePwd"))
		{
			switchDialog(1104, 1);
		}
		else if (createFragment.equals("GooglePay"))
		{
			changePaymentDialogHeader();
			switchDialog(2101, 0);
		}
		else if (createFragment.equals("EGPointEnoughPay"))
		{
			switchDialog(2102, 0);
		}
		else if (createFragment.equals("BandingSuccess"))
		{
			switchDialog(2103, 0);
		}
		else if (createFragment.equals("Recharge"))
		{
			switchDialog(2104, 0);
		}
		else if (createFragment.equals("Banding"))
		{
			switchDialog(2105, 0);
		}
		else if (createFragment.equals("BindAccount"))
		{
			switchDialog(2106, 0);
		}
		else if (createFragment.equals("BindEmail"))
		{
			switchDialog(2107, 0);
		}
	}

	/**
	 * Clearing first means the next screen starts a fresh back history.
	 */
	public void createFragmentForDialog(String fragMent, boolean clear_back_stack)
	{
		if (clear_back_stack)
		{
			stack.clear();
		}
		createFragmentForDialog(fragMent);
	}

	/**
	 * This needs at least two entries: it pops the top and shows the one beneath. For example,
	 * [Login, ForgetPwd] becomes [Login] with Login shown, and a single entry does nothing.
	 */
	public void goBack()
	{
		if (stack.size() >= 2)
		{
			stack.pop();
			updateAllFragment(stack.peek());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
		// Taps outside the dialog do not close it.
		setFinishOnTouchOutside(false);
		setContentView(getResources().getIdentifier("eg_new_account_fragment_layout", "layout", getPackageName()));
		mInstance = this;
		EGSDKMgr.getInstance().addActivity(mInstance);
		stack = new Stack<BaseFragment>();
		fragmentManager = getSupportFragmentManager();
		changeDialogSize();
		// Fb receives this activity for its flows, and onActivityResult forwards results to it.
		Fb.getInstance().setActivity(this);
		if (savedInstanceState == null)
		{
			parseIntent(this.getIntent());
		}
	}

	@Override
	public void onDestroy()
	{
		if (stack != null)
		{
			stack = null;
		}
		Fb.getInstance().setActivity(EGSDKImpl.getInstance().getContext());
		if (mInstance == this)
		{
			mInstance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Fb.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	// type 1 pushes the new fragment onto the back stack, type 2 also pushes the current one if any
	public void switchDialog(int fragmentTag, int type)
	{
		BaseFragment tmp = FragmentFactory.createNewFragment(fragmentTag);
		// Type 2 saves the current fragment first, so it lies beneath the new one on the stack.
		if (type > 1 && mLastFrag != null)
		{
			stack.add(mLastFrag);
		}
		if (type > 0)
		{
			stack.add(tmp);
		}
		updateAllFragment(tmp);
	}

	@Override
	public void onBackPressed()
	{
		// Default back handling closes the activity, and a user cancel is then reported whichever
		// screen was showing.
		super.onBackPressed();
		EGSDKImpl.getInstance().setUserCancelCallback();
	}
}

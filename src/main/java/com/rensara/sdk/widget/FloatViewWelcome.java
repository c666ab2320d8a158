/*
 * Shows a short welcome banner as an overlay window at the top centre of the screen after login,
 * greeting the user by account, third-party nickname or a guest label. showWelcome picks the
 * window type by API level, welcomePermission waits 500 ms on the main looper, and doShowWelcome
 * replaces any banner held in the static single instance, attaches a new one, fades it in, and
 * schedules a fade-out and removal. The switch button, the timers and exit all detach through that
 * same static field and then null it.
 */
package com.rensara.sdk.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;

/**
 * 欢迎提示浮动窗口管理类
 */
@SuppressLint("NewApi")
public class FloatViewWelcome {
	private WindowManager wm;
	public View mView;
	/**
	 * Shared by every instance, so each attach overwrites its type, flags, gravity and size before
	 * adding the view.
	 */
	private static WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
	private Animation mInAnim;
	Animation mOutAnim;

	//欢迎提示浮动窗口对象 单例模式
	static FloatViewWelcome mFloatViewWelcome;
	public static Activity mActivity;

	public static EGSDK.UserInfo mInfo;

	/**
	 * Must run before findViewById or detach, which use wm and mView without null checks. The
	 * layout is looked up by resource name in the host package at run time.
	 */
	public void attach(Context context, int type) {
		wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// 设置窗口类型
		wmParams.type = type;

		wmParams.format = PixelFormat.RGBA_8888;

		// 不可聚焦,窗口外的触摸事件传给后面的窗口
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 得到浮动窗口显示的view
		mView = inflater.inflate(context.getResources().getIdentifier("eg_user_welcome", "layout", context.getPackageName()), null);

		// 调整悬浮窗位置
		wmParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		// With CENTER_HORIZONTAL | TOP gravity, zero offsets pin the banner centred against the
		// top edge.
		wmParams.x = 0;
		wmParams.y = 0;

		// 设置悬浮窗口长宽数据
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		wm.addView(mView, wmParams);
	}

	public View findViewById(int id) {
		return mView.findViewById(id);
	}

	/**
	 * Cancels any running fade animation before the view is removed; needs a prior attach, since
	 * wm is only set there.
	 */
	public void detach() {
		if(mInAnim != null) {
			mInAnim.cancel();
		}

		if(mOutAnim != null) {
			mOutAnim.cancel();
		}
		wm.removeView(mView);
	}

	/**
	 * 显示欢迎提示
	 * @param activity
	 * @param info
	 */
	public static void showWelcome(Activity activity, EGSDK.UserInfo info) {
		mActivity = activity;
		mInfo = info;
		// Nothing is shown yet: the chosen type goes to welcomePermission, which shows the window
		// 500 ms later.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
			FloatViewWelcome.welcomePermission(mActivity,mInfo,WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		} else {
			FloatViewWelcome.welcomePermission(mActivity,mInfo,WindowManager.LayoutParams.TYPE_TOAST);
		}

	}

	/**
	 * 显示欢迎提示的窗口
	 * @param context
	 * @param info
	 * @param layoutType   KITKAT_WATCH以前使用 WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
	 *                  之后使用 WindowManager.LayoutParams.TYPE_TOAST
	 */
	public static void doShowWelcome(final Context context, EGSDK.UserInfo info, final int layoutType) {

		// Replaces an earlier banner instead of stacking a second window over it.
		if (mFloatViewWelcome != null) {
			mFloatViewWelcome.detach();
			mFloatViewWelcome = null;
		}

		mFloatViewWelcome = new FloatViewWelcome();
		mFloatViewWelcome.attach(context, layoutType);

		//用户名
		String username = null;
		// Name priority is account, then third-party nickname, then the guest string; e.g. account
		// null and thirdNickName "abc" gives "abc," followed by the new-user or welcome-back
		// string, chosen by info.isnew.
		if(info.account != null) {
			username = info.account;
		} else if(info.thirdNickName != null) {
			username = info.thirdNickName;
		} else {
			username = context.getString(context.getResources().getIdentifier("eg_string_user_guest", "string", context.getPackageName()));
		}

		//欢迎提示文字
		String welcomeStr = username + "," + context.getResources().getString(info.isnew?context.getResources().getIdentifier("eg_string_welcome_new", "string", context.getPackageName()):context.getResources().getIdentifier("eg_string_welcome_back", "string", context.getPackageName()));
		((TextView)mFloatViewWelcome.findViewById(context.getResources().getIdentifier("eg_user_welcome_text", "id", context.getPackageName()))).setText(welcomeStr);

		//淡入动画
		final View warnView = mFloatViewWelcome.findViewById(context.getResources().getIdentifier("eg_user_welcome", "id", context.getPackageName()));
		final Animation inAnim = AnimationUtils.loadAnimation(context, context.getResources().getIdentifier("eg_user_welcome_in", "anim", context.getPackageName()));
		warnView.startAnimation(inAnim);
		// Kept on the instance so detach can cancel the fade-in if the banner is closed early.
		mFloatViewWelcome.mInAnim = inAnim;

		//登录切换
		Button switchBtn = (Button)mFloatViewWelcome.findViewById(context.getResources().getIdentifier("eg_user_welcome_switch_btn", "id", context.getPackageName()));
		switchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mFloatViewWelcome != null) {
					mFloatViewWelcome.detach();
					mFloatViewWelcome = null;
				}

				EGSDKImpl.getInstance().switchAccount();
			}
		});

		//过3秒钟播放离开动画
		final Handler handler = new Handler(context.getMainLooper());
		// Timeline from showWelcome: window added at 500 ms, fade-out at 3500 ms, window removed
		// at 4000 ms.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The banner may already be gone through exit or the switch button; this check and
				// the later removal read the static field when they fire, not the instance that
				// scheduled them.
				if(mFloatViewWelcome == null) {
					return;
				}

				//淡出动画
				View outView = mFloatViewWelcome.findViewById(context.getResources().getIdentifier("eg_user_welcome", "id", context.getPackageName()));
				Animation outAnim = AnimationUtils.loadAnimation(context, context.getResources().getIdentifier("eg_user_welcome_out", "anim", context.getPackageName()));
				outView.startAnimation(outAnim);
				mFloatViewWelcome.mOutAnim = outAnim;

				//播放完后销毁自己
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(mFloatViewWelcome != null) {
							mFloatViewWelcome.detach();
							mFloatViewWelcome = null;
						}
					}
				}, 500);
			}
		}, 3000);
	}

	/**
	 * 延迟500毫秒后显示欢迎提示窗口
	 */
	public static void welcomePermission(final Activity activity, final EGSDK.UserInfo info, final int type) {
		// Posts to the activity's main looper, so doShowWelcome and its window calls run on the UI
		// thread.
		final Handler handler = new Handler(activity.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				FloatViewWelcome.doShowWelcome(activity,info,type);
			}
		}, 500);
	}

	/**
	 * 关闭欢迎提示窗口
	 */
	public static void exit() {
		// Does nothing when no banner is attached.
		if(mFloatViewWelcome != null) {
			mFloatViewWelcome.detach();
			mFloatViewWelcome = null;
		}
	}
}

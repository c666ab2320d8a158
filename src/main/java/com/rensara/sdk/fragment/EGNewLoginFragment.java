/*
 * Shows an account login screen inside a dialog activity and starts one of three logins: a typed
 * or remembered account, a device-based fast login, or a login through loginFastFbInternal.
 * onCreateView looks up the views by resource name, onActivityCreated attaches the listeners, and
 * onResume fills the inputs from AccountMgr's default account. Each login button stores its choice
 * in loginType and goes through loginType(), which checks the write-storage permission first. If
 * the permission has to be requested, onRequestPermissionsResult later runs the same branch.
 * Account logins leave item_login and matcher for mLoginCallback, which may resend the request
 * with a changed type before it finishes the activity or shows an error.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.PermissionUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class EGNewLoginFragment extends BaseFragment
{
  private static final String TAG = "EGNewLoginFragment";
  private Button fastLogin;
  private Button egLogin;
  private Button forgetPwd;
  /**
   * The account being logged in. loginOperator sets it, mLoginCallback reads it and may change its
   * type for a retry, and a successful login clears it after saving it as the default.
   */
  private AccountMgr.Account item_login;
  /**
   * Holds the last matcher that loginOperator built, which is always the digits-only pattern over
   * the account. mLoginCallback checks it again to decide whether a type "1" failure is retried as
   * a plain account.
   */
  private Matcher matcher;
  private LinearLayout other_ll;
  private ImageButton otherLoginImage;
  private RelativeLayout popList;
  private LinearLayout list_ll;
  private EditText account_username;
  private EditText account_pwd;
  private View view;
  private PopupWindow popupWindow;
  private Activity mActivity;
  private ImageButton otherLoginFacebook;
  /**
   * Time of the last accepted click on the fast or account login button. Both buttons share it, so
   * a fast click at 0 ms followed by an account click at 500 ms drops the second click.
   */
  private long lastClick;
  /**
   * Which login the next loginType() call runs: "eg", "fast" or "fb". It is kept as a field so the
   * permission result can resume the same choice.
   */
  private String loginType = "eg";

  /**
   * Handles results of account logins only. Code 0 means success, 2022 resends the request
   * unchanged, a type "1" or "2" failure is resent once as type "0", and any other result ends in
   * an error toast.
   */
  private EGSDK.LoginCallback mLoginCallback = new EGSDK.LoginCallback() {
    public void onLoginResult(int code, EGSDK.UserInfo info) {
      EGUtil.log("EGNewLoginFragment", "loginInUI:code=" + code);
      // On success it hides the loading dialog, turns auto login on and marks the SDK as no longer
      // first-run. It then saves the account as default and finishes the activity before reporting
      // the result to EGSDKMgr.
      if (code == 0) {
        UiUtil.dissmissLoading(EGNewLoginFragment.this.context);
        EGSDKMgr.getInstance().setAutoLogin(true);
        EGPreference.saveString(EGSDKImpl.getInstance().getContext(), EGPreference.EG_SDK_ISFIRST, "nofirst");
        if (EGNewLoginFragment.this.item_login != null) {
          AccountMgr.getInstance().addDefault(EGNewLoginFragment.this.item_login);
        }
        EGNewLoginFragment.this.item_login = null;
        EGNewLoginFragment.this.context.finish();
        EGSDKMgr.getInstance().onUiLoginDone(code, info);
      } else if (code == 2022) {
        // retry the same credentials
        EGSDKMgr.getInstance().setLastLoginType(0);
        // Sends item_login again with the same hashes and type, so every further 2022 result leads
        // to another identical request.
        NetWorkMgr.getInstance().doLogin(EGNewLoginFragment.this.item_login.account, EGNewLoginFragment.this.item_login.new_pwd, EGNewLoginFragment.this.item_login.old_pwd, EGNewLoginFragment.this.item_login.type, EGNewLoginFragment.this.mLoginCallback);
      } else if ((EGNewLoginFragment.this.item_login.type.equals("1") && EGNewLoginFragment.this.matcher.matches())
          || EGNewLoginFragment.this.item_login.type.equals("2")) {
        // numeric or e-mail style login failed: retry as a plain account
        EGNewLoginFragment.this.item_login.type = "0";
        // Once the type is "0" this branch cannot match again, so a second failure reaches the
        // error branch. Example: account "12345" is sent as type "1", fails, is resent as "0", and
        // if that also fails a toast is shown.
        NetWorkMgr.getInstance().doLogin(EGNewLoginFragment.this.item_login.account, EGNewLoginFragment.this.item_login.new_pwd, EGNewLoginFragment.this.item_login.old_pwd, EGNewLoginFragment.this.item_login.type, EGNewLoginFragment.this.mLoginCallback);
      } else {
        // Final failure: auto login is turned off and the loading dialog is hidden before the
        // message is shown.
        EGSDKMgr.getInstance().setAutoLogin(false);
        UiUtil.dissmissLoading(EGNewLoginFragment.this.context);
        AccountMgr.Account account = AccountMgr.getInstance().getDefault();
        // A wrong password clears the stored password only when the failed account is the current
        // default. The password field is emptied through runOnUiThread.
        if (code == EGSDKMgr.PASSWORD_ERROR) {
          if ((account != null) && EGNewLoginFragment.this.item_login.account.equals(account.account)) {
            AccountMgr.getInstance().delDefaultPwd();
          }
          EGNewLoginFragment.this.context.runOnUiThread(new Runnable() {
            public void run() {
              EGNewLoginFragment.this.account_pwd.setText(null);
            }
          });
        }
        // The toast text comes from StateCodeUtil's mapping of the result code.
        UiUtil.showToast(EGNewLoginFragment.this.context, StateCodeUtil.getStringByCode(EGNewLoginFragment.this.context, code));
      }
    }
  };

  /**
   * Wires the two header tabs. Each tab highlights itself, dims the other tab, and then asks
   * NewMainDialogActivity to show a different fragment.
   */
  @SuppressLint({"NewApi"})
  private void changeHeaderListeners() {
    final LinearLayout left_ll = (LinearLayout)this.view.findViewById(this.res.getIdentifier("eg_new_fragment_header_left_btn", "id", this.context.getPackageName()));
    final ImageView left_image = (ImageView)this.view.findViewById(this.res.getIdentifier("eg_new_fragment_header_left_image", "id", this.context.getPackageName()));
    final TextView left_tv = (TextView)this.view.findViewById(this.res.getIdentifier("eg_new_fragment_header_left_tv", "id", this.context.getPackageName()));
    final LinearLayout right_ll = (LinearLayout)this.view.findViewById(this.res.getIdentifier("eg_new_fragment_header_right_btn", "id", this.context.getPackageName()));
    final ImageView right_image = (ImageView)this.view.findViewById(this.res.getIdentifier("eg_new_fragment_header_right_image", "id", this.context.getPackageName()));
    final TextView right_tv = (TextView)this.view.findViewById(this.res.getIdentifier("eg_new_fragment_header_right_tv", "id", this.context.getPackageName()));
    // drawable_blue holds the unselected logo and drawable_write the selected one. The listeners
    // below use them accordingly.
    final Drawable drawable_blue = this.res.getDrawable(this.res.getIdentifier("eg_new_login_unselected_logo", "drawable", this.context.getPackageName()));

    final Drawable drawable_write = this.res.getDrawable(this.res.getIdentifier("eg_new_login_selected_logo", "drawable", this.context.getPackageName()));
    final int selected = this.res.getColor(this.res.getIdentifier("eg_new_fragment_header_right_tv_selected", "color", this.context.getPackageName()));

    final int unSelected = this.res.getColor(this.res.getIdentifier("eg_new_fragment_header_right_tv_unselected", "color", this.context.getPackageName()));
    final Drawable bg_selected = this.res.getDrawable(this.res.getIdentifier("eg_new_login_header_selected", "drawable", this.context.getPackageName()));
    left_ll.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          left_ll.setBackground(bg_selected);
          left_image.setBackground(drawable_write);
          left_tv.setTextColor(selected);

          right_ll.setBackground(null);
          right_image.setBackground(drawable_blue);
          right_tv.setTextColor(unSelected);
          // "nofirst" is written only after a successful account login. Users who have logged in
          // before get the "Login" fragment, and everyone else gets "Loginentry".
          if (EGPreference.readString(EGSDKImpl.getInstance().getContext(), EGPreference.EG_SDK_ISFIRST).equals("nofirst"))
            NewMainDialogActivity.getInstance().createFragmentForDialog("Login");
          else
            NewMainDialogActivity.getInstance().createFragmentForDialog("Loginentry");
        }
      });
    right_ll.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          right_ll.setBackground(bg_selected);
          right_image.setBackground(drawable_write);
          right_tv.setTextColor(selected);
          left_ll.setBackground(null);
          left_image.setBackground(drawable_blue);
          left_tv.setTextColor(unSelected);

          NewMainDialogActivity.getInstance().createFragmentForDialog("Reg");
        }
      });
  }

  /**
   * Records last login type 1 and shows the loading dialog. The result goes to mFastLoginCallback,
   * not mLoginCallback.
   */
  private void fastLogin()
  {
    EGSDKMgr.getInstance().setLastLoginType(1);
    UiUtil.showLoading(this.context, this.res.getString(this.res.getIdentifier("eg_string_user_login_loading", "string", this.context.getPackageName())));

    NetWorkMgr.getInstance().loginFastDeviceInternal(this.mFastLoginCallback);
  }

  /**
   * Records last login type 2. Unlike fastLogin, it shows no loading dialog before the request.
   */
  private void fbLogin() {
    EGSDKMgr.getInstance().setLastLoginType(2);
    NetWorkMgr.getInstance().loginFastFbInternal(this.mFastLoginCallback);
  }

  private void initListeners() {
    EGUtil.log("EGNewLoginFragment", "EGNewLoginFragment--------->initListeners");

    // Auto login is turned off each time the listeners are attached. Only a successful account
    // login in mLoginCallback turns it back on.
    EGSDKMgr.getInstance().setAutoLogin(false);

    final Drawable other_loginnone = this.res.getDrawable(this.res.getIdentifier("eg_new_account_otherlogin_none", "drawable", this.context.getPackageName()));

    final Drawable other_loginshow = this.res.getDrawable(this.res.getIdentifier("eg_new_account_otherlogin_other", "drawable", this.context.getPackageName()));

    // The tag on other_ll acts as a toggle. "no" shows the Facebook button and sets the tag to
    // "yes". Any other tag, including none at all, hides the button and sets the tag to "no".
    this.other_ll.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        Log.i("EGNewLoginFragment", "EGNewLoginFragment---- controlfb");
        if ("no".equals(EGNewLoginFragment.this.other_ll.getTag())) {
          EGNewLoginFragment.this.other_ll.setTag("yes");
          EGNewLoginFragment.this.otherLoginImage.setBackground(other_loginnone);
          EGNewLoginFragment.this.otherLoginFacebook.setVisibility(View.VISIBLE);
        }
        else {
          EGNewLoginFragment.this.other_ll.setTag("no");
          EGNewLoginFragment.this.otherLoginImage.setBackground(other_loginshow);
          EGNewLoginFragment.this.otherLoginFacebook.setVisibility(View.GONE);
        }
      }
    });
    // This button has no 1000 ms click guard, unlike the fast and account buttons.
    this.otherLoginFacebook.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Log.i("EGNewLoginFragment", "EGNewLoginFragment---- facebookLogin");

        EGNewLoginFragment.this.loginType = "fb";
        EGNewLoginFragment.this.loginType();
      }
    });
    this.fastLogin.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Ignores a click that comes within one second of the last accepted one, so a double tap
        // does not start two logins.
        if (System.currentTimeMillis() - EGNewLoginFragment.this.lastClick > 1000L) {
          EGNewLoginFragment.this.lastClick = System.currentTimeMillis();
          EGNewLoginFragment.this.loginType = "fast";

          EGNewLoginFragment.this.loginType();
        }
      }
    });
    this.forgetPwd.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Log.i("EGNewLoginFragment", "EGNewLoginFragment----> forget password btn");
        // The forgot-password button opens the "Email" fragment.
        NewMainDialogActivity.getInstance().createFragmentForDialog("Email");
      }
    });
    this.egLogin.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (System.currentTimeMillis() - EGNewLoginFragment.this.lastClick > 1000L) {
          EGNewLoginFragment.this.lastClick = System.currentTimeMillis();

          EGUtil.log("EGNewLoginFragment", "eg login");
          EGNewLoginFragment.this.loginType = "eg";
          EGNewLoginFragment.this.loginType();
        }
      }
    });
    // Any edit to the username clears the password and removes the saved Account tag. "********"
    // then no longer stands for a stored account, and loginOperator validates the typed input
    // instead.
    this.account_username.addTextChangedListener(new TextWatcher()
    {
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        EGNewLoginFragment.this.account_pwd.setText("");
        EGNewLoginFragment.this.account_username.setTag(null);
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      public void afterTextChanged(Editable s)
      {
      }
    });
    // Builds a new ListView and popup on every tap. The popup is list_ll's width and 3.5 times its
    // height, so a 48 px field gives a 168 px list. A non-null background plus outside touch lets
    // a tap outside dismiss it.
    this.popList.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        ListView listView = new ListView(EGNewLoginFragment.this.context);
        listView.setBackgroundResource(EGNewLoginFragment.this.res.getIdentifier("eg_new_account_list_unselected", "drawable", EGNewLoginFragment.this.context.getPackageName()));

        listView.setVerticalScrollBarEnabled(false);
        listView.setAdapter(new EGNewLoginFragment.AccountAdapter(AccountMgr.getInstance().mAccounts));

        EGNewLoginFragment.this.popupWindow = new PopupWindow(listView, EGNewLoginFragment.this.list_ll.getWidth(), (int)(EGNewLoginFragment.this.list_ll.getHeight() * 3.5D));
        EGNewLoginFragment.this.popupWindow.setOutsideTouchable(true);
        EGNewLoginFragment.this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        EGNewLoginFragment.this.popupWindow.setFocusable(true);
        EGNewLoginFragment.this.popupWindow.showAsDropDown(EGNewLoginFragment.this.list_ll, 0, 0);
      }
    });
  }

  /**
   * Runs on every resume. The real password is never shown: a stored hash is represented by the
   * placeholder "********", which loginOperator recognizes.
   */
  private void initLoginInput() {
    AccountMgr.Account item = AccountMgr.getInstance().getDefault();
    if ((item != null) && (!TextUtils.isEmpty(item.account))) {
      // The username is set before the password and the tag because the text watcher clears both
      // when the username changes.
      this.account_username.setText(item.account);

      if (!TextUtils.isEmpty(item.new_pwd)) {
        this.account_pwd.setText("********");
      } else {
        this.account_pwd.setText(null);
      }
      this.account_username.setTag(item);
    }
  }

  private void loginOperator() {
    String ac = this.account_username.getText().toString().trim();
    String pwd = this.account_pwd.getText().toString().trim();
    // The placeholder together with a tagged Account reuses the saved Account, with its stored
    // hashes and type, instead of the field text.
    if ("********".equals(pwd) && this.account_username.getTag() != null) {
      this.item_login = ((AccountMgr.Account)this.account_username.getTag());
      EGUtil.log("EGNewLoginFragment", "item_login " + this.item_login);
    } else {
      // A null message means the typed name and password passed validation.
      String msg = EGUtil.checkLoginNamePwd(this.context, ac, pwd);
      if (msg != null) {
        UiUtil.showToast(this.context, msg);

        return;
      }

      // A new account stores two MD5 hashes: one of the password alone and one of the password
      // followed by the account. For account "bob" and password "x", old_pwd is md5("xbob").
      this.item_login = new AccountMgr.Account();
      this.item_login.account = ac;
      this.item_login.new_pwd = EGUtil.md5(pwd);
      this.item_login.old_pwd = EGUtil.md5(pwd + ac);
      this.item_login.type = "0";
    }

    UiUtil.showLoading(this.context, this.res.getString(this.res.getIdentifier("eg_string_user_login_loading", "string", this.context.getPackageName())));

    // Sets the type from the account's form: an e-mail pattern gives "2" and all digits gives "1".
    // If neither matches, the current type stays, which keeps a saved account's type. The digits
    // matcher is built last, so matcher keeps it for mLoginCallback.
    this.matcher = Pattern.compile("(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)").matcher(this.item_login.account);
    if (this.matcher.matches()) {
      this.item_login.type = "2";
    }
    this.matcher = Pattern.compile("^[0-9]*$").matcher(this.item_login.account);
    if (this.matcher.matches()) {
      this.item_login.type = "1";
    }

    // Marks the last login as an account login (type 0). This also applies to a remembered
    // account.
    EGSDKMgr.getInstance().setLastLoginType(0);
    NetWorkMgr.getInstance().doLogin(this.item_login.account, this.item_login.new_pwd, this.item_login.old_pwd, this.item_login.type, this.mLoginCallback);
  }

  /**
   * Runs a login only when write-storage permission is already granted. Otherwise it shows the
   * rationale dialog or requests the permission, and the login waits for
   * onRequestPermissionsResult.
   */
  private void loginType() {
    if (!PermissionUtils.hasSelfPermissions(getContext(), PermissionUtils.permissionWriteStorage)) {
      if (PermissionUtils.shouldShowRequestPermissionRationale(this.mActivity, PermissionUtils.permissionWriteStorage)) {
        Log.i("EGNewLoginFragment", "activity===>" + this.mActivity);
        PermissionUtils.showMessageDilog(this.mActivity, getResources().getString(getResources().getIdentifier("eg_string_user_permission_tips", "string", this.mActivity.getPackageName())), getResources().getString(getResources().getIdentifier("eg_string_user_permission_tips_content", "string", this.mActivity.getPackageName())), PermissionUtils.permissionWriteStorage, PermissionUtils.PERMISSION_MULTIPLE);
      }
      else {
        PermissionUtils.requestPermissionFragment(this, PermissionUtils.permissionWriteStorage, PermissionUtils.PERMISSION_MULTIPLE);
      }
    }
    else if ("fb".equals(this.loginType)) {
      fbLogin();
    } else if ("fast".equals(this.loginType)) {
      fastLogin();
    } else
    {
      loginOperator();
    }
  }

  /**
   * The listeners need the views that onCreateView found, so they are attached here and not
   * earlier.
   */
  public void onActivityCreated(Bundle savedInstanceState) {
    initListeners();
    changeHeaderListeners();

    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The activity is kept for the permission dialogs in loginType and onRequestPermissionsResult.
    this.mActivity = getActivity();

    // Inflated with no parent. Every view below is looked up by a resource name resolved at
    // runtime.
    this.view = View.inflate(this.context, this.res.getIdentifier("eg_new_account_login_fragment_layout", "layout", this.context.getPackageName()), null);

    this.account_username = ((EditText)this.view.findViewById(this.res.getIdentifier("eg_new_account_login_username", "id", this.context.getPackageName())));
    this.account_pwd = ((EditText)this.view.findViewById(this.res.getIdentifier("eg_new_account_login_pwd", "id", this.context.getPackageName())));

    this.fastLogin = ((Button)this.view.findViewById(this.res.getIdentifier("eg_new_account_login_firstlogin", "id", this.context.getPackageName())));
    this.egLogin = ((Button)this.view.findViewById(this.res.getIdentifier("eg_new_account_login_eglogin", "id", this.context.getPackageName())));
    this.forgetPwd = ((Button)this.view.findViewById(this.res.getIdentifier("eg_new_account_login_forgetpwd", "id", this.context.getPackageName())));

    this.other_ll = ((LinearLayout)this.view.findViewById(this.res.getIdentifier("eg_new_entry_login_otherlogin_ll1", "id", this.context.getPackageName())));
    this.list_ll = ((LinearLayout)this.view.findViewById(this.res.getIdentifier("eg_new_login_list_ll", "id", this.context.getPackageName())));
    this.otherLoginImage = ((ImageButton)this.view.findViewById(this.res.getIdentifier("eg_new_account_login_otherlogin_image", "id", this.context.getPackageName())));
    this.otherLoginFacebook = ((ImageButton)this.view.findViewById(this.res.getIdentifier("eg_new_account_login_otherlogin_facebook", "id", this.context.getPackageName())));

    this.popList = ((RelativeLayout)this.view.findViewById(this.res.getIdentifier("eg_new_egaccount_list_image_btn", "id", this.context.getPackageName())));

    return this.view;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // For PERMISSION_MULTIPLE only the first grant result is checked. A denial or an empty result
    // shows the permission dialog again, and a grant runs the login saved in loginType.
    switch (requestCode) {
    case PermissionUtils.PERMISSION_MULTIPLE:
      if ((grantResults.length <= 0) || (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
        PermissionUtils.showMessageDilog(this.mActivity, getResources().getString(getResources().getIdentifier("eg_string_user_permission_tips", "string", this.mActivity.getPackageName())), getResources().getString(getResources().getIdentifier("eg_string_user_permission_tips_content", "string", this.mActivity.getPackageName())), PermissionUtils.permissionWriteStorage, PermissionUtils.PERMISSION_MULTIPLE);
      }
      else if ("fb".equals(this.loginType)) {
        fbLogin();
      } else if ("fast".equals(this.loginType)) {
        fastLogin();
      } else {
        loginOperator();
      }
      break;
    // Request codes this fragment does not handle go to the superclass.
    default:
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  public void onResume()
  {
    // Refreshes the inputs on each resume, so a default account changed elsewhere appears when the
    // screen returns.
    initLoginInput();

    super.onResume();
  }

  /**
   * Lists saved accounts in the dropdown. It keeps the list object it is given, AccountMgr's
   * mAccounts, so changes AccountMgr makes to that list appear after notifyDataSetChanged.
   */
  class AccountAdapter extends BaseAdapter {
    private List<AccountMgr.Account> listDatas = null;

    public AccountAdapter(List<AccountMgr.Account> listData) { this.listDatas = listData; }

    public int getCount()
    {
      return this.listDatas.size();
    }

    public AccountMgr.Account getItem(int position) {
      return this.listDatas.get(position);
    }

    public long getItemId(int position)
    {
      // The position is used as the row id.
      return position;
    }

    /**
     * Reuses a recycled row through its ViewHolder. Only new rows are inflated and sized to
     * list_ll's width and height.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
      EGNewLoginFragment.AccountAdapter.ViewHolder holder = null;
      if (convertView == null) {
        holder = new ViewHolder();
        convertView = View.inflate(EGNewLoginFragment.this.context, EGNewLoginFragment.this.res.getIdentifier("eg_new_login_list_app_item", "layout", EGNewLoginFragment.this.context.getPackageName()), null);

        LinearLayout accountll = (LinearLayout)convertView.findViewById(EGNewLoginFragment.this.res.getIdentifier("eg_new_login_list_account_ll", "id", EGNewLoginFragment.this.context.getPackageName()));
        accountll.setLayoutParams(new LinearLayout.LayoutParams(EGNewLoginFragment.this.list_ll.getWidth(), EGNewLoginFragment.this.list_ll.getHeight()));

        holder.accountTV = ((TextView)convertView.findViewById(EGNewLoginFragment.this.res.getIdentifier("eg_new_login_list_account_tv", "id", EGNewLoginFragment.this.context.getPackageName())));
        holder.closeBtn = ((RelativeLayout)convertView.findViewById(EGNewLoginFragment.this.res.getIdentifier("eg_new_login_list_close_ib", "id", EGNewLoginFragment.this.context.getPackageName())));
        convertView.setTag(holder);
      }
      else
      {
        holder = (ViewHolder)convertView.getTag();
      }
      // Listeners are bound again on every call because they capture this row's position and item.
      // A recycled row therefore acts on its new position.
      final AccountMgr.Account item = getItem(position);

      holder.accountTV.setText(item.account);
      holder.accountTV.setTag(item);

      holder.accountTV.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          // The watcher clears the tag and the password when the username is set, so the tag and
          // password are set after it.
          EGNewLoginFragment.this.account_username.setText(item.account);
          EGNewLoginFragment.this.account_username.setTag(item);

          if (!TextUtils.isEmpty(item.new_pwd)) {
            EGNewLoginFragment.this.account_pwd.setText("********");
          } else {
            EGNewLoginFragment.this.account_pwd.setText(null);
          }

          // Makes the chosen account the default, so the next initLoginInput shows it.
          AccountMgr.getInstance().setDefault(position);

          // Closes the popup created by the most recent tap on popList.
          EGNewLoginFragment.this.popupWindow.dismiss();
        }
      });
      holder.closeBtn.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          // Removes the account at this position through AccountMgr and then refreshes the list.
          // The popup closes once no accounts are left.
          AccountMgr.getInstance().removeAt(position);

          EGNewLoginFragment.AccountAdapter.this.notifyDataSetChanged();
          if (EGNewLoginFragment.AccountAdapter.this.listDatas.size() == 0) {
            EGNewLoginFragment.this.popupWindow.dismiss();
          }
        }
      });
      return convertView;
    }

    /**
     * Caches the text view and delete button of one row so getView skips the lookups for recycled
     * rows.
     */
    class ViewHolder
    {
      TextView accountTV;
      RelativeLayout closeBtn;
    }
  }
}

/*
 * Serves as the base for per-channel SDK adapters: subclasses supply init, login, token and
 * payment through the abstract methods, while the shared code here gathers device and network
 * data, relays events to Unity, handles restarts and wraps MiPushClient calls. Methods that touch
 * the platform read m_Activity, and clearRestartState posts on m_Handler, so setContext must run
 * before them. A small key-value store lives in m_PrefresMap; it is loaded lazily from a
 * serialized file on external storage and marked dirty until WriteGamePrefres saves it. Photo
 * requests from OnGameEvent go to a PhotoSelecter created on first use.
 */
package com.zenvorio.game;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseSDKManager
{
    /**
     * Set by PutValue2PrefresMap and cleared by InitGamePrefres or by a successful
     * WriteGamePrefres; it tells whether the map holds changes not yet on disk.
     */
    private boolean m_IsPrefresDirty = false;
    /**
     * Stays null until InitGamePrefres succeeds; the other helpers treat a null map as meaning the
     * store is unavailable.
     */
    private HashMap<String, Object> m_PrefresMap = null;
    /**
     * Builds <storage root>/.lingrengame/<package name>.obj, and returns an empty string when
     * external storage is not mounted.
     */
    private String GetPrefresFilePath()
    {
        String folderPath = GetPrefresFolderPath();
        String filePath = "";
        if (folderPath != null)
        {
            filePath = folderPath + "/" + m_Activity.getPackageName() + ".obj";
        }
        return filePath;
    }

    /**
     * Null when GetSDCardAbsPath reports no mounted external storage, which makes every caller
     * treat the store as unavailable.
     */
    private String GetPrefresFolderPath()
    {
        String sdCardAbsPath = MonoJavaHelper.GetSDCardAbsPath();
        String dirPath = null;
        if (sdCardAbsPath != null)
        {
            dirPath = sdCardAbsPath + "/.lingrengame";
        }
        return dirPath;
    };
    /**
     * Returns at once if the map already exists, so repeated calls cost nothing. When the folder
     * is missing and cannot be created, the map stays null and the next IsGamePrefsEnable call
     * tries again.
     */
    private void InitGamePrefres()
    {
        if (m_PrefresMap != null)
        {
            return;
        }

        String folderPath = GetPrefresFolderPath();
        if (folderPath == null)
        {
            Log.e("GamePrefs", "Game Folder Path Is Null!");
            return;
        }

        // Check Folder
        File dirFile = new File(folderPath);
        if (!dirFile.exists())
        {
            // 不存在，需要新建
            if (!dirFile.mkdirs())
            {
                Log.e("GamePrefs", "Game Folder Create Error!:" + folderPath);
                return;
            }
            Log.i("GamePrefs", "Create Prefres Folder Success");
        }

        // An existing file is deserialized; otherwise the store starts empty. If reading the file
        // fails, the map stays null.
        File checkFile = new File(GetPrefresFilePath());
        if (checkFile.exists())
        {
            Log.i("GamePrefs", "Try Reload PrefresFile...");
            // 存在，尝试读取
            ReadGamePrefres();
        }
        else
        {
            m_PrefresMap = new HashMap<String, Object>();
        }
        // Whatever was just loaded matches the file, so nothing is pending.
        m_IsPrefresDirty = false;
    };

    /**
     * Initializes on first use and returns false for as long as storage is unavailable.
     */
    private boolean IsGamePrefsEnable()
    {
        if (m_PrefresMap == null)
        {
            InitGamePrefres();
        }
        return m_PrefresMap != null;
    };
    /**
     * Drops the value without notice when the store cannot be initialized. Otherwise it replaces
     * any old entry for the key and marks the map dirty, so a later WriteGamePrefres saves it.
     */
    private void PutValue2PrefresMap(String key, Object obj)
    {
        if (IsGamePrefsEnable())
        {
            if (m_PrefresMap.containsKey(key))
            {
                m_PrefresMap.remove(key);
            }
            m_PrefresMap.put(key, obj);
            m_IsPrefresDirty = true;
        }
    };
    /**
     * Replaces m_PrefresMap with the HashMap stored in the file. Any of the caught exceptions
     * leaves the previous value in place, which is null when called from InitGamePrefres.
     */
    private void ReadGamePrefres()
    {
        Log.i("GamePrefs", "ReadGamePrefres:" + GetPrefresFilePath());
        ObjectInputStream is = null;
        try {
            is = new ObjectInputStream(new FileInputStream(GetPrefresFilePath()));
            // The cast is unchecked, so the file must hold a HashMap written by WriteGamePrefres.
            m_PrefresMap = (HashMap<String, Object>) is.readObject();
            is.close();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Log.i("GamePrefs", "ReadGamePrefres Success");
    };

    /**
     * The selector is built on first use from m_Activity, so setContext must have been called
     * first; later calls reuse the same instance.
     */
    private void SelectPhotoFromAlbum(){
        if(m_PhotoSelecter == null)
            m_PhotoSelecter = new PhotoSelecter(m_Activity);
        m_PhotoSelecter.SelectSingleFromAlbum();
    }

    private void SelectPhotoFromCamera(){
        if(m_PhotoSelecter == null)
            m_PhotoSelecter = new PhotoSelecter(m_Activity);
        m_PhotoSelecter.SelectSingleFromCamera();
    }

    /**
     * Writes the whole map with Java serialization, overwriting the file, and does nothing while
     * the map is null. The dirty flag is cleared only after writeObject and close both succeed, so
     * a failed write leaves the changes pending.
     */
    private void WriteGamePrefres()
    {
        if (m_PrefresMap != null)
        {
            Log.i("GamePrefs", "WriteGamePrefres:" + GetPrefresFilePath());
			 ObjectOutputStream   os ; 
			try {
				os = new ObjectOutputStream(new FileOutputStream(GetPrefresFilePath()));
                os.writeObject(m_PrefresMap);
                os.close();
                m_IsPrefresDirty = false;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };
    /** 提供上下文。用于访问系统服务。 */
    protected Activity m_Activity;

    /** 处理消息队列，将消息发送到主线程中处理 */
    protected Handler m_Handler;
    /** 加载图片辅助类 */
    private PhotoSelecter m_PhotoSelecter;

    /**
     * Defaults to true and is read back only through GetSupportGotye; SetSupportGotye changes it.
     */
    private boolean supportGotye = true;

    /**
     * 设置Context和Handler对象。
     *
     * @param activity
     *            Activity对象
     * @param handler
     *            用于处理线程间消息传递
     */
    public void setContext(final Activity activity, final Handler handler) {
        m_Activity = activity;
        m_Handler = handler;
    }

    /**
     * SDK实例初始化
     *
     * @param gid
     *            游戏标识
     * @param cid
     *            渠道标识
     * @param companyId
     *            游戏商标识
     */
    public abstract void InitSDK(String gid, String cid, String companyId);

    /**
     * 用户登录
     */
    public abstract void Login();

    /**
     * 退出登录
     */
    public abstract void Logout();

    /**
     * 获取SDK返回的用户会话token
     *
     * @return 用户会话token
     */
    public abstract String GetToken();

    /**
     * 获取SDK返回的用户id
     *
     * @return 用户id
     */
    public abstract String GetSID();

    /**
     * 获取SDK返回的用户名
     *
     * @return 用户名
     */
    public abstract String GetUserName();

    /**
     * @brief 获取以设备信息为基准的用户id。
     * @return 用户id。
     */
    public String GetDeviceId() {
        // Tries the sources in order and returns the first non-empty one with a source tag in
        // front: IMEI 123456 gives imei123456, then the Wi-Fi MAC gives wifi plus the MAC, then
        // the SIM serial gives sn plus the serial. If all are empty, or any call throws, the
        // result is the literal text null.
        Context context = m_Activity;
        StringBuilder deviceId = new StringBuilder();
        try {
            // 依次尝试IMEI、wifi mac地址、SIM卡序列号
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephonyManager.getDeviceId();
            if (!isEmpty(imei)) {
                deviceId.append("imei");
                deviceId.append(imei);
                Log.e("getDeviceId : ", deviceId.toString());
                return deviceId.toString();
            }
            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            String wifiMac = info.getMacAddress();
            if (!isEmpty(wifiMac)) {
                deviceId.append("wifi");
                deviceId.append(wifiMac);
                Log.e("getDeviceId : ", deviceId.toString());
                return deviceId.toString();
            }

            String simSerialNumber = telephonyManager.getSimSerialNumber();
            if (!isEmpty(simSerialNumber)) {
                deviceId.append("sn");
                deviceId.append(simSerialNumber);
                Log.e("getDeviceId : ", deviceId.toString());
                return deviceId.toString();
            }

        } catch (Exception e) {
            // Discards any partial text so that the fallback below yields exactly null rather than
            // a prefix followed by null.
            Log.e("getDeviceId : ", "Fail");
            if (deviceId.length() > 0) {
                deviceId.delete(0, deviceId.length());
            }
        }
        deviceId.append("null");
        Log.e("getDeviceId : ", deviceId.toString());
        return deviceId.toString();
    }

    /**
     * Treats both null and zero-length strings as missing, so a service returning either moves the
     * lookup on to the next source.
     */
    private static boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }

    public boolean GetSupportGotye() {
        return supportGotye;
    }

    public void SetSupportGotye(boolean supported) {
        supportGotye = supported;
    }
    /**
     * 检测SDK是否已经进行了初始化
     *
     * @return true表示已经初始化；否则表示未初始化。
     */
    public abstract boolean IsInit();

    /**
     * 检测SDK是否已经处于登录状态
     *
     * @return true表示已经登录；否则表示未登录。
     */
    public abstract boolean IsLogin();

    /**
     * 手动触发游戏结束给SDK
     */
    public abstract void GameOver();

    /**
     * 设置SDK的Log等级
     *
     * @param logLevel
     *            Log等级
     */
    public abstract void SetLogLevel(int logLevel);

    /**
     * 设置屏幕方向
     *
     * @param orientation
     *            屏幕方向
     */
    public abstract void SetOrientation(int orientation);

    /**
     * 触发支付
     *
     * @param order
     *            订单数据
     */
    public abstract void StartPay(String order);

	// 启动支付SDK
	public void Start3rdPay(String order) {
	
	}
	// 设置是否输出Log
	public void LogSwitch(){
	
	}
	
	// 上传用户信息
	public void UploadUserInfo(String userInfo){
	
	}

	// 获取防沉迷信息
	public  void GetAntiAddictionStatus(){
	
	}
	
	// 获取充值传递的参数
	public String GetPurchaseExtenParam(){
		return "";
	}
	
	//获取登陆传递的参数
	public String GetAuthExtenParam(){
		return "";
	}
	
	public void OnApplicationQuit(){
	
	}

	/**
	 * Dispatches by id: 128 opens the album picker and 256 the camera. Any other id, and the info
	 * string, are ignored here, so a subclass that overrides this loses photo selection unless it
	 * calls super.
	 */
	public void OnGameEvent(int id,String info){
        // 128: 从相册选择图片，256: 拍照
        switch(id){
            case 256:
                SelectPhotoFromCamera();
                break;
            case 128:
                SelectPhotoFromAlbum();
                break;
        }
	}

    public void RecordRechargeSuccess(float amount){

    }

	/**
	 * The base default is server mode (1); a subclass returns PURCHASE_PIPLE_MODE_CLIENT (2) to
	 * select the other path.
	 */
	public int GetPurchasePipleMode(){
		return PURCHASE_PIPLE_MODE_SERVER;
	}

	/**
	 * Returns a JSON string of device, app, screen, carrier and network facts. Only JSONException
	 * and NameNotFoundException are caught; on those, the object built so far is still returned,
	 * and any other exception propagates to the caller.
	 */
	public String GetStatisticsData() {
		JSONObject json = new JSONObject();
		try {
			// 设备
			TelephonyManager phoneManager = (TelephonyManager) m_Activity.getSystemService(Context.TELEPHONY_SERVICE);
			// 应用
			PackageManager packageManager = m_Activity.getPackageManager();
			PackageInfo pi1 = packageManager.getPackageInfo(m_Activity.getPackageName(), 0);
			json.put("platform", Build.DISPLAY);               // 平台
			json.put("equidid", phoneManager.getDeviceId());    // 设备标识
			json.put("appVersion", pi1.versionCode); // App 版本号
			json.put("MobileModel", Build.MODEL); // 手机型号
			// When the IP lookup yields null, JSONObject.put removes the key, so ip is then absent
			// from the output.
			json.put("ip", new InnerIpAddressHelper().getIpAddress(m_Activity));// IP地址
			 
			WindowManager wm = m_Activity.getWindowManager();
			@SuppressWarnings("deprecation")
			int width = wm.getDefaultDisplay().getWidth();
			@SuppressWarnings("deprecation")
			int height = wm.getDefaultDisplay().getHeight();
			// Pixel size of the default display written as width*height, for example 1080*1920.
			json.put("Screen", width + "*" + height);// 屏幕分辨率
			json.put("Mobileversion", Build.ID);// 手机系统版本
			// 获取网络运营商
			json.put("operator", phoneManager.getNetworkOperatorName());
			ConnectivityManager manager = (ConnectivityManager) m_Activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo gprs = manager.getActiveNetworkInfo();
			// Stays undefind when there is no active network or when its type is neither Wi-Fi nor
			// mobile.
			String ntMode = "undefind";
			if (gprs == null) {
				ntMode = "undefind";
			} else {
				if (gprs.getType() == ConnectivityManager.TYPE_WIFI) {
					ntMode = "wifi";
				}
				if (gprs.getType() == ConnectivityManager.TYPE_MOBILE) {
					// Mobile subtypes map to coarse generations: CDMA, GPRS and EDGE give 2G;
					// UMTS, HSDPA and the three EVDO types give 3G; LTE gives 4G; any other
					// subtype stays undefind.
					switch (gprs.getSubtype()) {
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
						ntMode = "2G";
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
						ntMode = "3G";
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						ntMode = "4G";
						break;
					default:
						ntMode = "undefind";
					}
				}
			}
			// 写入 网络类型
			json.put("netmode", ntMode);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 返回上一级
	 */
	public void BackPressed() {
		// Forwards the back press to the Unity object SDKHandler through its OnBackPressed method
		// with argument 0; a subclass can override this to handle the press inside the SDK.
		UnityPlayer.UnitySendMessage("SDKHandler", "OnBackPressed", "0");
	}

	/**
	 * 检测App版本
	 */
	public void CheckAppVersion() {
		// Reports result 0 to Unity straight away, without any check; a subclass overrides this to
		// run a real version check.
		UnityPlayer.UnitySendMessage("SDKHandler", "OnAppVersionCheckResult",
				"0");
	}

	// 充值方式
	public static final int PURCHASE_PIPLE_MODE_SERVER = 1;
	public static final int PURCHASE_PIPLE_MODE_CLIENT = 2;
	/**
	 * A non-static inner class, so each instance belongs to a BaseSDKManager. It picks the Wi-Fi
	 * address when Wi-Fi is enabled and otherwise asks InetAddress for the local host address.
	 */
	class InnerIpAddressHelper {
	    public String getIpAddress(Activity context) {
	        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	        
	        if (wifiManager.isWifiEnabled()) {
	            return getIpAddressFromWifi(wifiManager);
	        } else {
	            return getLocalIpAddress();
	        }
	        
	    }

	    // wifi连接时通过该方法获取ip
	    private String getIpAddressFromWifi(WifiManager wifiManager) {
	        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	        int ipAddress = wifiInfo.getIpAddress();
	        
	        return intToIp(ipAddress);
	    }
	    
	    // 将整型ip转换为点分形式
	    private String intToIp(int i) {
	        // The Wi-Fi integer holds the first octet in its low byte. For i = 0x0100A8C0 the
	        // parts are 0xC0, 0xA8, 0x00 and 0x01, giving 192.168.0.1. Each & 0xFF also clears the
	        // sign bits that >> copies in when the top byte is 128 or more.
	        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
	    }
	    
	    // wifi尚未连接时通过该方法获取ip
	    private String getLocalIpAddress() {
	        try {
	            return InetAddress.getLocalHost().getHostAddress();
	        } catch (UnknownHostException e) {
	            e.printStackTrace();
	        }
	        
	        // Returns null when the local host name cannot be resolved.
	        return null;
	    }
	}
	
	// 重启Mono
	public void RestartMono() {
		// Sets a restart flag in shared preferences, then ends the activity and the process.
		// commit writes synchronously, so the flag is stored before System.exit ends the process.
		Log.i("BaseSDKManager", "RestartMono");
		// MODE_MULTI_PROCESS exists only from Honeycomb on, so older versions use MODE_PRIVATE;
		// clearRestartState makes the same choice, so both methods open the file the same way.
		SharedPreferences share = m_Activity.getSharedPreferences("Zenvorio",
				Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Activity.MODE_PRIVATE
						: Activity.MODE_MULTI_PROCESS);
		Editor editor = share.edit();
		editor.putBoolean("zenvorio_restart", true);
		editor.commit();
		m_Activity.finish();
		System.exit(0);
	}

	/**
	 * 框架内需要监听的周期方法
	 */
	public void onCreate(Bundle savedInstanceState) {

	}

	public void onStart() {

	}

	public void onResume() {

	}

	public void onPause() {

	}

	public void onStop() {

	}

	public void onDestroy() {

	}

	public void onRestart() {

	}

	public void onSaveInstanceState(Bundle outState) {

	}

	public void onConfigurationChanged(Configuration newConfig) {

	}

	public void onNewIntent(Intent intent) {

	}

	/**
	 * Like the other empty lifecycle hooks, this lets a subclass receive activity results; the
	 * base class does nothing with them.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Removes the restart flag 5000 ms later on m_Handler's thread, so setContext must already
	 * have supplied a handler. Until the delay passes, a check of the flag still sees the restart.
	 */
	public void clearRestartState() {
		m_Handler.postDelayed(new Runnable() {
			public void run() {
				SharedPreferences share = m_Activity.getSharedPreferences(
						"Zenvorio",
						Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Activity.MODE_PRIVATE
								: Activity.MODE_MULTI_PROCESS);
				Editor editor = share.edit();
				editor.remove("zenvorio_restart");
				editor.commit();
			}
		}, 5000);
	}
	
	/**
	 * True only when the default locale's country is CN; TW, every other country and an empty
	 * country all give false.
	 */
	public boolean IsSimpleChinese() {
		boolean isChinese = false;
		String country = Locale.getDefault().getCountry();
		if (country.equals("CN")) {
			isChinese = true;
		} else if (country.equals("TW")) {
			isChinese = false;
		}
		return isChinese;
	}

	// 小米推送
	public void registerPush() {
		// Reads the MiPush app id and key from the manifest meta-data and drops the first
		// character of each before registering. Both values must therefore be present and at least
		// one character long; for example, a stored Xabc registers as abc.
		String xiaoMiPushAppID = getMetaStringValue("XiaoMiPushAppID");
		String xiaoMiPushAppAppKey = getMetaStringValue("XiaoMiPushAppAppKey");
        xiaoMiPushAppID = xiaoMiPushAppID.substring(1);
        xiaoMiPushAppAppKey = xiaoMiPushAppAppKey.substring(1);
        
        Log.i("MiPush","registerPush appId "+xiaoMiPushAppID);
		MiPushClient.registerPush(m_Activity, xiaoMiPushAppID,
				xiaoMiPushAppAppKey);
	}

	public void unregisterPush() {
		Log.i("MiPush","unregisterPush");
		MiPushClient.unregisterPush(m_Activity);
	}

	/**
	 * Returns the string stored under key in the application's manifest meta-data. It gives an
	 * empty string when the package info cannot be read, and null when the key is absent or its
	 * value is not a string.
	 */
	public String getMetaStringValue(String key) {
		ApplicationInfo info = null;
		try {
			info = m_Activity.getPackageManager().getApplicationInfo(
					m_Activity.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		if (info == null)
			return "";
		return info.metaData.getString(key);

	}

	// get the registration id for this service.
	public String getRegId(){
		Log.i("MiPush","getRegId");
		return MiPushClient.getRegId(m_Activity);
	}

	/**
	 * Nothing here catches the declared IllegalArgumentException, so it reaches the caller.
	 */
	public void checkManifest()
			throws IllegalArgumentException {
		Log.i("MiPush","checkManifest");
		MiPushClient.checkManifest(m_Activity);
	}

	public void setAlias(String alias,
			String category) {
		Log.i("MiPush","setAlias "+alias+" "+category);
		MiPushClient.setAlias(m_Activity, alias, category);
	}

	public void unsetAlias(String alias, String category) {
		Log.i("MiPush","unsetAlias "+alias+" "+category);
		MiPushClient.unsetAlias(m_Activity, alias, category);
	}

	public List<String> getAllAlias() {
		Log.i("MiPush","getAllAlias ");
		return MiPushClient.getAllAlias(m_Activity);
	}

	public void subscribe(String topic, String category) {
		Log.i("MiPush","subscribe "+topic+" "+category);
		MiPushClient.subscribe(m_Activity, topic, category);
	}

	public void unsubscribe(String topic, String category) {
		Log.i("MiPush","unsubscribe "+topic+" "+category);
		MiPushClient.unsubscribe(m_Activity, topic, category);
	}

	public List<String> getAllTopic() {
		Log.i("MiPush","getAllTopic ");
		return MiPushClient.getAllTopic(m_Activity);
	}

	public void pausePush(String category) {
		Log.i("MiPush","pausePush "+category);
		MiPushClient.pausePush(m_Activity, category);
	}

	public void resumePush(String category) {
		Log.i("MiPush","resumePush "+category);
		MiPushClient.resumePush(m_Activity, category);
	}

	/**
	 * The hour and minute pairs are passed through unchanged; no range checking happens here.
	 */
	public void setAcceptTime(int startHour, int startMin, int endHour,
			int endMin, String category) {
		Log.i("MiPush","setAcceptTime "+startHour+" "+startMin+" "+endHour+" "+endMin+" "+category);
		MiPushClient.setAcceptTime(m_Activity, startHour, startMin, endHour,
				endMin, category);
	}

	public void setLocalNotificationType(int type) {
		Log.i("MiPush","setLocalNotificationType "+type);
		MiPushClient.setLocalNotificationType(m_Activity, type);
	}

	public void clearLocalNotificationType() {
		Log.i("MiPush","clearLocalNotificationType ");
		MiPushClient.clearLocalNotificationType(m_Activity);
	}

	public void clearNotification() {
		Log.i("MiPush","clearNotification ");
		MiPushClient.clearNotification(m_Activity);
	}

	/**
	 * This overload clears only the notification with this id; the version without arguments
	 * clears them all.
	 */
	public void clearNotification(int notifyId) {
		Log.i("MiPush","clearNotification "+notifyId);
		MiPushClient.clearNotification(m_Activity, notifyId);
	}

	public void reportMessageClicked(String msgId) {
		Log.i("MiPush","reportMessageClicked "+msgId);
		MiPushClient.reportMessageClicked(m_Activity, msgId);
	}
	/**
	 * Delegates to MonoJavaHelper, which returns the app's internal files directory with a
	 * trailing slash.
	 */
	public String GetInnerStoragePath()
	{
        return MonoJavaHelper.GetInnerStoragePath(m_Activity);
	}

	/**
	 * Joins the names of the running app processes with a semicolon after each, for example
	 * com.a;com.b; while an empty list gives an empty string.
	 */
	public String GetProcessNameList()
	{
	    ActivityManager am = (ActivityManager)m_Activity.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
	    StringBuilder sb = new StringBuilder();
	    for(ActivityManager.RunningAppProcessInfo info: list) {
	        sb.append(info.processName).append(";");
	    }
	    return sb.toString();
	}
}

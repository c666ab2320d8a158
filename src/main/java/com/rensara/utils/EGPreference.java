/*
 * Key-value store for SDK account and device settings, kept in a file of key=value| pairs under
 * the app's files folder with SharedPreferences as fallback. Reads and writes use the file only
 * while external storage reports MEDIA_MOUNTED. A read falls back to the prefs when the key is
 * absent from the file, and a save falls back when the file write fails. Each save reads the whole
 * file, changes one entry and rewrites it.
 */
package com.rensara.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class EGPreference
{
    //登陆账号信息
    public static String EG_PREF_NAME = "eg_account";
    public static String EG_PREF_OLDPWD = "eg_oldPwd";
    public static String EG_PREF_NEWPWD = "eg_newPwd";
    public static String EG_PREF_TYPE = "eg_type";

    public static String EG_PREF_REMEMBER_PWD = "remember_pwd";
    public static String EG_PREF_PWD_LEN = "pwd_len";
    public static String EG_PREF_LOGIN_TYPE = "login_type";
    public static String EG_PREF_ISBINDED = "isbinged";
    public static String EG_PREF_LOGIN_DIRECTLY = "login_directly";


    //是否第一次运行
    public static String EG_SDK_ISFIRST = "isfirst";
    public static String EG_SDK_DEVICEREG = "devicereg";
    public static String EG_SDK_DEVICEID = "deviceid";

    /**
     * Name of the SharedPreferences file used as fallback.
     */
    private static String EG_SDK_PREF_TAG = "com.rensara.sdk.acc2";

    // the account file lives in the app's private files folder, which no other app can read
    private static String EG_SDK_SDCARD_DIR = "/com.rensara.sdk2";
    private static String EG_SDK_SDCARD_FILE = "/acc";

    private static final String TAG = "EGSDK.Pref";

    /**
     * Returns true if either store was cleared.
     */
    public static boolean clearPrefs(Context context) {
        boolean result = false;
        String state = Environment.getExternalStorageState();
        if(state.equals(Environment.MEDIA_MOUNTED)) {
            if(clearPrefsOfSdcard(context)) {
                result = true;
            }
        }
        // the shared prefs are cleared too, as readString falls back to them
        SharedPreferences sp = context.getSharedPreferences(EG_SDK_PREF_TAG, Context.MODE_PRIVATE);
        logDbg("clearPrefs sharedpref");
        // commit() sits before the ||, so the prefs are cleared even when the file was already
        // emptied.
        result = sp.edit().clear().commit() || result;
        return result;
    }

    private static boolean clearPrefsOfSdcard(Context context) {
        // Writing an empty map truncates the file to zero bytes instead of deleting it.
        return writePrefsToSdcard(context, new HashMap<String, String>());
    }

    private static void logDbg(String msg) {
        EGUtil.log(TAG, msg);
    }

    /**
     * An empty or missing value returns defValue without parsing; otherwise parsing goes through
     * EGUtil.getIntFromString with the same default.
     */
    public static int readInt(Context context, String key, int defValue) {
        String strData = readString(context, key);
        if(strData != null && strData.length() > 0) {
            return EGUtil.getIntFromString(strData, defValue);
        } else {
            return defValue;
        }
    }

    private static Map<String, String> readPrefsFromSdcard(Context context) {
        String path = context.getFilesDir().getAbsolutePath() + EG_SDK_SDCARD_DIR + EG_SDK_SDCARD_FILE;
        File file = new File(path);
        if(file.exists()) {
            FileInputStream ins = null;
            try {
                ins = new FileInputStream(file);
                // available() is taken as the whole file size; a zero-length file returns null,
                // the same as a missing one.
                int availAble = ins.available();
                if(availAble > 0) {
                    byte[] buffer = new byte[availAble + 1];
                    int len = ins.read(buffer);
                    if(len > 0) {
                        Map<String, String> map = EGUtil.getKeyValueMap(new String(buffer));
                        for (Map.Entry<String, String> entry : map.entrySet()) {
                            // Undoes the URL encoding applied in writePrefsToSdcard, e.g. "a+b%3D"
                            // back to "a b=".
                            entry.setValue(URLDecoder.decode(entry.getValue(), "UTF-8"));
                        }
                        return map;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeInputStream(ins);
            }
        }
        // null also covers read or decode errors; saveString then starts from an empty map, and
        // readString falls back to the prefs.
        return null;
    }

    public static String readString(Context context, String key) {
        String result = "";
        String state = Environment.getExternalStorageState();
        if(state.equals(Environment.MEDIA_MOUNTED)) {
            Map<String, String> mapObj = readPrefsFromSdcard(context);
            // A key found in the file wins over the prefs, even when its value is empty.
            if(mapObj != null && mapObj.containsKey(key)) {
            	result = mapObj.get(key);
                logDbg("readString from sdcard:" + key);
                return result;
            }
        }

        SharedPreferences sp = context.getSharedPreferences(EG_SDK_PREF_TAG, Context.MODE_PRIVATE);
        // Absent keys give "", never null.
        result = sp.getString(key, "");
        logDbg("readString from data:" + key);
        return result;
    }

    public static boolean saveInt(Context context, String key, int value) {
        // Stored as decimal text, e.g. 42 becomes "42".
        return saveString(context, key, String.valueOf(value));
    }

    public static boolean saveString(Context context, String key, String value) {
        String state = Environment.getExternalStorageState();

        if(state.equals(Environment.MEDIA_MOUNTED)) {
            // Read-modify-write of the whole file: other keys are kept, and an entry with the same
            // key is replaced.
            Map<String, String> mapObj = readPrefsFromSdcard(context);
            if(mapObj == null) {
                mapObj = new HashMap<String, String>();
            }
            if(mapObj != null) {
            	mapObj.put(key, value);
            }
            if(writePrefsToSdcard(context, mapObj)) {
                logDbg("saveString to sdcard:" + key);
                return true;
            }
        }

        // Reached when storage isn't mounted or the file write failed; the value then lives only
        // in the prefs.
        SharedPreferences sp = context.getSharedPreferences(EG_SDK_PREF_TAG, Context.MODE_PRIVATE);
        logDbg("saveString to data:" + key);
        return sp.edit().putString(key, value).commit();
    }

    private static boolean writePrefsToSdcard(Context context, Map<String, String> mapData) {
        String dirPath = context.getFilesDir().getAbsolutePath() + EG_SDK_SDCARD_DIR;
        File fileDir = new File(dirPath);
        if(!fileDir.exists()) {
            // Creates only this one folder; its parent is the app's files folder.
            fileDir.mkdir();
        }
        if(fileDir.exists()) {
            File fileToWrite = new File(fileDir.getAbsolutePath() + EG_SDK_SDCARD_FILE);
            FileOutputStream fos = null;
            try {
                // Opens in overwrite mode, so the file holds exactly the map passed in.
                fos = new FileOutputStream(fileToWrite);
                if(fos != null) {
                    Set<String> keys = mapData.keySet();
                    Iterator<String> i = keys.iterator();
                    StringBuilder sb = new StringBuilder();
                    while (i.hasNext()) {
                        String key = i.next();
                        String val = mapData.get(key);
                        // the value is URL-encoded, so its own '=' and '|' can't split it
                        sb.append(key + "=" + URLEncoder.encode(String.valueOf(val), "UTF-8") + "|");
                    }
                    // getBytes uses the platform charset, as does new String when reading back.
                    fos.write(sb.toString().getBytes());
                    fos.flush();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeOutputStream(fos);
            }
        }
        return false;
}}

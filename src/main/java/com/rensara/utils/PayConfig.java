/*
 * Holds payment settings as mutable static strings that any code may read or assign. APPKEY and
 * every provider field stay null until something assigns them; only the two Google fields start
 * with values.
 */
package com.rensara.utils;

/**
 * Payment settings: the app key signs every request (EGUtil.getSign); the provider keys come
 * from assets/rensara.properties (NetWorkMgr.initPaymentParams).
 */
public class PayConfig {
    public static String APPKEY;
    /**
     * The Google Play public key, used as set here until something assigns another value.
     */
    public static String GOOGLE_PUBLIC_KEY = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
    /**
     * PayTest passes this value to GGPay.init as the notify address when it builds a fresh billing
     * helper.
     */
    public static String GOOGLE_EG_NOTIFY = "https://api.gamesdk.example/gamepaysdk/pay/sdk/google_pay/notify";

    public static String FORTUMO_SERVER_ID;
    public static String FORTUMO_INAPP_SECRET;
    public static String MOLSecret_Key;
    public static String MOLApplication_Code;
    public static String MIMOPAY_merchantCode;
    public static String MIMOPAY_secretKeyStaging;
    public static String MIMOPAY_secretKeyGateway;
    public static String cm_guid;
    public static String cm_secretKey;
    public static String upay_key;
    public static String upay_secret;
    public static String upay_channelkey;
    public static String mycard_KEY;
    public static String mycard_FacserviceID;
}

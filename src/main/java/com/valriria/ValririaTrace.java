package com.valriria;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class ValririaTrace {
	private static boolean connectable(Context context) {

		ConnectivityManager conn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = conn.getActiveNetworkInfo();
		if( network != null ){
			if( network.isConnected() ){
				return true;
			}
		}
		
		return false;
	}
	
	private static String[] postRequest(String strUrl, String content) {

		URL url = null;
		HttpURLConnection urlConnection = null;
		String resultData = "";
		int responseCode = 0;
		BufferedReader reader = null;
		
		
		try {
			url = new URL(strUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(30 * 1000);
			urlConnection.setReadTimeout(30 * 1000);
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			
			byte[] bypes = content.getBytes("UTF-8");
			urlConnection.setRequestProperty("Content-Length", String.valueOf(bypes.length));
			urlConnection.connect();
			
			OutputStream outStream = urlConnection.getOutputStream();
			DataOutputStream printout = new DataOutputStream (outStream);
			printout.write(bypes);
			printout.flush ();
			printout.close ();
			responseCode = urlConnection.getResponseCode();
			
			try {
				//read normal header and data from server
            	reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            }	catch (Exception e) {
            	//read error header and data from server
            	reader = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
			}
            
			String line;
        	while((line = reader.readLine()) != null) {
        		resultData += line;
        	}
            reader.close();
            reader = null;
		
		} catch (SocketTimeoutException e) {
			responseCode = -1001;
		} catch (Exception e) {
			if( e.getMessage() != null ){
				Log.w("ValririaTrace", e.getMessage());
			}else{
				e.printStackTrace();
			}
		} finally {
            
            if (reader != null) {
            	try {
            		reader.close();
            	} catch (IOException e) {}
            }
			
			// close connection here
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		
		return new String[]{ String.valueOf(responseCode), resultData };
	}
	
	public static void send(final Context context, final String gameId, final String applyId) {
		
		if( gameId.isEmpty() || applyId.isEmpty() ){
			Log.w("ValririaTrace", "Please enter your id.");
			
			return;
		}
		
		if( !connectable(context) ){
			Log.w("ValririaTrace", "Connection error.");
			
			return;
		}
		
		(new Thread(new Runnable() {
			public void run() {
				
				String uuid = "";
				try{
					uuid = AdvertisingIdClient.getAdvertisingIdInfo( context ).getId();
				} catch (ClassCastException e) {
					Log.w("ValririaTrace", "Class Not Found : com.google.android.gms.ads.identifier.AdvertisingIdClient.");
				} catch (Exception e) {
					if( e.getMessage() != null ){
						Log.w("ValririaTrace", e.getMessage());
					}else{
						e.printStackTrace();
					}
				}
				
				if( uuid.isEmpty() ){
					Log.w("ValririaTrace", "Fail to get advertising id.");
					
					return;
				}
				
				String[] result = postRequest(
					"https://www.valriria.com.tw/portal/analysis/openreturn/",
					"GAME_ID=" + gameId + "&APPLY_ID=" + applyId + "&UUID=" + uuid
				);
				
				if( Integer.parseInt(result[0]) == HttpURLConnection.HTTP_OK ){
					Log.i("ValririaTrace", "Connection success");
				}else{
					Log.w("ValririaTrace", "Connection error.");
				}
			}
		})).start();
		
		return;
	}
}

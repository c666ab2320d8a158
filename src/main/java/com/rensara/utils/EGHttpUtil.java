package com.rensara.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP calls to the SDK server. When the system property eg.server is set (e.g.
 * "http://127.0.0.1:8080"), every request goes to that scheme and host instead of the URL's own.
 */
public class EGHttpUtil {
    private static final String TAG = "EGHttpUtil";

    /**
     * Posts the params form-encoded and returns the response body, or null when the request fails.
     */
    public static String doPost(String url, Map<String, String> params, String encoding) {
        return request(url, "POST", getRequestData("POST", params, encoding));
    }

    /**
     * Returns the response body, or null when the request fails.
     */
    public static String get(String url) {
        return request(url, "GET", null);
    }

    /**
     * The URL-encoded params, joined with '&'; for "GET" it starts with '?' so it can be appended
     * to a URL. Params without a value are left out.
     */
    public static String getRequestData(String method, Map<String, String> params, String encoding) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                sb.append(sb.length() > 0 ? "&" : "").append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(entry.getValue(), encoding));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "GET".equals(method) ? "?" + sb : sb.toString();
    }

    private static String request(String url, String method, String body) {
        String server = System.getProperty("eg.server");
        if (server != null) {
            url = server + url.substring(url.indexOf('/', url.indexOf("//") + 2));
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(method);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                IOUtils.closeOutputStream(out);
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            IOUtils.closeInputStream(in);
            return buffer.toString("UTF-8");
        } catch (Exception e) {
            EGUtil.log(TAG, "request failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

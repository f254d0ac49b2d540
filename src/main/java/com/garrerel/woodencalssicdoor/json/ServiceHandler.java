package com.garrerel.woodencalssicdoor.json;

import android.util.Log;

import com.nostra13.universalimageloader.utils.IoUtils;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Calls a web service with URL-encoded parameters.
 */
public class ServiceHandler {

    /**
     * Sends params to url and returns the response body, or null when the call fails. Method 1,
     * the only one the app uses, is a GET with the params as its query.
     */
    public String makeServiceCall(String url, int method, List<NameValuePair> params) {
        try {
            StringBuilder query = new StringBuilder();
            for (NameValuePair pair : params) {
                // A null name or value throws here, so the call returns null. Spaces encode as
                // '+': q="a b" gives "q=a+b".
                query.append(query.length() == 0 ? "" : "&")
                        .append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url + (url.contains("?") ? "&" : "?") + query).openConnection();
            // Statuses of 400 and up throw from getInputStream, so they also return null.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                IoUtils.copyStream(in, body, null);
                return body.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.e("ServiceHandler", "call failed: " + e);
            return null;
        }
    }
}

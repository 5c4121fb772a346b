/*
 * Performs blocking HTTP GET requests, plus an asynchronous wrapper that uses one thread per call.
 * httpGet returns the response body as a string only for status 200. For any other status or
 * failure it returns null, after closing its streams and disconnecting. getAsync runs httpGet on a
 * new thread and passes the result, possibly null, to the callback on that same thread.
 */
package com.eldevex.jdsdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    public interface HttpCallback {
        void onResult(String result);
    }

    public static String httpGet(String url) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            URL realUrl = new URL(url);
            //打开和URL之间的连接
            connection = (HttpURLConnection) realUrl.openConnection();
            //设置通用的请求属性
            connection.setReadTimeout(5000);
            connection.setConnectTimeout(5000);
            // These set JVM-wide default timeouts on every call, on top of the 5-second limits set
            // on this connection.
            System.setProperty("sun.net.client.defaultConnectTimeout", "5000");
            System.setProperty("sun.net.client.defaultReadTimeout", "5000");
            connection.setRequestMethod("GET");
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            int responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                //连接成功、可通过inputStream获取数
                inputStream = connection.getInputStream();
                outputStream = new ByteArrayOutputStream();
                byte[] bytes = new byte[128];
                int len = 0;
                while ((len = inputStream.read(bytes)) != -1) {
                    outputStream.write(bytes, 0, len);
                }
                outputStream.flush();
                // The body is decoded with the platform default charset by
                // ByteArrayOutputStream.toString().
                return outputStream.toString();
            } else {
                // Caught by the catch below, so callers get null rather than this exception.
                throw new RuntimeException(" responseCode is not 200 ... ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
            }
            try {
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
            }
            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    public static void getAsync(final String url, final HttpCallback callback) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String result = httpGet(url);
                    // Exceptions thrown by the callback are caught and printed here instead of
                    // reaching the thread's uncaught-exception handling.
                    if (null != callback)
                        callback.onResult(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


}

/*
 * Fetches authorisation data over HTTP. getNetProxy picks an HTTP proxy from the active mobile
 * network. tsAuthRequest opens the given URL with that proxy, reads one line and passes it to
 * parseJsonToObject, which builds a TSAuthBean with an optional TSSignatureBean. getServerTime
 * follows the same connect, read and disconnect steps against a fixed endpoint, and both network
 * methods turn IO failures into TSAuthException codes.
 */
package com.game.count.platform.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class TSAuthGetter {

    /**
     * Conntect timeout
     */
    private final int CONNECT_TIMEOUT = 10000;

    /**
     * Read timeout
     */
    private final int READ_TIMEOUT = 30000;

    /**
     * Get net proxy
     * 
     * @param context
     *            application context
     * @return net proxy
     */
    private Proxy getNetProxy(Context context) {
        // Returns null, meaning a direct connection, except on a non-Wi-Fi network whose extra
        // info is one of the two listed values; any exception is printed and also gives null.
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();

            if (activeNetInfo == null)
                return null;

            int type = activeNetInfo.getType();
            // A Wi-Fi network never gets a proxy, whatever its extra info says.
            if (type == ConnectivityManager.TYPE_WIFI)
                return null;

            String proxyHost = null;
            String extraInfo = activeNetInfo.getExtraInfo();
            if (extraInfo == null)
                return null;

            // Only these two exact, case-sensitive values select the fixed proxy host on port 80;
            // for example "3gwap" gets an HTTP proxy, while "3GWAP" or any other value connects
            // directly.
            if (extraInfo.equals("3gwap") || extraInfo.equals("uniwap"))
                proxyHost = "10.0.0.172";

            if (proxyHost != null)
                return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
                        proxyHost, 80));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Get server time
     * 
     * @param proxy
     *            net proxy
     * @return server time & TS_AUTH_ERROR
     */
    private String getServerTime(Proxy proxy) throws TSAuthException {
        String urlString = "http://api.service.example/time.php";
        InputStream is = null;
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            // to make url
            URL url = new URL(urlString);

            // A null proxy falls back to the no-argument openConnection.
            if (proxy != null)
                connection = (HttpURLConnection) url.openConnection(proxy);
            else
                connection = (HttpURLConnection) url.openConnection();

            // to set connect timeout
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            // to set read timeout
            connection.setReadTimeout(READ_TIMEOUT);

            is = connection.getInputStream();

            // to read data
            reader = new BufferedReader(new InputStreamReader(is));

            // Only the first line of the body is returned, without its line terminator; an empty
            // body makes readLine return null.
            return reader.readLine();
        }
        catch (IOException e) {
            // Both timeout types map to the connect-timeout code, so a slow read after a
            // successful connect is reported the same as a failed connect; every other IOException
            // gets the IO-error code.
            if(e instanceof ConnectTimeoutException)
                throw new TSAuthException(e, TSAuthException.TS_AUTH_EXCEPTION_CONNECT_TIMEOUT);
            else if (e instanceof SocketTimeoutException)
                throw new TSAuthException(e, TSAuthException.TS_AUTH_EXCEPTION_CONNECT_TIMEOUT);
            else
                throw new TSAuthException(e, TSAuthException.TS_AUTH_EXCEPTION_IO_ERROR);
        }
        finally {
            // disconnect is the only cleanup step here, and it runs on both the return path and
            // the throw path.
            if (connection != null)
                connection.disconnect();
        }

    }

    /**
     * Parse json to signature object
     * 
     * @param json
     *            TS_AUTH_SERVER_RET
     * @return TS_AUTH_BEAN
     * @throws TSAuthException
     */
    private Object parseJsonToObject(String json) throws TSAuthException {
        // A bean is returned for any JSON that parses, whatever its code; only a code of 200 with
        // a data object fills in the signature.
        TSAuthBean authBean = new TSAuthBean();
        
        JSONObject jObject = null;
        try{
            // Malformed JSON is rethrown as TSAuthException through the constructor without a
            // code, so it carries the unknown-error code.
            jObject = new JSONObject(json);
        }
        catch(JSONException e){
           throw new TSAuthException(e); 
        }
        
        // The opt getters do not throw on missing keys; a missing code becomes 0, which then fails
        // the 200 check below.
        int code = jObject.optInt("code");
        String msg = jObject.optString("msg");
        
        authBean.setCode(code);
        authBean.setMsg(msg);
        
        // Example: {"code":200,"data":{"token":"t"}} gives code 200 and a signature whose token is
        // "t" and whose other fields take optString's default; {"code":403} gives code 403 with no
        // signature set.
        if(code == 200){
            JSONObject jObjectData = jObject.optJSONObject("data");
            if(jObjectData != null){
                TSSignatureBean signatureBean = new TSSignatureBean();
                signatureBean.setToken(jObjectData.optString("token"));
                signatureBean.setSecret(jObjectData.optString("secret"));
                signatureBean.setOnce(jObjectData.optString("once"));
                signatureBean.setTimestamp(jObjectData.optString("timestamp"));
                authBean.setData(signatureBean);
            }
        }
        
        return authBean;
    }

    /**
     * Authorization request
     * 
     * @return TS_AUTH_BEAN
     */
    private TSAuthBean tsAuthRequest(String requestUrl, Proxy proxy)
            throws TSAuthException {
        BufferedReader reader = null;
        HttpURLConnection connection = null;
        URL url = null;

        InputStream is = null;

        try {
            // to make url
            url = new URL(requestUrl);

            if (proxy != null)
                connection = (HttpURLConnection) url.openConnection(proxy);
            else
                connection = (HttpURLConnection) url.openConnection();

            // to set connect timeout
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            // to set read timeout
            connection.setReadTimeout(READ_TIMEOUT);

            is = connection.getInputStream();

            // to read data
            reader = new BufferedReader(new InputStreamReader(is));
            
            // The cast holds because parseJsonToObject always builds a TSAuthBean; a parse failure
            // comes out as TSAuthException, which the IOException catch below does not intercept,
            // though the finally still disconnects.
            return (TSAuthBean)parseJsonToObject(reader.readLine());
            
        }
        catch (IOException e) {
            // Unlike getServerTime, SocketTimeoutException is not singled out here, so a read
            // timeout gets the IO-error code.
            if(e instanceof ConnectTimeoutException)
                throw new TSAuthException(e, TSAuthException.TS_AUTH_EXCEPTION_CONNECT_TIMEOUT);
            else
                throw new TSAuthException(e, TSAuthException.TS_AUTH_EXCEPTION_IO_ERROR);
        }
        finally {
            if (connection != null)
                connection.disconnect();
        }
    }

}

/*
 * Runs one HTTP request in the background and turns the reply into a TaskResult. _doInBackground
 * reads the method, URL, parameter manager, Context and request id from its argument array, then
 * calls httpGet or httpPost. Each of these builds a fresh client through getHttpClient with its
 * own timeouts and adds a Basic authorization header. GET puts the URL-encoded parameters in the
 * query string and may go through a proxy chosen by getNetProxy, while POST sends them as a
 * form-encoded or multipart body. The status, the body's first line and any failure are then
 * mapped to a numeric code and message.
 */
package com.game.count.platform.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.game.count.platform.auth.TSAuthException;
import com.game.count.platform.http.HttpPostParamsUtil;
import com.game.count.platform.http.HttpRequest;
import com.game.count.platform.http.HttpRequestParamManager;
import com.game.count.platform.utils.UrlUtil;
import com.game.count.platform.utils.WaderDebug;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 
 * 这个类，封装了服务器的请求接口：http的get方法和http的post方法，post方法在有文件时使用MultPart格式。
 */
public class HttpRequestTask extends GenericTask {
    private static final String TAG = "GameCount";

    private final String MULTIPART_FORM_DATA = "multipart/form-data";
    /**
     * Values are in milliseconds for getHttpClient: GET allows 10 s to connect and 30 s between
     * reads, and POST allows 60 s for both.
     */
    private final int DEFAULT_CONNECTION_TIMEOUT_GET = 10 * 1000;
    private final int DEFAULT_SOCKET_TIMEOUT_GET = 30 * 1000;
    private final int DEFAULT_CONNECTION_TIMEOUT_POST = 60 * 1000;
    private final int DEFAULT_SOCKET_TIMEOUT_POST = 60 * 1000;

    /**
     * Both values are encoded into the Basic authorization header that httpGet and httpPost add to
     * every request.
     */
    private final String AUTH_USER_NAME = "AUTH_USER_PLACEHOLDER";
    private final String AUTH_PASS_WORD = "AUTH_PASSWORD_PLACEHOLDER";
    public HttpRequestTask() {

    }

    /**
     * Each call builds a new DefaultHttpClient, so no client state is shared between requests.
     */
    private HttpClient getHttpClient(int connectionTimeout, int socketTimeout) {
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
        HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        return httpClient;
    }

    /**
     * Returns a proxy host only when the active network is not Wi-Fi and its extra info equals one
     * of the two listed names. With no active network, on Wi-Fi, with any other name, or if the
     * lookup throws, it returns null and httpGet sets no proxy.
     */
    private String getNetProxy(Context context) {
        String netHost = null;

        try {
            ConnectivityManager current = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = current.getActiveNetworkInfo();
            if (info != null && info.getType() != ConnectivityManager.TYPE_WIFI) {
                String extraInfo = info.getExtraInfo();
                if (extraInfo != null) {
                    if (extraInfo.equals("3gwap") || extraInfo.equals("uniwap")) {
                        netHost = "10.0.0.172";
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return netHost;

    }

    /**
     * 功能： 向服务器发送get请求 返回值：HttpResponse
     */
    private HttpResponse httpGet(Context context, String strUrl,
            HttpRequestParamManager httpRequestParamManager) throws ClientProtocolException,
            IOException, TSAuthException {
        String url = UrlUtil.constructUrl(strUrl,
                UrlUtil.parameters2String(httpRequestParamManager));// get请求将参数拼接到url后面，并且对参数进行url编码
        WaderDebug.d("HttpRequestTask url with param: ", url);
        WaderDebug.sys(TAG, url);
        HttpClient httpClient = getHttpClient(DEFAULT_CONNECTION_TIMEOUT_GET,
                DEFAULT_SOCKET_TIMEOUT_GET);

        // If access point was wap, need set proxy ip address
        String netProxy = getNetProxy(context);
        if (!TextUtils.isEmpty(netProxy)) {
            HttpHost proxy = new HttpHost(netProxy);
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }

        HttpGet httpGet = new HttpGet(url);

        // The false argument makes this a server Authorization header rather than a proxy one.
        httpGet.addHeader(BasicScheme.authenticate(
                new UsernamePasswordCredentials(AUTH_USER_NAME, AUTH_PASS_WORD), "UTF-8", false));
        HttpResponse httpResponse = httpClient.execute(httpGet);

        return httpResponse;

    }

    /**
     * 功能： 向服务器发送post请求 返回值：HttpResponse
     */
    private HttpResponse httpPost(Context context, String url,
            HttpRequestParamManager httpRequestParamManager) throws ClientProtocolException,
            IOException, TSAuthException {
        WaderDebug.d(TAG, "url: " + url);
        HttpPost httpPost = new HttpPost(url);

        httpPost.addHeader(BasicScheme.authenticate(
                new UsernamePasswordCredentials(AUTH_USER_NAME, AUTH_PASS_WORD), "UTF-8", false));

        // The whole body is built in memory before sending; 1 MB is only the starting capacity,
        // and the stream grows past it.
        ByteArrayOutputStream postBuffer = new ByteArrayOutputStream(1024 * 1024); // 1M

        // hasFile picks the encoding. With a file, the body is multipart and the receiver splits
        // it on the BOUNDARY named in the Content-Type. Otherwise the body is the UTF-8
        // URL-encoded k=v&k2=v2 string.
        if (httpRequestParamManager.hasFile()) {
            WaderDebug.d(TAG, "Content-Type: " + MULTIPART_FORM_DATA);
            httpPost.setHeader("Content-Type", MULTIPART_FORM_DATA
                    + "; boundary=" + HttpPostParamsUtil.BOUNDARY);
            HttpPostParamsUtil.paramsToUpload(postBuffer, httpRequestParamManager);
        } else {
            WaderDebug.d(TAG, "Content-Type: " + "application/x-www-form-urlencoded");
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");

            String postParam = UrlUtil.parameters2String(httpRequestParamManager);
            WaderDebug.d(TAG, "postParam: " + postParam);

            byte[] bytes = null;
            try {
                bytes = postParam.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                WaderDebug.d(TAG, "UnsupportedEncodingException: " + e.getLocalizedMessage());
            }
            try {
                postBuffer.write(bytes);
            } catch (IOException e) {
                WaderDebug.d(TAG, "IOException: " + e.getLocalizedMessage());
                // _doInBackground turns this null into code 1 with "response is null".
                return null;
            }

        }
        byte[] data = postBuffer.toByteArray();
        postBuffer.close();
        HttpEntity entity = new ByteArrayEntity(data);
        httpPost.setEntity(entity);
        HttpClient httpClient = getHttpClient(DEFAULT_CONNECTION_TIMEOUT_POST,
                DEFAULT_SOCKET_TIMEOUT_POST);
        HttpResponse httpResponse = httpClient.execute(httpPost);
        return httpResponse;

    }

    /**
     * params must come in this order: method string, URL, HttpRequestParamManager, Context,
     * Integer request id. A wrong type or a shorter array throws before the try block. Code 0
     * means success, 7 means a connect or read timeout, and 1 means any other failure.
     */
    @Override
    protected TaskResult _doInBackground(Object... params) {

        TaskResult result = new TaskResult();
        BufferedReader bufReader;
        HttpResponse httpResponse = null;

        String method = (String) params[0];
        String url = (String) params[1];
        // arg1 and what are set before the request, so every result, including early failures,
        // carries the URL and the id that TaskListener looks up.
        result.arg1 = url;
        HttpRequestParamManager httpRequestParamManager = (HttpRequestParamManager) params[2];
        Context context = (Context) params[3];
        result.what = (Integer) params[4];

        try {
            // A method matching neither constant leaves httpResponse null, so it falls into the
            // null check below.
            if (method.equals(HttpRequest.HTTP_GET)) {
                httpResponse = httpGet(context, url, httpRequestParamManager);
            } else if (method.equals(HttpRequest.HTTP_POST)) {
                httpResponse = httpPost(context, url, httpRequestParamManager);
            }

            if (httpResponse == null) {
                result.code = 1;
                result.msg = "response is null";
                // This return skips setting arg2, so only results that reach the end carry the
                // parameter manager.
                return result;
            }

            StatusLine statusLine = httpResponse.getStatusLine();
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                InputStream inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null) {
                    bufReader = new BufferedReader(new InputStreamReader(inputStream));
                    result.code = 0;
                    result.msg = "success";
                    // Only the first line of the body is kept, and an empty body gives a null obj
                    // with code 0.
                    result.obj = bufReader.readLine();
                    bufReader.close();
                } else {
                    result.code = 1;
                    result.msg = "response entity is null";
                }
            } else {
                result.code = 1;
                result.msg = "StatusCode: " + statusLine.getStatusCode();
            }

        } catch (TSAuthException e) {
            if (e.getCode() == TSAuthException.TS_AUTH_EXCEPTION_CONNECT_TIMEOUT) {
                result.code = 7;
                result.msg = "TSAuth ConnectTimeoutException";
            } else {
                result.code = 1;
                result.msg = "TSAuthException";
            }

        } catch (IOException e) {
            // ClientProtocolException is also an IOException and lands in the final branch as code
            // 1.
            if (e instanceof ConnectTimeoutException) {
                result.code = 7;
                result.msg = "ConnectTimeoutException";
            } else if (e instanceof SocketTimeoutException) {
                result.code = 7;
                result.msg = "SocketTimeoutException";
            } else {
                result.code = 1;
                result.msg = "IOException";
            }
        }
        result.arg2 = httpRequestParamManager;
        return result;

    }

}

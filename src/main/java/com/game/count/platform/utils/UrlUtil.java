/*
 * Static string helpers for request URLs and parameters. parameters2String URL-encodes an
 * HttpRequestParamManager's entries into a k=v&k=v string, which constructUrl appends to a GET URL
 * and HttpRequestTask also uses as a form body. parametersTojson renders the same entries as a
 * flat JSON object of string values through escapeJson. formatRequestURL normalises a URL, and
 * getParameter reads one value from a query string.
 */
package com.game.count.platform.utils;

import com.game.count.platform.http.HttpRequestParam;
import com.game.count.platform.http.HttpRequestParamManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 这个类是一个处理url的工具类。
 */
public class UrlUtil {
    public static final String CHARSET_UTF8 = "UTF-8";
    public static final String CHARSET_GBK = "GBK";

    public static String constructUrl(String originUrl, String parametersStr) {
        if (parametersStr != null && !parametersStr.equals("")) {
            StringBuilder url = new StringBuilder(originUrl);
            String connect = (originUrl.indexOf("?") != -1) ? "&" : "?";
            url.append(connect).append(parametersStr);
            return url.toString();
        } else {
            return originUrl;
        }
    }

    /**
     * 功能： 对URL进行格式化，去掉 port 80或者443 格式如下: http://www.example.com:80/test
     * https://www.example.com:443/test 返回值：String
     */
    public static String formatRequestURL(String url) {

        int index = url.indexOf("?");
        if (-1 != index) {
            url = url.substring(0, index);
        }
        int indexDomainEnd = url.indexOf("/", 8);
        if (-1 == indexDomainEnd) {
            indexDomainEnd = url.length();
        }
        String rootDomain = url.substring(0, indexDomainEnd).toLowerCase();
        int indexPort = rootDomain.indexOf(":", 8);
        if (-1 != indexPort) {
            if (rootDomain.startsWith("http://") && rootDomain.endsWith(":80")) {
                rootDomain = rootDomain.substring(0, indexPort);
            }

            if (rootDomain.startsWith("https://") && rootDomain.endsWith(":443")) {
                rootDomain = rootDomain.substring(0, indexPort);
            }
        }

        return rootDomain + url.substring(indexDomainEnd);
    }

    /**
     * 功能： 从url参数字符串里取指定参数的值 参数： @param query @param name @return 返回值：String
     */
    public static String getParameter(String query, String name) {

        String result = null;

        // Returns the trimmed, still URL-encoded value of the first parameter that starts with
        // name=, and null if none matches. Only the text before a second '=' is kept, so for b=x=y
        // the value of b is x.
        String[] parameters = query.split("&");

        for (String parameter : parameters) {

            if (parameter.startsWith(name + '=')) {

                String[] para = parameter.split("=", -1);
                result = para[1].trim();
                break;
            }
        }

        return result;
    }

    /**
     * 功能： 把参数列表转化为字符串 参数：(参数列表 ListParam) 返回值：String
     */
    public static String parameters2String(HttpRequestParamManager paramManager) {
        return parameters2String(paramManager, CHARSET_UTF8);
    }

    /**
     * 功能： 按照指定编码格式，把参数列表转化为字符串 参数：(参数列表 ListParam) 返回值：String
     */
    public static String parameters2String(HttpRequestParamManager paramManager, String charsetName) {

        StringBuilder sbDataSend = null;

        try {

            if (paramManager != null) {

                int count = paramManager.size();

                if (count > 0) {
                    sbDataSend = new StringBuilder();

                    for (int i = 0; i < count; i++) {

                        HttpRequestParam param = paramManager.getParam(i);

                        String key = param.getKey();
                        String value = param.getValue();
                        WaderDebug.d("RequestParam key: ", key + ",value: " + value);
                        // A null value is sent as an empty one, so key "a b" with a null value
                        // encodes to a+b=.
                        if (null == value) {
                            value = "";
                        }

                        sbDataSend.append(URLEncoder.encode(key, charsetName)).append("=")
                                .append(URLEncoder.encode(value, charsetName)).append("&");

                    }
                }
            }

            // URLEncoder turns any '&' in keys or values into %26, so the last '&' is the
            // separator appended after the final pair. A null or empty manager, or an unsupported
            // charset, gives an empty string.
            if (sbDataSend != null) {
                int lastPosition = sbDataSend.toString().lastIndexOf("&");
                String urlString = sbDataSend.toString().substring(0, lastPosition);
                return urlString;
            } else {
                return "";
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "";

    }

    /**
     * 传递参数post 也按照json进行传递
     * 
     * 
     * @param paramManager
     * @return
     */
    public static String parametersTojson(HttpRequestParamManager paramManager) {

        StringBuilder sbDataSend = null;

        try {

            if (paramManager != null) {

                int count = paramManager.size();

                if (count > 0) {
                    sbDataSend = new StringBuilder();
                    sbDataSend.append("{");
                    for (int i = 0; i < count; i++) {

                        HttpRequestParam param = paramManager.getParam(i);

                        String key = param.getKey();
                        String value = param.getValue();
                        if (null == value) {
                            value = "";
                        }
                        // Every value is written as a JSON string, so pairs a=1 and b=null give
                        // {"a":"1","b":""}.
                        sbDataSend.append("\"" + escapeJson(key) + "\"").append(":")
                                .append("\"" + escapeJson(value) + "\"").append(",");

                    }
                }
            }

            if (null == sbDataSend) {
                return "";
            }

            // Each pair ends with a ',', so the last one is the trailing separator; commas inside
            // values sit earlier.
            int lastPosition = sbDataSend.toString().lastIndexOf(",");

            String urlString = sbDataSend.toString().substring(0, lastPosition);

            urlString = urlString + "}";
            return urlString;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";

    }

    // 转义JSON字符串中的反斜杠、双引号和控制字符
    public static String escapeJson(String text) {
        if (text == null) {
            return null;
        }
        // The backslash goes first so the escapes added for quotes are not doubled; control
        // characters, which JSON does not allow raw in a string, are written as hex escapes.
        StringBuilder escaped = new StringBuilder();
        for (char c : text.replace("\\", "\\\\").replace("\"", "\\\"").toCharArray()) {
            escaped.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return escaped.toString();
    }
}

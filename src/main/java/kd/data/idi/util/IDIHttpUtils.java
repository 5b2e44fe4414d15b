/*
 * Sends HTTP POST requests and returns the response body as a string, through one lazily built
 * client that uses a proxy when one is configured. sendHttpRequestByPost and
 * sendHttpRequestByPostV1 send JSON through sendHttpRequestByPostCore and differ only in which
 * status codes count as success. sendHttpsRequest sends a form-encoded body, and for https URLs it
 * switches to a TLS 1.2 client built by wapperHttps. queryProxyHost finds the proxy in the
 * er_stdconfig table and falls back to JVM system properties. Most failures are logged and come
 * back as null or an empty string rather than as exceptions.
 */
package kd.data.idi.util;

import java.io.IOException;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.function.Function;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.util.EntityUtils;
import org.jetbrains.annotations.NotNull;

public class IDIHttpUtils {

    private static Log logger = LogFactory.getLog(IDIHttpUtils.class);

    /**
     * Every call after the first shares this client. createHttpClient fills it once, so the proxy
     * setting is read only when the client is first built.
     */
    private static CloseableHttpClient httpClient;

    /**
     * timeOut limits both connecting and leasing a connection, and readOut limits waiting for
     * data; all values are in milliseconds. The predicate receives the status code and decides
     * whether the body is returned.
     */
    public static String sendHttpRequestByPostCore(String url, String params, int timeOut, int readOut, @NotNull Function<Integer, Boolean> responseStatusCodeFunction) {

        // The client is obtained outside the try, so a malformed proxy setting raises its
        // exception to the caller instead of being logged.
        CloseableHttpClient httpClient = createHttpClient();

        RequestConfig.Builder builder = RequestConfig.custom().
                setConnectTimeout(timeOut).
                setConnectionRequestTimeout(timeOut).
                setSocketTimeout(readOut);

        RequestConfig requestConfig = builder.build();
        HttpEntity reqEntity = new StringEntity(params, ContentType.APPLICATION_JSON);

        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(reqEntity);
        httpPost.setConfig(requestConfig);
        try {
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity responseEntity = response.getEntity();
            // A response without an entity falls through to the final return null, whatever its
            // status.
            if (responseEntity != null) {
                String resultStr = EntityUtils.toString(responseEntity);
                if (responseStatusCodeFunction.apply(response.getStatusLine().getStatusCode())){
                    return resultStr;
                } else {
                    String errorMessage = ResManager.loadKDString("发送消息失败:", "IDIInvoicePiaoZoneHelper_13", "data-idi-core", new Object[0]);
                    // The catch below catches this exception, so a rejected status is logged and
                    // returned as null like any other failure.
                    throw new KDBizException(errorMessage + resultStr);
                }
            }
        } catch (Exception e) {
            String errorMessage = ResManager.loadKDString("发送HTTP POST出错：", "IDIInvoicePiaoZoneHelper_14", "data-idi-core", new Object[0]);
            logger.error(errorMessage + e.getMessage(), e);
            return null;
        } finally {
            // Releases the connection on every path, including the early returns.
            httpPost.releaseConnection();
        }
        return null;
    }


    public static String sendHttpRequestByPost(String url, String params, int timeOut, int readOut){
        // Only 200 counts as success.
        return sendHttpRequestByPostCore(url, params, timeOut, readOut, statusCode -> statusCode == 200);
    }

    public static String sendHttpRequestByPostV1(String url, String params, int timeOut, int readOut){
        // 403 is also accepted, so the caller gets the body of a forbidden response to inspect.
        return sendHttpRequestByPostCore(url, params, timeOut, readOut, statusCode -> statusCode == 200 || statusCode == 403);
    }

    /**
     * 兼容处理http/https两种类型
     */
    public static String sendHttpsRequest(String url, String paramStr, int timeOut, int readOut) {

        // Stays empty unless a 200 response carries an entity, so an error and an empty reply look
        // the same to the caller.
        String data = "";
        HttpClient client = createHttpClient();

        RequestConfig.Builder builder = RequestConfig.custom().
                setConnectTimeout(timeOut).
                setConnectionRequestTimeout(timeOut).
                setSocketTimeout(readOut);

        RequestConfig requestConfig = builder.build();

        HttpPost post = new HttpPost(url);
        post.setConfig(requestConfig);
        URI uri = post.getURI();
        try {
            // Only a lowercase "https" scheme switches to the TLS 1.2 client; other URLs keep the
            // shared client.
            if ("https".equals(uri.getScheme())) {
                client = wapperHttps(client);
            }
            // Unlike the JSON methods, this one sends the body as
            // application/x-www-form-urlencoded, so paramStr must already be in
            // key=value&key=value form.
            StringEntity se = new StringEntity(paramStr, ContentType.APPLICATION_FORM_URLENCODED);
            post.setEntity(se);
            HttpResponse response = client.execute(post);
            logger.error("response = " + response);
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {
                    data = EntityUtils.toString(resEntity, "UTF-8");
                    logger.error("data of response : " + data);
                }
            } else {
                String errorMessage = ResManager.loadKDString("发送HTTP POST出错：", "CourierLogisticsHelper_2", "data-idi-core", new Object[0]);
                logger.error(errorMessage + response);
            }
        } catch (IOException | KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
            String errorMessage = ResManager.loadKDString("发送HTTP POST出错：", "IDIInvoicePiaoZoneHelper_14", "data-idi-core", new Object[0]);
            logger.error(errorMessage + e.getMessage(), e);
        } finally {
            post.releaseConnection();
        }
        return data;
    }

    /**
     * 兼容高版本的TLS协议配置
     */
    public static HttpClient wapperHttps(HttpClient httpClient) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
        try {
            SSLContext ctx = SSLContext.getInstance("TLSv1.2");
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the JVM's default trust store, and only the
            // first trust manager it returns is passed on.
            factory.init((KeyStore) null);
            ctx.init(null, new TrustManager[]{factory.getTrustManagers()[0]}, null);
            SSLSocketFactory ssf = new SSLSocketFactory(ctx, SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("https", 443, ssf));
            // The thread-safe manager lets the returned client serve concurrent requests. https is
            // registered with 443 as its default port.
            ThreadSafeClientConnManager mgr = new ThreadSafeClientConnManager(registry);
            return new DefaultHttpClient(mgr);
        } catch (NoSuchAlgorithmException e) {
            logger.error("wapperHttps is error", e);
            throw e;
        } catch (KeyManagementException e) {
            logger.error("wapperHttps is error", e);
            throw e;
        } catch (KeyStoreException e) {
            logger.error("wapperHttps is error", e);
            throw e;
        }
    }


    /**
     * 构建httpClient对象
     */
    private static CloseableHttpClient createHttpClient() {
        // The client is built on the first call only. Later calls return the same client even if
        // the proxy configuration has since changed.
        if (httpClient == null) {
            HttpClientBuilder custom = HttpClients.custom();

            String[] proxy = queryProxyHost();
            if (proxy != null) {
                // Integer.parseInt throws NumberFormatException if the port part is not numeric.
                HttpHost proxyHost = new HttpHost(proxy[0], Integer.parseInt(proxy[1]));
                custom.setProxy(proxyHost);
            }
            httpClient = custom.build();

        }
        return httpClient;
    }


    /**
     * 从后台配置表er_stdconfig获取代理host
     */
    public static String[] queryProxyHost() {
        // Returns {host, port}, or null when no proxy is found. For example, a stored value "
        // proxyhost:8080 " is trimmed and split into "proxyhost" and "8080".
        String[] proxy = null;
        DynamicObject queryOne = null;

        try{
            queryOne = QueryServiceHelper
                    .queryOne("er_stdconfig", "value", new QFilter[]{new QFilter("key", "=", "httpProxy")});
        }catch(Exception e){
            // A failed query is logged and then treated the same as a missing row.
            logger.error(e);
        }

        if (queryOne != null) {
            String httpProxy = queryOne.getString("value");

            if (StringUtils.isNotEmpty(httpProxy)) {
                String[] values = httpProxy.trim().split(":");

                // Any value that does not split into exactly two parts, such as a bare host name,
                // is rejected with KDBizException.
                if(values.length != 2){
                    throw new KDBizException(ResManager.loadKDString("er_stdconfig后台表中, httpProxy参数格式不对, 应当为: hostname:port", "IDIInvoicePiaoZoneHelper_15", "data-idi-core", new Object[0]));
                } else {
                    proxy = values;
                }
            } else {
                //如果后台表中没有配置代理，则尝试从jvm系统属性中取
                String host = System.getProperty("https.proxyHost");
                String port = System.getProperty("https.proxyPort");
                // Both https.proxyHost and https.proxyPort must be non-empty. The same lookup is
                // repeated below for the case where no row exists.
                if(StringUtils.isNotEmpty(host) && StringUtils.isNotEmpty(port)){
                    proxy = new String[]{host, port};
                }
            }
        } else {
            //如果后台表中没有配置代理，则尝试从jvm系统属性中取
            String host = System.getProperty("https.proxyHost");
            String port = System.getProperty("https.proxyPort");
            if(StringUtils.isNotEmpty(host) && StringUtils.isNotEmpty(port)){
                proxy = new String[]{host, port};
            }
        }
        return proxy;
    }

}

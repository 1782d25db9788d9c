/*
 * Synchronous HTTP helper offering GET as text or bytes and form POST, with Basic authentication
 * added before the server asks for it. Text GET and POST go through the Apache HttpClient, where
 * PreemptiveAuth attaches the credentials. Byte downloads use a URLConnection from openConnection
 * with a hand-built Authorization header, and CHTTPAsyncClient reuses openConnection. The status
 * of the last Apache request is kept in m_iStatusCode for getStatusCode, and the next call
 * overwrites it.
 */
package net.renveno.android.httphandling;

import android.os.StrictMode;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

/**
 * Class providing a common api to make HTTP requests.
 *
 * Usage example:
 * String sResponse = sendGetHttpResponse(strUserName, strPassword, iRequestTimeout, strURLAddress);
 */
public class CHTTPClient {
    /**
     * -1 until an Apache request gets a response; sendHttpRequest and sendGetHttpResponse reset it
     * first, the POST and byte methods do not.
     */
    int m_iStatusCode = -1;

    public CHTTPClient() {
        // permitAll lifts StrictMode limits for the thread that creates the client, not only for
        // this object, which lets the blocking calls below run on the main thread without
        // NetworkOnMainThreadException.
        StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(threadPolicy);
    }

    public boolean sendHttpRequest(String strUserName, String strPassword, int iRequestTimeout, String strURLAddress) {
        HttpResponse httpResponse;
        m_iStatusCode = -1;
        httpResponse = sendRequest(strUserName, strPassword, iRequestTimeout, strURLAddress);
        // A response with any status, error codes included, counts as success; only a missing
        // response gives false.
        if (httpResponse != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param strUserName
     * @param strPassword
     * @param iRequestTimeout
     * @param strURLAddress
     * @return String sResponse - Returns response from server as String, if not request was not successfully sent by GET, method return null
     */
    public String sendGetHttpResponse(String strUserName, String strPassword, int iRequestTimeout, String strURLAddress) {
        HttpResponse httpResponse;
        String sResponse = null;
        m_iStatusCode = -1;
        // The body is read only when a response exists; a transport failure and a read error both
        // return null.
        httpResponse = sendRequest(strUserName, strPassword, iRequestTimeout, strURLAddress);
        if (httpResponse != null) {
            try {
                sResponse = readResponse(httpResponse.getEntity().getContent());
            } catch (IOException e) {
                return sResponse;
            }
        }

        return sResponse;
    }


    private HttpResponse sendRequest(String strUserName, String strPassword, int iRequestTimeout, String strURLAddress) {
        HttpResponse httpResponse = null;
        DefaultHttpClient httpclient = null;
        // Empty strings replace null so PreemptiveAuth never builds credentials with a null user
        // name.
        strUserName = (strUserName != null) ? strUserName : "";
        strPassword = (strPassword != null) ? strPassword : "";

        try {

            HttpParams clientParams = new BasicHttpParams();
            HttpProtocolParams.setContentCharset(clientParams, HTTP.UTF_8);
            HttpConnectionParams.setConnectionTimeout(clientParams, iRequestTimeout);

            /**
             * Timeout is defined as max unit of time between two incoming bytes
             */
            HttpConnectionParams.setSoTimeout(clientParams, iRequestTimeout);
            httpclient = new DefaultHttpClient(clientParams);

            HttpContext httpContext = new BasicHttpContext();
            BasicScheme basicAuth = new BasicScheme();
            // Stored under the key that PreemptiveAuth reads, so the same BasicScheme ends up in
            // the target AuthState.
            httpContext.setAttribute("preemptive-auth", basicAuth);


            PreemptiveAuth pre = new PreemptiveAuth();
            pre.setCredentials(strUserName, strPassword);
            // Position 0 runs this interceptor before the others on every request the client
            // sends.
            httpclient.addRequestInterceptor(pre, 0);

            try {
                HttpGet httpGET = new HttpGet(strURLAddress);
                httpGET.setHeader("Accept", "application/xml");
                httpResponse = httpclient.execute(httpGET, httpContext);
                m_iStatusCode = httpResponse.getStatusLine().getStatusCode();
            } catch (IllegalArgumentException e) {
                httpResponse = null;
            }
        } catch (ClientProtocolException e) {
            httpResponse = null;
        } catch (IOException e) {
            System.out.println("Got an IOException: " + e.getMessage());
            httpResponse = null;
        }

        return httpResponse;
    }

    /**
     * Posts the pairs as a URL-encoded form body and returns true when any response arrives, after
     * storing its status; a bad URL or I/O error returns false and leaves m_iStatusCode as it was.
     */
    public boolean sendPOSTRequest(List<NameValuePair> httpNameValuePairs, String sURLAddress, String sUser, String sPass, int iHTTPTimeout) {
        boolean bRet = false;
        try {
            DefaultHttpClient httpClient;
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, iHTTPTimeout);
            HttpConnectionParams.setSoTimeout(httpParameters, iHTTPTimeout);
            HttpContext httpContext = null;

            httpClient = new DefaultHttpClient(httpParameters);
            httpContext = new BasicHttpContext();
            httpContext.setAttribute("preemptive-auth", new BasicScheme());

            PreemptiveAuth pre = new PreemptiveAuth();
            pre.setCredentials((sUser != null) ? sUser : "", (sPass != null) ? sPass : "");
            httpClient.addRequestInterceptor(pre, 0);
            try {
                HttpPost httppost = new HttpPost(sURLAddress);
                // UrlEncodedFormEntity can throw UnsupportedEncodingException, an IOException
                // caught below.
                httppost.setEntity(new UrlEncodedFormEntity(httpNameValuePairs));

                HttpResponse response = null;
                response = httpClient.execute(httppost, httpContext);
                m_iStatusCode = response.getStatusLine().getStatusCode();
                // The connection manager is shut down only on this success path, after the status
                // has been taken.
                httpClient.getConnectionManager().shutdown();
                bRet = true;
            } catch (IllegalArgumentException e) {
                bRet = false;
            }
        } catch (ClientProtocolException e) {
            bRet = false;
        } catch (IOException e) {
            System.out.println("Got an IOException: " + e.getMessage());
            bRet = false;
        }
        return bRet;
    }


    /**
     * @param in - InputStream to read from
     * @return String sText - Returns read text from InputSteam as String, if errors reading occur, return null
     */
    private String readResponse(InputStream in) {
        Reader reader = null;
        StringBuilder sbStringBuilder;
        try {
            // Each line loses its terminator in readLine and gets "\n" back, so a body "x\r\ny"
            // comes out as "x\ny\n".
            reader = new InputStreamReader(in, "utf8");
            BufferedReader br = new BufferedReader(reader);
            sbStringBuilder = new StringBuilder();
            String sReadString;
            while ((sReadString = br.readLine()) != null) {
                sbStringBuilder.append(sReadString + "\n");
            }
            in.close();
        } catch (UnsupportedEncodingException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
        return sbStringBuilder.toString();

    }

    public int getStatusCode() {
        return m_iStatusCode;
    }


    /**
     * Returns the whole body as bytes, or null on a malformed URL or I/O failure; credentials go
     * into the header built by openConnection, and m_iStatusCode is not touched.
     */
    public byte[] sendGetHttpByteResponse(String strUserName, String strPassword, int iRequestTimeout, String strURLAddress) {

        ByteArrayOutputStream baosByteArrayOutputStream = new ByteArrayOutputStream();
        byte[] byData = new byte[1024];
        URL myFileUrl = null;
        try {
            myFileUrl = new URL(strURLAddress);
            InputStream inInputStream = new BufferedInputStream(openConnection(myFileUrl, strUserName, strPassword, iRequestTimeout).getInputStream());

            int iCount;
            // Reads up to 1024 bytes per call until -1 and appends only the iCount bytes actually
            // read.
            while (-1 != (iCount = inInputStream.read(byData)))
                baosByteArrayOutputStream.write(byData, 0, iCount);
            inInputStream.close();
            baosByteArrayOutputStream.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            // a failed or cut-off download is no data
            e.printStackTrace();
            return null;
        }
        return baosByteArrayOutputStream.toByteArray();

    }

    /**
     * Opens a connection that gives up after the timeout and, when a user name is given, sends it with
     * the password as Basic authentication; the byte downloads of both clients use it.
     */
    static URLConnection openConnection(URL url, String strUserName, String strPassword, int iRequestTimeout) throws IOException {
        // The same value limits connecting and each read; openConnection does not connect, so
        // getInputStream does that later.
        URLConnection ucConnection = url.openConnection();
        ucConnection.setConnectTimeout(iRequestTimeout);
        ucConnection.setReadTimeout(iRequestTimeout);
        // An empty or null user name sends no Authorization header at all; a null password becomes
        // empty, so user "u" with no password sends "u:" Base64-encoded.
        if (strUserName != null && strUserName.length() > 0) {
            String strCredentials = strUserName + ":" + ((strPassword != null) ? strPassword : "");
            // NO_WRAP keeps the encoded value on one line, since a header value may not contain
            // line breaks.
            ucConnection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(strCredentials.getBytes(), Base64.NO_WRAP));
        }
        return ucConnection;
    }

    /**
     * Sets the Basic scheme and stored credentials on the target's AuthState before each request,
     * so the server need not answer with a challenge first.
     */
    static class PreemptiveAuth implements HttpRequestInterceptor {

        String m_strUser;
        String m_strPassword;

        public void setCredentials(String strUser, String strPassword) {
            m_strUser = strUser;
            m_strPassword = strPassword;

        }

        public void process(final HttpRequest request, final HttpContext context) throws HttpException, IOException {
            AuthState authState = (AuthState) context.getAttribute(
                    ClientContext.TARGET_AUTH_STATE);
            // Leaves an already chosen scheme untouched; if the context lacks "preemptive-auth",
            // no credentials are set.
            if (authState.getAuthScheme() == null) {
                AuthScheme authScheme = (AuthScheme) context.getAttribute(
                        "preemptive-auth");
                if (authScheme != null) {
                    authState.setAuthScheme(authScheme);
                    authState.setCredentials(
                            new UsernamePasswordCredentials(m_strUser, m_strPassword));
                }
            }
        }
    }
}

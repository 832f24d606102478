/*
 * Runs the app's HTTP requests through one shared OkHttp client that trusts only three
 * certificates bundled as raw resources. Callers get the singleton from getInstance and must pass
 * a context at least once, so that buildClient can load those certificates. query then wraps each
 * request in a QueryTask and hands it to one of two thread pools. The task builds a GET, POST or
 * PUT, sends it either blocking or through OkHttp's own queue, and reports the result to the
 * listener as onComplete, onError or onFailure.
 */
package com.tallatia.mobile.core.http;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tallatia.mobile.R;
import com.tallatia.mobile.core.TallatiaCoreUtils;
import com.tallatia.mobile.core.Log;
import com.tallatia.mobile.core.listeners.OnTallatiaQueryCompleteListener;
import com.tallatia.mobile.datasdk.utils.AndroidDataUtils;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

public class TallatiaOkHttp implements HttpClient {

    private static final String TAG = "TallatiaOkHttp";

    /**
     * Volatile, so the double-checked locking in getInstance never exposes a half-built object to
     * another thread.
     */
    private static volatile TallatiaOkHttp instance = null;
    /**
     * Filled only by a getInstance call made after the instance exists, because the creating call
     * leaves it null. QueryTask.run reads it only when client is still missing.
     */
    private Context appContext = null;

    /**
     * Values for query's method argument. QueryTask sends any value other than HTTP_POST or
     * HTTP_PUT as a GET.
     */
    public static final int HTTP_GET = 1;
    public static final int HTTP_POST = 2;
    public static final int HTTP_PUT = 3;

    private OkHttpClient client =  null;
    /**
     * Assigned as a side effect of createSslContext and handed to OkHttp together with the socket
     * factory built from the same trust managers.
     */
    private X509TrustManager trustManager = null;

    private final BlockingQueue<Runnable> queryQueue = new LinkedBlockingQueue<>();
    private final BlockingQueue<Runnable> eventQueue = new LinkedBlockingQueue<>();

    /**
     * One query thread per processor, read once when the class loads. Example: on an 8-core device
     * eight requests run at once and a ninth waits in queryQueue.
     */
    private static int poolSize = Runtime.getRuntime().availableProcessors();
    private static final TimeUnit timeUnit = TimeUnit.SECONDS;

    ThreadPoolExecutor queryExecutor;
    ThreadPoolExecutor eventExecutor;

    private TallatiaOkHttp() {

        // Core and maximum size are equal and the queue is unbounded, so the pool never grows past
        // poolSize and queues work instead of rejecting it. The 8-second keep-alive does not
        // retire these core threads.
        queryExecutor = new ThreadPoolExecutor(poolSize, poolSize, 8, timeUnit, queryQueue);
        // A single thread drains eventQueue, so event-tracking requests start one at a time, in
        // the order they were submitted.
        eventExecutor = new ThreadPoolExecutor(1, 1, 8, timeUnit, eventQueue);

        new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(TlsVersion.TLS_1_2)
                .cipherSuites(
                        CipherSuite.TLS_DH_anon_WITH_AES_256_CBC_SHA,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA,
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA,
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_RC4_128_SHA,
                        CipherSuite.TLS_ECDHE_RSA_WITH_RC4_128_SHA,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDH_ECDSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_DHE_RSA_WITH_AES_256_GCM_SHA384,
                        CipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA,
                        CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                .build();
    }

    /**
     * Passes no context, so this overload never builds the client. A query works only after an
     * earlier getInstance(Context) call.
     */
    public static TallatiaOkHttp getInstance() {
        return getInstance(null);
    }

    public static TallatiaOkHttp getInstance(Context applicationContext) {
        // The unlocked check keeps later calls cheap. The second check inside the lock stops two
        // threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (TallatiaOkHttp.class) {
                if (instance == null) {
                    instance = new TallatiaOkHttp();
                }
            }
        }
        else if (instance.appContext == null && applicationContext != null) {
            instance.appContext = applicationContext.getApplicationContext();
        }
        // Builds the client on the first call that brings a context, whether or not that call
        // created the instance. Once client is set, this step is skipped.
        if (instance.client == null && applicationContext != null) {
            instance.buildClient(applicationContext.getApplicationContext());
        }
        return instance;
    }


    /**
     * Builds a TLS 1.2 context whose trust comes only from a KeyStore holding the three bundled
     * certificates, so the device's system CAs play no part. Caught exceptions are printed and not
     * rethrown, and sslContext is returned as it stands. It is still null if the failure came
     * before SSLContext.getInstance.
     */
    private SSLContext createSslContext(Context context) {

        // Load the trusted certificates from the app's raw resources.
        Certificate qa = null;
        Certificate prod = null;
        Certificate aws = null;
        try {
            // Each raw resource is parsed as one X.509 certificate. If one of them throws, the
            // certificates after it are not read and stay null.
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            qa = cf.generateCertificate(context.getResources().openRawResource(R.raw.certdata_qa));
            prod = cf.generateCertificate(context.getResources().openRawResource(R.raw.certdata_prod));
            aws = cf.generateCertificate(context.getResources().openRawResource(R.raw.certdata_aws));
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        KeyStore keyStore = null;
        SSLContext sslContext = null;
        try {
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Start from an empty KeyStore and add the certificates to it
            keyStore.load(null, null);

            keyStore.setCertificateEntry("ca_qa", qa);
            keyStore.setCertificateEntry("ca_prod", prod);
            keyStore.setCertificateEntry("ca_aws", aws);

            TrustManagerFactory tmf = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            // The cast relies on the default-algorithm factory putting an X509TrustManager first
            // in its array.
            trustManager = (X509TrustManager) tmf.getTrustManagers()[0];

            sslContext = SSLContext.getInstance("TLSv1.2");
            // No key managers are given, so the client presents no certificate of its own.
            sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        return sslContext;
    }

    /**
     * Returns an existing client without touching context, so context matters only for the first
     * build.
     */
    private OkHttpClient buildClient(Context context) {
        if (client != null) {
            return client;
        }

        // Java evaluates the sslSocketFactory arguments left to right, so createSslContext has
        // already assigned trustManager by the time it is read as the second argument. Each
        // request passes through RequestInterceptor and gets 30 seconds each to connect, read and
        // write.
        client = new OkHttpClient.Builder()
                .addInterceptor(new RequestInterceptor())
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .sslSocketFactory(createSslContext(context).getSocketFactory(), trustManager)
                .build();

        return client;
    }

    public OkHttpClient getClient()
    {
        return this.client;
    }


    /**
     * Returns at once. The request runs later on a pool thread, and its outcome arrives only
     * through listener, on a background thread.
     */
    public void query(@NonNull String url, Map<String, String> headers, Map<String, String> formParams, String rawBody, int method, TallatiaHttpOptions options, OnTallatiaQueryCompleteListener listener) {

        QueryTask task = new QueryTask(method, url, headers, formParams, rawBody, listener, options);
        if (options != null && options.isEventTracking) {
            // Event tracking requests run on their own single-thread executor
            eventExecutor.execute(task);
        }
        else {
            queryExecutor.execute(task);
        }

    }



    /**
     * Carries one request's arguments until an executor thread calls run.
     */
    public class QueryTask implements Runnable {

        int method;
        private final Map<String, String> formParams;
        private final String rawBody;
        private final Map<String, String> headers;
        private final OnTallatiaQueryCompleteListener listener;
        private final TallatiaHttpOptions options;
        private final String url;
        /**
         * Used for raw bodies only. Form bodies carry FormBody's own form-urlencoded type.
         */
        private final MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

        private QueryTask(int method, String url, Map<String, String> headers, Map<String, String> formParams, String rawBody, OnTallatiaQueryCompleteListener listener, TallatiaHttpOptions options) {
            this.method = method;
            this.headers = headers;
            this.formParams = formParams;
            this.rawBody = rawBody;
            this.url = url;
            // With a default object here, run can read the option flags without null checks.
            if (options == null)
            {
                this.options = new TallatiaHttpOptions();
            }
            else {
                this.options = options;
            }
            this.listener = listener;
        }


        @Override
        public void run() {

            Log.d(TAG, "URL: " + url);

            Request.Builder request;

            if (method == HTTP_POST || method == HTTP_PUT) {

                request = new Request.Builder()
                        .url(url);

                RequestBody body = null;


                // A raw body takes precedence: TextUtils.isEmpty treats null and "" alike, so only
                // a non-empty rawBody is sent as JSON, and formParams are then ignored.
                if (!TextUtils.isEmpty(rawBody)) {
                    // hideRawPostData keeps the body text out of the log, and for POST the url as
                    // well. The PUT log line always shows the url.
                    if (this.options.hideRawPostData) {
                        Log.d(TAG, "Sending raw post data");
                    }
                    else {
                        AndroidDataUtils.logExtended(TAG, rawBody);
                    }
                    body = RequestBody.create(mediaType, rawBody);
                } else {
                    // Null formParams still produce an empty form body, because OkHttp requires a
                    // body for POST and PUT.
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    if (formParams != null) {
                        for (Map.Entry<String, String> entry : formParams.entrySet()) {
                            formBuilder.add(entry.getKey(), entry.getValue());
                        }
                    }
                    body = formBuilder.build();
                }

                if (method == HTTP_PUT) {
                    Log.d(TAG, "Request: PUT " + url);
                    request.put(body);

                } else {
                    if (this.options.hideRawPostData) {
                        Log.d(TAG, "Request: POST");
                    }
                    else {
                        Log.d(TAG, "Request: POST " + url);
                    }
                    request.post(body);
                }


            } else {

                // With null formParams the url is sent unchanged, which keeps any query string it
                // already holds. Otherwise "?" is appended, followed by the entries from
                // createQueryString joined by '&'.
                String qs = url;
                if (formParams != null) {
                    ArrayList<String> arrayList = TallatiaCoreUtils.createQueryString(formParams);
                    qs += "?" + TallatiaCoreUtils.join(arrayList.toArray(new String[0]), '&');
                }
                request = new Request.Builder()
                        .url(qs);

                Log.v(TAG, "Request: GET " + qs);

            }

            // Only header names are logged, so values such as Authorization tokens never reach the
            // log.
            if (headers != null) {
                // Append extra headers
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    Log.d(TAG, "Setting header " + entry.getKey());
                    request.addHeader(entry.getKey(), entry.getValue());
                }
            }

            // In async mode OkHttp's dispatcher takes the call, this pool thread is freed at once,
            // and the listener runs on an OkHttp thread. In sync mode this pool thread blocks
            // until the response arrives and then calls the listener itself.
            if (this.options.isAsyncCall)
            {
                // If client is still null here, appContext must be set, because buildClient then
                // loads the certificates through it.
                buildClient(appContext).newCall(request.build()).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        listener.onFailure(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.d(TAG, "Response: " + response.toString());
                        // isSuccessful means a 2xx code. body().string() reads the whole body into
                        // memory and closes it.
                        if (response.isSuccessful()) {
                            listener.onComplete(response.body().string());
                        } else {
                            // A non-2xx response goes to onError with its status code and body
                            // text. onFailure is reserved for I/O errors, where no response
                            // exists.
                            listener.onError(response.code(), response.body().string());
                        }
                    }
                });
            }
            else {
                try {
                    Response response = buildClient(appContext).newCall(request.build()).execute();

                    Log.v(TAG, "Response: " + response.toString());
                    if (response.isSuccessful()) {
                        listener.onComplete(response.body().string());
                    } else {
                        listener.onError(response.code(), response.body().string());
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    // Connect, timeout and read errors all arrive here, including an IOException
                    // thrown while reading the body inside the try.
                    listener.onFailure(e);
                }
            }
        }

    }
}

/*
 * Calls SOAP methods over HTTP through OkHttp. makeRequest builds the envelope with
 * SwingWebserviceSoapBody, posts it through doPostRequest, and retries on any exception. It
 * appends the response text to the caller's StringBuilder and reports the outcome through the
 * SwingError argument. makeDownload retries the same way but returns the open body source for the
 * caller to read. The shared client field is rebuilt whenever the timeout or protocol changes, and
 * that change stays in place for every later call. Registered listeners receive the text of failed
 * POST responses.
 */
package oblaVex.swingSynchro.swingSyncTools;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

import okio.BufferedSource;

import oblaVex.swingDataType.SwingError;

public class SwingWebserviceClient {
    /**
     * Read timeout in milliseconds, that is 240 seconds. It is set at construction and restored by
     * makeDownload before each download.
     */
    public static final int DEFAULT_TIMEOUT = 240000;
    /**
     * Equals 20 seconds when passed as the timeout of makeRequest, which reads the value as
     * milliseconds.
     */
    public static final int LOGIN_TIMEOUT = 20000;
    public static final String XML_NAMESPACE = "http://www.soap-namespace.example/";
    private String webserviceUrl;
    private OkHttpClient client;
    /**
     * Listeners are notified in the order they were added. addListener does not skip duplicates,
     * so a listener added twice gets each message twice.
     */
    private ArrayList<SwingWebServiceClientListener> listeners = new ArrayList<>();
    private final MediaType MEDIA_TYPE_XML = MediaType.parse("text/xml; charset=utf-8");

    /**
     * Only the read timeout is set here. The argument is used as the request URL until
     * updateSynchroUrl or setWebserviceUrl replaces it.
     */
    public SwingWebserviceClient(String webserviceMagicKey) {
        this.webserviceUrl = webserviceMagicKey;
        client = new OkHttpClient.Builder()
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Mise à jour de l'URL du synchro
     * @param sWebserviceMagicKey url du synchro
     */
    public void updateSynchroUrl(String sWebserviceMagicKey){
        this.webserviceUrl = sWebserviceMagicKey;
    }

    /**
     * Effectue un appel au webservice
     * @param methodName: method name
     * @param params: parameter
     * @param theException: exception
     * @param sbResult: result
     */
    public void makeRequest(String methodName, Hashtable<String, Object> params, SwingError theException, StringBuilder sbResult) {
        //Effectue un post classique (automatiquement appelé)
        makeRequest(methodName, params, theException, sbResult, DEFAULT_TIMEOUT, 3);
    }

    public void makeRequest(String methodName, Hashtable<String, Object> params, SwingError theException, StringBuilder sbResult, int timeout) {
        //Effectue un post classique (automatiquement appelé)
        makeRequest(methodName, params, theException, sbResult, timeout, 3);
    }

    /**
     * Makes at most nbOfRetries attempts. With 3, the sequence fail, fail, succeed leaves
     * theException cleared. Three failures leave the last error message set. A count of zero or
     * less sends nothing and leaves theException unchanged.
     */
    synchronized public void makeRequest(String methodName, Hashtable<String, Object> params, SwingError theException, StringBuilder sbResult, int timeout, int nbOfRetries) {
        //Effectue un post classique (automatiquement appelé)
        if(timeout != client.readTimeoutMillis()){
            //Refresh le connection timeout
            setNewTimeout(timeout);
        }

        while(nbOfRetries > 0) {
            try {
                // The envelope is rebuilt on every attempt, so an error while building it also
                // uses up an attempt.
                String soapBody = new SwingWebserviceSoapBody(methodName, params).toString();

                this.doPostRequest(methodName, soapBody, sbResult);

                nbOfRetries = 0;
                theException.setError(null);
            } catch (Exception e) {
                e.printStackTrace();
                theException.setError(new Exception("Webservice client: make request error " + e.getMessage()));
                nbOfRetries--;
            }
        }
    }

    private void doPostRequest(String methodName , String soapBody, StringBuilder sbResult) throws IOException {
        Log.d("SwingMobile", "[SwingWebserviceClient]{postRequest()} Call Webservice method: " + methodName + " (url: " + this.webserviceUrl + ")");

        // The SOAPAction header is the namespace constant followed by the method name.
        Request request = new Request.Builder()
                .url(this.webserviceUrl)
                .addHeader("SOAPAction", XML_NAMESPACE + methodName)
                .post(RequestBody.create(MEDIA_TYPE_XML, soapBody))
                .build();

        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // Listeners are told about each failed status, so three failing attempts notify
                // them three times. An exception thrown by execute itself never reaches this call.
                this.doListenerWebRequestError(response.toString());
                throw new IOException("Unexpected code " + response);
            }

            // The body is appended only after a successful status.
            sbResult.append(response.body().string());

            Log.d("SwingMobile", "[SwingWebserviceClient]{doPostRequest}: " + methodName + " code:" + response.code());
        }
    }

    /**
     * Returns the body source of the first successful attempt. If all three attempts fail it
     * returns null, and theException holds the last error.
     */
    synchronized public BufferedSource makeDownload(String methodName, Hashtable<String, Object> params, SwingError theException, StringBuilder sbResult){
        BufferedSource result = null;

        if(SwingWebserviceClient.DEFAULT_TIMEOUT != client.readTimeoutMillis()){
            //Refresh le connection timeout
            setNewTimeout(SwingWebserviceClient.DEFAULT_TIMEOUT);
        }

        int nbOfRetries = 3;
        // Forcing HTTP/1.1 replaces the shared client, so later makeRequest calls also use
        // HTTP/1.1.
        client = client.newBuilder().protocols(Util.immutableList(Protocol.HTTP_1_1)).build();

        while(nbOfRetries > 0){
            try {
                String soapBody = new SwingWebserviceSoapBody(methodName, params).toString();

                result = this.doDownloadRequest(methodName, soapBody, sbResult);

                nbOfRetries = 0;
                theException.setError(null);
            } catch (Exception e) {
                e.printStackTrace();
                theException.setError(new Exception("Webservice client: make request error " + e.getMessage()));
                nbOfRetries--;
            }
        }

        return result;
    }

    private BufferedSource doDownloadRequest(String methodName, String soapBody, StringBuilder sbResult) throws IOException {
        BufferedSource result;

        Request request = new Request.Builder()
                .url(this.webserviceUrl)
                .addHeader("Content-Encoding", "gzip")
                .addHeader("SOAPAction", XML_NAMESPACE + methodName)
                .post(RequestBody.create(MEDIA_TYPE_XML, soapBody))
                .build();

        // The response stays open: the caller reads the returned source
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            // No source escapes on a failed status, so the response is closed here. The thrown
            // exception makes makeDownload try again.
            response.close();
            throw new IOException("Unexpected code " + response);
        }
        // The caller owns this source. Closing it or reading it to the end releases the
        // connection.
        result = response.body().source();
        return result;
    }

    /**
     * OkHttpClient is immutable, so a new client is derived that keeps the protocols and other
     * settings of the current one.
     */
    private void setNewTimeout(int timeout){
        //Refresh le connection timeout
        client = client.newBuilder().readTimeout(timeout, TimeUnit.MILLISECONDS).build();
    }

    /**
     * Has the same effect as updateSynchroUrl: the next request uses the new URL.
     */
    public void setWebserviceUrl(String webserviceMagicKey){
        this.webserviceUrl = webserviceMagicKey;
    }


    /***********              Listener               *************/

    public void addListener(SwingWebServiceClientListener listener) {
        this.listeners.add(listener);
    }

    private void doListenerWebRequestError(String message) {
        if(!this.listeners.isEmpty()){
            for(SwingWebServiceClientListener listener : this.listeners){
                listener.webRequestError(message);
            }
        }
    }

    /**
     * Sends a GET to the stored URL with one query parameter that has no value, so "wsdl" gives a
     * URL ending in "?wsdl". On a failed status it throws without notifying listeners.
     */
    public void doGetRequest(String parameter , StringBuilder sbResult) throws IOException {

        // The stored URL must parse as an http or https URL for the builder to be created.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(this.webserviceUrl).newBuilder();
        urlBuilder.addQueryParameter(parameter, null);
        String url = urlBuilder.build().toString();

        Request request = new Request.Builder()
                .url(url)
                .build();

        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }

            sbResult.append(response.body().string());
            Log.d("SwingMobile", "[SwingWebserviceClient]{doGetRequest}: " + parameter + " code:" + response.code());
        }
    }
}

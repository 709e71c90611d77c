/*
 * Sends one POST request to a server URL and turns the reply into org.json values. The constructor
 * configures and opens the connection, adding the session id held by the Waiter singleton as a
 * cookie. A caller may then write a body through outputStream(), and finally calls connect() or
 * connectForArray() to read the response. Each of those disconnects when done, so an instance
 * serves a single request.
 */
package com.calterex.braecowaiter.Model;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalterexHttpUrlConnector {
    private HttpURLConnection httpURLConnection;

    /**
     * parameters is the full request URL. Input and output are enabled before connect() at the end
     * because HttpURLConnection rejects these settings once connected. The connect timeout is 5000
     * ms and no read timeout is set. isJson only adds the JSON Content-Type header.
     */
    public CalterexHttpUrlConnector(String parameters, boolean isJson) throws IOException {
        httpURLConnection = (HttpURLConnection) new URL(parameters).openConnection();
        httpURLConnection.setDoInput(true);
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setUseCaches(false);

        httpURLConnection.setRequestProperty("Cookie", "sid=" + Waiter.getInstance().getSid());

        httpURLConnection.setRequestProperty("User-Agent", "CalterexWaiterAndroid/" + CalterexWaiterApplication.version);
        if (isJson) {
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
        }
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setConnectTimeout(5000);
        httpURLConnection.connect();
    }

    /**
     * Write any request body here before calling connect() or connectForArray(), because reading
     * the response code sends the request.
     */
    public OutputStream outputStream() throws IOException {
        return httpURLConnection.getOutputStream();
    }

    /**
     * Returns the parsed body on 200, a prebuilt object from CalterexWaiterUtils on 400 or 401,
     * and null for any other status, so callers must handle null. On 200 the reply headers are
     * handed to updateSidAndAuthority before the body is read. A body that is not a JSON object
     * throws JSONException before disconnect runs.
     */
    public JSONObject connect() throws IOException, JSONException {
        int responseCode = httpURLConnection.getResponseCode();
        int len;
        byte[] buffer;
        InputStream inputStream;
        ByteArrayOutputStream byteArrayOutputStream;
        JSONObject result = null;
        switch (responseCode) {
            case HttpURLConnection.HTTP_OK:
                CalterexWaiterUtils.updateSidAndAuthority(httpURLConnection.getHeaderFields());

                inputStream = httpURLConnection.getInputStream();
                byteArrayOutputStream = new ByteArrayOutputStream();
                buffer = new byte[1024];
                // Copies the body in 1024-byte chunks until read returns -1. toString() then
                // decodes the bytes with the platform default charset.
                while ((len = inputStream.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, len);
                }
                inputStream.close();
                CalterexWaiterUtils.log("AsyncTask - " + httpURLConnection.getURL().toString() + ": " + responseCode + " " + byteArrayOutputStream.toString());
                result = new JSONObject(byteArrayOutputStream.toString());
                break;
            case HttpURLConnection.HTTP_BAD_REQUEST:
                result = CalterexWaiterUtils.get400Json();
                CalterexWaiterUtils.log("AsyncTask - " + httpURLConnection.getURL().toString() + ": " + responseCode);
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                result = CalterexWaiterUtils.get401Json();
                CalterexWaiterUtils.log("AsyncTask - " + httpURLConnection.getURL().toString() + ": " + responseCode);
                break;
            default:
                CalterexWaiterUtils.log("AsyncTask - " + httpURLConnection.getURL().toString() + ": " + responseCode);
                break;
        }
        httpURLConnection.disconnect();
        return result;
    }

    /**
     * Same flow as connect() but parses a JSON array and only treats 401 specially; a 400 falls to
     * the default branch and yields null.
     */
    public JSONArray connectForArray() throws IOException, JSONException {
        int responseCode = httpURLConnection.getResponseCode();
        int len;
        byte[] buffer;
        InputStream inputStream;
        ByteArrayOutputStream byteArrayOutputStream;
        JSONArray result = null;
        switch (responseCode) {
            case HttpURLConnection.HTTP_OK:
                CalterexWaiterUtils.updateSidAndAuthority(httpURLConnection.getHeaderFields());

                inputStream = httpURLConnection.getInputStream();
                byteArrayOutputStream = new ByteArrayOutputStream();
                buffer = new byte[1024];
                while ((len = inputStream.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, len);
                }
                inputStream.close();

                result = new JSONArray(byteArrayOutputStream.toString());
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                result = CalterexWaiterUtils.get401JsonArray();
                CalterexWaiterUtils.log("AsyncTask - " + httpURLConnection.getURL().toString() + ": " + responseCode);
                break;
            default:
                CalterexWaiterUtils.log("AsyncTask - " + httpURLConnection.getURL().toString() + ": " + responseCode);
                break;
        }
        httpURLConnection.disconnect();
        return result;
    }
}

package com.android.volley.toolbox;

import com.android.volley.HttpError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.util.EntityUtils;

/**
 * Stand-in for Volley's BasicNetwork (modified Volley): performs a request on its HttpStack and
 * reads the whole answer. A status outside 2xx is an HttpError of that status; a failed
 * connection, a time-out or another I/O failure an HttpError of Volley's own codes.
 */
public class BasicNetwork {

    private final HttpStack httpStack;

    public BasicNetwork(HttpStack httpStack) {
        this.httpStack = httpStack;
    }

    public NetworkResponse performRequest(Request<?> request) throws HttpError {
        try {
            HttpResponse httpResponse = httpStack.performRequest(request, new HashMap<String, String>());
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            for (Header header : httpResponse.getAllHeaders()) {
                headers.put(header.getName(), header.getValue());
            }
            HttpEntity entity = httpResponse.getEntity();
            byte[] data = entity != null ? EntityUtils.toByteArray(entity) : new byte[0];
            if (statusCode < 200 || statusCode > 299) {
                throw new HttpError(statusCode);
            }
            return new NetworkResponse(statusCode, data, headers);
        } catch (InterruptedIOException e) {
            throw new HttpError(HttpError.TIMEOUT);
        } catch (ConnectException | UnknownHostException | NoHttpResponseException e) {
            throw new HttpError(HttpError.NO_CONNECTION);
        } catch (IOException e) {
            throw new HttpError(HttpError.NETWORK_ERROR);
        }
    }
}

/*
 * Builds an HTTP request from a ParamsBuilder and turns the JSON reply into a typed ApiResponse.
 * GET requests carry their parameters in the URL. POST and PUT copy headers, content type, form
 * fields, body and files from the builder into the request. On reply, the body is decoded and
 * deserialized with a type looked up from the API method name. It is then reported as success or
 * error by the response's own success flag.
 */
package org.lanravio.http.frame;

import com.android.volley.HttpError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.ResponseListener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lanravio.alliance.clock.utils.Logger;

import java.io.UnsupportedEncodingException;

import org.lanravio.http.frame.packet.ApiResponse;
import org.lanravio.http.frame.toolbox.JsonSerializer;

public class PojoRequest<T extends ApiResponse<?>> extends Request<T> {

    /**
     * Kept so that parsing can look up the response type from the wrapped request's method name.
     */
    private ParamsBuilder paramsBuilder;

    public PojoRequest(int method, ParamsBuilder paramsBuilder, ResponseListener<T> listener) {
        // 不同的HttpMethod使用不同的Url.
        super(method, method == Method.GET ? paramsBuilder.toHttpGetUrl() : paramsBuilder.getRequestUrl(), listener);

        // 当使用HTTP POST和HTTP PUT方式请求时, 需要将正式的请求参数放置在请求主体(body)中.
        if (method == Method.POST || method == Method.PUT) {
            setHeaders(paramsBuilder.getHeaders());
            setBodyContentType(paramsBuilder.getContentType());
            setParams(paramsBuilder.getPostParams());
            setFormHeader(paramsBuilder.getFormHeaders());
            setBody(paramsBuilder.getPostBody());
            setFormFiles(paramsBuilder.getFormFiles());
        }
        this.paramsBuilder = paramsBuilder;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> parsed = null;
        String body;
        // 按响应头中的字符集解码, 不支持时使用默认字符集.
        try {
            body = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            body = new String(response.data);
        }
        Logger.i("HTTP", body);
        try {
            // A parse failure, including a null result, ends in the catch below with a fixed error
            // code.
            T result = (T) JsonSerializer.DEFAULT.deserialize(body, ResponseTypeProvider.getInstance().getApiResponseType(paramsBuilder.getRequest().getMethod()));
            if (result.isSuccess()) {
                parsed = Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                // A reply that parses but reports failure becomes an HttpError with the server's
                // result code and message.
                parsed = Response.error(new HttpError(result.getResultCode(), result.getMessage()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            parsed = Response.error(new HttpError(-28676));
        }
        return parsed;
    }

}

/*
 * A single shared executor turns ApiRequests into POST PojoRequests and adds them to one Volley
 * queue built from the application instance. Each execute overload builds the request and assigns
 * a queue key, which is generated from the request when none is given. Each then calls the base
 * execute, which requires the main thread, restarts a stopped queue and may attach a cancelable
 * loading dialog. Image upload requests get their own params builder, and all others are sent as
 * JSON to a fixed endpoint. The same key passed to cancle later cancels the queued request.
 */
package org.lanravio.http.frame.toolbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.android.volley.HttpError;
import com.android.volley.RequestQueue;
import com.android.volley.ResponseListener;
import com.android.volley.toolbox.Volley;
import com.lanravio.alliance.clock.api.UploadImageParamsBuilder;
import com.lanravio.alliance.clock.api.request.UploadImageRequest;
import com.lanravio.alliance.clock.main.FansClocksApplaction;
import com.lanravio.alliance.clock.utils.ToastMaster;
import com.lanravio.alliance.clock.utils.Utils;
import com.lanravio.alliance.clock.widget.LoadingDialog;

import org.lanravio.http.frame.KeyGenerator;
import org.lanravio.http.frame.ParamsBuilder;
import org.lanravio.http.frame.PojoRequest;
import org.lanravio.http.frame.Request;
import org.lanravio.http.frame.packet.ApiRequest;
import org.lanravio.http.frame.packet.ApiResponse;

/**
 * 执行器
 * 
 */
public class HttpTaskExecutor {

    /**
     * Built at class load, so the constructor reads the application instance at that moment.
     */
    public static final HttpTaskExecutor DEFAULT_TASK_EXECUTOR = new HttpTaskExecutor();

    private RequestQueue requestQueue;

    /**
     * Set by stop and cleared by restart. The base execute checks it so a stopped queue is
     * restarted before new work is added.
     */
    private boolean stop;

    private HttpTaskExecutor() {
        this.stop = false;
        this.requestQueue = Volley.newRequestQueue(FansClocksApplaction.getInstance());
    }

    public static HttpTaskExecutor getInstance() {
        return DEFAULT_TASK_EXECUTOR;
    }

    /**
     * 将请求加入队列, 需要时显示可取消的加载对话框
     * @param context
     * @param showProgress
     * @param request
     */
    public void execute(Context context, boolean showProgress, Request<ApiResponse<?>> request) {
        checkIfNotInMainThread();
        restartIfStopped();
        // The dialog appears only for an Activity that is not finishing and only when showProgress
        // is set. Other contexts enqueue without any dialog.
        if (context != null && (context instanceof Activity) && showProgress && !((Activity) context).isFinishing()) {
            request.progressDialog = createLoadingDialog(context, request, true);
            request.progressDialog.show();
        }
        requestQueue.add(request);
    }
    /**
     * 根据ApiRequest创建请求并执行, key为空时自动生成
     * @param context
     * @param showProgress
     * @param request
     * @param key
     * @param responseListener
     */
    public void execute(final Context context, boolean showProgress, final ApiRequest request, String key, final ResponseListener<ApiResponse<?>> responseListener) {
        // Callers can pass the same key to cancle later. A null key is replaced by one the default
        // generator derives from the request.
        PojoRequest<ApiResponse<?>> pojoRequest = createPojoRequest(request, responseListener);
        if (key == null) {
            key = KeyGenerator.DEFAULT_KEY_GENERATOR.generateKey(request);
        }
        pojoRequest.setKey(key);
        execute(context, showProgress, pojoRequest);
    }
    private ParamsBuilder newParamsBuilder(ApiRequest request) {
        ParamsBuilder builder = null;
        if (request instanceof UploadImageRequest) {
            builder = new UploadImageParamsBuilder(request);
        } else {
            builder = new JsonParamsBuilder("http://service.example:22580/framenetwork/ex.do", request);
        }
        return builder;
    }
    
    /**
     * @param context
     * @param request
     * @param key
     * @param showProgress
     * @param taskResultPicker
     */
    @Deprecated
    public void execute(final Context context, boolean showProgress, final ApiRequest request, String key, final TaskResultPicker taskResultPicker) {
        PojoRequest<ApiResponse<?>> pojoRequest = createPojoRequest(request, new ResponseListener<ApiResponse<?>>() {

            @Override
            public void onResponse(ApiResponse<?> result) {
                taskResultPicker.doStuffWithResult(request, result);
            }
            @Override
            public void onError(HttpError error) {
                // A toast appears only when a progress dialog was asked for and the failure is not
                // a server-reported error. The picker hears of every failure either way.
                if (showProgress && !error.isServerRespondedError()) {
                    toastWithDefault(context, error);
                }
                taskResultPicker.onRequestFailed(request, error);
            }

        });
        if (key == null) {
            key = KeyGenerator.DEFAULT_KEY_GENERATOR.generateKey(request);
        }
        pojoRequest.setKey(key);
        execute(context, showProgress, pojoRequest);
    }

    /**
     * 以POST方式创建请求
     * @param request
     * @param listener
     * @return
     */
    public PojoRequest<ApiResponse<?>> createPojoRequest(ApiRequest request, ResponseListener<ApiResponse<?>> listener) {
        // Every request built here uses POST, so PojoRequest's constructor puts the parameters in
        // the body.
        return new PojoRequest<ApiResponse<?>>(Request.Method.POST, newParamsBuilder(request), listener);
    }

    protected void toastWithDefault(Context context, HttpError error) {
        ToastMaster.popToast(context, Utils.parseReason(error));
    }


    @Deprecated
    public static interface TaskResultPicker {

        void doStuffWithResult(ApiRequest request, ApiResponse<?> result);

        void onRequestFailed(ApiRequest request, HttpError error);
    }

    private static Dialog createLoadingDialog(Context context, final Request<?> request, boolean canAbort) {

        Dialog dialog = new LoadingDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        // Back-press cancels only when canAbort is set, and touches outside never do.
        dialog.setCancelable(canAbort);
        if (canAbort) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog dismisses it and then cancels the queued request it
                    // belongs to.
                    dialog.dismiss();
                    request.cancel();
                }
            });
        }
        return dialog;
    }


    private void checkIfNotInMainThread() {
        // Enforced because the base execute creates and shows dialogs, which belong on the UI
        // thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Executor must be call from the main thread.");
        }
    }

    private void restartIfStopped() {
        if (stop) {
            restart();
        }
    }

    public boolean isStopped() {
        return stop;
    }

    public void restart() {
        requestQueue.start();
        stop = false;
    }

    public void stop() {
        // Errors from stopping are printed and swallowed, so the flag is still set and the next
        // execute restarts the queue.
        try {
            requestQueue.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        stop = true;
    }
    public void cancle(String key){
        requestQueue.cancel(key);
    }

}

/*
 * Hands each added request to worker threads, which perform it once on the network and post the
 * result to the main looper. There is no cache step and no retry, unlike public Volley's
 * RequestQueue, which can first route a request through a cache dispatcher and lets a retry policy
 * repeat a failed attempt.
 */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.toolbox.BasicNetwork;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the modified Volley's RequestQueue: worker threads take the requests added,
 * perform them on the network, parse the answer, and deliver the result or the error on the main
 * looper. Requests can be canceled by key; start()/stop() start and stop the workers (requests
 * added while stopped wait for the next start).
 */
public class RequestQueue {

    private static final int DEFAULT_THREAD_POOL_SIZE = 4;

    private final BasicNetwork network;

    private final BlockingQueue<Request<?>> networkQueue = new LinkedBlockingQueue<Request<?>>();

    private final Set<Request<?>> currentRequests = new HashSet<Request<?>>();

    private final Thread[] dispatchers = new Thread[DEFAULT_THREAD_POOL_SIZE];

    public RequestQueue(BasicNetwork network) {
        this.network = network;
    }

    public void start() {
        stop();
        for (int i = 0; i < dispatchers.length; i++) {
            dispatchers[i] = new Thread(new Runnable() {
                @Override
                public void run() {
                    dispatch();
                }
            }, "Volley-NetworkDispatcher-" + i);
            dispatchers[i].setDaemon(true);
            dispatchers[i].start();
        }
    }

    public void stop() {
        for (int i = 0; i < dispatchers.length; i++) {
            if (dispatchers[i] != null) {
                dispatchers[i].interrupt();
                dispatchers[i] = null;
            }
        }
    }

    public <T> Request<T> add(Request<T> request) {
        request.setRequestQueue(this);
        synchronized (currentRequests) {
            currentRequests.add(request);
        }
        networkQueue.add(request);
        return request;
    }

    /** Cancels every request of this key that hasn't ended. */
    public void cancel(String key) {
        Set<Request<?>> matching = new HashSet<Request<?>>();
        synchronized (currentRequests) {
            for (Request<?> request : currentRequests) {
                if (key != null && key.equals(request.getKey())) {
                    matching.add(request);
                }
            }
        }
        for (Request<?> request : matching) {
            request.cancel();
        }
    }

    void finish(Request<?> request) {
        synchronized (currentRequests) {
            currentRequests.remove(request);
        }
    }

    private void dispatch() {
        while (!Thread.currentThread().isInterrupted()) {
            Request<?> request;
            try {
                request = networkQueue.take();
            } catch (InterruptedException e) {
                return;
            }
            perform(request);
        }
    }

    private <T> void perform(final Request<T> request) {
        if (request.isCanceled()) {
            return;
        }
        Response<T> response;
        try {
            response = request.parseNetworkResponse(network.performRequest(request));
        } catch (HttpError e) {
            response = Response.error(e);
        } catch (RuntimeException e) {
            e.printStackTrace();
            response = Response.error(new HttpError(HttpError.CLIENT_ERROR));
        }
        final Response<T> result = response;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (request.isCanceled()) {
                    return;
                }
                if (result.isSuccess()) {
                    request.deliverResponse(result.result);
                } else {
                    request.deliverError(result.error);
                }
                request.finish();
            }
        });
    }
}

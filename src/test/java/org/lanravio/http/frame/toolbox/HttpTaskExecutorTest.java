/*
 * Runs requests through HttpTaskExecutor against the StubServer and checks what reaches the
 * listener. The cases are a paged star-alarm list; the error codes and the texts Utils.parseReason
 * gives for server, HTTP, parse, refused and timed-out failures; the toast and dialog behavior of
 * TaskResultPicker; cancel by key; stop and restart; and an image upload. Answers arrive while the
 * test thread waits in await(), which idles the main looper between checks.
 */
package org.lanravio.http.frame.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import com.android.volley.HttpError;
import com.android.volley.ResponseListener;
import com.google.gson.reflect.TypeToken;
import com.lanravio.alliance.clock.api.FansAlarmApi;
import com.lanravio.alliance.clock.api.request.FansApiRequest;
import com.lanravio.alliance.clock.api.request.Image;
import com.lanravio.alliance.clock.api.request.ImageList;
import com.lanravio.alliance.clock.api.request.PageableRequest;
import com.lanravio.alliance.clock.api.request.PageableRequestBody;
import com.lanravio.alliance.clock.api.request.RequestHeader;
import com.lanravio.alliance.clock.api.request.UploadImageRequest;
import com.lanravio.alliance.clock.api.response.AlarmList;
import com.lanravio.alliance.clock.api.response.FansApiResponse;
import com.lanravio.alliance.clock.api.response.PageableResponse;
import com.lanravio.alliance.clock.api.response.ResponseBody;
import com.lanravio.alliance.clock.api.response.StarAlarm;
import com.lanravio.alliance.clock.main.R;
import com.lanravio.alliance.clock.utils.Utils;
import com.lanravio.alliance.clock.widget.LoadingDialog;
import com.lanravio.stub.StubServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanravio.http.frame.ResponseTypeProvider;
import org.lanravio.http.frame.packet.ApiRequest;
import org.lanravio.http.frame.packet.ApiResponse;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskExecutorTest {

    /**
     * The executor comes from getInstance rather than a constructor; cancelByKeyStopAndRestart
     * stops it and leaves it running again at the end.
     */
    private final HttpTaskExecutor executor = HttpTaskExecutor.getInstance();
    private Application app;

    /** What a listener got. */
    static class Got implements ResponseListener<ApiResponse<?>> {
        /**
         * Both callbacks raise calls, which await() watches; result and error keep only the last
         * value received.
         */
        ApiResponse<?> result;
        HttpError error;
        int calls;

        @Override
        public void onResponse(ApiResponse<?> result) {
            this.result = result;
            calls++;
        }

        @Override
        public void onError(HttpError error) {
            this.error = error;
            calls++;
        }
    }

    /** What the upload answers: where the server stored the files. */
    public static class Uploaded implements ResponseBody {
        /**
         * These field names match the keys of the upload answer's data, which Gson fills in once
         * the upload test registers this type.
         */
        String dir;
        List<String> files;
    }

    @Before
    public void setUp() {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for up to 10 seconds and idles the main looper on each turn, so work
        // posted there, such as delivering an answer, can run while the test thread waits.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Got run(ApiRequest request) throws InterruptedException {
        Got got = new Got();
        // Uses the application context with the dialog flag false; the null takes the place of the
        // key that cancelByKeyStopAndRestart passes as alarms.
        executor.execute(app, false, request, null, got);
        await(() -> got.calls > 0);
        return got;
    }

    private static PageableRequest page(int page, int size) {
        // fans511 asks for the paged star-alarm list; page 1 with size 0 is what the server
        // rejects with its own code, 1001.
        PageableRequest request = new PageableRequest(new RequestHeader("fans511", "10000"), new PageableRequestBody());
        request.setCurrentPage(page);
        request.setPageSize(size);
        return request;
    }

    private static UploadImageRequest upload(Image... images) {
        // UPLOAD_UNIONIMAGE requests carry a third header value; called with no images, this
        // helper builds the request that gets status 400.
        return new UploadImageRequest(new RequestHeader(FansAlarmApi.UPLOAD_UNIONIMAGE, "10000", "7"),
                new ImageList(Arrays.asList(images), "png"));
    }

    @Test
    public void pageOfStarAlarmsArrivesWhileTheProgressDialogShows() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Got got = new Got();
        executor.execute(activity, true, page(2, 10), null, got);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Started from an Activity with the flag true, the executor shows a LoadingDialog at once,
        // before any answer arrives.
        assertTrue(dialog instanceof LoadingDialog && dialog.isShowing());

        await(() -> got.calls > 0);
        assertFalse(dialog.isShowing());
        assertNull(got.error);
        PageableResponse<AlarmList> response = (PageableResponse<AlarmList>) got.result;
        // There are 13 alarms in all, so page 2 at size 10 holds the last 3.
        assertEquals(13, response.getTotalCount());
        List<StarAlarm> items = response.getData().getItems();
        assertEquals(3, items.size());
        assertEquals("白露", items.get(0).getAlarm_name());
        assertEquals("http://www.alarmhub.example:22580/files/sounds/star11.wav", items.get(0).getAlarm_sound());
    }

    @Test
    public void errorsReachTheListenerAsParseReasonReadsThem() throws Exception {
        // the server's head code and message
        HttpError server = run(page(1, 0)).error;
        // Only this server-side failure makes parseReason return the server's own message; the
        // other failures below all read as a fixed string.
        assertEquals(1001, server.getErrorCode());
        assertTrue(server.isServerRespondedError());
        assertEquals("分页参数错误", Utils.parseReason(server));
        // an HTTP error status: ups.do refuses an upload without files
        HttpError status = run(upload()).error;
        assertEquals(400, status.getErrorCode());
        assertEquals(app.getString(R.string.request_failed), Utils.parseReason(status));
        // a body the app can't read: no response type is registered for this fanscode
        HttpError parse = run(new FansApiRequest(new RequestHeader("fans999", "10000"), null)).error;
        // With no response type registered, the body can't be parsed, and the error carries -28676
        // rather than an HTTP status.
        assertEquals(-28676, parse.getErrorCode());
        assertEquals(app.getString(R.string.request_failed), Utils.parseReason(parse));
    }

    @Test
    public void lostConnectionAndTimeOutReadAsNetworkUnavailable() throws Exception {
        StubServer.stop();
        try {
            Thread.sleep(2100); // kept-alive connections count as stale now, so a new one is opened
            HttpError refused = run(page(1, 10)).error;
            assertEquals(-28673, refused.getErrorCode());
            assertEquals(app.getString(R.string.network_unavailable), Utils.parseReason(refused));
            // With the server gone, a socket that binds the port but never answers keeps the
            // request waiting until the client times out.
            try (ServerSocket silent = new ServerSocket()) {
                // Reuse-address lets this socket take the port the stopped server just released,
                // which may still be held in TIME_WAIT.
                silent.setReuseAddress(true);
                silent.bind(new InetSocketAddress("127.0.0.1", StubServer.PORT));
                HttpError timeout = run(page(1, 10)).error;
                assertEquals(-28674, timeout.getErrorCode());
                assertEquals(app.getString(R.string.network_unavailable), Utils.parseReason(timeout));
            }
        } finally {
            // The silent socket has already been closed by its try block, so the server can bind
            // its port again.
            StubServer.start();
        }
    }

    @Test
    public void taskResultPickerToastsAFailedRequestButNotAServerError() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> picked = new ArrayList<>();
        HttpTaskExecutor.TaskResultPicker picker = new HttpTaskExecutor.TaskResultPicker() {
            @Override
            public void doStuffWithResult(ApiRequest request, ApiResponse<?> result) {
                picked.add(result);
            }

            @Override
            public void onRequestFailed(ApiRequest request, HttpError error) {
                picked.add(error);
            }
        };
        // fans999 has no registered response type, so this request fails to parse; the picker both
        // hears of the failure and shows the request_failed toast.
        executor.execute(activity, true, new FansApiRequest(new RequestHeader("fans999", "10000"), null), null, picker);
        await(() -> picked.size() == 1);
        assertEquals(-28676, ((HttpError) picked.get(0)).getErrorCode());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.request_failed), ShadowToast.getTextOfLatestToast());

        executor.execute(activity, true, page(1, 0), null, picker);
        await(() -> picked.size() == 2);
        assertEquals(1001, ((HttpError) picked.get(1)).getErrorCode());
        // The server error also reaches onRequestFailed, but the toast count stays at 1, so no
        // toast is shown for it.
        assertEquals(1, ShadowToast.shownToastCount());

        executor.execute(activity, true, page(1, 10), null, picker);
        await(() -> picked.size() == 3);
        assertTrue(((ApiResponse<?>) picked.get(2)).isSuccess());
    }

    @Test
    public void cancelByKeyStopAndRestart() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Got canceled = new Got();
        executor.execute(activity, true, page(1, 10), "alarms", canceled);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // cancle hides the dialog at once, and the listener is never called; the last assertion
        // runs only after another request has finished, which gives a late answer time to arrive.
        executor.cancle("alarms");
        assertFalse(dialog.isShowing());

        // stop marks the executor stopped, and the next execute starts it again, so isStopped is
        // false once run returns.
        executor.stop();
        assertTrue(executor.isStopped());
        Got afterStop = run(page(1, 10));
        assertFalse(executor.isStopped());
        assertTrue(afterStop.result.isSuccess());
        assertEquals(0, canceled.calls);
    }

    @Test
    public void uploadImageRequestStoresItsImagesOnTheServer() throws Exception {
        // Registering Uploaded as the data type for UPLOAD_UNIONIMAGE lets the answer parse into
        // that class.
        ResponseTypeProvider.getInstance().registerResponseType(FansAlarmApi.UPLOAD_UNIONIMAGE,
                new TypeToken<FansApiResponse<Uploaded>>() {
                }.getType());
        byte[] data = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 0, 1, 2, 3};
        File file = File.createTempFile("avatar", ".jpg");
        Files.write(file.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 45, 46, (byte) 0xFF, (byte) 0xD9});

        // One image is given as bytes and one as a file path; the answer lists the stored files in
        // the same order, so files[0] must hold data and files[1] the temp file's bytes.
        Got got = run(upload(new Image(data, "png"), new Image(file.getPath(), "jpg")));
        Uploaded uploaded = ((FansApiResponse<Uploaded>) got.result).getData();
        assertEquals(2, uploaded.files.size());
        File first = new File(uploaded.files.get(0));
        assertEquals("avatar_image0.png", first.getName());
        assertTrue(Arrays.equals(data, Files.readAllBytes(first.toPath())));
        assertTrue(Arrays.equals(Files.readAllBytes(file.toPath()),
                Files.readAllBytes(new File(uploaded.files.get(1)).toPath())));
    }
}

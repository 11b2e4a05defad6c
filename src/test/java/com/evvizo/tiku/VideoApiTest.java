/*
 * Calls TikuApi's video and licence requests against the local TikuServer and checks the models
 * they decode to. Each request gets a listener and an error callback that both write into the
 * single answer field. listener() clears the field when the request is built, and await drains the
 * looper until either callback fills it. Each request must therefore be awaited before the next
 * one is built, or replies would be read against the wrong request.
 */
package com.evvizo.tiku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.Response;
import com.evvizo.tiku.constant.Constant;
import com.evvizo.tiku.model.CodeResult;
import com.evvizo.tiku.model.ErrorResult;
import com.evvizo.tiku.model.FileSet;
import com.evvizo.tiku.model.MedioResult;
import com.evvizo.tiku.model.VedioResult;
import com.evvizo.tiku.model.VideoDirec;
import com.evvizo.tiku.model.VideoDirecResult;
import com.evvizo.tiku.model.VideoListResult;
import com.evvizo.tiku.request.RequestHelper;
import com.evvizo.tiku.request.TikuApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * The video calls of TikuApi against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoApiTest {

    private TikuApi api;
    /**
     * Holds a success model or an ErrorResult, whichever callback fired last; null means still
     * waiting.
     */
    private Object answer;

    @Before
    public void setUp() {
        TestServer.signIn();
        api = AppEnvironment.getInstance().getSession();
    }

    @Test
    public void videoCalls() {
        api.getVideoDirectories(this.<VideoDirecResult>listener(), null, refusal());
        // Takes the first subject under the first directory. Its subclass at index 1 is a leaf
        // with an empty list.
        VideoDirec subject = ((VideoDirecResult) await()).getResult().get(0).getSubclass().get(0);
        assertEquals("11", subject.getFile_num());
        assertTrue(subject.getSubclass().get(1).getSubclass().isEmpty());

        api.getVideoList("", "111", "1", "7", this.<VideoListResult>listener(), null, refusal());
        // The first row of the requested page comes back as this seeded name.
        assertEquals("总论 第8讲 会计核算方法", ((VideoListResult) await()).getResult().get(0).getFileName());

        api.getVideo(this.<MedioResult>listener(), null, refusal());
        // The whole media list decodes to 12 entries.
        assertEquals(12, ((MedioResult) await()).getResult().size());

        api.getVideoUrl("总论 第2讲 会计的职能", this.<VedioResult>listener(), null, refusal());
        // Only the first file set is checked. Its second play entry is the 640-wide file, served
        // under the server's files path.
        FileSet files = ((VedioResult) await()).getResult().getFileSet().get(0);
        assertEquals("v11102", files.getFileId());
        assertEquals(2, files.getPlaySet().size());
        assertEquals(640, files.getPlaySet().get(1).getVwidth());
        assertTrue(files.getPlaySet().get(1).getUrl().endsWith("/files/v11102_640.mp4"));

        api.getVideoUrl("无此视频", this.<VedioResult>listener(), null, refusal());
        // An unknown name reaches refusal, not the listener, with code 10020.
        assertEquals("10020", ((ErrorResult) await()).getResultCode());
        // With the token cleared, the same valid request is refused with 900011. This shows the
        // token is what authorizes it.
        Constant.TOKENS = "";
        api.getVideoUrl("总论 第2讲 会计的职能", this.<VedioResult>listener(), null, refusal());
        assertEquals("900011", ((ErrorResult) await()).getResultCode());
    }

    @Test
    public void licenceChecksAlwaysRefuse() {
        // registerInviteCode sends Constant.code, and the refusal text echoes it back.
        Constant.code = "XK93";
        api.registerInviteCode(this.<CodeResult>listener(), null, refusal());
        CodeResult activation = (CodeResult) await();
        assertNotEquals(200, activation.getResultcode());
        assertTrue(activation.getResult().contains("XK93"));
        api.verifyEquipment(this.<CodeResult>listener(), null, refusal());
        // The device check is refused as well, with any code other than 200.
        assertNotEquals(200, ((CodeResult) await()).getResultcode());
    }

    private <T> Response.Listener<T> listener() {
        // Clearing the field here, when the request is built, makes the next await wait for this
        // request's reply and not the previous one.
        answer = null;
        return new Response.Listener<T>() {
            @Override
            public void onResponse(T result) {
                answer = result;
            }
        };
    }

    /**
     * Errors go into the same field, so await also ends on a refusal; the test casts to
     * ErrorResult where it expects one.
     */
    private RequestHelper.ErrorResultCallback refusal() {
        return new RequestHelper.ErrorResultCallback() {
            @Override
            public void onError(ErrorResult error) {
                answer = error;
            }
        };
    }

    private Object await() {
        // Ends only on a non-null answer, or fails after the 10 s limit in TestServer.waitFor.
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return answer != null;
            }
        });
        return answer;
    }
}

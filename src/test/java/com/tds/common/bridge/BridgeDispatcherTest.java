/*
 * Checks BridgeDispatcher against a test service registered with an activity. A JSON command's
 * args fill the method's parameters by their BridgeParam names, and the registered activity goes
 * to the Activity parameter. A returned map comes back as the JSON reply. A void method replies
 * null and answers only through its callback. A thrown exception comes back as an error reply with
 * code -1, which is also handed to the callback. setUp registers a fresh service before each test,
 * and replies collects what reaches the callback.
 */
package com.tds.common.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BridgeDispatcherTest {

    /**
     * Commands name this service as "TestService", and they name its methods and parameters by
     * their annotation values.
     */
    @BridgeService("TestService")
    public interface TestService extends IBridgeService {
        @BridgeMethod("echo")
        Map<String, Object> echo(Activity activity, @BridgeParam("s") String s, @BridgeParam("i") int i,
                                 @BridgeParam("d") double d, @BridgeParam("b") boolean b,
                                 @BridgeParam("list") String[] list, @BridgeParam("obj") JSONObject obj);

        @BridgeMethod("ping")
        void ping(@BridgeParam("s") String s, BridgeCallback callback);

        @BridgeMethod("fail")
        void fail();
    }

    private Activity activity;
    private final List<String> replies = new ArrayList<>();

    @Before
    public void setUp() {
        // The activity is only created, never started, because echo just compares it by identity.
        activity = Robolectric.buildActivity(Activity.class).get();
        BridgeDispatcher.register(activity, new TestService() {
            public Map<String, Object> echo(Activity a, String s, int i, double d, boolean b, String[] list, JSONObject obj) {
                Map<String, Object> map = new LinkedHashMap<>();
                map.put("activity", a == activity);
                map.put("s", s);
                map.put("i", i);
                map.put("d", d);
                map.put("b", b);
                map.put("list", Arrays.asList(list));
                map.put("obj", obj.optString("k"));
                return map;
            }

            public void ping(String s, BridgeCallback callback) {
                callback.onResult("pong " + s);
            }

            public void fail() {
                throw new IllegalStateException("boom");
            }
        });
    }

    @Test
    public void commandFillsParametersAndReturnsJson() {
        String reply = BridgeDispatcher.call("{\"service\":\"TestService\",\"method\":\"echo\",\"args\":"
                + "{\"s\":\"x\",\"i\":3,\"d\":1.5,\"b\":true,\"list\":[\"a\",\"b\"],\"obj\":{\"k\":\"v\"}}}", replies::add);
        // The keys come out in insertion order, which the LinkedHashMap keeps. The JSON array
        // arrives as String[], and the nested object arrives as a JSONObject.
        assertEquals("{\"activity\":true,\"s\":\"x\",\"i\":3,\"d\":1.5,\"b\":true,\"list\":[\"a\",\"b\"],\"obj\":\"v\"}", reply);
        // A returned value goes only into the reply, and the callback gets nothing.
        assertEquals(0, replies.size());
    }

    @Test
    public void voidMethodAnswersThroughCallbackOnly() {
        // The command has no args, so s comes in as null and ping answers "pong null".
        assertNull(BridgeDispatcher.call("{\"service\":\"TestService\",\"method\":\"ping\"}", replies::add));
        assertEquals(Arrays.asList("pong null"), replies);
    }

    @Test
    public void failingMethodGivesItsCauseAsErrorReply() throws Exception {
        String reply = BridgeDispatcher.call("{\"service\":\"TestService\",\"method\":\"fail\"}", replies::add);
        JSONObject error = new JSONObject(reply).getJSONObject("error");
        assertEquals(-1, error.getInt("code"));
        // The message is the thrown exception's toString, which is its class name followed by its
        // message.
        assertEquals("java.lang.IllegalStateException: boom", error.getString("errorMsg"));
        // The same error JSON is also handed to the callback, once.
        assertEquals(Arrays.asList(reply), replies);
    }
}

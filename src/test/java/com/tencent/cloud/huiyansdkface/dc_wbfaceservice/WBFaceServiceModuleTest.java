/*
 * Exercises the module's two JS entry points under Robolectric and checks both what reaches the
 * face SDK and what comes back to JS. Each call builds a new module around a page instance and
 * collects the callback's answers in a list. The SDK's login logs the Bundle it got under the tag
 * WbCloudFaceVerifySdk and then refuses, so a started call ends with exactly one login-failure
 * answer. Tests read the Bundle back from that log, so each bundle check must come after the call
 * it inspects.
 */
package com.tencent.cloud.huiyansdkface.dc_wbfaceservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WBFaceServiceModuleTest {

    private static JSONObject request() throws Exception {
        // The path is relative to the working directory, and each call parses the file anew, so
        // one test's edits never reach the next request.
        return JSON.parseObject(new String(Files.readAllBytes(Paths.get("example/request.json")), StandardCharsets.UTF_8));
    }

    /** Calls the JS method as the host does and returns what the callback was handed. */
    private static List<JSONObject> call(boolean advance, JSONObject request, Context context) {
        WBFaceServiceModule module = new WBFaceServiceModule();
        // The module's public field is set the same way the host sets it, and its Context is
        // either an Activity or the Application.
        module.mWXSDKInstance = new WXSDKInstance(context);
        List<JSONObject> answers = new ArrayList<>();
        // Only answers handed over before the call returns are seen, since the list is returned at
        // once; the SDK's login listener fires inside initSdk, so its answer is already in place.
        JSCallback callback = data -> answers.add((JSONObject) data);
        if (advance) {
            module.startAdvanceWbFaceVerifyService(request, callback);
        } else {
            module.startWbFaceVerifyService(request, callback);
        }
        return answers;
    }

    private static List<JSONObject> call(boolean advance, JSONObject request) {
        // setup() runs the Activity through create, start and resume, giving a live page Context.
        return call(advance, request, Robolectric.buildActivity(Activity.class).setup().get());
    }

    /** The Bundle the module handed to the SDK's login, as the SDK stand-in logged it. */
    private static String lastBundle() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("WbCloudFaceVerifySdk");
        // The newest entry is taken because a test may call several times. With no entry under the
        // tag, get(-1) throws.
        return logs.get(logs.size() - 1).msg;
    }

    private static void assertLoginRefused(List<JSONObject> answers, String login) {
        assertEquals(1, answers.size());
        assertEquals("wb_face_callback_login_failure", answers.get(0).getString("scene"));
        String reason = answers.get(0).getJSONObject("res").getJSONObject("error").getString("reason");
        // The SDK builds the reason as "<login> refused for appId=..., orderNo=...", so the
        // trailing space ties it to the exact login name. The appId and orderNo must come from the
        // request file through InputData.
        assertTrue(reason, reason.contains(login + " ") && reason.contains("APP-EXAMPLE-01")
                && reason.contains("order-20261216-0001"));
    }

    @Test
    public void startWithSdkConfigHandsEveryOptionToInitSdk() throws Exception {
        assertLoginRefused(call(false, request()), "initSdk");
        String bundle = lastBundle();
        // These are substring checks on Bundle.toString(), so "customerLongTip=This check" also
        // matches a longer tip that starts that way.
        for (String entry : new String[]{"colorMode=black", "uiType=1", "compareType=idCard", "showSuccessPage=true",
                "showFailPage=true", "videoUpload=false", "videoCheck=false", "playVoice=true", "isEnableLog=true",
                "customerTipsInLive=Keep your face in the frame", "customerTipsInUpload=Uploading, please wait",
                "customerLongTip=This check", "orderNo=order-20261216-0001", "licence=example-licence"}) {
            assertTrue(entry + " in " + bundle, bundle.contains(entry));
        }
    }

    @Test
    public void startWithoutSdkConfigHandsOnlyInputDataAndCompareType() throws Exception {
        JSONObject request = request();
        request.remove("sdkConfig");
        assertLoginRefused(call(false, request), "initSdk");
        // The regex fixes the whole text: exactly two keys, printed compareType first, and an
        // InputData with no "}" inside its fields.
        assertTrue(lastBundle(), lastBundle().matches("initSdk bundle=Bundle\\[\\{compareType=idCard, inputData=InputData\\{[^}]*\\}\\}\\]"));
    }

    @Test
    public void advanceLogsInThroughInitAdvSdkWithAndWithoutSdkConfig() throws Exception {
        JSONObject request = request();
        // The plain request gives videoCheck=false, so a Bundle with videoCheck=true shows that
        // checkVideo was mapped.
        request.getJSONObject("sdkConfig").put("checkVideo", true);
        assertLoginRefused(call(true, request), "initAdvSdk");
        assertTrue(lastBundle(), lastBundle().contains("colorMode=black") && lastBundle().contains("videoCheck=true"));
        request = request();
        request.remove("sdkConfig");
        assertLoginRefused(call(true, request), "initAdvSdk");
        // With sdkConfig gone, no UI option reaches the Bundle, not even a default colorMode.
        assertFalse(lastBundle().contains("colorMode"));
    }

    @Test
    public void themeTipsLocationAndCompareTypeAreMappedForTheSdk() throws Exception {
        // Traced from the rows: theme 0, 1, 2 and null give black, white, custom and white.
        // customerTipsLoc gives uiType=1 only for "1". compareType gives none only for "2".
        String[][] cases = {
                // theme, customerTipsLoc, compareType, and the Bundle entries they give
                {"0", "1", "2", "colorMode=black", "uiType=1", "compareType=none"},
                {"2", "0", "1", "colorMode=custom", "uiType=0", "compareType=idCard"},
                {"1", null, "0", "colorMode=white", "uiType=0", "compareType=idCard"},
                {null, "2", null, "colorMode=white", "uiType=0", "compareType=idCard"},
        };
        for (String[] c : cases) {
            JSONObject request = request();
            request.getJSONObject("sdkConfig").put("theme", c[0]);
            request.getJSONObject("sdkConfig").put("customerTipsLoc", c[1]);
            request.put("compareType", c[2]);
            // The answers are not checked here, only the Bundle the login logged.
            call(false, request);
            for (int i = 3; i < 6; i++) {
                assertTrue(c[i] + " in " + lastBundle(), lastBundle().contains(c[i]));
            }
        }
    }

    @Test
    public void nothingStartsWithoutAnActivityOrARequest() throws Exception {
        // An Application Context is refused as well as a null request. The log check below shows
        // the refusal comes before any SDK login, and no callback answer is given either.
        assertTrue(call(false, request(), RuntimeEnvironment.getApplication()).isEmpty());
        assertTrue(call(true, request(), RuntimeEnvironment.getApplication()).isEmpty());
        assertTrue(call(false, null).isEmpty());
        assertTrue(ShadowLog.getLogsForTag("WbCloudFaceVerifySdk").isEmpty());
    }
}

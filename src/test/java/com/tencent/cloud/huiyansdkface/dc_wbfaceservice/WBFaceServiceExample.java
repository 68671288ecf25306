package com.tencent.cloud.huiyansdkface.dc_wbfaceservice;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;

/**
 * Does the uni-app host's part: creates the module around a page Activity and calls the JS method
 * named by -Dmethod with the request file named by -Drequest, printing what the callback is handed.
 */
@RunWith(RobolectricTestRunner.class)
public class WBFaceServiceExample {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        WBFaceServiceModule module = new WBFaceServiceModule();
        module.mWXSDKInstance = new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
        JSONObject request = JSON.parseObject(new String(
                Files.readAllBytes(Paths.get(System.getProperty("request"))), StandardCharsets.UTF_8));
        Method method = WBFaceServiceModule.class.getMethod(System.getProperty("method"), JSONObject.class, JSCallback.class);
        if (!method.isAnnotationPresent(UniJSMethod.class)) {
            throw new IllegalArgumentException(method.getName() + " is not a JS method");
        }
        JSCallback callback = data -> System.out.println("callback: " + JSON.toJSONString(data));
        method.invoke(module, request, callback);
    }
}

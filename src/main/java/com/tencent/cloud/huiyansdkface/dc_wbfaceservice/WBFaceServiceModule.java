/*
 * Bridges uni-app JavaScript calls to the face verification SDK. Each of the two exposed methods
 * reads login parameters and an optional sdkConfig object from the incoming JSON, packs them into
 * a Bundle and hands it to a private helper. The helpers first initialise the SDK (initSdk for the
 * plain entry point, initAdvSdk for the advanced one). They start verification only after the
 * login listener reports success, send one JSON reply through the JS callback for either outcome,
 * then release the SDK. The isEnableLog field is the only mutable state, and it gates the printLog
 * debug output across calls.
 */
package com.tencent.cloud.huiyansdkface.dc_wbfaceservice;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

/**
 * 活体检测接口调用类
 * <p>
 * 1、刷脸登录，包含两个函数：startWbFaceVerifyService、startAdvanceWbFaceVerifyService
 */
public class WBFaceServiceModule extends UniDestroyableModule {

    private static final String TAG = "WBFaceServiceModule";

    /**
     * Keys read from the top level of the JSON object passed in from uni-app; they are public
     * non-final fields, so assigning one from other code changes which key both entry points read.
     */
    public String USER_ID = "userId";
    public String NONCE = "nonce";
    public String SIGN = "sign";
    public String APP_ID = "appId";
    public String ORDER_NO = "orderNo";
    public String API_VERSION = "apiVersion";
    public String KEY_LICENCE = "licence";
    public String FACE_ID = "faceId";
    public String COMPARE_TYPE = "compareType";

    /**
     * 刷脸接口传入的sdkConfig中，各字段对应的 key 。
     */

    public String SDK_CONFIG = "sdkConfig";

    /**
     * Keys read from the nested sdkConfig object, which is optional; both entry points read them
     * only when sdkConfig is present.
     */
    public String SHOW_SUCCESS_PAGE = "showSuccessPage";
    public String SHOW_FAIL_PAGE = "showFailurePage";
    public String RECORD_VIDEO = "recordVideo";
    public String CHECK_VIDEO = "checkVideo";
    public String THEME = "theme";
    public String PLAY_VOICE = "playVoice";
    public String CUSTOMER_TIPS_LOC = "customerTipsLoc";
    public String CUSTOMER_TIPS_LIVE = "customerTipsInLive";
    public String CUSTOMER_TIPS_UPLOAD = "customerTipsInUpload";
    public String CUSTOMER_LONG_TIP = "customerLongTip";
    public String IS_ENABLE_LOG = "isEnableLog";


    /**
     * 向uni-app返回前台时的json中key的命名。
     */
    public String SCENE = "scene";
    /**
     * Keys of the JSON sent back to uni-app: every reply has a scene string naming the outcome and
     * a res object carrying its data, with a login error nested one level deeper under error.
     */
    public String RES = "res";
    public String IS_SUCCESS = "success";
    public String LIVE_RATE = "liveRate";
    public String SIMILARITY = "similarity";
    public String USER_IMAGE_Str = "userImageString";
    public String WB_FACE_ERROR = "error";
    public String DOMAIN = "domain";
    public String CODE = "code";
    public String DESC = "desc";
    public String REASON = "reason";

    /**
     * Set only when sdkConfig is present and never reset, so a call without sdkConfig, and the
     * receive log at the start of every call, use the value left by the previous call.
     */
    private boolean isEnableLog;

    /**
     * @param jsonObject
     * @param callback
     * @Description 拉起刷脸接口
     */
    @UniJSMethod(uiThread = true)
    public void startWbFaceVerifyService(JSONObject jsonObject, JSCallback callback) {
        // Entry point for the standard flow, run on the UI thread as annotated. Nothing starts
        // when the module context is not an Activity. Exceptions are caught and only printed, so a
        // failure while reading parameters, such as a null jsonObject, leaves the JS side without
        // a reply.
        Log.d(TAG, "receive uni-app startWbFaceVerifyService");
        try {
            // The null check protects only this log line; the getString calls below still need a
            // non-null jsonObject.
            printLog("receive json=" + (jsonObject != null ? jsonObject.toString() : ""));
            // The SDK is later given mWXSDKInstance.getContext(), and this check makes sure that
            // context is an Activity before any parameter is read.
            if (mWXSDKInstance.getContext() instanceof Activity) {
                Log.d(TAG, "start get params!");
                //解析接口拉起参数，未作完整性校验
                String userId = jsonObject.getString(USER_ID);              //必须。最外层，获取userId参数。
                String nonce = jsonObject.getString(NONCE);                 //必须。最外层，获取nonce参数。
                String appId = jsonObject.getString(APP_ID);                //必须。最外层，获取appId参数。
                String apiVersion = jsonObject.getString(API_VERSION);      //必须。最外层，获取apiVersion参数。
                String orderNo = jsonObject.getString(ORDER_NO);            //必须。最外层，获取orderNo参数。
                String sign = jsonObject.getString(SIGN);                   //必须。最外层，获取用户传回的sign参数。
                String faceId = jsonObject.getString(FACE_ID);              //必须。最外层，获取用户传回的faceId参数。
                String licence = jsonObject.getString(KEY_LICENCE);              //必须。最外层，获取licence参数。
                FaceVerifyStatus.Mode mode = FaceVerifyStatus.Mode.GRADE;   //固定使用GRADE模式。
                // compareType is mapped before the sdkConfig check, so both Bundle variants built
                // below carry it.
                String compareType = getCompareType(jsonObject.getString(COMPARE_TYPE)); //最外层，获取compareType参数。
                Log.d(TAG, "get all param!");

                // InputData takes its arguments in the order faceId, orderNo, appId, apiVersion,
                // nonce, userId, sign, mode, licence, which is not the order the values are read
                // above, so keep the two in step when editing.
                WbCloudFaceVerifySdk.InputData inputData = new WbCloudFaceVerifySdk.InputData(
                        faceId, orderNo, appId, apiVersion, nonce, userId, sign, mode, licence);
                printLog(inputData.toString());

                JSONObject sdkConfig = jsonObject.getJSONObject(SDK_CONFIG);
                // Without sdkConfig the Bundle holds only inputData and compareType, so every UI,
                // video, voice and log option is left out of it and isEnableLog keeps its old
                // value.
                if (sdkConfig == null) {
                    Log.w(TAG, "sdkConfig is null!");

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("inputData", inputData);
                    bundle.putString("compareType", compareType);
                    Log.i(TAG, "loginInLiveCheckService without sdkConfig!");
                    //调用登录，登录成功后启动刷脸页面
                    openCloudFaceService(bundle, callback);
                    return;
                }

                // getBooleanValue yields false when a key is missing, so an sdkConfig of {} turns
                // off logging, both result pages, video recording, video checking and voice.
                isEnableLog = sdkConfig.getBooleanValue(IS_ENABLE_LOG);
                printLog("isEnableLog =" + isEnableLog);
                boolean isShowSuccess = sdkConfig.getBooleanValue(SHOW_SUCCESS_PAGE);
                printLog("isShowSuccess=" + isShowSuccess);
                boolean isShowFail = sdkConfig.getBooleanValue(SHOW_FAIL_PAGE);
                printLog("isShowFail=" + isShowFail);
                boolean isRecordVideo = sdkConfig.getBooleanValue(RECORD_VIDEO);
                printLog("isRecordVideo=" + isRecordVideo);
                boolean isCheckVideo = sdkConfig.getBooleanValue(CHECK_VIDEO);
                printLog("isCheckVideo=" + isCheckVideo);
                boolean isPlayVoice = sdkConfig.getBooleanValue(PLAY_VOICE);
                printLog("isPlayVoice=" + isPlayVoice);
                // Worked example for the mappings below: theme "2" gives colorMode custom and
                // customerTipsLoc "1" gives uiType 1, while a missing theme gives white and a
                // missing customerTipsLoc gives 0.
                String color = getSdkTheme(sdkConfig.getString(THEME));
                printLog("color=" + color);
                int customerLoc = getCustomerLoc(sdkConfig.getString(CUSTOMER_TIPS_LOC));
                printLog("customerLoc =" + customerLoc);
                // Tip strings are copied unchanged and are null when their keys are absent.
                String tipCustomerLive = sdkConfig.getString(CUSTOMER_TIPS_LIVE);
                printLog("tipCustomerLive=" + tipCustomerLive);
                String tipCustomerUpload = sdkConfig.getString(CUSTOMER_TIPS_UPLOAD);
                printLog("tipCustomerUpload=" + tipCustomerUpload);
                String longTip = sdkConfig.getString(CUSTOMER_LONG_TIP);
                printLog("longTip=" + longTip);

                // Bundle keys are not the JS key names: theme is stored as colorMode,
                // customerTipsLoc as uiType, recordVideo as videoUpload, checkVideo as videoCheck
                // and showFailurePage as showFailPage.
                Bundle bundle = new Bundle();
                bundle.putSerializable("inputData", inputData);
                bundle.putString("compareType", compareType);
                bundle.putBoolean("showSuccessPage", isShowSuccess);
                bundle.putBoolean("showFailPage", isShowFail);
                bundle.putString("colorMode", color);
                bundle.putInt("uiType", customerLoc);
                bundle.putString("customerTipsInLive", tipCustomerLive);
                bundle.putString("customerTipsInUpload", tipCustomerUpload);
                bundle.putString("customerLongTip", longTip);
                bundle.putBoolean("videoUpload", isRecordVideo);
                bundle.putBoolean("videoCheck", isCheckVideo);
                bundle.putBoolean("playVoice", isPlayVoice);
                bundle.putBoolean("isEnableLog", isEnableLog);

                Log.i(TAG, "loginInLiveCheckService get all params.");
                //调用登录，登录成功后启动刷脸页面
                openCloudFaceService(bundle, callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Advanced entry point. It parses the same parameters into the same Bundle shape as
     * startWbFaceVerifyService and differs only in calling openAdvCloudFaceService, which logs in
     * through initAdvSdk. A change to parameter handling has to be made in both methods to keep
     * them in step.
     */
    @UniJSMethod(uiThread = true)
    public void startAdvanceWbFaceVerifyService(JSONObject jsonObject, JSCallback callback) {
        Log.i(TAG, "receive uni-app startAdvanceWbFaceVerifyService");
        try {
            printLog("receive json=" + (jsonObject != null ? jsonObject.toString() : ""));
            if (mWXSDKInstance.getContext() instanceof Activity) {
                Log.d(TAG, "start get params!");
                //解析接口拉起参数，未作完整性校验
                String userId = jsonObject.getString(USER_ID);              //必须。最外层，获取userId参数。
                String nonce = jsonObject.getString(NONCE);                 //必须。最外层，获取nonce参数。
                String appId = jsonObject.getString(APP_ID);                //必须。最外层，获取appId参数。
                String apiVersion = jsonObject.getString(API_VERSION);      //必须。最外层，获取apiVersion参数。
                String orderNo = jsonObject.getString(ORDER_NO);            //必须。最外层，获取orderNo参数。
                String sign = jsonObject.getString(SIGN);                   //必须。最外层，获取用户传回的sign参数。
                String faceId = jsonObject.getString(FACE_ID);              //必须。最外层，获取用户传回的faceId参数。
                String licence = jsonObject.getString(KEY_LICENCE);              //必须。最外层，获取licence参数。
                FaceVerifyStatus.Mode mode = FaceVerifyStatus.Mode.GRADE;   //固定使用GRADE模式。
                String compareType = getCompareType(jsonObject.getString(COMPARE_TYPE)); //最外层，获取compareType参数。
                printLog("get all param!");

                WbCloudFaceVerifySdk.InputData inputData = new WbCloudFaceVerifySdk.InputData(
                        faceId, orderNo, appId, apiVersion, nonce, userId, sign, mode, licence);
                printLog(inputData.toString());

                JSONObject sdkConfig = jsonObject.getJSONObject(SDK_CONFIG);
                if (sdkConfig == null) {
                    Log.w(TAG, "sdkConfig is null!");

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("inputData", inputData);
                    bundle.putString("compareType", compareType);
                    Log.i(TAG, "loginInAdvLiveCheckService without sdkConfig!");
                    openAdvCloudFaceService(bundle, callback);
                    return;
                }

                isEnableLog = sdkConfig.getBooleanValue(IS_ENABLE_LOG);
                Log.d(TAG, "isEnableLog =" + isEnableLog);
                boolean isShowSuccess = sdkConfig.getBooleanValue(SHOW_SUCCESS_PAGE);
                printLog("isShowSuccess=" + isShowSuccess);
                boolean isShowFail = sdkConfig.getBooleanValue(SHOW_FAIL_PAGE);
                printLog("isShowFail=" + isShowFail);
                boolean isRecordVideo = sdkConfig.getBooleanValue(RECORD_VIDEO);
                printLog("isRecordVideo=" + isRecordVideo);
                boolean isCheckVideo = sdkConfig.getBooleanValue(CHECK_VIDEO);
                printLog("isCheckVideo=" + isCheckVideo);
                boolean isPlayVoice = sdkConfig.getBooleanValue(PLAY_VOICE);
                printLog("isPlayVoice=" + isPlayVoice);
                String color = getSdkTheme(sdkConfig.getString(THEME));
                printLog("color=" + color);
                int customerLoc = getCustomerLoc(sdkConfig.getString(CUSTOMER_TIPS_LOC));
                printLog("customerLoc =" + customerLoc);
                String tipCustomerLive = sdkConfig.getString(CUSTOMER_TIPS_LIVE);
                printLog("tipCustomerLive=" + tipCustomerLive);
                String tipCustomerUpload = sdkConfig.getString(CUSTOMER_TIPS_UPLOAD);
                printLog("tipCustomerUpload=" + tipCustomerUpload);
                String longTip = sdkConfig.getString(CUSTOMER_LONG_TIP);
                printLog("longTip=" + longTip);

                Bundle bundle = new Bundle();
                bundle.putSerializable("inputData", inputData);
                bundle.putString("compareType", compareType);
                bundle.putBoolean("showSuccessPage", isShowSuccess);
                bundle.putBoolean("showFailPage", isShowFail);
                bundle.putString("colorMode", color);
                bundle.putInt("uiType", customerLoc);
                bundle.putString("customerTipsInLive", tipCustomerLive);
                bundle.putString("customerTipsInUpload", tipCustomerUpload);
                bundle.putString("customerLongTip", longTip);
                bundle.putBoolean("videoUpload", isRecordVideo);
                bundle.putBoolean("videoCheck", isCheckVideo);
                bundle.putBoolean("playVoice", isPlayVoice);
                bundle.putBoolean("isEnableLog", isEnableLog);

                Log.i(TAG, "loginInLiveCheckService get all params.");
                openAdvCloudFaceService(bundle, callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用初始化接口进行登录，并启动人脸核身，回传结果给前台。
     *
     * @param bundle
     * @param jsCallback
     */
    private void openCloudFaceService(Bundle bundle, JSCallback jsCallback) {
        // Login comes before verification: startWbFaceVerifySdk is called only from
        // onLoginSuccess, so verification never begins when login fails. Each listener path
        // invokes jsCallback once and then releases the SDK singleton.
        Log.i(TAG, "initSdk");
        WbCloudFaceVerifySdk.getInstance().initSdk(mWXSDKInstance.getContext(), bundle, new WbCloudFaceVerifyLoginListener() {
            @Override
            public void onLoginSuccess() {
                Log.i(TAG, "onLoginSuccess");
                // Uses the module context again; the entry point has already checked that it is an
                // Activity.
                WbCloudFaceVerifySdk.getInstance().startWbFaceVerifySdk(mWXSDKInstance.getContext(),
                        new WbCloudFaceVerifyResultListener() {
                            @Override
                            public void onFinish(WbFaceVerifyResult wbFaceVerifyResult) {
                                Log.i(TAG, "sdk onFinish");
                                JSONObject verifyResult = new JSONObject();
                                verifyResult.put(SCENE, "wb_face_callback_verify_result");
                                // Serialising the SDK result with fastjson and parsing it back
                                // turns its bean properties into a plain JSONObject that the
                                // callback can pass to JavaScript.
                                JSONObject res = JSON.parseObject(JSON.toJSONString(wbFaceVerifyResult));
                                verifyResult.put(RES, res);
                                // Reply shape:
                                // {"scene":"wb_face_callback_verify_result","res":{result
                                // fields}}.
                                jsCallback.invoke(verifyResult);
                                WbCloudFaceVerifySdk.getInstance().release();
                            }
                        });
            }

            @Override
            public void onLoginFailed(WbFaceError wbFaceError) {
                Log.e(TAG, "onLoginFailed!");
                JSONObject loginResult = new JSONObject();
                loginResult.put(SCENE, "wb_face_callback_login_failure");
                // The error goes one level deeper than a verification result, giving
                // {"scene":"wb_face_callback_login_failure","res":{"error":{error fields}}}, so JS
                // code must look under res.error.
                JSONObject faceError = JSON.parseObject(JSON.toJSONString(wbFaceError));
                JSONObject res = new JSONObject();
                res.put(WB_FACE_ERROR, faceError);
                loginResult.put(RES, res);
                jsCallback.invoke(loginResult);
                // A login failure also ends the flow, so the SDK is released here as well as after
                // a finished verification.
                WbCloudFaceVerifySdk.getInstance().release();
            }
        });
    }

    /**
     * Same flow as openCloudFaceService, but login goes through initAdvSdk. The replies sent to
     * JavaScript use identical scenes and shapes, so the JS side cannot tell the two entry points
     * apart from the reply alone.
     */
    private void openAdvCloudFaceService(Bundle bundle, JSCallback jsCallback) {
        Log.i(TAG, "initSdk");
        WbCloudFaceVerifySdk.getInstance().initAdvSdk(mWXSDKInstance.getContext(), bundle, new WbCloudFaceVerifyLoginListener() {
            @Override
            public void onLoginSuccess() {
                Log.i(TAG, "onLoginSuccess");
                WbCloudFaceVerifySdk.getInstance().startWbFaceVerifySdk(mWXSDKInstance.getContext(),
                        new WbCloudFaceVerifyResultListener() {

                            @Override
                            public void onFinish(WbFaceVerifyResult wbFaceVerifyResult) {
                                Log.i(TAG, "sdk onFinish");
                                JSONObject verifyResult = new JSONObject();
                                verifyResult.put(SCENE, "wb_face_callback_verify_result");
                                // Same fastjson round trip as in the standard flow, producing the
                                // same res layout.
                                JSONObject res = JSON.parseObject(JSON.toJSONString(wbFaceVerifyResult));
                                verifyResult.put(RES, res);
                                jsCallback.invoke(verifyResult);
                                WbCloudFaceVerifySdk.getInstance().release();
                            }
                        });
            }

            @Override
            public void onLoginFailed(WbFaceError wbFaceError) {
                Log.e(TAG, "onLoginFailed!");
                JSONObject loginResult = new JSONObject();
                loginResult.put(SCENE, "wb_face_callback_login_failure");
                JSONObject faceError = JSON.parseObject(JSON.toJSONString(wbFaceError));
                JSONObject res = new JSONObject();
                res.put(WB_FACE_ERROR, faceError);
                loginResult.put(RES, res);
                jsCallback.invoke(loginResult);
                WbCloudFaceVerifySdk.getInstance().release();
            }
        });
    }

    /**
     * 将theme参数转换为SDK使用的颜色模式。
     */
    private String getSdkTheme(String type) {
        // Maps theme to colorMode: "0" to black, "2" to custom, and any other value, null
        // included, to white. equals is called on the literal, so a null type needs no separate
        // check.
        String colorMode;
        if ("0".equals(type)) {
            colorMode = "black";
        } else if ("2".equals(type)) {
            colorMode = "custom";
        } else {
            //其余取值均为白色。
            colorMode = "white";
        }

        return colorMode;
    }

    /**
     * Maps compareType: only "2" yields none, and any other value, null included, yields idCard.
     * For example, compareType "1" or an absent key both give idCard.
     */
    private String getCompareType(String type) {
        String compareType;
        if ("2".equals(type)) {
            compareType = "none";
        } else {
            //其余取值均为身份证比对。
            compareType = "idCard";
        }

        return compareType;
    }

    /**
     * 将customerTipsLoc参数转换为uiType。
     *
     * @return int
     */
    private int getCustomerLoc(String customerTipsLoc) {
        //"1"返回1，其余返回0。
        int customerLoc;
        // getString turns a JSON number into its text, so both 1 and "1" reach this check as "1"
        // and yield uiType 1. Any other value, null included, gives 0.
        if ("1".equals(customerTipsLoc)) {
            customerLoc = 1;
        } else {
            customerLoc = 0;
        }
        return customerLoc;
    }

    /**
     * Debug output goes through isEnableLog, while the plain Log calls elsewhere in the class
     * always print.
     */
    private void printLog(String log) {
        if (isEnableLog) {
            Log.d(TAG, log);
        }
    }

    /**
     * Nothing is torn down here; the SDK is released inside the listeners when a flow ends, not
     * when the module is destroyed.
     */
    @Override
    public void destroy() {

    }
}

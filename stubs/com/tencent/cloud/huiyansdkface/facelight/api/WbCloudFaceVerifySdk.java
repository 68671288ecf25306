// Stand-in for the face-verification SDK, which can't be had here. Its login checks the request's
// licence with the SDK's server; that check stays in force, so this stand-in always refuses the
// login. The liveness check needs a camera, which this machine lacks, so it always fails.
package com.tencent.cloud.huiyansdkface.facelight.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

import java.io.Serializable;

public class WbCloudFaceVerifySdk {
    private static final String TAG = "WbCloudFaceVerifySdk";
    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    public void initSdk(Context context, Bundle bundle, WbCloudFaceVerifyLoginListener listener) {
        refuseLogin("initSdk", bundle, listener);
    }

    public void initAdvSdk(Context context, Bundle bundle, WbCloudFaceVerifyLoginListener listener) {
        refuseLogin("initAdvSdk", bundle, listener);
    }

    private void refuseLogin(String login, Bundle bundle, WbCloudFaceVerifyLoginListener listener) {
        Log.i(TAG, login + " bundle=" + bundle);
        InputData inputData = (InputData) bundle.getSerializable("inputData");
        listener.onLoginFailed(new WbFaceError("login", "licence_refused", "licence check refused",
                login + " refused for appId=" + inputData.appId + ", orderNo=" + inputData.orderNo));
    }

    public void startWbFaceVerifySdk(Context context, WbCloudFaceVerifyResultListener listener) {
        listener.onFinish(new WbFaceVerifyResult(false, null, null, null,
                new WbFaceError("verify", "no_camera", "no camera", "this device has no camera")));
    }

    public void release() {
    }

    public static class InputData implements Serializable {
        private final String faceId;
        private final String orderNo;
        private final String appId;
        private final String apiVersion;
        private final String nonce;
        private final String userId;
        private final String sign;
        private final FaceVerifyStatus.Mode mode;
        private final String licence;

        public InputData(String faceId, String orderNo, String appId, String apiVersion, String nonce,
                         String userId, String sign, FaceVerifyStatus.Mode mode, String licence) {
            this.faceId = faceId;
            this.orderNo = orderNo;
            this.appId = appId;
            this.apiVersion = apiVersion;
            this.nonce = nonce;
            this.userId = userId;
            this.sign = sign;
            this.mode = mode;
            this.licence = licence;
        }

        @Override
        public String toString() {
            return "InputData{faceId=" + faceId + ", orderNo=" + orderNo + ", appId=" + appId
                    + ", apiVersion=" + apiVersion + ", nonce=" + nonce + ", userId=" + userId
                    + ", sign=" + sign + ", mode=" + mode + ", licence=" + licence + "}";
        }
    }
}

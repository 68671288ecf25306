// Stand-in for the face-verification SDK, which can't be had here: a verification's result, whose
// public fields (success, liveRate, similarity, userImageString, error) the module hands to JS.
package com.tencent.cloud.huiyansdkface.facelight.api.result;

public class WbFaceVerifyResult {
    public final boolean success;
    public final String liveRate;
    public final String similarity;
    public final String userImageString;
    public final WbFaceError error;

    public WbFaceVerifyResult(boolean success, String liveRate, String similarity, String userImageString,
                              WbFaceError error) {
        this.success = success;
        this.liveRate = liveRate;
        this.similarity = similarity;
        this.userImageString = userImageString;
        this.error = error;
    }
}

// Stand-in for the face-verification SDK, which can't be had here: an error, whose public fields
// (domain, code, desc, reason) the module hands to JS.
package com.tencent.cloud.huiyansdkface.facelight.api.result;

public class WbFaceError {
    public final String domain;
    public final String code;
    public final String desc;
    public final String reason;

    public WbFaceError(String domain, String code, String desc, String reason) {
        this.domain = domain;
        this.code = code;
        this.desc = desc;
        this.reason = reason;
    }
}

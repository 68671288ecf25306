// Stand-in for the uni-app host, which can't be had here: the base of a module that the host
// creates, hands its page instance and destroys.
package io.dcloud.feature.uniapp.common;

import com.taobao.weex.WXSDKInstance;

public abstract class UniDestroyableModule {
    public WXSDKInstance mWXSDKInstance;

    public abstract void destroy();
}

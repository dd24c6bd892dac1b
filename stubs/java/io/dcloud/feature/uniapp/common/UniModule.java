package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

/**
 * Stand-in for the uni-app runtime SDK's UniModule, the base of a native module. The runtime
 * sets mUniSDKInstance before it calls the module.
 */
public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;
}

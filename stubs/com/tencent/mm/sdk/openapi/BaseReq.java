// Stand-in for the WeChat SDK's request that WeChat hands to the app's entry activity.
package com.tencent.mm.sdk.openapi;

public class BaseReq {
}

// Stand-in for the old WeChat SDK's IWXAPIEventHandler; the app only casts to this type.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
}

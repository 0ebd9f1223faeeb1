// Stand-in for the WeChat open SDK's WXWebpageObject: holds the page address the app sets.
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}

// Stand-in for the WeChat open SDK's WXTextObject: holds the text the app sets.
package com.tencent.mm.opensdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}

/*
 * Shares an image to WeChat, either as a chat message or to the timeline. The api handle is
 * created and registered with APP_ID on first use. sendReq wraps the raw bytes in an image message
 * and returns whether a request was handed to WeChat. It shows a toast instead when the app is
 * missing or does not support the API.
 */
package com.bramevia.sta9.tools;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

public class WeiXinAPI {
	
	public static final String APP_ID = "YOUR_WX_APP_ID" ; 
	public IWXAPI api;	
	
	public void init(Activity activity){
		regToWx(activity);
	}
	
	private void regToWx(Activity activity){	
		api = WXAPIFactory.createWXAPI(activity, APP_ID, false);		
		api.registerApp(APP_ID);	
	}
	
	public Boolean sendReq(String place , Activity context , byte[] buffer){	
	    
		// Registers lazily on the first send, so callers do not have to call init first.
		if(api == null){
			init(context);
		}
		
		Boolean flag;
		
		//发送消息到微信
		if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {		
			WXImageObject imageObject = new WXImageObject();
			imageObject.imageData = buffer;

			WXMediaMessage mediaMessage = new WXMediaMessage();
			mediaMessage.mediaObject = imageObject;
			mediaMessage.description = "有意思";

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("image");
			req.message = mediaMessage;

			// Only place "out" combined with a supported API level at or above this threshold
			// posts to the timeline. Every other case falls back to a chat session.
			if (place.equals("out")
					&& api.getWXAppSupportAPI() >= 553779201) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			} else {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}

			api.sendReq(req);
			flag = true;
		}else{
			Toast.makeText(context, "分享前，请先安装微信", Toast.LENGTH_SHORT).show();
			flag = false;
		}
		
		return flag;
	}

/**
 * Appends the current time in milliseconds to the type, so type "image" at 12345 ms gives
 * "image12345". A null type yields the timestamp alone.
 */
public String buildTransaction(String type) {
	   return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	 }
}

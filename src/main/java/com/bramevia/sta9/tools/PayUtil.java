/*
 * Starts an in-app purchase through the payment SDK and turns its asynchronous result into a
 * broadcast limited to this app. startPay stores the ware id, builds a request with quantity and
 * price fixed at 1, signs it with APP_KEY and hands it to the SDK. The callback later reads the
 * stored wares_id and sends the mapped result. The Context must be an Activity, because it is cast
 * for the SDK call.
 */
package com.bramevia.sta9.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bramevia.sta9.activity.MainApp;
import com.iapppay.mpay.ifmgr.IPayResultCallback;
import com.iapppay.mpay.ifmgr.SDKApi;
import com.iapppay.mpay.tools.PayRequest;

public class PayUtil {
	
	private Context context;
	/**
	 * Set by startPay and read inside the callback. If a second startPay runs before the first
	 * result arrives, the earlier result reports the newer id.
	 */
	private int wares_id;
	
	public  String APP_NAME = "是真的吗";
	
	public  String APP_KEY = "YOUR_APP_KEY";	

	public static int WARES_ID_1 = 1;
	public static int WARES_ID_2 = 2;
	public static int WARES_ID_3 = 3;
	public static int WARES_ID_4 = 4;
	public static int WARES_ID_5 = 5;
	
	public  static String APP_ID = "YOUR_APP_ID";
	private  String notifyurl = "";
	
	public PayUtil(Context context){
		this.context = context;
	}
	
	public void startPay(int waresid,String exorderno){
		
		wares_id = waresid;
		
		PayRequest payRequest = new PayRequest();

		payRequest.addParam("notifyurl", notifyurl);
		payRequest.addParam("appid", APP_ID);
		payRequest.addParam("waresid", waresid);
		payRequest.addParam("quantity", 1);
		payRequest.addParam("price", 1);
		payRequest.addParam("exorderno", exorderno);
		// Passes the stored uid setting, or an empty string when none is saved, as private info
		// carried with the payment request.
		payRequest.addParam("cpprivateinfo", MainApp.preference.getSettings("uid", ""));		
		// Builds the signed parameter string from all the parameters added above, using APP_KEY.
		String paramUrl = payRequest.genSignedUrlParamString(APP_KEY);		
		
		SDKApi.startPay((Activity)context, paramUrl, new IPayResultCallback() {
			// SDK code 1001 maps to 0, 1003 to 1 and 1002 to 2. Any other code sends no broadcast
			// at all.
			@Override
			public void onPayResult(int resultCode, String signValue, String resultInfo) {
				
				// broadcast the pay result code (0, 1 or 2) together with the ware id
				if(1001 == resultCode){				
					Intent intent = new Intent("com.bramevia.sta9.content");
		        	// Setting the package keeps the result intent from reaching receivers in other
		        	// apps.
		        	intent.setPackage(context.getPackageName());
		        	intent.putExtra("result", 0);
		        	intent.putExtra("id",wares_id);
		        	context.sendBroadcast(intent);
				}else if(1003 == resultCode){
					Intent intent = new Intent("com.bramevia.sta9.content");
		        	intent.setPackage(context.getPackageName());
		        	intent.putExtra("result", 1);
		        	intent.putExtra("id",wares_id);
		        	context.sendBroadcast(intent);
				}else if(1002 == resultCode){
					Intent intent = new Intent("com.bramevia.sta9.content");
		        	intent.setPackage(context.getPackageName());
		        	intent.putExtra("result", 2);
		        	intent.putExtra("id",wares_id);
		        	context.sendBroadcast(intent);
				}
			}
		});

	}

}

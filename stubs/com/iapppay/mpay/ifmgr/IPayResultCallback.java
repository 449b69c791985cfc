// Stand-in for the billing SDK's result callback; the real SDK cannot be had here.
package com.iapppay.mpay.ifmgr;

public interface IPayResultCallback {
	void onPayResult(int resultCode, String signValue, String resultInfo);
}

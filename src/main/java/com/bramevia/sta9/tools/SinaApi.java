/*
 * Logs in to Weibo and posts an image with text, reporting each outcome as a broadcast whose extra
 * "login" or "share" is true or false. login first tries a stored access token and opens the
 * authorization dialog only when that token is not valid. The dialog listener saves the returned
 * uid, token and expiry in the app preferences and in AccessTokenKeeper, and sets mAccessToken.
 * shareContent relies on mAccessToken from an earlier login call. mContext must be an Activity
 * when authorization is needed, because it is cast for the dialog.
 */
package com.bramevia.sta9.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bramevia.sta9.activity.MainApp;
import com.bramevia.sta9.net.MiHttpResponseHandler;
import com.bramevia.sta9.net.RequestParams;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.util.AccessTokenKeeper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;

public class SinaApi {
	
	  public Context mContext;
	  public Oauth2AccessToken mAccessToken;
	  /**
	   * Holds the image stream of the current upload so that onFinish can close it. It is shared
	   * by every upload made through this instance.
	   */
	  InputStream is;
	  
	  private static final String SINA_URL = "http://www.sina.com";

	  private static final String SINA_APPKEY = "YOUR_SINA_APPKEY";
	  
	  /**
	   * Comma-separated permissions requested from the user during authorization.
	   */
	  public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
                                                            +"friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                                                            +"follow_app_official_microblog,"		
                                                            + "invitation_write";
	  
	  class AuthDialogListener implements WeiboAuthListener {
		    public String webSite = "";
		    public Activity activity ;
		    public AuthDialogListener(Activity activity){
		        this.activity = activity;

		    }

		    /**
		     * Saves each returned value under its own preference key before building the token, so
		     * that shareContent can later read access_token from preferences.
		     */
		    public void onComplete(Bundle values) {
		        String uid = values.getString("uid");
		        MainApp.preference.setSettings("sina_uid", uid);
		        String access_token = values.getString("access_token");
		        MainApp.preference.setSettings("access_token", access_token);
		        String expires_in = values.getString("expires_in");
		        MainApp.preference.setSettings("expires_in", expires_in);

		        Oauth2AccessToken qauth2AccessToken = new Oauth2AccessToken(access_token, expires_in);
		        AccessTokenKeeper.keepAccessToken(mContext, qauth2AccessToken);
		        mAccessToken = qauth2AccessToken;
		        
		        
		        Intent intent = new Intent("com.fih.sta9.share");
		        // Login is reported as failed when the bundle carries no access token, even though
		        // the dialog completed.
		        if(access_token == null){
                    intent.putExtra("login", false);
                }else{
                     intent.putExtra("login", true);          
                }    
		        mContext.sendBroadcast(intent);				        
		         
		    }	    
		    public void onError(WeiboDialogError e) {
		    	Intent intent = new Intent("com.fih.sta9.share");
                intent.putExtra("login", false);
                mContext.sendBroadcast(intent);
		    }
		    /**
		     * Cancelling sends no broadcast, so listeners receive no login result in that case.
		     */
		    public void onCancel() {}
		    public void onWeiboException(WeiboException e) {
		    	Intent intent = new Intent("com.fih.sta9.share");
                intent.putExtra("login", false);
                mContext.sendBroadcast(intent);
		    }
		}
	  
	public SinaApi(Context context){
		this.mContext = context;
	}
		
	public void login(){				
		// Reuses a token saved by an earlier authorization; the dialog opens only when that token
		// is not valid.
		mAccessToken = AccessTokenKeeper.readAccessToken(mContext);		
		if(mAccessToken.isSessionValid()){			
			Intent intent = new Intent("com.fih.sta9.share");
            intent.putExtra("login", true);      
	        mContext.sendBroadcast(intent);				
		}else{		
			Weibo mweibo = Weibo.getInstance(SINA_APPKEY, SINA_URL, SCOPE);
		    mweibo.anthorize((Activity)mContext, new AuthDialogListener((Activity)mContext));		   
		}			
	}
	
	public void shareContent(byte[] outimg,String text) {
		
		// The token sent with the upload comes from preferences, while the validity check uses
		// mAccessToken, so both must stem from the same login.
		String access_token = MainApp.preference.getSettings("access_token", "");
		
		int length = outimg.length;

		// When the session is not valid, nothing is posted and no share broadcast is sent.
		if(mAccessToken.isSessionValid()){
			String url = "https://upload.api.weibo.com/2/statuses/upload.json?";
						
	        RequestParams params = new RequestParams();
			params.put("access_token", access_token);
			// Blank text is replaced with a default status before trimming, and the trim then also
			// removes that default's leading tabs.
			if (text.trim().equals("")) {
				text = "\t\t快来扫盲啦!";
			}
			text = text.trim();
			params.put("status", text);
            
			is = new ByteArrayInputStream(outimg);
            params.put("pic", is);
			MainApp.mMiServer.post(url, params, new MiHttpResponseHandler(){

				@Override
				public void onStart(String url) {
					
				}

				@Override
				public void onFinish(String url) {		
					try {
						// Runs after the request ends, whether it succeeded or failed, so the
						// stream is always closed and cleared.
						is.close();
						is = null;
					} catch (IOException e) {
						e.printStackTrace();
					}				
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String content, int request_tag, String url) {					
                    Intent intent = new Intent("com.fih.sta9.share");
                    intent.putExtra("share", true);              
                    mContext.sendBroadcast(intent);										
				}

				@Override
				public void onFailure(Throwable error, String content,
						int request_tag, String url) {					
					Intent intent = new Intent("com.fih.sta9.share");
                    intent.putExtra("share", false);              
                    mContext.sendBroadcast(intent);					
				}							
			}, 0);			
		}	
	}	
}

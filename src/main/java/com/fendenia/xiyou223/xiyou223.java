/*
 * Main Cocos2d-x activity of the game; it registers itself with AndroidNDKHelper as the receiver
 * of script calls, and its public methods taking one JSONObject read their arguments from named
 * fields. Replies go back to script through SendMessageToJS under callback names such as
 * "jsbcall_login", "jsbcall_pay", "cbPlay" and "cbPlayMp4", usually with status "1" or "0". It
 * schedules local notifications through AlarmManager for NotificationReceiver and plays mp4 assets
 * in a VideoView added to the decor view. It runs login, account change and payment through
 * FFPlatform. onCreate must run first, since it sets instance, wakeLock and group, which the other
 * methods use.
 */
package com.fendenia.xiyou223;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.view.ViewGroup;

import com.easyjsb.classes.AndroidJSBHelper;
import com.easyndk.classes.AndroidNDKHelper;
import com.ff.sdk.listener.FFPlatformListener;
import com.ff.sdk.platform.FFPaymetManager;
import com.ff.sdk.platform.FFPlatform;
import com.ff.sdk.services.FFGameApi;
import com.ff.sdk.services.FFGuestSignInService;
import com.ff.sdk.services.FFUser;
import com.ff.sdk.services.LoginService;
import com.ff.sdk.util.GeneraryUsing;
import com.ff.sdk.widget.FFGamePaymentView;
import com.umeng.analytics.game.UMGameAgent;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class xiyou223 extends Cocos2dxActivity implements VideoView.OnFinishListener {
	 static {
	        // Runs once when the class loads, before any onCreate, so the native cocos2djs library
	        // is in place for the engine.
	        System.loadLibrary("cocos2djs");
	 }
	
	
	private String TAG = "[TestEasyJSB]";
	/**
	 * Set in onCreate and read by playMp4 and the delayed runnables that send to script; it is
	 * null until then.
	 */
	private xiyou223 instance;

	
	PowerManager powerManager = null; 
	   
	/**
	 * Created in onCreate, acquired in onResume and released in onPause; the calls must stay
	 * paired, because releasing a lock that is not held throws.
	 */
	PowerManager.WakeLock wakeLock = null; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    // 注册JS接口
	    // Register JavaScript Interface 
	    AndroidNDKHelper.SetNDKReciever(this);
	    instance=this;
	    
	    UMGameAgent.setDebugMode(false);
	    UMGameAgent.init(this);
	    
	    powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);   
	    wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");   
	    // The window's decor view is the parent that playVideo adds and removes video views on.
	    group = (ViewGroup)getWindow().getDecorView();
	}
	
	/**
	 * Looks up the "leguChannel" meta-data first and falls back to "com.snowfish.channelid". The
	 * result is null when neither key is present, since getString returns null for a missing key.
	 */
	public String getChannel() {
       String msg = "";  
       try {  
           msg = getPackageManager().getApplicationInfo(  
                   getPackageName(), PackageManager.GET_META_DATA)  
                   .metaData.getString("leguChannel");  
       } catch (PackageManager.NameNotFoundException e) {  
       }  
       try {
           // The second lookup runs only when the first gave null or "".
           if(msg == null || msg.isEmpty()){
               msg = getPackageManager().getApplicationInfo(  
               		getPackageName(), PackageManager.GET_META_DATA)  
                      .metaData.getString("com.snowfish.channelid");  
           }
       } catch (PackageManager.NameNotFoundException e) {  
       }  
       
       return msg;
		
	}
	
	
	

	
	
  public void openURL(JSONObject prms) {
	  Intent intent = new Intent();        
      intent.setAction(Intent.ACTION_VIEW);    
      // optString returns "" when "url" is absent, so Uri.parse then gets an empty string.
      Uri content_url = Uri.parse(prms.optString("url"));   
      intent.setData(content_url);  
      startActivity(intent);
  }     
  public void setNotify(JSONObject prms) {
      Calendar cal = Calendar.getInstance();
      // The delay is given in seconds and multiplied in int arithmetic: "60" schedules now + 60000
      // ms, while values above 2147483 wrap before being added to the time.
      cal.setTimeInMillis(System.currentTimeMillis()+ Integer.parseInt(prms.optString("delay")) * 1000);
	  
      Intent intent = new Intent(this, NotificationReceiver.class);
      intent.setClass(this, NotificationReceiver.class); 
      // All extras go in as strings; NotificationReceiver parses "id" back into an int.
      intent.putExtra("id",prms.optString("id"));
      intent.putExtra("showIfOnTop",prms.optString("showIfOnTop"));
      intent.putExtra("title",prms.optString("title"));
      intent.putExtra("content",prms.optString("content"));
      
	    Log.d("setNotify", "time="+cal.getTimeInMillis());
	    Log.d("setNotify", "showIfOnTop="+prms.optString("showIfOnTop"));
	    Log.d("setNotify", "title="+prms.optString("title"));
	    Log.d("setNotify", "content="+prms.optString("content"));
	    
  		// The request code is the id, so scheduling id 3 twice gives a matching PendingIntent, and
  		// AlarmManager.set replaces the earlier alarm, leaving only the later time.
  		PendingIntent pi = PendingIntent.getBroadcast(this,Integer.parseInt(prms.optString("id")), intent, PendingIntent.FLAG_UPDATE_CURRENT);
  		AlarmManager am = (AlarmManager) getSystemService(Activity.ALARM_SERVICE);
  		
  		// RTC_WAKEUP fires at that wall-clock time even if the device is asleep.
  		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
  }
    
  public void restart(JSONObject prms) {
	  Log.d("JSB", "restart....");
	  Intent mStartActivity = new Intent(this, xiyou223.class);
	    int mPendingIntentId = 12324586;
	    // FLAG_CANCEL_CURRENT drops any earlier pending start under this request code; the alarm
	    // 500 ms later relaunches the activity after System.exit has ended the process.
	    PendingIntent mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId, mStartActivity,PendingIntent.FLAG_CANCEL_CURRENT);
	    AlarmManager mgr = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
	    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, mPendingIntent);
	    System.exit(0);
   }
   
   
	// 友盟统计监听函数
	public void onResume() {
		super.onResume();
		UMGameAgent.onResume(this);
		
		wakeLock.acquire();
		
	}

	public void onPause() {
		super.onPause();
		UMGameAgent.onPause(this);
		
		wakeLock.release();
		
		
	}

	public void onStop() {
		super.onStop();

	}

	public void onDestroy() {
		super.onDestroy();
	}
	
	public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Asks for 5-6-5 RGB with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
	}
    
    /**
     * This overload sends a fixed channel string to script via "jsbcall_getChannel"; it does not
     * read the manifest values that getChannel() does.
     */
    public void getChannel(JSONObject prms) {
		try {
		    JSONObject jsonObj = new JSONObject();
		    String channelId = "funfungprank";
		    jsonObj.put("data", channelId);
		    this.SendMessageToJS("jsbcall_getChannel", jsonObj);
	    } catch (JSONException e) {
		    e.printStackTrace();
	    }

    }
    
    
    public void playMp4(final JSONObject prms) {
    	// View work is moved onto the UI thread; if onCreate has not set instance, the call does
    	// nothing.
    	if(instance!=null){
    		instance.runOnUiThread(new Runnable() {
    		      public void run() {
    		  		try {
	    			    Log.d("playMp4", prms.toString());
	    			    // Script passes the asset name without extension, so "intro" becomes
	    			    // "intro.mp4"; a missing "url" throws JSONException, and nothing plays.
	    			    String fileName = prms.get("url").toString() + ".mp4";
	    			    
	    			    Log.d("playMp4", fileName);
	    				instance.playVideo(fileName);	
	    			} catch (JSONException e) {
	    				e.printStackTrace();
	    			}
    		    }
    		});
    	}
    }   

    private VideoView videoView;
    private ViewGroup group;

    
    public void playVideo(String fileName) {
		// Each call replaces the field; a video still playing is dropped first, so that
		// onVideoFinish only hears from, and removes, the view the field holds.
		if (videoView != null) {
			videoView.setOnFinishListener(null);
			group.removeView(videoView);
		}
		videoView = new VideoView(this);
		videoView.setOnFinishListener(this);
	
	
		try {
			// openFd needs the asset stored uncompressed in the package; otherwise it throws
			// IOException and the catch below runs.
			AssetFileDescriptor afd = getAssets().openFd(fileName);
		    videoView.setVideo(afd);	
		} catch (IOException e) {
			e.printStackTrace();
			// Nothing can play: no view is added, and JS hears at once that the video is over,
			// with status "0".
			AndroidJSBHelper.SendMessageToJS(this, "cbPlayMp4", new JSONObject(Collections.singletonMap("status", "0")));
			return;
		}   	
		group.addView(videoView);
		videoView.setZOrderMediaOverlay(true);
	  
		JSONObject obj = new JSONObject();
		try {
		    obj.put("status", "1");
		}
	    catch (JSONException e) {
	    	e.printStackTrace();
	    }
	    // "cbPlay" only announces the start; the end comes later as "cbPlayMp4" from
	    // onVideoFinish.
	    AndroidJSBHelper.SendMessageToJS(this, "cbPlay", obj);
	  
  }
    @Override
    public void onVideoFinish() {
  	    // Clearing the field means the next playVideo does not try to remove this view a second
  	    // time.
  	    group.removeView(videoView);
  	    videoView = null;
  	    
  	    JSONObject obj = new JSONObject();
  	    try {
  		    obj.put("status", "1");
  	    }
  	    catch (JSONException e) {
  		    e.printStackTrace();
  	    }

  	    AndroidJSBHelper.SendMessageToJS(this, "cbPlayMp4", obj);
    }
    
    
	public void loginFF() {
		// Result code 1 forwards uid, timestamp and sign to script, and 0 sends status "0"; any
		// other code sends nothing back.
		FFPlatform ffplatform = FFPlatform.getInstance();
		
		ffplatform.ffLogin(this, new FFPlatformListener() {
			@Override
			public void leavePlatform() {
				super.leavePlatform();

				System.out.println("登入界面关闭");
			}

			@Override
			public void loginResult(int resultCode, FFUser ffuser) {
				super.loginResult(resultCode, ffuser);

				if (resultCode == 1) {
					System.out.println("成功登入FF 遊戲聯運平台");
					System.out.println("uid => " + ffuser.uid);
					System.out.println("timestamp => " + ffuser.timestamp);
					System.out.println("sign => [hidden]");
					
					try {
						loginSucc2funfun(ffuser.uid, ffuser.timestamp,
								ffuser.sign);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (resultCode == 0) {
					System.out.println("登入FF 游戏联运平台失败");
					
					try {
						loginErr2funfun();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	public void initFFplatform(JSONObject prms) {
		// Debug mode is switched on, and the game id and soap credentials come straight from the
		// script's arguments.
		FFPlatform.setDebug(true);
		FFPlatform.initFFPlatform(
				this,
				prms.optString("gameId"),
				prms.optString("soapUser"),
				prms.optString("soapPwd"));
	}
	
	public void login(JSONObject prms) {
		Log.d("JSB", "login....");
		loginFF();	
	}
	
	public void changeAccount(JSONObject prms) {	
		Log.d("JSB", "changeAccount....");
	     // A logged-in user goes through the account-change screen, and anyone else through plain
	     // login; both paths answer on "jsbcall_login".
	     if (LoginService.isLogin()) {
				FFPlatform.getInstance().ffChangeAccount(this, new FFPlatformListener() {
					@Override
					public void leavePlatform() {
						super.leavePlatform();

						System.out.println("登入界面隱藏回到遊戲");
					}

					@Override
					public void loginResult(int resultCode, FFUser ffuser) {
						super.loginResult(resultCode, ffuser);

						if (resultCode == 1) {
							System.out.println("成功登入FF 遊戲聯運平台");
							System.out.println("uid => " + ffuser.uid);
							System.out.println("timestamp => " + ffuser.timestamp);
							System.out.println("sign => [hidden]");
							try {
								loginSucc2funfun(ffuser.uid, ffuser.timestamp,
										ffuser.sign);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						if (resultCode == 0) {
							System.out.println("登入FF 遊戲聯運平台失敗");
							try {
								loginErr2funfun();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	     }else{
	    	loginFF();
	     }
	}

    
    /**
     * Script receives status "1" with the platform's uid, time and sign as given.
     */
    public void loginSucc2funfun(String uid,String time,String sign) throws JSONException  {
		JSONObject obj = new JSONObject();
		obj.put("status", "1");
		obj.put("uid", uid);
		obj.put("time", time);
		obj.put("sign", sign);
		SendMessageToJS("jsbcall_login", obj);
    }
    
    public void loginErr2funfun() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("status", "0");
		SendMessageToJS("jsbcall_login", obj);
    }
    
	
	public void pay(JSONObject prms) {
		Log.d("JSB", "pay....");
		// The Google key is stored before any check, so it is set even when purchase is hidden or
		// the user is not logged in.
		FFGamePaymentView.GOOGLE_KEY = prms.optString("googleKey");
	    // When purchase is hidden, no toast is shown and script gets no "jsbcall_pay" reply.
	    if(!FFPaymetManager.isHiddenPruchase)
	    {
	        if(FFPlatform.getInstance().isLogin())
	        { 
	            // Guests are only shown a toast and must bind an account first, so no payment
	            // screen opens for them.
	            if(FFGuestSignInService.GUESTISLOGIN) {
	    			GeneraryUsing.showToast(this, "遊客儲值前需綁定賬號");
	    		}
	    		else  {
	                
					FFGameApi.RETURN_URL = prms.optString("returnUrl");
					FFGameApi.ORDERID = prms.optString("orderId");
					JSONArray qudao = prms.optJSONArray("qudao");
					// Exactly seven ints are taken from "qudao"; optInt yields 0 for missing
					// entries, so [1,2] becomes [1,2,0,0,0,0,0].
					int ChongZhiQudao[] = {qudao.optInt(0),qudao.optInt(1),qudao.optInt(2),qudao.optInt(3), qudao.optInt(4),qudao.optInt(5),qudao.optInt(6)};
					FFPlatform.getInstance().ffPayment(
							this,
							prms.optString("gameName"),
							prms.optString("userId"),
							prms.optString("serverId"),
							prms.optString("name"),
							ChongZhiQudao,
							prms.optString("money"),
							prms.optString("gpid"),
							new FFPlatformListener() {
								@Override
								public void leavePlatform() {
									super.leavePlatform();

								    
									// Status "1" is sent whenever the payment screen is left,
									// about one second later on the main thread; the listener does
									// not pass on the payment outcome.
									try {
								    	JSONObject obj = new JSONObject();
									    obj.put("status", "1");
									    
									    new Handler(Looper.getMainLooper()).post(new Runnable() {
										      public void run() {
										    	  // This Handler is created inside a main-looper
										    	  // runnable, so it too posts to the main thread.
										    	  new Handler().postDelayed(new Runnable() {     
										    		    public void run() {     
										    	
											    	    AndroidJSBHelper.SendMessageToJS(instance, "jsbcall_pay", obj);
											    	
														}     
												    }, 1000);  
												}
										  });
								    }
									catch (JSONException e) {
										e.printStackTrace();
									}
									
									
								}
							});
					}
	        }
	        else 
	    	    GeneraryUsing.showToast(this, "儲值前請先登錄");
	    
		}
	}
	
    public void exit(JSONObject prms) {
    	Log.d("JSB", "exit....");
    	// The process ends at once, and no further lifecycle callbacks such as onPause run.
    	System.exit(0);
    }
    
    public void SendMessageToJS(final String callback, final JSONObject prms) {
		Log.d(TAG, "SendMessageToJS");
		
		// The reply is posted to the main looper and then delayed 100 ms before AndroidJSBHelper
		// delivers it to the script handler named by callback.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
		      public void run() {
		    	  new Handler().postDelayed(new Runnable() {     
		    		    public void run() {     
		    			    AndroidJSBHelper.SendMessageToJS(instance, callback, prms);
						}     
				    }, 100);  
				}
		  });
	}
}

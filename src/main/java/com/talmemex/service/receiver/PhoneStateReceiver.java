/*
 * A single shared broadcast receiver that maps system phone-state broadcasts to its own call-state
 * codes and passes each one to one stored listener. On a ringing broadcast it starts
 * FloatWindowService with the callback name and number from preferences and sets the hasAcceptCall
 * preference. That flag makes later ringing broadcasts report none and lets an idle broadcast stop
 * the window service and unregister the receiver. Callers get the instance, register a listener
 * (which is told the current state at once), then call registerReceiver.
 */
package com.talmemex.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.quamelio.my_library.util.Logger;
import com.quamelio.my_library.util.SharedPreferenceUtil;
import com.talmemex.activity.call.floatwindown.FloatWindowService;
import com.talmemex.activity.call.floatwindown.MyWindowManager;

public class PhoneStateReceiver extends BroadcastReceiver{
	/**
	 * The listener receives these codes, not TelephonyManager's values; onReceive maps the system
	 * states onto them.
	 */
	public static final int CALL_STATE_RINGING = 0x10;
	public static final int CALL_STATE_OFFHOOK = 0x11;
	public static final int CALL_STATE_IDLE = 0x12;
	public static final int CALL_STATE_NONE = 0x13;
	private static final String TAG = PhoneStateReceiver.class.getCanonicalName();
	/**
	 * Shared instance; unregisterReceiver sets it to null, so the next getInstance builds a fresh
	 * receiver.
	 */
	private static PhoneStateReceiver mPhoneStateReceiver ;
	/**
	 * Context of whichever caller created the instance; used to register, to unregister and to
	 * start the window service.
	 */
	private Context mContext;
	private PhoneStateChangeListener mPhoneStateChangeListener;
	private int currentPhoneCallState = CALL_STATE_NONE;
	private boolean flag=false;
	private SharedPreferenceUtil preferenceUtil;


	private PhoneStateReceiver(Context context) {
		mContext = context;
	}

	/**
	 * 获取该单例类对象
	 */
	public static synchronized PhoneStateReceiver getInstance(Context context) {
		// The context argument is used only when a new instance is made; later calls with another
		// context still get the old one.
		if (mPhoneStateReceiver == null) {
			mPhoneStateReceiver = new PhoneStateReceiver(context);
		}
		return mPhoneStateReceiver;
	}

	/**
	 * 注册广播
	 * 该方法被调用后必须调用 unregisterReceiver()
	 */
	public void registerReceiver(){
		//注册打电话的广播接收器
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		mIntentFilter.setPriority(Integer.MAX_VALUE);

		// Registers the shared instance rather than this, so it registers whatever getInstance
		// last produced.
		mContext.registerReceiver(mPhoneStateReceiver, mIntentFilter);
		Logger.i(TAG, "注册自动接听完成");
	}

	/**
	 * 获取当前通话状态
	 */
	public int getCurrentPhoneCallState() {
		return currentPhoneCallState;
	}

	/**
	 * 注册监听电话通话状态改变事件的监听器，并立即通知当前状态
	 * 
	 * @param mPhoneStateChangeListener
	 *            监听电话通话状态改变事件的监听器
	 */
	public void registerPhoneStateChangeListener(PhoneStateChangeListener mPhoneStateChangeListener) {
		this.mPhoneStateChangeListener = mPhoneStateChangeListener;
		// Runs on the caller's thread before any broadcast arrives. It reports CALL_STATE_NONE for
		// a new instance, and otherwise the last mapped state.
		this.mPhoneStateChangeListener.onPhoneStateChange(currentPhoneCallState);
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Kept in the field because showWindow reads it; showWindow is reached only from this
		// method, after this assignment.
		preferenceUtil = SharedPreferenceUtil.getInstance(context);
		// Read fresh from preferences on each broadcast.
		boolean hasAcceptCall=preferenceUtil.getBoolean("hasAcceptCall");
		switch (mTelephonyManager.getCallState()) {
		case TelephonyManager.CALL_STATE_IDLE:
			//挂断电话
			if(hasAcceptCall){
				Intent intent2 = new Intent(context, FloatWindowService.class);
				context.stopService(intent2);
				MyWindowManager.removeBigWindow(context);
			currentPhoneCallState = CALL_STATE_IDLE;
				Logger.d(TAG, "PhoneStateReceiver -> onReceive -> CALL_STATE_IDLE");
				// Runs before the listener is notified, so the listener sees IDLE after the shared
				// instance has already been cleared.
				unregisterReceiver();
			}
			break;
			
		case TelephonyManager.CALL_STATE_OFFHOOK:
			//接听
			currentPhoneCallState = CALL_STATE_OFFHOOK;
			Logger.d(TAG, "PhoneStateReceiver -> onReceive -> CALL_STATE_OFFHOOK");
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			//响铃状态
			Logger.d(TAG, "PhoneStateReceiver -> onReceive -> CALL_STATE_RINGING");
			// showWindow sets the flag on a ringing broadcast, so a later ringing broadcast
			// reports none instead of opening the window again.
			if(hasAcceptCall){
				Logger.i(TAG, "CALL_STATE_RINGING--->flag=ture");
				currentPhoneCallState = CALL_STATE_NONE;
			}else{
			currentPhoneCallState = CALL_STATE_RINGING;
			showWindow();
			}
			break;
		default:
			currentPhoneCallState = CALL_STATE_NONE;
			Logger.d(TAG, "PhoneStateReceiver -> onReceive -> CALL_STATE_NONE");
			break;
		}

		// Called after every broadcast, including those that left the state unchanged.
		if (null != mPhoneStateChangeListener) {
			mPhoneStateChangeListener.onPhoneStateChange(currentPhoneCallState);
		}
	}
	
	private void showWindow() {
		// If the window is already showing, nothing is started and hasAcceptCall is left as it is.
		if (!MyWindowManager.isWindowShowing()) {
			String phoneNumber = preferenceUtil.getString("calbackNum");
			String phoneName = preferenceUtil.getString("calbackName");
			// Set before the service starts, so the next broadcasts take the flagged branches.
			preferenceUtil.putBoolean("hasAcceptCall", true, true);
			//设置为已经接听这个电话
			Intent intent = new Intent(mContext, FloatWindowService.class);
			intent.putExtra("name", phoneName);
			intent.putExtra("number", phoneNumber);
			mContext.startService(intent);
		}
	}

	/**
	 * 手动注销广播
	 */
	public  void unregisterReceiver(){
		try {
			// A second call returns without touching the context, because the first call cleared
			// the shared instance. Unregistering a receiver that was never registered throws; the
			// exception is caught and printed.
			if(mPhoneStateReceiver!=null)
			{
				mContext.unregisterReceiver(mPhoneStateReceiver);
				mPhoneStateReceiver=null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//定义一个接口监听电话通话状态改变事件
	public interface PhoneStateChangeListener {
		void onPhoneStateChange(int currentPhoneState);
	}
}

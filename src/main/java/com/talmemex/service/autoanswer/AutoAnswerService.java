/*
 * Runs while a callback is pending: when the phone rings it closes the callback page and asks
 * AutoAnswerUtil to pick up, and once the call ends or a timeout passes it stops listening and
 * stops itself. Each start fetches the shared PhoneStateReceiver, attaches a listener, and
 * registers the receiver for phone-state broadcasts. The listener stores the latest reported state
 * in nowState. A timer task reads nowState 38 seconds after the first start and ends the service
 * if the state is still none or idle.
 */
package com.talmemex.service.autoanswer;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.quamelio.my_library.util.ActivityUtil;
import com.quamelio.my_library.util.Logger;
import com.talmemex.activity.call.CallbackDisplayActivity;
import com.talmemex.activity.call.floatwindown.MyWindowManager;
import com.talmemex.service.receiver.PhoneStateReceiver;

import java.util.Timer;
import java.util.TimerTask;

public class AutoAnswerService extends Service {
	private static String TAG = "AutoAnswerService";
	private PhoneStateReceiver mPhoneStateReceiver;
	private boolean isAccepted=false;
	private Timer timer ;
	/**
	 * Last state reported through the listener; RefreshTask reads it to decide whether to stop.
	 */
	private int nowState=PhoneStateReceiver.CALL_STATE_NONE;
	/**
	 * Created while the service is constructed, which Android does on the main thread, so work
	 * posted from the timer thread runs there.
	 */
	private Handler handler=new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.i(TAG, "onCreate");

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.i(TAG, "onStartCommand");

		// The timer is created only on the first start, and later starts reuse it. The 10-second
		// period never repeats because RefreshTask cancels the timer on its first run, so the
		// check happens once, 38 seconds in.
		if(timer ==null){
			timer = new Timer();
			timer.scheduleAtFixedRate(new RefreshTask(), 38 * 1000, 10 * 1000);//延时38秒后运行
		}
		// Returns the live shared instance if there is one. A new instance, with this service as
		// its context, is made only after an earlier unregisterReceiver has cleared the shared
		// one.
		mPhoneStateReceiver = PhoneStateReceiver.getInstance(this);
		// Registering the listener reports the receiver's current state at once, so this callback
		// runs before registerReceiver; an idle state has already dropped the receiver and stopped.
		mPhoneStateReceiver.registerPhoneStateChangeListener(new PhoneStateReceiver.PhoneStateChangeListener() {
			@Override
			public void onPhoneStateChange(int currentPhoneState) {
				switch (currentPhoneState) {
				case PhoneStateReceiver.CALL_STATE_RINGING: {
					nowState=PhoneStateReceiver.CALL_STATE_RINGING;
					// Deferred through the handler so the page closes after this callback has
					// returned.
					handler.post(new Runnable() {
						@Override
						public void run() {
							finishCallBackDisplayPages();
						}
					});
					// Success and failure of the answer attempt are ignored; the service keeps
					// running until an idle state or the timeout.
					AutoAnswerUtil.answerPhone(AutoAnswerService.this, new AutoAnswerUtil.AutoAnswerListener() {
						
						@Override
						public void autoAnswerSuccess() {
						}
						
						@Override
						public void autoAnswerFailed() {
						}
					});
					isAccepted=true;
					break;
				}
				case PhoneStateReceiver.CALL_STATE_OFFHOOK: {
					nowState=PhoneStateReceiver.CALL_STATE_OFFHOOK;
					break;
				}
				// The receiver reports idle only when hasAcceptCall is set. By then it has already
				// unregistered itself and cleared its shared instance, so unregisterReceiver below
				// finds nothing and just returns.
				case PhoneStateReceiver.CALL_STATE_IDLE: {
					nowState=PhoneStateReceiver.CALL_STATE_IDLE;
					if(mPhoneStateReceiver!=null)
					{
						try {
							mPhoneStateReceiver.unregisterReceiver();
							mPhoneStateReceiver=null;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					MyWindowManager.removeBigWindow(AutoAnswerService.this);
					isAccepted=true;
					stopSelf();
					Logger.i(TAG, "stopSelf()");
					break;
				}
				// Covers CALL_STATE_NONE, which the receiver reports for a ringing broadcast once
				// hasAcceptCall is already set.
				default:
					nowState=PhoneStateReceiver.CALL_STATE_NONE;
					break;
				}
			}
		});
		if (mPhoneStateReceiver != null) {
			mPhoneStateReceiver.registerReceiver();
		}


		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.i(TAG, "onDestroy");
		// Cancelling here keeps a pending RefreshTask from firing after the service is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		try {
			if(mPhoneStateReceiver!=null)
			{
				mPhoneStateReceiver.unregisterReceiver();
			}
		} catch (Exception e) {
		}
	}

	public static void finishCallBackDisplayPages(){
		// Looks the page up by name; if it is not open, nothing happens.
		CallbackDisplayActivity activity = (CallbackDisplayActivity) ActivityUtil.getActivityByName("CallbackDisplayActivity");
		if(activity!=null){
			activity.finish();
			Logger.d("AutoAnswerService", "finishCallBackPages finish  -> CallbackDisplayActivity");
		}
	}
	/**
	 * One-shot cleanup: closes the callback page, drops the timer, and stops listening and the
	 * service if no call has been answered.
	 */
	class RefreshTask extends TimerTask {
		@Override
		public void run() {
			// TimerTask.run executes on the timer's own thread, so the cleanup moves to the main
			// thread, where the listener also writes nowState.
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						finishCallBackDisplayPages();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(timer!=null){
						timer.cancel();
						timer =null;
					}

					try {
						// OFFHOOK or RINGING keeps the service alive; it then ends through the
						// idle branch of the listener.
						if(nowState==PhoneStateReceiver.CALL_STATE_NONE ||
								nowState==PhoneStateReceiver.CALL_STATE_IDLE ) {
							//没有接听就直接挂断电话了
							mPhoneStateReceiver.unregisterReceiver();
							stopSelf();

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		}
	}


}

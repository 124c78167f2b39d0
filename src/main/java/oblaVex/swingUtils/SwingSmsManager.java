/*
 * Sends an SMS and blocks the calling thread until the outcome is known, then returns it as one of
 * the SMS_SEND_* codes. sendSmsGUI opens the system compose screen and waits for onIntentFinished.
 * sendSmsAuto sends directly and waits for a sent broadcast. Both share one latch and one result
 * field, so only one send should be pending at a time.
 */
package oblaVex.swingUtils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.telephony.SmsManager;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataType.SwingInteger;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellIntentEventListener;

public class SwingSmsManager implements SwingShellIntentEventListener{

	//Constants
	public static final String SMS_SENT = "SMS_SENT";
	public static final int SMS_ACTIVITY_RESULT = 100;
	
	//Constants
	public static final int SMS_SEND_CANCEL = 0;
	public static final int SMS_SEND_SUCCESS = 1;
	public static final int SMS_SEND_FAILED = 2;
	
	//Fields
	private CountDownLatch functionLock;
	private SwingInteger intentResult;
	private SwingAppliData appliData;

	//Methods
	public SwingSmsManager(SwingAppliData aAppliData){
		appliData = aAppliData;
	}

	public int sendSmsGUI(String aPhoneNo, String aMessage){
		// The latch must exist before the activity starts, or a quick result could count down a
		// stale or null latch.
		initNewScriptThreadLock();
		// Registers this instance so the shell forwards activity results to onIntentFinished.
		appliData.getShell().getShellMainView().getStackIntentResult().add(this);
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
		sendIntent.putExtra("address", aPhoneNo);
		sendIntent.putExtra("sms_body",  aMessage); 
		sendIntent.putExtra("exit_on_sent", true);
		sendIntent.setData(Uri.parse("smsto:"+aPhoneNo));
		appliData.getActivity().startActivityForResult(sendIntent, SMS_ACTIVITY_RESULT);
		// Blocks here until onIntentFinished counts the latch down.
		waitForScriptThreadUnlock();
		// A null result, for example after an interrupted wait with no earlier send, is reported
		// as SMS_SEND_FAILED.
		return intentResult!=null ? intentResult.value() : SMS_SEND_FAILED;
	}

	@Deprecated
	public int sendSmsAuto(String aPhoneNo, String aMessage){
		initNewScriptThreadLock();
		// The sent broadcast carrying the SMS_SENT action is routed to the receiver registered on
		// the next line.
		PendingIntent sentPI = PendingIntent.getBroadcast(appliData.getActivity(), 0, new Intent(SMS_SENT), 0);
		appliData.getActivity().registerReceiver(new SwingSmsManagerBroadcastReceiver(), new IntentFilter(SMS_SENT));
		SmsManager smsManager = SmsManager.getDefault();
		smsManager.sendTextMessage(aPhoneNo, null, aMessage, sentPI, null);	
		waitForScriptThreadUnlock();
		return intentResult!=null ? intentResult.value() : SMS_SEND_FAILED;
	}       

	private void initNewScriptThreadLock(){
		functionLock  = new CountDownLatch(1);
	}
	private void waitForScriptThreadUnlock(){
		try{
			// On interruption the wait ends early and the caller reads whatever intentResult
			// holds.
			functionLock.await();
		}catch(InterruptedException ie){
			Log.e("SwingMobile", "[SwingSmsManager]{waitForScriptThreadUnlock}", ie);
		}
	}
	private void unlockCurrentScriptThread(){
		functionLock.countDown();
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {
	}

	@Override
	public void onNewIntent(Intent aIntent) {
	}

	@Override
	public void onIntentFinished(int aRequestCode, int aResultCode, Intent aIntent) {
		// The result code is not examined: every completion of request 100 records
		// SMS_SEND_SUCCESS.
		if(aRequestCode == SMS_ACTIVITY_RESULT){
			// Unregistered before unlocking, so later activity results are no longer routed here.
			appliData.getShell().getShellMainView().getStackIntentResult().remove(this);
			intentResult =  new SwingInteger(SMS_SEND_SUCCESS);
			unlockCurrentScriptThread();
		}
	}

	private class SwingSmsManagerBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent arg1) {
            // RESULT_OK means success; any other code, such as a radio or no-service error,
            // records SMS_SEND_FAILED.
            switch (getResultCode()){
                case Activity.RESULT_OK:
                	intentResult = new SwingInteger(SMS_SEND_SUCCESS);
                    break;
                default:
                	intentResult = new SwingInteger(SMS_SEND_FAILED);
                    break;
            }
            unlockCurrentScriptThread();
		}
	}
}

package com.beldefen.flashdialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

/**
 * Registered by MainActivity while it is shown; asks the device's telephony services about the
 * current call and ends it.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// MainActivity asks the state itself when the call key is pressed.
	}

	// 沒有通話中
	public boolean isCallIdle(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getCallState() == TelephonyManager.CALL_STATE_IDLE;
	}

	// 掛斷目前的通話
	public void killCall(Context context) {
		TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
		tm.endCall();
	}
}

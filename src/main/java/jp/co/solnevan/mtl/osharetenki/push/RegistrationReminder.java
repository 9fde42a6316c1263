/*
 * Handles the push retry-registration broadcast by calling PushUtils.forcePushRegister with false;
 * any other action is ignored.
 */
package jp.co.solnevan.mtl.osharetenki.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RegistrationReminder extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null context or intent makes the receiver return without doing anything.
        if (context != null && intent != null) {
            String str = PushUtils.PUSH_RETRY_REGISTER;
            if (str.equals(intent.getAction())) {
                //タイマー登録リトライ
                PushUtils.forcePushRegister(context, false);
            }
        }
    }
}

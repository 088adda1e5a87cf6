package exir.pageManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.telephony.SmsMessage;

/**
 * A data SMS on the map's port (a friend's "longitude,latitude", as SendSmsClickListener sends it):
 * its text and sender go to the open advanced map page's handler.
 */
public class DataSmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ExirMapAdvancePage page = ExirMapAdvancePage.instance;
        if (page == null) {
            return;
        }
        for (Object pdu : (Object[]) intent.getExtras().get("pdus")) {
            SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu);
            Bundle data = new Bundle();
            data.putString("message", new String(sms.getUserData()));
            data.putString("sender", sms.getOriginatingAddress());
            Message message = page.handler.obtainMessage();
            message.setData(data);
            page.handler.sendMessage(message);
        }
    }
}

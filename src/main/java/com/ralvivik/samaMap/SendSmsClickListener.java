/*
 * On dialog confirm, sends the map's current focus point to the entered phone number as a data
 * SMS. The message holds "x,y" in the base layer's data projection, and any failure along the way
 * shows an error toast.
 */
package com.ralvivik.samaMap;

import android.content.DialogInterface;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.Toast;

class SendSmsClickListener implements DialogInterface.OnClickListener {
    final EditText phoneInput;
    final TransparentMapAdvancePortlet portlet;

    SendSmsClickListener(TransparentMapAdvancePortlet portlet, EditText editText) {
        this.portlet = portlet;
        phoneInput = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            String phoneNumber = phoneInput.getText().toString();
            com.renvinor.geometry.MapPos focus = portlet.mapView.getFocusPoint();

            // Unprojecting returns longitude as x and latitude as y, the reverse of the project
            // call fed by GPS fixes, so the text reads like "51.389,35.6892".
            com.renvinor.geometry.MapPos wgs = portlet.mapView.getLayers().getBaseLayer().getDataProjection().unproject(focus.x, focus.y);

            String text = wgs.x + "," + wgs.y;
            // A binary data message on port 8998, not a text SMS; an empty number throws
            // IllegalArgumentException, which the catch reports.
            SmsManager.getDefault().sendDataMessage(phoneNumber, null, (short) 8998, text.getBytes(), null, null);
        } catch (Exception e) {
            Toast.makeText(portlet.context, "خطا", Toast.LENGTH_LONG).show();
        }
    }
}

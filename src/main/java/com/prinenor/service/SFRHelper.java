/*
 * Runs a purchase paid by SMS as a sequence of non-cancelable dialog screens on one shared
 * instance. Screen F offers the purchase. Sending the SMS leads to screen K, where the activation
 * code is typed, or to screen H to retry if sending failed. Two receivers on the application
 * context drive it: one learns whether the SMS went out, the other takes the code from a reply
 * sent from SFR_NUMBER. The item code, the waiting flag and the received code survive screens and
 * activity restarts until end clears them, and the result reaches the activity through
 * IInAppBuyable.
 */
package com.prinenor.service;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prinenor.engine.R;

// Payment by SMS through SFR: the SMS to SFR's number pays, and SFR's reply carries the activation code.
public class SFRHelper {
    private static final String SFR_NUMBER  = "YOUR_SFR_SHORT_NUMBER";
    private static final String SFR_KEYWORD = "YOUR_SFR_KEYWORD";
    private static final String ACTION_SMS_SENT = "com.prinenor.service.SFR_SMS_SENT";

    /**
     * One shared instance, so the receivers, registered once, keep feeding the same purchase state
     * across activities.
     */
    private static SFRHelper instance;

    private Activity m_activity;
    private Dialog m_dialog;
    /**
     * -1 means no purchase is in progress; the SMS receiver ignores replies while this is
     * negative.
     */
    private int m_itemCode = -1;
    /**
     * True from a successful send until end; onResume uses it to reopen screen K.
     */
    private boolean m_waitingForCode;
    /**
     * Code taken from the latest matching reply; null until one arrives.
     */
    private String m_activationCode;

    public static synchronized SFRHelper getInstance() {
        if (instance == null)
            instance = new SFRHelper();
        return instance;
    }

    public void init(Activity activity) {
        // Receivers are registered only on the first init, and on the application context, so they
        // outlive any one activity. Later calls only swap in the current activity, which is used
        // for dialogs and callbacks.
        if (m_activity == null) {
            Context context = activity.getApplicationContext();
            context.registerReceiver(m_smsSentReceiver, new IntentFilter(ACTION_SMS_SENT));
            context.registerReceiver(m_smsReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
        }
        m_activity = activity;
    }

    public void onResume(Activity activity) {
        // After a restart with the SMS already sent, screen K comes back on the new activity.
        if (m_waitingForCode) {
            init(activity);
            showScreenK();
        }
    }

    public void buyItem(int itemCode, Activity activity) {
        init(activity);
        // Set before the first screen, because the SMS text and the reply receiver both read it.
        m_itemCode = itemCode;
        showScreenF();
    }

    private final BroadcastReceiver m_smsSentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This is the result code SmsManager sets on the sent PendingIntent. RESULT_OK means
            // the SMS left the phone; any other value leads to screen H.
            if (getResultCode() == Activity.RESULT_OK) {
                m_waitingForCode = true;
                showScreenK();
            } else
                showScreenH();
        }
    };

    // SFR's reply ends with the activation code
    private final BroadcastReceiver m_smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A long reply can arrive in several parts. Each part from SFR_NUMBER overwrites the
            // code, so the last part wins.
            for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                if (m_itemCode >= 0 && SFR_NUMBER.equals(sms.getOriginatingAddress())) {
                    String body = sms.getMessageBody().trim();
                    // Takes the text after the last space, or the whole body when there is no
                    // space. For a body "Your code is 4821", the code becomes "4821".
                    m_activationCode = body.substring(body.lastIndexOf(' ') + 1);
                }
            }
        }
    };

    private void showScreen(int layout, int title) {
        // Only one dialog is kept: the previous screen is dismissed before the next one replaces
        // it.
        if (m_dialog != null)
            m_dialog.dismiss();
        m_dialog = new Dialog(m_activity);
        m_dialog.setTitle(title);
        m_dialog.setContentView(layout);
        // Not cancelable, so the back key cannot close a screen; each screen has a button that
        // leaves it.
        m_dialog.setCancelable(false);
        m_dialog.show();
    }

    /**
     * Must run after showScreen, because it looks the button up in the current dialog.
     */
    private void onClick(int button, View.OnClickListener listener) {
        m_dialog.findViewById(button).setOnClickListener(listener);
    }

    private void showScreenF() {
        showScreen(R.layout.sfr_screenf, R.string.sfr_buy_expansion);
        onClick(R.id.sfr_screenf_button1, new View.OnClickListener() {
            public void onClick(View v) { sendSms(); }
        });
        onClick(R.id.sfr_screenf_button2, new View.OnClickListener() {
            public void onClick(View v) { cancel(); }
        });
    }

    private void showScreenH() {
        showScreen(R.layout.sfr_screenh, R.string.sfr_sending_sms_failed);
        onClick(R.id.sfr_screenh_button1, new View.OnClickListener() {
            public void onClick(View v) { sendSms(); }
        });
        onClick(R.id.sfr_screenh_button2, new View.OnClickListener() {
            // Goes to screen K even though the send failed; m_waitingForCode stays as it was.
            public void onClick(View v) { showScreenK(); }
        });
        onClick(R.id.sfr_screenh_button3, new View.OnClickListener() {
            public void onClick(View v) { cancel(); }
        });
    }

    private void showScreenK() {
        showScreen(R.layout.sfr_screenk, R.string.sfr_enter_activation_code);
        onClick(R.id.sfr_screenk_button1, new View.OnClickListener() {
            public void onClick(View v) {
                // The typed text is trimmed before the comparison, so surrounding spaces do not
                // fail a correct code.
                checkCode(((EditText) m_dialog.findViewById(R.id.sfr_screenk_input1)).getText().toString().trim());
            }
        });
        onClick(R.id.sfr_screenk_button2, new View.OnClickListener() {
            // Returns to the offer screen; the item code and any received code are kept.
            public void onClick(View v) { showScreenF(); }
        });
        // closing leaves the purchase waiting for its code
        onClick(R.id.sfr_screenk_button3, new View.OnClickListener() {
            // Only dismisses the dialog. While m_waitingForCode is true, onResume opens screen K
            // again.
            public void onClick(View v) { m_dialog.dismiss(); }
        });
    }

    private void sendSms() {
        m_dialog.dismiss();
        Toast.makeText(m_activity, R.string.sfr_sending_sms, Toast.LENGTH_SHORT).show();
        // Android 12 and later require a mutability flag on a PendingIntent. The ACTION_SMS_SENT
        // broadcast carries the send result to m_smsSentReceiver.
        PendingIntent sent = PendingIntent.getBroadcast(m_activity, 0, new Intent(ACTION_SMS_SENT), PendingIntent.FLAG_IMMUTABLE);
        // The message is the keyword, a space and the item code; item 3 gives SFR_KEYWORD followed
        // by " 3".
        SmsManager.getDefault().sendTextMessage(SFR_NUMBER, null, SFR_KEYWORD + " " + m_itemCode, sent, null);
    }

    private void checkCode(String code) {
        // A null code means no reply has arrived yet. It fails like a wrong code and keeps the
        // screen open.
        if (m_activationCode == null || !m_activationCode.equals(code)) {
            ((TextView) m_dialog.findViewById(R.id.sfr_screenk_text2)).setText(R.string.sfr_enter_activation_code_failed);
            return;
        }
        // Copied first, because end resets m_itemCode to -1 before the callback runs.
        int itemCode = m_itemCode;
        end();
        Toast.makeText(m_activity, R.string.sfr_payment_accepted, Toast.LENGTH_LONG).show();
        ((IInAppBuyable) m_activity).onInAppItemPurchased(itemCode);
    }

    private void cancel() {
        // As in checkCode, the item code is read before end clears it.
        int itemCode = m_itemCode;
        end();
        ((IInAppBuyable) m_activity).onInAppItemCanceled(itemCode);
    }

    private void end() {
        // Resets all purchase state; with m_itemCode back at -1, the receiver stops taking
        // replies.
        m_dialog.dismiss();
        m_itemCode = -1;
        m_waitingForCode = false;
        m_activationCode = null;
    }
}

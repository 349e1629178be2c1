package com.prinenor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.android.internal.telephony.GsmAlphabet;
import com.prinenor.service.ShopManager;
import com.prinenor.service.WTHelper;

import net.robotmedia.billing.BillingRequest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

public class ShopTest extends EngineTestBase {
    /**
     * The singleton's item list is shared across tests, so it is emptied before the two items go
     * in; buyItem's first argument indexes it, so 1 means gems.
     */
    @Before
    public void twoItems() {
        ShopManager.getInstance().getItems().clear();
        ShopManager.getInstance().getItems().addAll(Arrays.asList("coins", "gems"));
        launch();
    }

    @Test
    public void googlePlayRefusesWithoutBillingAndPaysOnResultOk() {
        activity.onBillingChecked(true);
        // The refusal was already logged before this call, so the log now holds both billing
        // states in that order.
        assertEquals(Arrays.asList("In-app billing NOT supported !", "In-app billing supported"), logs("In-App Billing"));
        activity.buyItem(1, 1);
        assertTrue(logs("In-App Billing").contains("Error during the transaction : RESULT_BILLING_UNAVAILABLE"));
        activity.onRequestPurchaseResponse("gems", BillingRequest.ResponseCode.RESULT_OK);
        activity.onPixtelItemPurchased(1);
        // subList(3, 5) takes the fourth and fifth engine calls: the RESULT_OK answer for gems
        // gives onItemBought(1), then onPixtelItemPurchased(1) gives onItemBought(0).
        assertEquals(Arrays.asList("onItemBought(1)", "onItemBought(0)"), engineCalls().subList(3, 5));
    }

    @Test
    public void amazonPaysOnlyASuccessfulRequest() {
        ShopManager.store = ShopManager.Stores.AMAZON;
        // The store is switched after @Before has already launched, so the lifecycle is run round
        // again to register the Amazon observer.
        controller.pause().stop().restart().resume(); // onStart registers the observer
        activity.buyItem(1, 1);
        // The manager maps each request id to the item's name; one purchase leaves one entry.
        Map<String, String> requests = ShopManager.getInstance().requestMap;
        String requestId = requests.keySet().iterator().next();
        assertEquals("gems", requests.get(requestId));
        shadowOf(Looper.getMainLooper()).idle(); // the store answers: not paid
        assertEquals("gems", requests.get(requestId));
        assertFalse(engineCalls().contains("onItemBought(1)"));
        // A SUCCESSFUL answer with the same id, sent straight to the registered observer, must
        // remove the request and pay item 1.
        PurchasingManager.observer.onPurchaseResponse(new PurchaseResponse(requestId, PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL));
        assertTrue(requests.isEmpty());
        assertTrue(engineCalls().contains("onItemBought(1)"));
    }

    @Test
    public void wildTangentOffersItsAppAndPaysWhatItConfirms() {
        ShopManager.store = ShopManager.Stores.WILDTANGENT;
        // With no games app to bind to, the purchase shows a dialog offering to download it.
        activity.buyItem(1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.no_games_app_dialog_message), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(activity.getString(R.string.no_games_app_download_url), download.getDataString());

        // No service ever confirms a purchase here, so the confirmation for item 1 is made by hand
        // through the helper's onPurchaseComplete.
        new WTHelper(activity, WTHelper.getItem(1)).onPurchaseComplete("gems");
        assertTrue(engineCalls().contains("onItemBought(1)"));
    }

    @Test
    public void sfrPaysOnlyWithTheCodeSfrSent() throws Exception {
        ShopManager.store = ShopManager.Stores.SFR_SMS;
        // This cancelled purchase of item 0 must close the dialog and, as the last assert checks,
        // never be paid.
        activity.buyItem(0, 1);
        click(R.id.sfr_screenf_button2); // cancel
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        activity.buyItem(1, 1);
        click(R.id.sfr_screenf_button1); // buy
        // The buy button sends the order SMS; the shadow records its address, its text and the
        // PendingIntent for its sent report.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("YOUR_SFR_SHORT_NUMBER", sms.getDestinationAddress());
        assertEquals("YOUR_SFR_KEYWORD 1", sms.getText());
        // The intent inside that PendingIntent is broadcast with a result code, as the platform
        // does when an SMS send ends: first a generic failure, which brings up a retry button,
        // then success.
        Intent sent = shadowOf(sms.getSentIntent()).getSavedIntent();
        activity.sendOrderedBroadcast(sent, null, null, null, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.sfr_screenh_button1); // retry
        activity.sendOrderedBroadcast(sent, null, null, null, Activity.RESULT_OK, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.sfr_screenk_button3); // close: the purchase waits for its code
        // The activity goes through a pause and resume before the code arrives, and the purchase
        // must still be paid afterwards.
        controller.pause().resume();

        // The code arrives as the platform's SMS_RECEIVED broadcast: one raw 3GPP PDU from the
        // short number, built by smsDeliver.
        activity.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] { smsDeliver("YOUR_SFR_SHORT_NUMBER", "Your activation code: 4321") })
                .putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
        // A wrong code shows the failure text and pays nothing; only the code sent in the SMS pays
        // item 1.
        enterCode("1234");
        assertEquals(activity.getString(R.string.sfr_enter_activation_code_failed),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sfr_screenk_text2)).getText().toString());
        assertFalse(engineCalls().contains("onItemBought(1)"));
        enterCode("4321");
        assertTrue(engineCalls().contains("onItemBought(1)"));
        assertFalse(engineCalls().contains("onItemBought(0)"));
    }

    /**
     * Presses a view in the most recently shown dialog.
     */
    private static void click(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /**
     * Types the code into the activation screen's input and presses its first button.
     */
    private static void enterCode(String code) {
        Dialog screenK = ShadowDialog.getLatestDialog();
        ((EditText) screenK.findViewById(R.id.sfr_screenk_input1)).setText(code);
        click(R.id.sfr_screenk_button1);
    }

    // an SMS-DELIVER PDU from an alphanumeric sender, its text in UCS-2
    private static byte[] smsDeliver(String sender, String text) throws Exception {
        // SMS-DELIVER layout: a zero SMSC length, then first octet 0x04 (a deliver with no more
        // messages waiting), then the sender address.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The packed form starts with a septet count byte, which is skipped below because the
        // address header carries its own length.
        byte[] address = GsmAlphabet.stringToGsm7BitPacked(sender);
        // The address length counts semi-octets of the packed text, ceil(7n/4): the 21-character
        // sender gives (147 + 3) / 4 = 37. 0xD0 marks the address as alphanumeric.
        pdu.write(new byte[] { 0, 0x04, (byte) ((sender.length() * 7 + 3) / 4), (byte) 0xD0 });
        pdu.write(address, 1, address.length - 1);
        // Protocol id 0, data coding 0x08 for UCS-2, then the seven-byte service-centre timestamp.
        pdu.write(new byte[] { 0, 0x08, 0x62, 0x21, (byte) 0x81, 0x21, 0x43, 0x55, 0 });
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // For UCS-2 the user data length counts bytes: the 26-character code message gives 52.
        pdu.write(body.length);
        pdu.write(body);
        return pdu.toByteArray();
    }
}

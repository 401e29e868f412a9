/*
 * Opens WhatsApp or WhatsApp Business with a prefilled message to a recipient. It builds a send
 * link and sets it on the result as a view Intent. The business app is chosen when the template
 * type matches SEND_WHATSAPP_BUSINESS.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.util.Linkify;

import com.cyvavik.umovandroid.model.WhatsAppMessageData;
import com.cyvavik.umovandroid.type.ActivityTaskStructuralFunctionType;

public class ActionSendWhatsAppMessage extends LinkedAction {


    private final WhatsAppMessageData whatsAppMessageData;

    public ActionSendWhatsAppMessage(Activity activity, WhatsAppMessageData whatsAppMessageData) {
        super(activity);
        this.whatsAppMessageData = whatsAppMessageData;
    }

    private String getPackage() {
        // Any other template type, including null, falls back to the standard app.
        if (ActivityTaskStructuralFunctionType.SEND_WHATSAPP_BUSINESS.getType().equals(whatsAppMessageData.getTemplateType())) {
            return "com.whatsapp.w4b";
        } else {
            return "com.whatsapp";
        }
    }

    public String content() {
        SpannableString spannabledContent = new SpannableString(whatsAppMessageData.getContent());
        // Linkify adds link spans, but toString drops spans, so the returned text has the same
        // characters as the original content.
        Linkify.addLinks(spannabledContent,  Linkify.ALL);
        return spannabledContent.toString();
    }

    @Override
    public void doAction() {
        // With null data no intent is set and the action does nothing.
        if (whatsAppMessageData != null) {
            // The text is URL encoded; the recipient is concatenated as is.
            String url = "https://api.whatsapp.com/send?phone="+ whatsAppMessageData.getRecipient() +"&text=" + Uri.encode(content());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Setting the package targets that app for the link instead of letting any handler,
            // such as a browser, take it.
            intent.setPackage(getPackage());

            intent.setData(Uri.parse(url));
            getResult().setIntent(intent);
        }
    }

    @Override
    public void saveStateForRestore() {
    }

    @Override
    public void undoAction() {
    }
}

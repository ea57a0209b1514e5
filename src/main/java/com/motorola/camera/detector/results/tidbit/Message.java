/*
 * Holds a detected message (an email address or phone numbers, with an optional subject and body)
 * and offers at most two actions: a compose intent and a clipboard copy. It has no share action.
 * getMessageAction prefers email over SMS, and its SMS path also needs a device with telephony.
 * getAllActions adds the compose action first, then the copy action, skipping whichever is null.
 */
package com.motorola.camera.detector.results.tidbit;

import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.detector.results.tidbit.actions.ClipboardAction;
import com.motorola.camera.detector.results.tidbit.actions.IntentAction;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction.Resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Message implements ITidbitData {
    private static final String TAG = Message.class.getSimpleName();

    public String email;
    public String[] numbers;
    /**
     * vias only adds to getFieldsCount and appears in toString; no action reads it.
     */
    public String[] vias;
    public String subject;
    public String body;

    /**
     * Get either an sms action or an email action depending on what message we have
     *
     * @param message a valid message object
     * @return an intent that can send the message
     */
    public static TidbitAction getMessageAction(final Message message) {
        TidbitAction messageAction = null;
        // One ACTION_SENDTO intent serves both paths; only its data Uri and extras differ.
        final Intent intent = new Intent(Intent.ACTION_SENDTO);

        // A nonblank email wins even when numbers are present. The address goes both into the
        // mailto Uri and into a one-element EXTRA_EMAIL array.
        if(message.email != null && !message.email.isEmpty()) {
            intent.setData(Uri.fromParts(SCHEME_EMAIL, message.email, null));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] {message.email});
            if(message.subject != null && !message.subject.isEmpty()) {
                intent.putExtra(Intent.EXTRA_SUBJECT, message.subject);
            }
            if(message.body != null && !message.body.isEmpty()) {
                intent.putExtra(Intent.EXTRA_TEXT, message.body);
            }
            if(TidbitAction.isSupported(intent)) {
                messageAction = new IntentAction(Resource.EMAIL, intent);
            }
        } else if(message.numbers != null && message.numbers.length > 0 && hasTelephonyFeature()) {
            intent.setData(Uri.fromParts(SCHEME_SMS, message.numbers[0], null));
            if(message.subject != null && !message.subject.isEmpty()) {
                intent.putExtra(EXTRA_SMS_SUBJECT, message.subject);
            }
            if(message.body != null && !message.body.isEmpty()) {
                intent.putExtra(EXTRA_SMS_BODY, message.body);
            }
            if(TidbitAction.isSupported(intent)) {
                messageAction = new IntentAction(Resource.SMS, intent);
            }
        }
        // Null when neither path applied or when TidbitAction.isSupported rejected the intent.
        return messageAction;
    }

    /**
     * Function that checks if our device has a telephony feature
     *
     * @return true if this device has a telephone
     */
    private static boolean hasTelephonyFeature() {
        return CameraApp.getInstance().getBaseContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_TELEPHONY);
    }

    @Override
    public Kind getKind() {
        return Kind.Message;
    }

    @Override
    public List<TidbitAction> getAllActions() {
        List<TidbitAction> actions = new ArrayList<TidbitAction>();

        TidbitAction action = getMessageAction(this);
        if(action != null) {
            actions.add(action);
        }

        action = getCopyAction();
        if(action != null) {
            actions.add(action);
        }

        return actions;
    }

    @Override
    public List<String> getAllActionsInfo() {
        List<String> actions = new ArrayList<String>();

        StringBuilder actionInfo = new StringBuilder();
        actionInfo.append(CameraApp.getInstance().getString(R.string.aware_info_message)).append(COLON).append(SPACE);
        // Shows the first nonblank of subject, body, email and first number, after the localized
        // message label and ": ".
        if(subject != null && !subject.isEmpty()) {
            actionInfo.append(subject);
        } else if(body != null && !body.isEmpty()) {
            actionInfo.append(body);
        } else if(email != null && !email.isEmpty()) {
            actionInfo.append(email);
        } else if(numbers != null && numbers.length > 0 && numbers[0] != null && !numbers[0].isEmpty()) {
            actionInfo.append(numbers[0]);
        }
        actions.add(actionInfo.toString());

        return actions;
    }

    @Override
    public TidbitAction getShareAction() {
        // No share icon for message
        return null;
    }

    @Override
    public TidbitAction getCopyAction() {
        ClipboardAction clipboardAction = null;
        String copyContents = null;
        ArrayList<String> copyStrings = new ArrayList<String>();

        final CameraApp cameraApp = CameraApp.getInstance();
        try {
            TidbitAction.addToCopyString(copyStrings, cameraApp.getString(R.string.aware_copy_email),email);
            TidbitAction.addToCopyString(copyStrings, cameraApp.getString(R.string.aware_copy_number),
                    numbers, cameraApp.getString(R.string.aware_copy_delim_list));
            TidbitAction.addToCopyString(copyStrings, cameraApp.getString(R.string.aware_copy_msg_subject),subject);
            TidbitAction.addToCopyString(copyStrings, cameraApp.getString(R.string.aware_copy_msg_body),body);
        } catch(NullPointerException npe) {
            if(Util.DEBUG) {
                Log.d(TAG, "NPE: " + npe);
            }
        }

        if(copyStrings.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i < copyStrings.size(); i++) {
                sb.append(copyStrings.get(i));
                // A newline goes between entries unless the text already ends in one; nothing
                // follows the last entry.
                if((i < (copyStrings.size() - 1)) && (sb.charAt(sb.length() - 1) != '\n')) {
                    sb.append('\n');
                }
            }
            copyContents = sb.toString();
        }

        final String label = CameraApp.getInstance().getResources().getString(R.string.app_name);
        if(copyContents != null) {
            clipboardAction = new ClipboardAction(ClipData.newPlainText(label, copyContents));
        }

        return clipboardAction;
    }

    @Override
    public int getFieldsCount() {
        // Each non-null field counts once and each array element once: an email, two numbers and a
        // body give 4. An empty string still counts, since only null is tested.
        int count = email == null ? 0 : 1;
        count += numbers == null ? 0 : numbers.length;
        count += vias == null ? 0 : vias.length;
        count += subject == null ? 0 : 1;
        count += body == null ? 0 : 1;
        return count;
    }

    @Override
    public String toString() {
        return "Message{" +
                "email='" + email + '\'' +
                ", numbers=" + Arrays.toString(numbers) +
                ", vias=" + Arrays.toString(vias) +
                ", subject='" + subject + '\'' +
                ", body='" + body + '\'' +
                '}';
    }
}

/*
 * Holds text read from an image and its locale, and turns them into user actions and a summary
 * line. getAllActions asks getTextAction for an action, which returns null here, and then adds a
 * clipboard copy, skipping any null. Both fields are public and set directly, and every method
 * reads them at call time.
 */
package com.motorola.camera.detector.results.tidbit;

import android.content.ClipData;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.detector.results.tidbit.actions.ClipboardAction;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Text implements ITidbitData {
    /**
     * The text found in the image
     */
    public String text;

    /**
     * The locale for the text found.
     */
    public Locale locale;

    @Override
    public Kind getKind() {
        return Kind.Text;
    }

    @Override
    public List<TidbitAction> getAllActions() {
        List<TidbitAction> list = new ArrayList<>();

        // The null check keeps the list free of nulls, so it holds at most the copy action.
        TidbitAction action = getTextAction(this);
        if (action != null) {
            list.add(action);
        }

        action = getCopyAction();
        if (action != null) {
            list.add(action);
        }
        return list;
    }

    @Override
    public List<String> getAllActionsInfo() {
        List<String> list = new ArrayList<>();
        CameraApp app = CameraApp.getInstance();

        StringBuilder s = new StringBuilder();
        s.append(app.getString(R.string.aware_info_text));
        s.append(":");
        s.append(" ");

        // For null or empty text the line still appears as the label followed by ": ".
        if (text != null && !text.isEmpty()) {
            s.append(text);
        }

        list.add(s.toString());

        return list;
    }

    public static TidbitAction getTextAction(Text text) {
        return null;
    }

    @Override
    public TidbitAction getShareAction() {
        return null;
    }

    @Override
    public TidbitAction getCopyAction() {
        CameraApp app = CameraApp.getInstance();
        String label = app.getResources().getString(R.string.app_name);

        TidbitAction action = null;

        // An empty string still yields a clip, and only a null text gives no copy action.
        if (text != null) {
            action = new ClipboardAction(ClipData.newPlainText(label, text));
        }

        return action;
    }

    @Override
    public int getFieldsCount() {
        // Each non-null field adds one, so the result ranges from 0 to 2; text set with a null
        // locale gives 1.
        return(text==null? 0: 1) + (locale==null? 0: 1);
    }

    @Override
    public String toString() {
        return "Text{" +
                "text='" + text + '\'' +
                ", locale=" + locale +
                '}';
    }
}

package com.motorola.camera.detector.results.tidbit;

import android.app.SearchManager;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.detector.results.tidbit.actions.ClipboardAction;
import com.motorola.camera.detector.results.tidbit.actions.IntentAction;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Data Structure for Url tidbits
 *
 */
public class Url implements ITidbitData {

    /**
     * getUri puts this in front of a url that parses with no scheme.
     */
    private static final String SCHEME_HTTP = "http://";

    /** The url string in the tidbit */
    public String url;

    @Override
    public Kind getKind() {
        return Kind.Url;
    }

    @Override
    public List<TidbitAction> getAllActions() {
        List<TidbitAction> list = new ArrayList<>();

        TidbitAction action = getUrlAction(url);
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
        s.append(app.getString(R.string.aware_info_url));
        s.append(":");
        s.append(" ");

        // A null or empty url leaves only the label and ": ". Otherwise the normalized form from
        // getUri is shown, not the raw string.
        if (url != null && !url.isEmpty()) {
            Uri uri = getUri(url);
            s.append(uri.toString());
        }

        list.add(s.toString());

        return list;
    }

    /**
     * Returns an action to open a url
     *
     * @param url the url
     * @return the action
     */
    public static TidbitAction getUrlAction(String url) {
        TidbitAction action = null;
        if (url != null && !url.isEmpty()) {
            CameraApp app = CameraApp.getInstance();
            Intent intent = null;

            if (app.isSecure()) {
                // in secure mode the url is passed as a web search query instead of being viewed
                intent = new Intent(Intent.ACTION_WEB_SEARCH);
                intent.putExtra(SearchManager.QUERY, getUri(url).toString());
            } else {
                intent = new Intent(Intent.ACTION_VIEW, getUri(url));
            }

            // Returns null when no activity resolves the intent. getAllActions then offers only
            // the copy action.
            if (TidbitAction.isSupported(intent)) {
                action = new IntentAction(TidbitAction.Resource.WEB, intent);
            }
        }

        return action;
    }

    /**
     * Helper function which validates and massages a Uri if needed
     *
     * @param url the url to parse
     * @return the Uri to use
     */
    public static Uri getUri(String url) {
        Uri u;

        if (url == null) {
            u = Uri.EMPTY;
        } else {
            u = Uri.parse(url).normalizeScheme();
            // Checked after normalizeScheme, so a scheme present in any letter case is kept and
            // not prefixed.
            if (u.getScheme() == null || u.getScheme().isEmpty()) {
                // does not have a scheme, make sure to add one and try again
                // NOTE: Currently default to the http scheme
                u = Uri.parse(SCHEME_HTTP + u.toString());
            }
        }

        return u;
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

        if (url != null) {
            action = new ClipboardAction(ClipData.newPlainText(label, getUri(url).toString()));
        }

        return action;
    }

    @Override
    public int getFieldsCount() {
        return url ==null? 0 :  1;
    }

    @Override
    public String toString() {
        return "Url{" +
                "url='" + url + '\'' +
                '}';
    }
}

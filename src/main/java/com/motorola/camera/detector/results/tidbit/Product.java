/*
 * Holds one detected product identifier and offers a web search for it plus a clipboard copy of
 * it, with no share action. getAllActions adds search first, then copy. The search is left out
 * when the id is null or empty or when TidbitAction.isSupported rejects the intent.
 */
package com.motorola.camera.detector.results.tidbit;

import android.app.SearchManager;
import android.content.ClipData;
import android.content.Intent;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.detector.results.tidbit.actions.ClipboardAction;
import com.motorola.camera.detector.results.tidbit.actions.IntentAction;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction.Resource;

import java.util.ArrayList;
import java.util.List;

public class Product implements ITidbitData {
    public String productId;

    /**
     * Get an intent to perform a web search on our product
     *
     * @param product a valid product object
     * @return an action that searches the web for the product id, otherwise null
     */
    public static TidbitAction getSearchAction(final Product product) {
        TidbitAction searchAction = null;
        if(product.productId != null && !product.productId.isEmpty()) {
            final Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
            // The id is passed unchanged as the SearchManager.QUERY extra of the web search
            // intent.
            intent.putExtra(SearchManager.QUERY, product.productId);
            if(TidbitAction.isSupported(intent)) {
                searchAction = new IntentAction(Resource.SEARCH, intent);
            }
        }
        return searchAction;
    }

    /**
     * The contents to put on the clip board
     *
     * @return a string representation of this object
     */
    private String getCopyContents() {
        // Returns the id unchanged, so a null or empty id becomes the clip text as it is.
        return productId;
    }

    @Override
    public Kind getKind() {
        return Kind.Product;
    }

    @Override
    public List<TidbitAction> getAllActions() {
        List<TidbitAction> actions = new ArrayList<TidbitAction>();

        TidbitAction action = getSearchAction(this);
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
        actionInfo.append(CameraApp.getInstance().getString(R.string.aware_info_product)).append(COLON).append(SPACE);
        if(productId != null && !productId.isEmpty()) {
            actionInfo.append(productId);
        }
        actions.add(actionInfo.toString());

        return actions;
    }

    @Override
    public TidbitAction getShareAction() {
        // No share action for product
        return null;
    }

    @Override
    public TidbitAction getCopyAction() {
        // No check is made on productId here, so this returns a clipboard action even when the id
        // is null or empty.
        final String label = CameraApp.getInstance().getResources().getString(R.string.app_name);
        return new ClipboardAction(ClipData.newPlainText(label, getCopyContents()));
    }

    @Override
    public int getFieldsCount() {
        // An empty id still counts as one field; only null gives 0.
        return productId == null ? 0 : 1;
    }

    @Override
    public String toString() {
        return "Product{" +
                "id='" + productId + '\'' +
                '}';
    }
}

package com.motorola.camera.detector.results.tidbit.actions;

import android.content.Intent;
import android.util.Pair;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A TidbitAction that can contain multiple intents.  A LinkedHashSet is used to
 * make sure that the order in which the intents are inserted is maintained when
 * they are iterated over.
 */
public class MultiIntentAction extends TidbitAction<MultiIntentAction.MultiIntent> {

    /**
     * The MultiIntent class.  This class contains a list of intents.
     * A LinkedHashSet is used to make sure that the order in which the intents are
     * inserted is maintained when they are iterated over.
     */
    public static class MultiIntent {
        /**
         * Duplicates are dropped by Pair.equals, so the set can end up smaller than the list
         * passed in.
         */
        Set<Pair<String, Intent>> mIntentList = new LinkedHashSet<>();

        /**
         * Adds all the (String, intent) pair to the list of intents.
         *
         * @param intentList the mapping of the name/title to the intent
         */
        public void addAll(Collection<Pair<String, Intent>> intentList) {
            mIntentList.addAll(intentList);
        }

        /**
         * Gets the list of intents.
         *
         * @return the pair of name/intent
         */
        public Set<Pair<String, Intent>> getIntents() {
            // Returns the live set rather than a copy, so caller changes alter this object.
            return mIntentList;
        }
    }

    /**
     * Constructor
     * @param resource - the resource
     * @param data - the data
     */
    public MultiIntentAction(Resource resource, MultiIntent data) {
        super(
                Type.MULTI_INTENT,
                resource,
                data);
    }

    /**
     * Builds the MultiIntentAction.
     *
     * @param resource the Resource
     * @param pairs a list of Pairs, Pair.first is the name of the intent and Pair.second is the
     *              intent itself.
     *
     * @return the TidbitAction that represents the multiple actions
     */
    public static TidbitAction buildMultiIntentAction(Resource resource,
                                                      List<Pair<String, Intent>> pairs) {

        TidbitAction action = null;

        // A null or empty list returns null.
        if (pairs != null && !pairs.isEmpty()) {
            final MultiIntent multiIntent = new MultiIntent();
            multiIntent.addAll(pairs);

            // Size is counted after duplicates are removed. A single distinct pair falls back to a
            // plain IntentAction, which drops the name and keeps only the intent.
            if (multiIntent.getIntents().size() > 1) {
                // build a MultiIntentAction which contains multiple intents
                action = new MultiIntentAction(resource, multiIntent);
            } else {
                // build a IntentAction which only contains a single intent
                action = new IntentAction(resource, multiIntent.getIntents().iterator().next().second);
            }
        }

        return action;
    }
}

package com.motorola.camera.detector.results.tidbit.actions;

import android.content.ClipData;

/**
 * The clipboard TidbitAction class
 */
public class ClipboardAction extends TidbitAction<ClipData> {
    /**
     * Constructor
     * @param data - the data to be copied in clipboard
     */
    public ClipboardAction(ClipData data) {
        // Always of type CLIPBOARD with the COPY resource. The data is the clip placed on the
        // clipboard.
        super(
                Type.CLIPBOARD,
                Resource.COPY,
                data);
    }
}

/*
 * Draws a list of textures as one batch: batchDraw keeps the visible entries whose onPreDraw
 * returns true, sets up the shader once through the first entry, renders each kept texture with
 * it, then lets that first entry end the pass. setDrawList sizes the filter array to match the
 * list.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import com.motorola.camera.ui.v3.widgets.gl.textures.BatchDrawTexture;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BatchDraw {
    private BatchDrawTexture[] mDrawList = new BatchDrawTexture[0];
    private BatchDrawTexture[] mFilteredBatch = new BatchDrawTexture[0];

    public synchronized void setDrawList(List<BatchDrawTexture> drawList) {
        // A fresh array sized to the list, so no entries from a previous list remain.
        mDrawList = drawList.toArray(new BatchDrawTexture[drawList.size()]);
        mFilteredBatch = new BatchDrawTexture[mDrawList.length];
    }

    /**
     * Nulls the entries but keeps the array length, so batchDraw skips them and getDrawList
     * returns that many nulls.
     */
    public synchronized void clearDrawList() {
        for (int i = 0; i < mDrawList.length; i++) {
            mDrawList[i] = null;
        }
    }

    public synchronized void batchDraw(float[] viewMatrix, float[] projMatrix) {
        if (mDrawList != null && mDrawList.length != 0) {
            int numDraw = 0;
            // The first entry sets up and ends the shader program for the whole batch, whether or
            // not it is itself drawn.
            BatchDrawTexture iRoot = mDrawList[0];

            for (BatchDrawTexture iTexture : mDrawList) {
                if (iTexture != null && iTexture.mVisible && iTexture.onPreDraw()) {
                    mFilteredBatch[numDraw] = iTexture;
                    numDraw++;
                }
            }

            if (numDraw > 0) {
                Shader shader = iRoot.onProgramSetup();

                for (int i = 0; i < numDraw; i++) {
                    mFilteredBatch[i].onRender(shader, viewMatrix, projMatrix);
                }

                // Clears the kept references so this frame's textures are not held until the next
                // call.
                for (int i = 0; i < mFilteredBatch.length; i++) {
                    mFilteredBatch[i] = null;
                }

                iRoot.onPostDraw(shader);
            }
        }
    }

    public synchronized List<BatchDrawTexture> getDrawList() {
        return Collections.unmodifiableList(Arrays.asList(mDrawList));
    }
}

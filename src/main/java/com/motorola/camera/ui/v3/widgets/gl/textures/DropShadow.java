/*
 * Draws a shadow as five black bands, each a slightly larger and fainter copy of the caller's
 * quad. drawDropShadow expects the shader to be in use with its position attribute already bound.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.motorola.camera.ui.v3.widgets.gl.ProgramAttribute;
import com.motorola.camera.ui.v3.widgets.gl.ProgramUniform;
import com.motorola.camera.ui.v3.widgets.gl.Shader;

import java.util.Arrays;

public class DropShadow {
    private static final int COLOR_POSITION_SIZE = 4;
    private static final int COLOR_DATA_LENGTH = 16;
    private static final int COLOR_DATA_STRIDE_BYTES = 16;

    private static final int DROP_SHADOW_BANDS = 5;
    private float[][] mDropShadowBuffers;

    public DropShadow() {
        loadColours();
    }

    static float calculateScale(float aWidth) {
        // For example, a width of 250 gives 1.004, while a width of zero gives infinity.
        return 1 + (1/aWidth);
    }

    void drawDropShadow(Shader aShader, float[] aMvpMatrix, float aXFactor, float aYFactor) {
        // Works on a copy so the caller's MVP is unchanged. Scaling compounds, so band i is scaled
        // by the factor raised to the power i+1.
        float[] lMvpMatrix = aMvpMatrix.clone();
        for (int i = 0; i < DROP_SHADOW_BANDS; i++) {
            Matrix.scaleM(lMvpMatrix, 0, aXFactor, aYFactor, 1);
            aShader.setUniformValue(ProgramUniform.UniformKey.MVP_MATRIX, lMvpMatrix);
            aShader.getProgramAttribute(ProgramAttribute.AttributeKey.COLOR).set(COLOR_POSITION_SIZE,
                    GLES20.GL_FLOAT, false, COLOR_DATA_STRIDE_BYTES, mDropShadowBuffers[i]);
            aShader.pushAttributes();
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
    }

    private void loadColours() {
        float l = 0f;
        float[] lValue = new float[] {
                l, l, l, 1.0f,
                l, l, l, 1.0f,
                l, l, l, 1.0f,
                l, l, l, 1.0f
        };
        float s;
        mDropShadowBuffers = new float[DROP_SHADOW_BANDS][];
        for (int i = 0; i < DROP_SHADOW_BANDS; i++) {
            // s falls from 1 to 0.2, so alpha runs 0.1, 0.08, 0.06, 0.04 and 0.02 from the
            // smallest band outward.
            s = ((DROP_SHADOW_BANDS - i) / (float)(DROP_SHADOW_BANDS));
            float a = 0.1f * s;
            lValue[15] = a;
            lValue[11] = a;
            lValue[7] = a;
            lValue[3] = a;
            // A copy is needed because lValue is reused for the next band.
            mDropShadowBuffers[i] = Arrays.copyOf(lValue, COLOR_DATA_LENGTH);
        }

    }
}

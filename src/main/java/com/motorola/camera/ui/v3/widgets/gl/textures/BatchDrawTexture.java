package com.motorola.camera.ui.v3.widgets.gl.textures;

import com.motorola.camera.ui.v3.widgets.gl.Shader;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

/**
 *
 * Used to group textures that will be drawn in a sequqntial order, so the shader only needs to be setup and the buffers unbinded
 * once. The drawing here must be responsible hor drawing only one texture, and the rest should be handled by onPostDraw and
 * onProgramSetup
 *
 * This class should not be used as a normal texture, instead it should work with the
 * {@link com.motorola.camera.ui.v3.widgets.gl.BatchDraw}
 */
public abstract class BatchDrawTexture extends Texture
{
   public BatchDrawTexture(iRenderer renderer)
   {
      super(renderer);
   }

   /**
    * Drawn on its own, a texture sets up and tears down its program each time. When onPreDraw
    * returns false, nothing else runs.
    */
   @Override
   protected void onDraw(float[] viewMatrix, float[] projMatrix)
   {
      if (onPreDraw())
      {
         Shader shader = onProgramSetup();

         onRender(shader, viewMatrix, projMatrix);

         // Runs after onRender, so buffers are unbound only once rendering has been issued.
         onPostDraw(shader);
      }
   }

   /**
    * Should unbind all buffers and variables used during the rendering
    *
    * @param shader Shader with buffers and variables to be unbinded
    */
   public abstract void onPostDraw(Shader shader);

   /**
    *
    * Should contain all the steps to prepare the rendering before the shader program is bound
    *
    * @return false if the rendering shouldn't be done by calling onRender or onPostDraw
    */
   public abstract boolean onPreDraw();

   /**
    *
    * Should bind the rendering program
    *
    * @return A shader to bind buffers and variables
    */
   public abstract Shader onProgramSetup();

   /**
    *
    * Used to issue the rendering commands
    *
    * @param shader Current shader to be used for the rendering
    * @param viewMatrix View matrix calculated from the view position at the screen
    * @param projMatrix Projection matrix including a translation relative to this View's position in the Layout
    */
   public abstract void onRender(Shader shader, float[] viewMatrix, float[] projMatrix);
}

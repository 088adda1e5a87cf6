/*
 * Draws a bitmap as a flat textured quad on top of the frame. The bitmap is copied into a
 * power-of-two texture and uploaded on the first draw, then reused until a different Bitmap object
 * is passed. Identity projection and model-view matrices make the quad's coordinates normalized
 * device coordinates, and both matrix stacks are pushed and popped around the draw.
 */
package com.renvinor.renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.renvinor.math.GlUtils;
import com.renvinor.math.MathUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class TextureOverlay
{
    /**
     * A value of -1 means no texture is uploaded; draw deletes the texture and resets this
     * whenever the bitmap changes.
     */
    private int textureId = -1;

    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    /**
     * Compared by reference, so new pixels drawn into the same Bitmap object are not uploaded
     * again.
     */
    private Bitmap cachedBitmap = null;

    public TextureOverlay() {
        float[] vertexBuff = { -1.0F, -1.0F, 0.0F, 1.0F, -1.0F, 0.0F, -1.0F, 1.0F, 0.0F, 1.0F, 1.0F, 0.0F };

        // Four bytes per float means the twelve floats take 48 bytes, and GL reads direct buffers
        // in native byte order.
        ByteBuffer bb = ByteBuffer.allocateDirect(vertexBuff.length * 32 / 8);
        bb.order(ByteOrder.nativeOrder());
        this.vertexBuffer = bb.asFloatBuffer();
        this.vertexBuffer.put(vertexBuff);
        ((Buffer) this.vertexBuffer).position(0);
    }

    public void draw(GL10 gl, Bitmap overlayBitmap, float x_ratio, float y_ratio, float density, float dispDensity) {
        // A new bitmap replaces the previously uploaded texture
        if (this.cachedBitmap != overlayBitmap && this.textureId != -1) {
            GlUtils.deleteTexture(gl, this.textureId);
            this.textureId = -1;
        }

        if (this.textureId == -1) {
            // overlayBitmap must be non-null, because its size is read whenever no texture exists.
            int width = overlayBitmap.getWidth();
            int height = overlayBitmap.getHeight();
            int textureWidth = MathUtils.nextPowerOfTwo(width);
            int textureHeight = MathUtils.nextPowerOfTwo(height);

            Bitmap textureBitmap = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888);
            textureBitmap.setDensity(overlayBitmap.getDensity());
            Canvas canvas = new Canvas(textureBitmap);
            // The bitmap lands at the top-left of the larger, otherwise transparent texture
            // bitmap, which is recycled right after the upload.
            canvas.drawBitmap(overlayBitmap, 0.0F, 0.0F, (Paint) null);

            this.textureId = GlUtils.uploadTexture(gl, textureBitmap);
            textureBitmap.recycle();

            // Texture coordinates covering only the bitmap part of the power-of-two texture
            float ty = (float) height / textureHeight;
            // For example, a 300-pixel-wide bitmap in a 512-wide texture gives tx ≈ 0.586.
            float tx = (float) width / textureWidth;

            // Bottom vertices get v = ty and top vertices get v = 0, which matches Bitmap rows
            // starting at the top, so the image is not drawn upside down.
            float[] texArray = { 0.0F, ty, tx, ty, 0.0F, 0.0F, tx, 0.0F };

            ByteBuffer bb = ByteBuffer.allocateDirect(texArray.length * 32 / 8);
            bb.order(ByteOrder.nativeOrder());
            this.texCoordBuffer = bb.asFloatBuffer();
            this.texCoordBuffer.put(texArray);
            ((Buffer) this.texCoordBuffer).position(0);

            this.cachedBitmap = overlayBitmap;
        }

        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);

        // With the depth test and depth writes off, the overlay draws over everything already in
        // the frame.
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDepthMask(false);

        // GL_ONE with GL_ONE_MINUS_SRC_ALPHA blends premultiplied-alpha bitmaps.
        gl.glAlphaFunc(GL10.GL_GREATER, 0.01F);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();
        gl.glLoadIdentity();

        float ha = overlayBitmap.getWidth();
        float va = overlayBitmap.getHeight();
        // m scales the longer side to density before display scaling. For a 200 × 100 bitmap with
        // density 0.5 and dispDensity 2, sx = 0.0025 × 0.5 × 200 = 0.25 and sy = 0.0025 × 1 × 100
        // = 0.25.
        float m = density / Math.max(ha, va);

        float scale = Math.min(1.0F / dispDensity, 1.0F);
        float sx = m * scale * ha;
        float sy = m * Math.min(dispDensity, 1.0F) * va;
        // After scaling the quad spans ±sx, so x_ratio 1 puts its right edge at 1, -1 puts its
        // left edge at -1, and 0 centres it; y_ratio works the same way vertically.
        gl.glTranslatef(x_ratio * (1.0F - sx), y_ratio * (1.0F - sy), 0.0F);
        gl.glScalef(sx, sy, 1.0F);

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPushMatrix();
        gl.glLoadIdentity();

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertexBuffer);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoordBuffer);

        gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPopMatrix();
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPopMatrix();

        gl.glDepthMask(true);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }
}

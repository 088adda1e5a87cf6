/*
 * Draws the map as a side-by-side stereo pair when the display can be switched into 3D.
 * onSurfaceChanged tries two vendor display classes through reflection, and stereo is enabled only
 * on a landscape surface; otherwise every frame is handed to MapController. In stereo mode,
 * onDrawFrame runs the inherited update steps and rebuilds the per-eye view matrices when they are
 * marked dirty. drawEye then renders each eye into its half of the surface with its own shifted
 * frustum, and afterwards restores the shared full-screen viewport and matrices.
 */
package com.renvinor.renderer;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.renvinor.geometry.Color;
import com.renvinor.geometry.MapContext;
import com.renvinor.geometry.Vector3D;
import com.renvinor.log.DebugLog;
import com.renvinor.math.MatrixUtil;
import com.renvinor.math.RenderConstants;
import com.renvinor.projection2.Projection;

import java.lang.reflect.Method;

import javax.microedition.khronos.opengles.GL10;

public class StereoMapRenderer extends MapController {
    private final float[] leftViewMatrix = new float[16];
    private final float[] rightViewMatrix = new float[16];

    /**
     * Per-eye projection matrices in the 16-float layout that glLoadMatrixf reads; drawEye refills
     * each one through MatrixUtil.setFrustum before loading it.
     */
    private final float[] leftProjectionMatrix = {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -1.0F, 0.0F, 0.0F, 0.0F, 0.0F};

    private final float[] rightProjectionMatrix = {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -1.0F, 0.0F, 0.0F, 0.0F, 0.0F};

    private boolean stereoEnabled = false;
    /**
     * onDrawFrame sets this to 1 when the eye matrices are dirty, and updateEyeMatrices does work
     * only while it is above 0. The left-eye call moves it from 1 to 2 and the right-eye call from
     * 2 to 0, so both eyes update in the same frame and then stop.
     */
    private int frameCounter = 0;

    public StereoMapRenderer(MapContext engine, Projection mapController) {
        super(engine, mapController);
    }

    /**
     * Returns true only when the class loads and exposes a public setStereoscopic3DFormat(Surface,
     * int); a missing class, a missing method or a security exception leaves the result false.
     */
    public static boolean hasHtc3D() {
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        boolean result = false;
        try {
            Class<?> class1 = loader.loadClass("com.htc.view.DisplaySetting");
            class1.getMethod("setStereoscopic3DFormat", Surface.class, int.class);
            result = true;
        } catch (ClassNotFoundException classNotFoundException) {
        } catch (SecurityException securityException) {
        } catch (NoSuchMethodException noSuchMethodException) {
        }
        return result;
    }

    public static boolean hasLgReal3D() {
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        boolean result = false;
        try {
            loader.loadClass("com.lge.real3d.Real3D");
            result = true;
        } catch (ClassNotFoundException classNotFoundException) {
        }
        return result;
    }

    // Renders one eye into its half of the surface with a frustum shifted by half the eye separation
    private void drawEye(GL10 gl, int eye) {
        // Half of eyeSep shifts the frustum sideways. With nearPlane 1 and camera scale 1, eyeSep
        // is 1 / 4 × 0.04 = 0.01, so the left eye's horizontal bounds move right by 0.005 and the
        // right eye's move left by 0.005.
        double eyeSep = this.nearPlane / 4.0F * 0.04F * this.renderSettings.getCameraScale();
        if (eye == 0) {
            // The int cast binds before the division, so a 1281-pixel-wide surface gives each half
            // 640 pixels, and the right half starts at x 640.
            gl.glViewport(0, 0, (int) this.screenWidth / 2, (int) this.screenHeight);
            double top = this.nearPlane * RenderConstants.frustumScale;
            double bottom = -top;
            double farLeft = bottom * this.aspectRatio + 0.5D * eyeSep;
            double farRight = top * this.aspectRatio + 0.5D * eyeSep;
            MatrixUtil.setFrustum(this.leftProjectionMatrix, farLeft, farRight, bottom, top, this.nearPlane, this.farPlane);
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glLoadMatrixf(this.leftProjectionMatrix, 0);
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glLoadMatrixf(this.leftViewMatrix, 0);
        } else {
            gl.glViewport((int) this.screenWidth / 2, 0, (int) this.screenWidth / 2, (int) this.screenHeight);
            double top = this.nearPlane * RenderConstants.frustumScale;
            double bottom = -top;
            double nearLeft = bottom * this.aspectRatio - 0.5D * eyeSep;
            double nearRight = top * this.aspectRatio - 0.5D * eyeSep;
            if (this.eyeOffset != null) {
                // Converts the pixel offset into near-plane units: 2 × nearPlane × frustumScale is
                // the frustum height at the near plane, and dividing by screenHeight gives units
                // per pixel. An offset of 80 on an 800-pixel-high screen therefore moves the
                // bounds by a tenth of that height.
                double deltaX = 2.0F * this.nearPlane * RenderConstants.frustumScale * this.eyeOffset.x / this.screenHeight;
                double deltaY = 2.0F * this.nearPlane * RenderConstants.frustumScale * this.eyeOffset.y / this.screenHeight;
                nearLeft += deltaX;
                nearRight += deltaX;
                bottom += deltaY;
                top += deltaY;
            }
            MatrixUtil.setFrustum(this.rightProjectionMatrix, nearLeft, nearRight, bottom, top, this.nearPlane, this.farPlane);
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glLoadMatrixf(this.rightProjectionMatrix, 0);
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glLoadMatrixf(this.rightViewMatrix, 0);
        }

        setupGl(gl);
        drawTiles(gl);
        drawVectors(gl);
        drawLabels(gl);
        drawOverlays(gl);
        drawTextures(gl);

        // Restores the full viewport and the shared matrices so that the next eye and drawScene
        // start from the same full-screen state.
        gl.glViewport(0, 0, (int) this.screenWidth, (int) this.screenHeight);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadMatrixf(this.projectionMatrix, 0);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadMatrixf(this.modelViewMatrix, 0);
    }

    private static boolean switchToHtc3D(Surface surface, int width, int height) {
        boolean result = false;
        try {
            ClassLoader loader = ClassLoader.getSystemClassLoader();
            Class<?> class1 = loader.loadClass("com.htc.view.DisplaySetting");
            Method method = class1.getMethod("setStereoscopic3DFormat", Surface.class, int.class);
            boolean stereoEnable = (width > height);
            // A null receiver invokes the method as a static one. In portrait the format passed is
            // 0 and false is returned; in landscape a null result makes booleanValue throw, and
            // the catch then returns false.
            Object methodResult = method.invoke(null, new Object[] { surface, Integer.valueOf(stereoEnable ? 1 : 0) });
            DebugLog.debug("MapRenderer3DStereo.switchToHTC3D: HTC 3D stereo enabled: " + stereoEnable + ", result: "
                    + (Boolean) methodResult);
            result = (stereoEnable && ((Boolean) methodResult).booleanValue());
        } catch (Exception e) {
            DebugLog.debug("MapRenderer3DStereo.switchToHTC3D: exception while switching to/from stereo mode: " + e);
        }
        return result;
    }

    private static boolean switchToReal3D(SurfaceHolder surfaceHolder, int width, int height) {
        boolean result = false;
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        try {
            boolean stereoEnable = (width > height);
            Class<?> class1 = loader.loadClass("com.lge.real3d.Real3D");
            Object real3D = class1.getConstructor(new Class[] { SurfaceHolder.class }).newInstance(new Object[] { surfaceHolder });
            Class<?> class2 = loader.loadClass("com.lge.real3d.Real3DInfo");
            int layoutInt = 0;
            int modeInt = 0;
            if (stereoEnable) {
                // Layout 1 is used only when stereo is enabled, and the mode stays 0. In portrait,
                // setReal3DInfo is still called with stereo off and the method returns false.
                layoutInt = 1;
            }
            Object real3DInfo = class2.getConstructor(new Class[] { boolean.class, int.class, int.class }).newInstance(new Object[] { Boolean.valueOf(stereoEnable), Integer.valueOf(layoutInt), Integer.valueOf(modeInt) });
            Method setRealInfoMethod = class1.getMethod("setReal3DInfo", new Class[] { class2 });
            setRealInfoMethod.invoke(real3D, new Object[] { real3DInfo });
            DebugLog.debug("MapRenderer3DStereo.switchToReal3D: Real 3D stereo enabled: " + stereoEnable);

            result = stereoEnable;
        } catch (Exception e) {
            DebugLog.debug("MapRenderer3DStereo.switchToReal3D: exception while switching to/from stereo mode: " + e);
        }
        return result;
    }

    // Builds the view matrix of one eye by moving the camera sideways along the right vector
    private void updateEyeMatrices(GL10 gl, int eye) {
        if (this.frameCounter > 0) {
            if (this.frameCounter > 1) {
                this.frameCounter = 0;
            } else {
                this.frameCounter++;
            }

            // The lock covers reading eye, target and up and overwriting the inherited lookAt,
            // work and model-view matrices.
            this.frameLock.lock();
            double side = (eye == 0) ? -1 : 1;
            try {
                // Each eye moves 0.02 × camera scale along the normalized cross product of the
                // viewing direction and up, left by -1 and right by +1, so with scale 1 the two
                // eyes end 0.04 apart.
                double eyeSep = 0.02F * this.renderSettings.getCameraScale();
                Vector3D eyeDir = new Vector3D(this.eye, this.target);
                Vector3D right = Vector3D.cross(eyeDir, this.up).normalize();
                Vector3D sep = new Vector3D(right.x * eyeSep,
                        right.y * eyeSep,
                        right.z * eyeSep);
                // Eye and target are shifted by the same offset, so the two eyes look along
                // parallel lines rather than converging.
                MatrixUtil.setLookAt(this.lookAtMatrix, this.eye.x + sep.x * side, this.eye.y + sep.y * side,
                        this.eye.z + sep.z * side, this.target.x + sep.x * side, this.target.y + sep.y * side,
                        this.target.z + sep.z * side, this.up.x, this.up.y, this.up.z);
                MatrixUtil.invert(this.workMatrix, 0, this.lookAtMatrix, 0);
                MatrixUtil.copyToFloat(this.modelViewMatrix, 0, this.workMatrix, 0);
                this.modelViewMatrix[12] = 0.0F;
                this.modelViewMatrix[13] = 0.0F;
                this.modelViewMatrix[14] = 0.0F;
                MatrixUtil.copyFloats((eye == 0) ? this.leftViewMatrix : this.rightViewMatrix, 0, this.modelViewMatrix, 0);
            } finally {
                this.frameLock.unlock();
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (!this.stereoEnabled) {
            super.onDrawFrame(gl);

            return;
        }
        this.redrawPending = false;

        this.frameStartTime = System.currentTimeMillis();

        this.previousState = this.currentState;

        beginFrame(gl);
        updateScene(gl);
        updateAnimation();
        updateTransitions();
        updateLayers();
        updateMatrices(gl);

        if (this.eyeMatricesDirty) {
            this.frameCounter = 1;
            updateEyeMatrices(gl, 0);
            updateEyeMatrices(gl, 1);
        }
        prepareDraw(gl);

        clearBuffers(gl);

        Color backgroundColor = this.renderSettings.getBackgroundColor();
        gl.glClearColor(backgroundColor.red, backgroundColor.green, backgroundColor.blue, backgroundColor.alpha);
        // The whole surface is cleared once, before either half is drawn.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        drawEye(gl, 0);
        drawEye(gl, 1);
        drawScene(gl);
        // Frame time is measured in milliseconds from frameStartTime, and only frames slower than
        // 200 ms are logged.
        this.frameTime = (int) (System.currentTimeMillis() - this.frameStartTime);
        if (this.frameTime > 200) {
            DebugLog.debug("MapRenderer3DStereo.onDrawFrame: Last frame time " + this.frameTime + "ms");
        }

        finishFrame(gl);

        Thread.yield();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The first vendor path runs first and the second only if it fails. Both return false on
        // portrait surfaces, so turning the device to portrait falls back to the plain renderer.
        this.stereoEnabled = switchToHtc3D(this.surfaceView.getHolder().getSurface(), width, height);
        if (!this.stereoEnabled) {
            this.stereoEnabled = switchToReal3D(this.surfaceView.getHolder(), width, height);
        }

        super.onSurfaceChanged(gl, width, height);
        if (this.stereoEnabled) {
            // Replaces whatever ratio super set with full surface width over height, so 1280 × 720
            // gives about 1.78, even though each eye's viewport is only half as wide.
            this.aspectRatio = this.screenWidth / this.screenHeight / 1.0F;
        }
    }
}

/*
 * Picks the EGL configuration for a GLSurfaceView by trying five attribute lists in a fixed order
 * and returning the first one eglChooseConfig can satisfy. The lists run from 8-bit RGB with
 * 24-bit depth and 4x multisampling down to RGB565 with 16-bit depth. When Build.BOARD appears in
 * the blacklist, any list that asks for sample buffers is skipped. If no list matches, an
 * IllegalArgumentException is thrown instead of returning null.
 */
package com.renvinor.renderer;

import android.opengl.GLSurfaceView;
import android.os.Build;

import com.renvinor.log.DebugLog;

import java.util.Arrays;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * EGL config chooser that picks the first available setup from a list of setups, starting with an MSAA setup.
 * Multisampling setups are skipped on boards in the blacklist.
 */
public class MultisampleConfigChooser implements android.opengl.GLSurfaceView.EGLConfigChooser {

    /**
     * Stencil bits requested in all five lists, so falling back to a lower-quality setup never
     * drops the stencil requirement.
     */
    private final int stencilSize;
    
    /** List of board names on which multisampling setups are skipped */
    private static final String[] blacklistedBoards = new String[] {
        "primou",
        "primoc",
        "saga",
        "spade",
        "ace",
        "magnids",
        "vision",
        "vivow",
        "mahimahi",
        "MSM8225",
        "7x27"
    };
    
    public MultisampleConfigChooser(int stencilSize) {
        this.stencilSize = stencilSize;
    }
    
    /**
     * GLSurfaceView calls this when it sets up its EGL surface; the position of a list in the
     * configs array sets its priority.
     */
    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        // Each spec is a flat run of attribute/value pairs ended by EGL_NONE; the pair scan below
        // depends on that layout.
        final int[] configSpecs = {

                // RGB888 + MSAA
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 24,
                EGL10.EGL_STENCIL_SIZE, this.stencilSize,
                EGL10.EGL_SAMPLE_BUFFERS, 1,
                EGL10.EGL_SAMPLES, 4,
                EGL10.EGL_NONE
        };
        
        final int[] configSpecs2 = {
                // RGB888
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 24,
                EGL10.EGL_STENCIL_SIZE, this.stencilSize,
                EGL10.EGL_NONE
        };
        
        final int[] configSpecs3 = {
                // RGB565
                EGL10.EGL_RED_SIZE, 5,
                EGL10.EGL_GREEN_SIZE, 6,
                EGL10.EGL_BLUE_SIZE, 5,
                EGL10.EGL_DEPTH_SIZE, 24,
                EGL10.EGL_STENCIL_SIZE, this.stencilSize,
                EGL10.EGL_NONE
        };
        
        final int[] configSpecs4 = {
                // RGB888, 16-bit depth
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_STENCIL_SIZE, this.stencilSize,
                EGL10.EGL_NONE
        };
        
        final int[] configSpecs5 = {
                // RGB565, 16-bit depth
                EGL10.EGL_RED_SIZE, 5,
                EGL10.EGL_GREEN_SIZE, 6,
                EGL10.EGL_BLUE_SIZE, 5,
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_STENCIL_SIZE, this.stencilSize,
                EGL10.EGL_NONE
        };
        
        // Priority order: colour depth is reduced to RGB565 before the depth buffer is cut to 16
        // bits.
        final int[][] configs = {configSpecs, configSpecs2, configSpecs3, configSpecs4, configSpecs5};
        // Size one: only the single best match EGL returns for a list is needed, and numConfigs[0]
        // reports whether any matched.
        final EGLConfig[] dummy = new EGLConfig[1];
        final int[] numConfigs = new int[1];
        
        // Exact, case-sensitive match on Build.BOARD; any board not listed keeps multisampling
        // allowed.
        boolean multiSampling = !Arrays.asList(blacklistedBoards).contains(Build.BOARD); 
        if (!multiSampling) {
            DebugLog.debug("DefaultEGLConfigChooser: found board in multisampling blacklist: " + Build.BOARD);
        }
        for (int i = 0; i < configs.length; i++) {
            boolean skip = false;
            if (!multiSampling) {
                // Steps one element at a time while j + 1 stays in bounds; only the first list
                // holds EGL_SAMPLE_BUFFERS 1, so on a blacklisted board the search begins with the
                // second list.
                for (int j = 0; j + 1 < configs[i].length; j++) {
                    if (configs[i][j] == EGL10.EGL_SAMPLE_BUFFERS && (configs[i][j + 1] > 0)) {
                        skip = true;
                    }
                }
            }
            if (skip) {
                continue;
            }
            // eglChooseConfig can succeed yet match nothing, so the count is checked as well
            // before dummy[0] is returned.
            if (egl.eglChooseConfig(display, configs[i], dummy, 1, numConfigs) && numConfigs[0] > 0) {
                DebugLog.debug("DefaultEGLConfigChooser: selected display configuration: " + i);
                return dummy[0];
            }
        }

        // Reached only when no list that was tried matched.
        throw new IllegalArgumentException("eglChooseConfig failed");
    }
}

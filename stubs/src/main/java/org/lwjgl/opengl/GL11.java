// Stand-in for LWJGL's GL11: the constants the code passes; no GL context exists here.
package org.lwjgl.opengl;

public class GL11 {
    public static final int GL_DEPTH_BUFFER_BIT = 256;
    public static final int GL_COLOR_BUFFER_BIT = 16384;
}

/*
 * Declares the steps a subclass supplies to draw a texture through a GL shader program: creating
 * the program from a context, looking up its shader variables, using the program, binding the
 * matrix, vertex and texture-coordinate buffers and a texture, drawing a range of vertices, then
 * unbinding and releasing.
 */
package com.example.qiniu.push.filter;

import android.content.Context;

import java.nio.FloatBuffer;

public abstract class AbstractFilter {

    protected abstract int createProgram(Context context);

    protected abstract void getGLSLValues();

    protected abstract void useProgram();

    protected abstract void bindGLSLValues(final float[] mvpMatrix, final FloatBuffer vertex, int coordsPerVertex, int vertexStride,
                                        final FloatBuffer texCoords, int coordsPerTexture);

    protected abstract void bindTexture(int textureId);

    protected abstract void unbindGLSLValues();

    protected abstract void unbindTexture();

    protected abstract void drawArrays(int first, int count);

    protected abstract void disuseProgram();
}

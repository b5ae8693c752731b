package com.example.qiniu.push.filter;

import java.nio.FloatBuffer;

/**
 * IFilter is the base interface to define the behaviours
 * of a Filter
 */
public interface IFilter {

    /**
     * Should release the program
     */
    public void releaseProgram();

    /**
     * Should set the texture size
     */
    public void setTextureSize(int width, int height);

    /**
     * Should execute the drawing
     */
    public void onDraw(float[] mvpMatrix, FloatBuffer vertexBuffer,
                       int first, int vertexCount, int coordsPerVertex, int vertexStride,
                       FloatBuffer texCoordBuffer, int textureId, int texCoordStride);

    /**
     * Get the texture target matching the created program
     */
    public int getTextureTarget();
}

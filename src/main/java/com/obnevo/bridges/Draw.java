package com.obnevo.bridges;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * An untextured, half-transparent green rectangle whose vertices are fixed at construction.
 */
public class Draw {
	
    private FloatBuffer vertexBuffer;
    private float[] vertices;

    

    public Draw(float x,float y,float width,float height)
    {

        // Buffers to be passed to gl*Pointer() functions
        // must be direct, i.e., they must be placed on the
        // native heap where the garbage collector cannot
        // move them.
        //
        // Buffers with multi-byte datatypes (e.g., short, int, float)
        // must have their byte order set to native order

        {
            // Triangle strip order: top-left, bottom-left, top-right, bottom-right in y+height
            // terms. Any other order twists the quad.
            vertices = new float[] {
            		x, y+height, 0.0f,
            		x,y, 0.0f,
            		x+width, y+height, 0.0f,
            		x+width, y, 0.0f,
            };

            // Four bytes per float, so 12 floats take 48 bytes.
            ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
            vbb.order(ByteOrder.nativeOrder());
            vertexBuffer = vbb.asFloatBuffer();
            vertexBuffer.put(vertices);
            vertexBuffer.position(0);
        }

    }
    public void draw(GL10 gl)
    {
        // Texturing and the texture coordinate array are off for the flat fill, and both are
        // re-enabled afterwards.
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        gl.glColor4f(0, 1, 0,0.5f);

        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
        
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        
        gl.glEnable(GL10.GL_TEXTURE_2D);
    }
    
    
    /**
     * Allocates a new direct buffer on every call. Unlike draw and drawLine, this leaves texturing
     * as it is, and the colour stays set afterwards.
     */
    static public void square(GL10 gl,float x1,float y1,float x2,float y2,float r,float g,float b, float a)
    {
        // Buffers to be passed to gl*Pointer() functions
        // must be direct, i.e., they must be placed on the
        // native heap where the garbage collector cannot
        // move them.
        //
        // Buffers with multi-byte datatypes (e.g., short, int, float)
        // must have their byte order set to native order

        final float[] v = new float[] 
         {
        		x1, y2, 0.0f,
        		x1,y1, 0.0f,
        		x2, y2, 0.0f,
        		x2, y1, 0.0f,
         };


        ByteBuffer vbb = ByteBuffer.allocateDirect(v.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        FloatBuffer mVBuffer = vbb.asFloatBuffer();

        mVBuffer.put(v);
        mVBuffer.position(0);
    	gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    	
    	gl.glColor4f(r, g, b, a);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVBuffer);
        // 12 floats / 3 = 4 vertices.
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, (v.length / 3));
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        mVBuffer.clear();
    }
    static public void  drawLine(GL10 gl, float x1, float y1, float x2, float y2, float r, float g, float b, float a) 
    {
        // Two-component vertices, matching size 2 in glVertexPointer.
        float[] vVertices = { x1, y1, x2, y2};
        ByteBuffer vbb = ByteBuffer.allocateDirect(vVertices.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        FloatBuffer vertexBuffer = vbb.asFloatBuffer();
        vertexBuffer.put(vVertices);
        vertexBuffer.position(0);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        
        gl.glColor4f(r, g, b, a);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);

        gl.glDrawArrays(GL10.GL_LINES, 0, 2);

        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        
    }

}

/*
 * Draws one textured, back-face-culled, alpha-blended triangle mesh from the inherited vertex and
 * index arrays plus the coordinates given to setCoordFace. The buffers are built from those arrays
 * once, on the first draw. Nothing is drawn while the draw texture is null, and draw always
 * returns false.
 */
package com.zentalix.android.flipfragment.opengl;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class PaperBottom extends Paper {

	private FloatBuffer mBufferCoordFace;

	private float[] mCoordBottomFace;

	public void setCoordFace(float[] coordFace) {
		mCoordBottomFace = coordFace;
	}

	/**
	 * draw texture ,
	 * 
	 */
	@Override
	public boolean draw(GL10 gl) {
		if(isFirstLoaded){
			updateTexture();
			isFirstLoaded = false;
		}
		
		final Texture mTexture = this.mTextureDraw;
		if (mTexture != null) {
			// Counter-clockwise winding marks front faces, so culling back faces hides the mesh
			// when it is seen from behind.
			gl.glFrontFace(GL10.GL_CCW);
			// bat dau cho bao phu
			gl.glEnable(GL10.GL_CULL_FACE);
			gl.glCullFace(GL10.GL_BACK);

			// bind cho buffer texture
			mBufferDraw = mBufferCoordFace;

			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

			// blend de ve
			gl.glEnable(GL10.GL_BLEND);
			// Standard alpha blending: the source is weighted by its alpha, the destination by one
			// minus that alpha.
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

			// texture
			if (Utils.isValidTexture(mTexture)) {

				gl.glEnable(GL10.GL_TEXTURE_2D);
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
						GL10.GL_CLAMP_TO_EDGE);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
						GL10.GL_CLAMP_TO_EDGE);

				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mBufferDraw);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture.getId()[0]);
			}
			Utils.checkError(gl);
			//draw bitmap 
			gl.glPushMatrix();
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mBufferVertices);
			// The count is the number of indices, so every three entries of mIndices form one
			// triangle.
			gl.glDrawElements(GL10.GL_TRIANGLES, mIndices.length,
					GL10.GL_UNSIGNED_SHORT, mBufferIndices);
			Utils.checkError(gl);
			gl.glPopMatrix();

			// Turns off only the texture state enabled above, so texturing does not carry into
			// later draws that skip it.
			if (Utils.isValidTexture(mTexture)) {
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glDisable(GL10.GL_TEXTURE_2D);
			}
			
			Utils.checkError(gl);
			gl.glDisable(GL10.GL_BLEND);
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			// stop bao phu

			gl.glDisable(GL10.GL_CULL_FACE);

		}
		return false;
	}

	private void updateTexture() {
		// update texture khi paper thay doi gia tri
		mBufferIndices = Utils.toShortBuffer(mIndices);
		mBufferVertices = Utils.toFloatBuffer(mVertices);
		mBufferCoordFace = Utils.toFloatBuffer(mCoordBottomFace);
	}

	
}

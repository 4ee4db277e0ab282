/*
 * Draws the top textured page mesh. When isDrawReload and flagDrawRefresh are both set, it draws
 * two overlays on the same mesh: the textFlip texture, then the textButtonRefresh texture rotated
 * in the screen plane. Each draw steps mCurrentAngleRotation toward angleRotation by mSpeedRota
 * and returns true while the angle is still moving, so a caller can keep requesting frames until
 * draw returns false. Nothing is drawn while the draw texture is null.
 */
package com.zentalix.android.flipfragment.opengl;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * 
 * class nay cho paper top
 * PaperTop ve text group draw
 * 
 */

public class PaperTop extends Paper {

	private float[] mCoordTopFace;

	protected Texture textFlip;
	protected Texture textRefresh;
	
	protected Texture  textButtonRefresh;
	
	
	
	
	/**
	 * The overlays are drawn only when this flag and isDrawReload are both true; this one starts
	 * true, isDrawReload starts false.
	 */
	private boolean flagDrawRefresh = true;
	
	
	//su dung cho button reload
	private int angleRotation = 0;
	/**
	 * Angle in degrees currently applied to the refresh button; each overlay draw steps it toward
	 * angleRotation.
	 */
	private int mCurrentAngleRotation = 0;
	/**
	 * Step per draw in degrees. It must be positive, or the angle never reaches its target and
	 * draw keeps returning true.
	 */
	private int mSpeedRota = 10;
	// ve button reload
	private boolean isDrawReload = false;
	private int mWidthScreen = 0;
	private int mHeightScreen = 0;
	
	public PaperTop(int widthScreen,int heightScreen){
		mWidthScreen = widthScreen;
		mHeightScreen = heightScreen;
		
	}
	
	private FloatBuffer mBufferCoordTopFace;

	public void setCoordTopFace(float[] coordTopFace) {
		mCoordTopFace = coordTopFace;
	}
	public void setFlagDrawRefresh(boolean flagDrawRefresh){
		this.flagDrawRefresh = flagDrawRefresh;
	}

	/**
	 * draw texture ,
	 * 
	 */
	@Override
	public boolean draw(GL10 gl) {
		// buffer cho paper top se la group draw
		final Texture mTexture = this.mTextureDraw;
		
		// The buffers are built only here, so setCoordTopFace and the mesh arrays must be set
		// before the first draw.
		if(isFirstLoaded){
			updateTexture();
			isFirstLoaded = false;
		}
		
		
		
		// Stays false unless the rotation step below leaves the angle short of its target.
		boolean reValue = false;
		if (mTexture != null) {
			gl.glFrontFace(GL10.GL_CCW);
			// bat dau cho bao phu
			gl.glEnable(GL10.GL_CULL_FACE);
			gl.glCullFace(GL10.GL_BACK);

			// bind cho buffer texture
			mBufferDraw = mBufferCoordTopFace;

			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

			// blend de ve
			gl.glEnable(GL10.GL_BLEND);
			// The source color is added at full weight over the destination scaled by one minus
			// source alpha, which suits textures whose alpha is already multiplied into the color.
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

			// ve texture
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
			// ve paper tren mat bang
			Utils.checkError(gl);
			
			gl.glPushMatrix();
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mBufferVertices);
			gl.glDrawElements(GL10.GL_TRIANGLES, mIndices.length,GL10.GL_UNSIGNED_SHORT, mBufferIndices);
			Utils.checkError(gl);
			gl.glPopMatrix();
			
			if (Utils.isValidTexture(mTexture)) {
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glDisable(GL10.GL_TEXTURE_2D);
			}
			
			// paper tren mat bang da ve xong
			if(isDrawReload && flagDrawRefresh){
				
			// ve text flip reload				
				if(textFlip != null){					
					if (Utils.isValidTexture(textFlip)) {
						gl.glEnable(GL10.GL_TEXTURE_2D);
						gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
						gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
						gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_T,GL10.GL_CLAMP_TO_EDGE);
						// The overlays reuse the top-face texture coordinates and vertices, so
						// each one covers the same area as the base mesh.
						gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0,mBufferDraw);
						gl.glBindTexture(GL10.GL_TEXTURE_2D,textFlip.getId()[0]);
					}				
					gl.glVertexPointer(3, GL10.GL_FLOAT, 0,mBufferVertices);
					gl.glDrawElements(GL10.GL_TRIANGLES, mIndices.length,GL10.GL_UNSIGNED_SHORT, mBufferIndices);
					if (Utils.isValidTexture(textFlip)) {
						gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
						gl.glDisable(GL10.GL_TEXTURE_2D);
					}
				}				
				Utils.checkError(gl);
				
			// ve button reload	
				if(textButtonRefresh != null){
					
					if (Utils.isValidTexture(textButtonRefresh)) {
						gl.glEnable(GL10.GL_TEXTURE_2D);
						gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
						gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
						gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,GL10.GL_CLAMP_TO_EDGE);
						gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mBufferDraw);
						gl.glBindTexture(GL10.GL_TEXTURE_2D, textButtonRefresh.getId()[0]);
					}
					
					Utils.checkError(gl);
					// bat dau ve draw
					gl.glPushMatrix();
					
						// Example with target 25, speed 10, starting at 0: 10 and 20 return true,
						// then 30 is clamped to 25 and returns false. At the target, the else
						// branch subtracts and clamps straight back, so the angle holds and false
						// is returned. With a target of 20, landing exactly on 20 still returns
						// true once more.
						if(mCurrentAngleRotation < angleRotation){
							mCurrentAngleRotation +=mSpeedRota;
							if(mCurrentAngleRotation > angleRotation){
								mCurrentAngleRotation = angleRotation;
								reValue = false;
							} else {
								reValue = true;
							}
						} else {
							mCurrentAngleRotation -=mSpeedRota;
							if(mCurrentAngleRotation < angleRotation){
								mCurrentAngleRotation = angleRotation;
								reValue = false;
							} else {
								reValue = true;
							}
						}	
						
						
						// Translate, rotate, then translate back turns the button about the z axis
						// around the point (getcWidth(), mHeightScreen - getcHeight()) instead of
						// around the origin.
						gl.glTranslatef(textButtonRefresh.getcWidth(), (mHeightScreen - textButtonRefresh.getcHeight()), 0);
						gl.glRotatef(mCurrentAngleRotation, 0, 0, 1);
						gl.glTranslatef(-textButtonRefresh.getcWidth(), -(mHeightScreen - textButtonRefresh.getcHeight()), 0);
						
						gl.glVertexPointer(3,GL10.GL_FLOAT,0,mBufferVertices);
						gl.glDrawElements(GL10.GL_TRIANGLES, mIndices.length,GL10.GL_UNSIGNED_SHORT, mBufferIndices);
						Utils.checkError(gl);

					gl.glPopMatrix();
					if (Utils.isValidTexture(textButtonRefresh)) {
						gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
						gl.glDisable(GL10.GL_TEXTURE_2D);
					}				
				}
				
			}
			Utils.checkError(gl);
			gl.glDisable(GL10.GL_BLEND);
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			// stop bao phu
			gl.glDisable(GL10.GL_CULL_FACE);
			
		}
		// True only while the button rotation is still moving toward angleRotation.
		return reValue;
	}

	private void updateTexture() {
		// update texture khi paper thay doi gia tri
		mBufferIndices = Utils.toShortBuffer(mIndices);
		mBufferVertices = Utils.toFloatBuffer(mVertices);
		mBufferCoordTopFace = Utils.toFloatBuffer(mCoordTopFace);
	}
	public int getAngleRotation() {
		return angleRotation;
	}
	public void setAngleRotation(int angleRotation) {
		this.angleRotation = angleRotation;
	}
	public int getmCurrentAngleRotation() {
		return mCurrentAngleRotation;
	}
	/**
	 * Setting this away from angleRotation restarts the stepped rotation from that value on the
	 * next overlay draw.
	 */
	public void setmCurrentAngleRotation(int mCurrentAngleRotation) {
		this.mCurrentAngleRotation = mCurrentAngleRotation;
	}
	public int getmSpeedRota() {
		return mSpeedRota;
	}
	public void setmSpeedRota(int mSpeedRota) {
		this.mSpeedRota = mSpeedRota;
	}
	public boolean isDrawReload() {
		return isDrawReload;
	}
	public void setDrawReload(boolean isDrawReload) {
		this.isDrawReload = isDrawReload;
	}

	
	
}

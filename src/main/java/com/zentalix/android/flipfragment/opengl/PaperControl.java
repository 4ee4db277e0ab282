package com.zentalix.android.flipfragment.opengl;

import android.annotation.SuppressLint;
import android.util.FloatMath;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import kks.lib.helper.Logger;

/**
 * 
 * Class nay dung de thay vi tri cua paper va ve paper
 * 
 */

public class PaperControl extends Paper {

	private static final String TAG =  PaperControl.class.getSimpleName();
	
	// set gia tri toc do cho giay di chuyen
	protected static final float SPEED_FAST = 20;
	protected static final float SPEED_NORMAL = 12;
	protected static final float SPEED_SLOW = 10;
	protected static float mSpeed = SPEED_SLOW;
	
	protected static float SPEED_MEDIMUM = 2;
	protected static float SPEED_MEDIMUM_PLUS = 4;
	
	protected static final int DEFAULT_ANGLE = 270;
	protected static final int MIN_ANGLE_FIRST = 105;
	protected static final int MAX_ANGLE = 180;

	// them static de bat incheck cho viec thay doi texture
	protected static boolean isResetValueTexture = true;
	// bien ve mat truoc
	private float[] mCoordBottomFace;
	private float[] mCoordBottomBackFace;

	private FloatBuffer mBufferCoordFace;
	private FloatBuffer mBufferCoordBackFace;

	private boolean drawShadow = false;
	private int indexArray = 0;

	// goc quay cua giay
	protected float mAngle = 0;
	protected synchronized float getmAngle() {
		return mAngle;		
	}

	/**
	 * Clamps to 0..180 and returns the stored value, e.g. 200 becomes 180 and -5 becomes 0.
	 */
	protected synchronized float setmAngle(float mAngle) {
		if (mAngle < 0) {
			this.mAngle = 0;
		} else if (mAngle > 180) {
			this.mAngle = 180;
		} else {
			this.mAngle = mAngle;
		}		
		return this.mAngle;
	}

	/**
	 * Past the halfway point the step depends on how far the paper has turned, not on the request:
	 * going forward at 130 always adds 6, going back at 40 always subtracts 6. A zero change
	 * counts as backward, so below 90 it still moves the paper.
	 */
	protected synchronized float changeAngle(float angleChange) {
		// thay doi goc xoay khi o quanh nua duong cung khac nhau
		
		if (angleChange > 0) {
			if (mAngle <= 90) {

			} else if (mAngle > 90 && mAngle <= 120) {
				angleChange = 8;
			} else if (mAngle > 120 && mAngle <= 150) {
				angleChange = 6;
			} else if (mAngle > 150 && mAngle <= 180) {
				angleChange = 4;
			}
		} else {
			if (mAngle >= 90) {

			} else if (mAngle < 90 && mAngle >= 60) {
				angleChange = -8;
			} else if (mAngle < 60 && mAngle >= 30) {
				angleChange = -6;
			} else if (mAngle < 30 && mAngle >= 0) {
				angleChange = -4;
			}
		}
		
		return setmAngle((mAngle + angleChange));
	}

	// tong so card dang ton tai
	private int mTotalPaper = 0;
	// thu tu card dang hien thi
	private int mIndexCard = 0;

	public void setTotalPaper(int totalPaper) {
		// get totalcard cu den cho tung paper co the check dc paper nao draw sau
		this.mTotalPaper = totalPaper;
	}

	public void setCoordFace(float[] coordFace) {
		// lay buffer cho texture
		mCoordBottomFace = coordFace;
	}

	public void setCoordBackFace(float[] coordBackFace) {
		// lay buffer cho mat sau cua paper
		mCoordBottomBackFace = coordBackFace;
	}

	public void setIndexCard(int idx) {
		// lay index cua card
		mIndexCard = idx;
	}

	public int getIndexCard() {
		// lay index cua card
		return mIndexCard;
	}

	// them texture cho mat sau va mat truoc cua giay
	private Texture textureUp;
	private Texture textureDown;

	/**
	 * texture1 shows while the angle is 0..90, texture2 once the paper has passed 90.
	 */
	public void setTexture(Texture texture1, Texture texture2) {
		// doc texture se dc dung cho paper mat truoc va mat sau
		textureUp = texture1;
		textureDown = texture2;
	}

	// them kha nang co the ve 1 la giay dang flip hoan toan
	public boolean isDrawShadow() {
		return drawShadow;
	}

	public void setDrawShadow(boolean drawShadow) {
		this.drawShadow = drawShadow;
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
		
		final Texture[] mTexture = new Texture[1];
		
		// paper flip lun 
		gl.glEnable(GL10.GL_CULL_FACE);
		// Up to 90 degrees the front is visible; past 90 the paper is turned over, so the back
		// coordinates are used and front faces are culled instead.
		if (0 <= mAngle && mAngle <= 90) {			
			mTexture[0] = textureUp;
			mBufferDraw = mBufferCoordFace;
			gl.glCullFace(GL10.GL_BACK);
		} else if (90 < mAngle && mAngle <= 180) {
			mTexture[0] = textureDown;
			mBufferDraw = mBufferCoordBackFace;	
			gl.glCullFace(GL10.GL_FRONT);
		} else {
			// Reachable only through copy_with_angle, which skips the clamp; mBufferDraw then
			// keeps its previous value.
			mTexture[0] = textureUp;
		}

		// bat dau ve vertex truoc khi ve len canvas
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		// blend de ve
		gl.glEnable(GL10.GL_BLEND);
		// A GL_ONE source factor suits textures whose colors are already multiplied by alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// ve texture
		if (Utils.isValidTexture(mTexture[0])) {
			Logger.d(TAG, "draw texutre " + mTexture[0].getHeight() + "   " + mTexture[0].getId()[0]);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			// chong ve
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
					GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
					GL10.GL_CLAMP_TO_EDGE);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mBufferDraw);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture[0].getId()[0]);
		}

		Utils.checkError(gl);
		//draw bitmap
		gl.glPushMatrix();		
		// Rotates about the X axis through y = mVertices[1], so the paper hinges on that edge
		// instead of its centre.
		if (mAngle > 0 ) {
			Logger.d(TAG, "rotate " + mAngle);
			gl.glTranslatef(0, mVertices[1], 0);
			gl.glRotatef(-mAngle, 1.0f, 0.0f, 0.0f);		
			gl.glTranslatef(0, -mVertices[1], 0);			
		}
		
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mBufferVertices);
		
		gl.glDrawElements(GL10.GL_TRIANGLES, mIndices.length,
				GL10.GL_UNSIGNED_SHORT, mBufferIndices);
		Utils.checkError(gl);
		gl.glPopMatrix();

		// stop ve texture
		if (Utils.isValidTexture(mTexture[0])) {
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}

		// The shadow is drawn only while the paper is clearly mid-flip, between 10 and 170
		// degrees.
		if (drawShadow && (mAngle > 10 && mAngle < 170)) {
			// bong do
			gl.glDisable(GL10.GL_LIGHTING);
			gl.glDisable(GL10.GL_DEPTH_TEST);

			// set shadow
			initDrawShadow();
			// initDrawShadow fills only the array for the current half; the other keeps whatever
			// it last held.
			float[] shadowVertices = null;
			if (mAngle <= 90) {
				shadowVertices = shadowVerticesTop;
			} else {
				shadowVertices = shadowVerticesBottom;
			}

			gl.glColor4f(0, 0, 0, alpha);
		

			// draw shadow
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0,
					Utils.toFloatBuffer(shadowVertices));
			// The shadow arrays hold four vertices, so mIndices must not refer past vertex 3.
			gl.glDrawElements(GL10.GL_TRIANGLES, mIndices.length,
					GL10.GL_UNSIGNED_SHORT, mBufferIndices);

			// stop draw
			gl.glEnable(GL10.GL_DEPTH_TEST);
			gl.glEnable(GL10.GL_LIGHTING);
		}

		Utils.checkError(gl);
		gl.glDisable(GL10.GL_BLEND);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		// stop bao phu

		gl.glDisable(GL10.GL_CULL_FACE);

		return false;
	}

	protected void updateTexture() {
		// update texture khi paper thay doi gia tri
		Logger.d(TAG, "updateTexture...........");
		mBufferIndices = Utils.toShortBuffer(mIndices);
		mBufferVertices = Utils.toFloatBuffer(mVertices);

		mBufferCoordFace = Utils.toFloatBuffer(mCoordBottomFace);
		mBufferCoordBackFace = Utils.toFloatBuffer(mCoordBottomBackFace);
	}

	// init gia tri index va vertex de ve shadow
	private float[] shadowVerticesTop;
	private float[] shadowVerticesBottom;
	// gia tri alpha dung de ve
	private float alpha;

	/**
	 * For a paper of height H, h and z are the height and depth the hinged edge reaches at mAngle;
	 * at 90 both equal H. hfix is the 180 degree value, 2H.
	 */
	@SuppressLint("FloatMath")
	private void initDrawShadow() {
		// vertex tren
		float w = mVertices[6 * 1 + 3] - mVertices[0];
		float h = (mVertices[1] - mVertices[4]) * (1 - FloatMath.cos(Utils.d2r(mAngle)));

		float z = (mVertices[1] - mVertices[4]) * FloatMath.sin(Utils.d2r(mAngle));

		float hfix = (mVertices[1] - mVertices[4]) * (1 - FloatMath.cos(Utils.d2r(180f)));

		if (0 < mAngle && mAngle <= 90) {
			shadowVerticesTop = new float[] { mVertices[0],
					mVertices[4] + h, z, mVertices[3], mVertices[4],
					0, w, mVertices[7], 0, w,
					mVertices[4] + h, z };
		} else {
			shadowVerticesBottom = new float[] { mVertices[0],
					mVertices[4] + h, z, mVertices[3], hfix,
					0, w, hfix, 0, w, mVertices[4] + h, z };
		}
		// Alpha fades toward 90 degrees: 30 gives 0.4, 90 gives 0, 150 gives 0.4 after the abs.
		alpha = 1.0f * (90f - mAngle) / (150);

		alpha = Math.abs(alpha);
	}

	/**
	 * Shares the arrays and buffers of this paper and marks itself loaded, so the source must have
	 * drawn once or its buffers are still null. Textures, card index and shadow flag are not
	 * carried over, and the angle starts at 0.
	 */
	public PaperControl copy() {
		PaperControl res = new PaperControl();
		res.mIndices = mIndices;
		res.mVertices = mVertices;
		res.mCoordBottomFace = mCoordBottomFace;
		res.mCoordBottomBackFace = mCoordBottomBackFace;
		res.mBufferIndices = mBufferIndices;
		res.mBufferVertices = mBufferVertices;
		res.mBufferCoordFace = mBufferCoordFace;
		res.mBufferCoordBackFace = mBufferCoordBackFace;
		res.isFirstLoaded = false;
		res.mAngle = 0;
		return res;
	}

	/**
	 * Sets the angle directly, bypassing the 0..180 clamp of setmAngle.
	 */
	public PaperControl copy_with_angle(float angle) {
		PaperControl res = copy();
		res.mAngle = angle;
		return res;
	}

	public int getIndexArray() {
		return indexArray;
	}

	public void setIndexArray(int indexArray) {
		this.indexArray = indexArray;
	}
}

/*
 * OpenGL renderer for a page-flip view that draws through a PaperManager and, on each frame, works
 * through its queues of textures to make, refresh and destroy, taking at most one item from each.
 * Pages come from a ViewPaper, whose item views become textures on the render thread, or from a
 * FlipWebview, whose pages a Handler captures as bitmaps for a later frame to upload. While work
 * remains it asks its FlipControlListener for another render, so the queues drain over successive
 * frames. setPaperMananer must be called before the push methods and setTotalCard.
 */
package com.zentalix.android.flipfragment.opengl;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.zentalix.android.flipfragment.DTO.FlipWebTexture;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import kks.lib.helper.Logger;

public class FlipRenderer implements GLSurfaceView.Renderer {
	private static final String TAG = FlipRenderer.class.getSimpleName();
	private PaperManager mPaperManager;

	private FlipControlListener mFlipControlListener;
	/**
	 * Static, so shared by every renderer; onSurfaceChanged replaces it before it is used.
	 */
	private static float[] light0Position = new float[] { 0.0f, 0.0f,
			100.0f, 0.0f };

	/**
	 * Chooses the page source: true builds textures from ViewPaper item views, false captures
	 * FlipWebview pages; setViewPaper and setFlipWeb set it.
	 */
	private boolean isDrawViewPaper = true;

	// =============================WebView==================================
	private FlipWebview mFlipWebview;
	/**
	 * Single-slot hand-off: the capture Handler fills it with a bitmap and position, and
	 * onDrawFrame uploads and empties it.
	 */
	private FlipWebTexture mFlipWebTexture;
	/**
	 * True while a capture message is pending or its bitmap is not yet uploaded, so only one
	 * capture is in flight at a time.
	 */
	private boolean isHandlingTakeBitmap = false;
	/**
	 * Static, so clearing it stops texture making in every renderer; in ViewPaper mode it also
	 * makes onDrawFrame return before drawing.
	 */
	public static boolean isEnableMakeTexture = true;
	/**
	 * When false, onDrawFrame still clears the screen and destroys one queued texture, but draws
	 * nothing.
	 */
	private boolean isEnableRender =  true;
	
	public boolean isEnableRender() {
		return isEnableRender;
	}
	
	public void enableRender() {
		Logger.e(TAG, "Enable Render");
		isEnableRender = true;
	}
	
	public void disableRender() {
		Logger.e(TAG, "Disable Render");
		isEnableRender = false;
	}

	public boolean isDrawViewPaper() {
		return isDrawViewPaper;
	}

	public void setDrawViewPaper(boolean isDrawViewPaper) {
		this.isDrawViewPaper = isDrawViewPaper;
	}

	public void setPaperMananer(PaperManager paperManager) {
		this.mPaperManager = paperManager;
	}

	/**
	 * Writes straight into the paper manager, so setPaperMananer must come first.
	 */
	public void setTotalCard(int total) {
		this.mPaperManager.iTotalCard = total;
	}

	private ViewPaper mViewPaper;

	public void setViewPaper(ViewPaper viewPaper) {
		this.mViewPaper = viewPaper;
		isDrawViewPaper = true;
		// Frees any bitmap captured for web mode, which the ViewPaper branch of onDrawFrame never
		// uploads.
		checkTextureExists();
	}

	public void setFlipWeb(FlipWebview view) {
		this.mFlipWebview = view;
		isDrawViewPaper = false;
		// Keeps the existing holder when it held a bitmap, which has just been recycled;
		// otherwise, including when there was no holder at all, a new empty one is made.
		if(!checkTextureExists()){
			this.mFlipWebTexture = new FlipWebTexture();
		}
	}

	public void setVisiableDraw(boolean iState) {
		if (mPaperManager != null) {
			mPaperManager.setVisible(iState);
		}
	}

	/**
	 * Recycles and clears a captured bitmap if one is held, and returns whether one was.
	 */
	private boolean checkTextureExists() {
		boolean isExist = false;
		if (mFlipWebTexture != null && mFlipWebTexture.getBitmap() != null) {
			mFlipWebTexture.getBitmap().recycle();
			mFlipWebTexture.setBitmap(null);
			isExist = true;
		}
		return isExist;
	}

	public boolean isSingleDraw() {
		// The paper manager reports -1.0f when no single-draw angle is set.
		return mPaperManager.getSingleDrawAngle() != -1.0f;
	}

	public void setFlipControlListerner(FlipControlListener mFlipControlListener) {
		this.mFlipControlListener = mFlipControlListener;
	}

	/**
	 * Positions already queued are skipped, so a page is built once however often it is pushed; a
	 * null queue drops the request.
	 */
	@SuppressLint("UseValueOf")
	public void pushTextureCreate(int position) {
		if (mPaperManager.mListNeedMakeTextures != null) {
			Integer boxedPosition = new Integer(position);
			if (!mPaperManager.mListNeedMakeTextures.contains(boxedPosition))
				mPaperManager.mListNeedMakeTextures.add(boxedPosition);
		}
	}

	/**
	 * Same duplicate check as pushTextureCreate, for pages whose existing texture should be
	 * rebuilt.
	 */
	public void pushTextureRefresh(int position) {
		Integer boxedPosition = new Integer(position);
		if (mPaperManager.mListRefreshTextures != null) {
			if (!mPaperManager.mListRefreshTextures.contains(boxedPosition))
				mPaperManager.mListRefreshTextures.add(boxedPosition);
		}
	}

	/**
	 * Only queues the texture, with no duplicate check; onDrawFrame destroys one per frame on the
	 * render thread, where the GL context is current.
	 */
	public void pushTextureDestroy(Texture texture) {
		if (mPaperManager.mListRecycleTextures != null) {
			mPaperManager.mListRecycleTextures.add(texture);
		}
	}

	public void pushTextureDestroy(int position) {
		mPaperManager.recycleTexture(position);
	}

	@SuppressLint("UseValueOf")
	public void onDrawFrame(GL10 gl) {
		boolean isInvalidate = false;
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		// Runs before the enable check, so queued textures are destroyed even while rendering is
		// disabled; each frame destroys one and asks for another render to reach the rest.
		if (mPaperManager != null
				&& mPaperManager.mListRecycleTextures.size() > 0) {
			Texture texture = mPaperManager.mListRecycleTextures.remove(0);
			if (texture != null) {
				Logger.d(TAG, "Destroy texture " + texture.getId()[0]);
				texture.destroy();
			}
			if(mFlipControlListener!= null) {
				mFlipControlListener.onRequestRender();
			}
		}

		if (!isEnableRender) {
			return;
		}
		Log.d(TAG, "onDrawFrame");
		if (mPaperManager != null && mFlipControlListener != null) {
			if (isDrawViewPaper && mViewPaper != null) {
				Integer positionRefresh = null;
				View viewPaper = null;
				if (!isEnableMakeTexture) {
					return;
				}
				if (!mPaperManager.mListNeedMakeTextures.isEmpty()) {
					if (!isEnableMakeTexture) {
						return;
					}
					int index = mPaperManager.mListNeedMakeTextures.remove(0);
					viewPaper = mViewPaper.getItemView(index);
					if (viewPaper != null) {
						Logger.i("Texture", "Create texture onDrawFrame");
						boolean result = mPaperManager.createTexture(index,
								viewPaper);
						if (!result) {
							Logger.i(TAG, "Need make texture is fail :" + index);
							// A failed build goes to the tail rather than the head, so other
							// queued pages get their turn before it is retried.
							mPaperManager.mListNeedMakeTextures
									.add(Integer.valueOf(index));
						} else {
							Logger.i(TAG, "Texture create :" + index);
							// A freshly built texture already shows the current view, so any
							// pending refresh for that index is dropped; remove with a boxed
							// Integer removes by value, not by index.
							synchronized (mPaperManager.mListRefreshTextures) {
								mPaperManager.mListRefreshTextures
								.remove(new Integer(index));
							}
						}
					} else {
						Logger.i(TAG, "Need make texture is fail view is null :"
								+ index);
						mPaperManager.mListNeedMakeTextures
								.add(Integer.valueOf(index));
					}
					// Set whenever the queue had work, even after a failure, so another frame is
					// requested to carry on.
					isInvalidate = true;
				}

				if (!mPaperManager.mListRefreshTextures.isEmpty()) {
					if (!isEnableMakeTexture) {
						return;
					}
					// refresh only while the paper is not rotating
					if (mPaperManager.getStateController().getStateRotate() == StateController.STATE_INIT) {
						positionRefresh = mPaperManager.mListRefreshTextures
								.remove(0);
						if (positionRefresh != null) {
							viewPaper = mViewPaper.getItemView(positionRefresh);
							// When the view is missing, the removed position is not queued again,
							// unlike a failed rebuild, which goes back on the tail.
							if (viewPaper != null) {
								Logger.i("Texture",
										"Create texture Refresh onDrawFrame");
								boolean result = mPaperManager.createTextureRefresh(
										positionRefresh.intValue(), viewPaper);
								if (result) {
									Logger.d(TAG, "positionRefresh success :"
											+ positionRefresh);
								} else {
									Logger.d(TAG, "positionRefresh fail :"
											+ positionRefresh);
									mPaperManager.mListRefreshTextures
											.add(positionRefresh);
								}
							} else
								Logger.d(TAG, "positionRefresh fail view is null :"
										+ positionRefresh);
						}
					}
					// Also set while rotation holds the refresh back, so frames keep coming until
					// the paper is back at STATE_INIT.
					isInvalidate = true;
				}

			} else if (mFlipWebview != null) {
				Integer pos = null;
				// A bitmap in the slot means the Handler finished a capture; after one upload
				// attempt the slot and busy flag are cleared, even if the bitmap was recycled or
				// the upload failed.
				if (mFlipWebTexture.getBitmap() != null) {
					if (!mFlipWebTexture.getBitmap().isRecycled()) {
						pos = mFlipWebTexture.getPosition();
						Logger.i(TAG, "WV: create texture " + pos);
						boolean createSuccess = mPaperManager.createTextureRefresh(
								pos.intValue(), mFlipWebTexture.getBitmap());
						if (createSuccess) {
							Logger.d(TAG, "Texture webview is ok...." + pos);
							// pos is an Integer, so these remove by value; the page leaves both
							// queues only here, which is why the make queue's head is read and not
							// removed when a capture is posted.
							mPaperManager.mListNeedMakeTextures.remove(pos);
							mPaperManager.mListRefreshTextures.remove(pos);
						} else {
							Logger.d(TAG, "Texture webview is fail...." + pos);
						}
					} 
					mFlipWebTexture.setBitmap(null);
					isHandlingTakeBitmap = false;
				}

				if (!isHandlingTakeBitmap) {
					if (!mPaperManager.mListNeedMakeTextures.isEmpty()) {
						int position = mPaperManager.mListNeedMakeTextures.get(0);
						// A head position for which checkInvalidTexture is true, or which already
						// has a pending message, is dropped without a capture; the message code is
						// the page position itself.
						if (!mPaperManager.checkInvalidTexture(position)
								&& !mHandlerCreateBitmap.hasMessages(position)) {

							Logger.d(TAG, "WV: Post Handler " + position);
							isHandlingTakeBitmap = true;
							mHandlerCreateBitmap.sendEmptyMessage(position);
						} else {
							Logger.d(TAG, "WV: Post Handler Remove");
							mPaperManager.mListNeedMakeTextures.poll();
							isInvalidate = true;
						}
					} else if (!mPaperManager.mListRefreshTextures.isEmpty()) {
						// The head is only read here and stays queued until its upload removes it;
						// its message goes to the front of the Handler queue, ahead of pending
						// create captures.
						int position = mPaperManager.mListRefreshTextures.get(0);
						Logger.d(TAG, "WV: Post Handler refresh " + position);
						// As in ViewPaper mode, a refresh waits until the paper is at STATE_INIT.
						if (mPaperManager.getStateController().getStateRotate() == StateController.STATE_INIT && !mHandlerCreateBitmap.hasMessages(position)) {
							Message mssMessage = mHandlerCreateBitmap.obtainMessage();
							mssMessage.what = position;
							isHandlingTakeBitmap = true;
							mHandlerCreateBitmap.sendMessageAtFrontOfQueue(mssMessage);
						} else {
							isInvalidate = true;
						}
					} 
				} else {
					// A capture is in flight, so rendering continues until its bitmap can be
					// picked up.
					isInvalidate = true;
				}

			}
			mPaperManager.draw(gl);
			if (isInvalidate) {
				mFlipControlListener.onRequestRender();
			}
		}
	}

	public void removeCallBackTakeBitmap() {
		// Drops every pending capture message and clears the busy flag, so the next frame may post
		// a new capture.
		mHandlerCreateBitmap.removeCallbacksAndMessages(null);
		isHandlingTakeBitmap = false;
	}

	/**
	 * Created without an explicit Looper, so messages run on the looper of the thread that builds
	 * the renderer; the screenshot is taken there, not on the render thread.
	 */
	Handler mHandlerCreateBitmap = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (mFlipWebview != null) {
				int positionTake = msg.what;
				Logger.d(TAG, "Handler take bitmap " + positionTake);
				// A bitmap still waiting for upload is never overwritten; the capture is skipped
				// and the page stays queued for a later try.
				if (mFlipWebTexture.getBitmap() == null) {
					Logger.d(TAG, "Handler Success " + positionTake);
					Bitmap bitmap = Utils.takeScreenshot(mFlipWebview, mFlipWebview.getNavigatorView(),
							positionTake);
					if(bitmap != null) {
						mFlipWebTexture.setBitmap(bitmap);
						mFlipWebTexture.setPosition(positionTake);
					}
				} else {
					Logger.d(TAG, "Handler failed " + positionTake);
				}
				// Cleared even when the screenshot came back null, so the next frame can post
				// again for the same head position.
				isHandlingTakeBitmap = false;
				mFlipControlListener.onRequestRender();
			}
		};
	};

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Log.i(TAG, "onSurfaceChange");
		gl.glViewport(0, 0, width, height);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		float fov = 20.0f;
		float eyez;

		// Camera distance at which the viewport height fills the 20-degree vertical field of view,
		// so one unit at z = 0 equals one pixel; for height 1000, tan(10°) ≈ 0.1763 and eyez ≈
		// 2836.
		eyez = height / 2.0f / (float) Math.tan(Utils.d2r(fov / 2));
		// Far plane is at least 2500 and at least one and a half times the camera distance; for
		// eyez ≈ 2836 it is about 4254.
		float far = Math.max(2500, (float) (eyez * 1.5));

		GLU.gluPerspective(gl, fov, width / (float) height, 0.5f, far);

		Log.i(TAG, "eyez " + eyez);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		// Eye centred above the viewport, looking straight at z = 0 with y up, which keeps the
		// pixel scale set above.
		GLU.gluLookAt(gl, width / 2f, height / 2f, eyez, width / 2f,
				height / 2f, 0f, 0f, 1.0f, 0.0f);

		gl.glEnable(GL10.GL_LIGHTING);
		gl.glEnable(GL10.GL_LIGHT0);
		gl.glEnable(GL10.GL_LIGHT1);
		float[] LA = { 3.5f, 3.5f, 3.5f, 1.0f };
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, LA, 0);
		gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_AMBIENT, LA, 0);
		// w = 0 makes both lights directional; the same static array is replaced for each light.
		light0Position = new float[] { width / 2f, height / 2f, -eyez, 0.0f };
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, light0Position, 0);
		light0Position = new float[] { width / 2f, height, eyez, 0.0f };
		gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_POSITION, light0Position, 0);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.i(TAG, "onSurfaceCreated...........");

		gl.glClearColor(0, 0, 0, 0);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glClearDepthf(1.0f);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glEnable(GL10.GL_BLEND);
		// A source factor of GL_ONE is the blend for colours already multiplied by alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	public void onPause() {
		if (mPaperManager != null) {
			mPaperManager.recycleAllTextureEffect();
		}
	}

	public void onResume() {
		if (mPaperManager != null) {
			mPaperManager.resetTimeoutCreateTextureEffect();
		}
		// Gives the paper manager the current page, visible list range and page count from
		// whichever source is active.
		if (!isDrawViewPaper && mFlipWebview != null) {
			mPaperManager.initData(mFlipWebview.getCurrentPage(),
					mFlipWebview.getHeadPostionListView(),
					mFlipWebview.getEndPostionListView(),
					mFlipWebview.getTotalPage());
		} else if (isDrawViewPaper && mViewPaper != null) {
			mPaperManager.initData(mViewPaper.getIndexAdapter(),
					mViewPaper.getHeadPostionListView(),
					mViewPaper.getEndPostionListView(),
					mViewPaper.getCountPaper());
		}
	}

}

/*
 * Renders an OpenGL page-flip over a deck of card screenshots. It keeps one texture per card index
 * plus four effect textures (background, refresh arrow and two text labels), and builds the vertex
 * and texture-coordinate arrays shared by a static top half, a static bottom half and the turning
 * halves. Callers construct it, call initData to size the texture array and queue the indices that
 * need screenshots, fill those through createTexture or createTextureRefresh, and then call draw
 * on the GL thread each frame. draw reads the rotation state from the StateController and
 * dispatches to one of five drawing routines: auto next, auto previous, manual next, manual
 * previous or free. pushCardMultiSwipNext and pushCardMultiSwipPre add turning halves to
 * mPaperControls, which every reader and writer guards by synchronizing on the list itself.
 */
package com.zentalix.android.flipfragment.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL10;

import kks.lib.helper.Logger;

import lib.vcc.fastflip.R;

public class PaperManager {

    public static final String TAG = PaperManager.class.getSimpleName();
    /**
     * Floor, in degrees, for the newest turning half when auto-rotating backwards from index -1.
     * drawPre clamps the angle here, sets the index to 0 and switches to STATE_AUTO_NEXT so the
     * flip swings back.
     */
    public static final int ANGLE_LIMIT_PRE_WHEN_AUTO_ROTATE = 130;
    /**
     * Ceiling, in degrees, for the newest turning half when auto-rotating forward at index
     * iTotalCard. drawNext clamps the angle here and then reverses into STATE_AUTO_PRE.
     */
    public static final int ANGLE_LIMIT_NEXT_WHEN_AUTO_ROTATE = 50;
    /**
     * Threshold used by drawPreManual at index -1. A drag angle above 115 shows the flip-down text
     * with rotation 0; 115 or less shows the release text rotated 180.
     */
    public static final int ANGLE_PULL_TO_REFRESH = 115;
    /**
     * Lowest angle the manual previous drag may reach at index -1, so the page never lies fully
     * open before the first card.
     */
    public static final int ANGLE_LIMIT_PRE = 100;
    /**
     * Highest angle the manual next drag may reach at the last card, so the page cannot be turned
     * past the end.
     */
    public static final int ANGLE_LIMIT_NEXT = 80;
    /**
     * Step passed to changeAngle on each auto frame: positive in drawNext, negative in drawPre.
     */
    public static final int SPEED_ROTATE_CARD_NORMAL = 14;
    
    /**
     * Set to true only by bufferCoordinate. While it is false, initData and draw return at once.
     */
    private boolean isCoodnateBuffer = false;
    /**
     * Runs from -1 (before the first card, the pull-to-refresh area) to iTotalCard (past the last
     * card). Out-of-range slots are drawn with mTextureBackground.
     */
    private int iCurrentIndexCard = 0;
    public int iTotalCard = 0;
    /**
     * Indexed by card position. Slots may be null or invalid until a screenshot is taken;
     * Utils.isValidTexture decides which ones initMakeTexture queues.
     */
    private Texture[] mTextures;
    
    /**
     * Counts draw calls that attempted effect-texture creation. checkTextureEffect stops trying
     * once it passes 6, until resetTimeoutCreateTextureEffect is called.
     */
    private int       iTimeoutCreateTextureEffect = 0;
    private StateController     mStateController;
    /**
     * Turning halves currently in flight, newest at the end. Every access in this class
     * synchronizes on this list because pushes and draws may come from different threads.
     */
    private ArrayList<PaperControl> mPaperControls;
    private PaperTop mPaperTop;
    private PaperBottom mPaperBottom;
    /**
     * Template half; each push adds a copy of it, so the template's own angle is never animated.
     */
    private PaperControl mPaperControl;
    private short[] indices;
    
    // Vertices list
    private float[] verticesTop;
    /**
     * Shared by mPaperBottom and by the mPaperControl template.
     */
    private float[] verticesBottom;
    
    // Coordinate texture
    private float[] mCoordTop;
    /**
     * Texture coordinates for the front face of the bottom half and of the turning half.
     */
    private float[] mCoordBottomFace;
    /**
     * Texture coordinates for the back face of a turning half; they sample the top half of the
     * image.
     */
    private float[] mCoordBottomBackFace;
    
    private int mWidthScreen = 0;
    private int mHeightScreen = 0;
    
    private int mWidthTexture = 0;
    private int mHeightTexture = 0;
    
    private FlipControlListener   mFlipControlListener;
    private PaperManagerListener    mPaperManagerListener;
    private Texture               textureUp, textureDown;
    // Create texture background
    private Texture           mTextureBackground;
    private View                  mViewBackground;
    private Texture           mTextureButtonRefresh;
    private Texture              mTextureTextFlip;
    private Texture             mTextureTextRefresh; 
    
    private Context mContext;
        
    private boolean isVisible = true;    
    private boolean         isPullToRefresh = false;
    /**
     * Textures replaced or released here are appended for disposal elsewhere. This class only adds
     * to the list and never drains it.
     */
    public LinkedList<Texture>        mListRecycleTextures;
    /**
     * Card indices still needing a screenshot, with the current card placed first; rebuilt by
     * initMakeTexture.
     */
    public LinkedList<Integer>       mListNeedMakeTextures;
    /**
     * The first bitmap accepted by createTexture or createTextureRefresh(int, Bitmap) clears this
     * and sets isDrawCard.
     */
    private boolean isFirstCreateTexture = true;
    
    public HashMap<String, Texture[]>       mListCacheTextures;
    /**
     * Only ever cleared in this class, by initData.
     */
    public LinkedList<Integer>       mListRefreshTextures;
    /**
     * Stays false until a first texture arrives or a cached array is reused. While false, draw
     * forces STATE_INIT and the push methods do nothing.
     */
    private boolean isDrawCard = true;
    /**
     * Chooses the direction drawn while the state is STATE_ROTATE_MANUAL: true means next, false
     * means previous.
     */
    private boolean isDrawNextManual = true;   
  
    public PaperManager(Context context, int widthScreen, int heightScreen, int widthTexture, int heightTexture) {
        // The field is still false when the constructor runs, so this block always executes. If
        // either texture size is zero or negative, init skips bufferCoordinate and the manager
        // stays inert.
        if (!isCoodnateBuffer()) {
            isCoodnateBuffer = false;
            mContext = context;
            mListRefreshTextures = new LinkedList<Integer>();
            mListRecycleTextures = new LinkedList<Texture>();
            mListNeedMakeTextures = new LinkedList<Integer>();
            
            if(mListCacheTextures == null) {
                mListCacheTextures = new HashMap<String, Texture[]>();
            }
                          
                        
            mWidthScreen = widthScreen;
            mHeightScreen = heightScreen;
            mWidthTexture = widthTexture;
            mHeightTexture = heightTexture;
            /* Init vertice for the front top */
            init();
        } 
    }
    public void setPaperManagerListener(PaperManagerListener listener) {
        this.mPaperManagerListener = listener;
    }
  
    /**
     * Only queues the old texture for disposal and leaves the slot as it is; the create methods
     * overwrite the slot right after calling this.
     */
    public void recycleTexture(int index) {
        if (index < iTotalCard) {
            Texture temp = mTextures[index];
            if(temp != null) {              
                mListRecycleTextures.add(temp);
            }            
        }
    }
    
    /**
     * Resets the deck for a fresh load. Every existing texture is queued for recycling, the
     * refresh list and in-flight halves are emptied, and drawing is hidden until the first
     * screenshot comes back. A negative total is ignored.
     */
    public void initData(final int iCardCurrent, final int iBufferCardFrom, final int iBufferCardTo, final int iTCard) {
        if (!isCoodnateBuffer()) {
            Logger.e(TAG, "coodnate buffer is error..........");
            return;
        }        
        if(iTCard < 0) {
            return;
        }
        Logger.e(TAG, "init Data");
        iCurrentIndexCard = iCardCurrent;
        iTotalCard = iTCard;  
        // Clamps the buffer range to 0..iTCard. For example, from -2 and to 10 with a total of 5
        // gives 0..5; index 5 is then filtered out by the length check in initMakeTexture.
        int  iBufferFrom = Math.max(iBufferCardFrom, 0);
        int  iBufferTo = Math.min(iBufferCardTo, iTCard);
        
        recycleAllTexture();
        // Clear Atachment Refresh
        clearAllTextureRefresh();         
        // Clear the paper controls being drawn
        clearCacheDraw();
        // Init texture movel paper        
        isFirstCreateTexture = true;
        // Together with isVisible false and an empty control list, this sends draw into the
        // effect-texture creation branch until a card texture exists.
        isDrawCard = false;           
        isVisible = false;
        
        mTextures = new Texture[iTotalCard];
        initMakeTexture(iCurrentIndexCard, iBufferFrom, iBufferTo);
    }
    
    /**
     * Variant that reuses a cached texture array, such as one from getCacheTextures. The array
     * object itself becomes mTextures, so later createTexture calls write into it. Drawing is
     * enabled at once, and only invalid slots are queued for screenshots.
     */
    public void initData(final int iCardCurrent, final int iBufferCardFrom, final int iBufferCardTo, final int iTCard, Texture[] listCachedTextures) {
        if (!isCoodnateBuffer()) {
            Logger.e(TAG, "coodnate buffer is error..........");
            return;
        }        
        if(iTCard < 0) {
            return;
        }
        Logger.e(TAG, "init Data");
        iCurrentIndexCard = iCardCurrent;
        iTotalCard = iTCard;   
        int  iBufferFrom = Math.max(iBufferCardFrom, 0);
        int  iBufferTo = Math.min(iBufferCardTo, iTCard);
        // Clear the paper controls being drawn
        clearCacheDraw();
        // Init texture movel paper        
        isFirstCreateTexture = true;
        isDrawCard = false;
        
        // If Array Texture Cache not null, re-use it
        if(listCachedTextures != null) {
            // The old array is not recycled here, unlike the other initData, so textures shared
            // with cache entries are not queued for disposal.
            mTextures = listCachedTextures;
            isDrawCard = true;
            if(mTextures!=null) {
                for(Texture t : mTextures) {
                    if(t!=null) {
                    Logger.d(TAG, "texture is **copy id : " + t.getId()[0]);
                    }
                }
            }
        } else {
            mTextures = new Texture[iTotalCard];
            
        }
        
        initMakeTexture(iCurrentIndexCard, iBufferFrom, iBufferTo);
    }
    
    /**
     * Resets only the counters; textures, cache and in-flight halves are left alone.
     */
    public void releaseAllState() {     
        iCurrentIndexCard = 0;
        iTotalCard = 0;
    }
    /**
     * Allocate Memory for Style End
     * @param iPositonEndAllocMemory
     */        
    public void allocMemoryTexture(int iPositonEndAllocMemory) {
        if(iPositonEndAllocMemory > 0) {        
            if(mTextures == null) {
                mTextures = new Texture[iPositonEndAllocMemory];
            } else {
                if(iPositonEndAllocMemory > mTextures.length) {
                    Texture[] texturesCopy = new Texture[iPositonEndAllocMemory];            
                    System.arraycopy(mTextures, 0, texturesCopy, 0, mTextures.length);
                    mTextures = texturesCopy;
                }
            }
        }
    }
    /**
     * Copy All Texture To Cache Texture
     * @param tag
     */
    public void copyAllTextureToCacheTexture(String tag) {
        if(!TextUtils.isEmpty(tag)) {
            if(mTextures != null) {
                if(mListCacheTextures == null) {
                    mListCacheTextures = new HashMap<String, Texture[]>();
                }
                Logger.d(TAG, "copyAllTextureToCacheTexture " + tag);
               Texture[] texturesCopy = new Texture[mTextures.length];

               System.arraycopy(mTextures, 0, texturesCopy, 0, mTextures.length);
                mListCacheTextures.put(tag, texturesCopy);
            }
        }        
    }
    /**
     * Get Cache texture by Tag
     * @param tag
     */
    public Texture[] getCacheTextures(String tag) {
        Logger.d(TAG, "getCacheTextures :" +  tag);
        Texture[] arrayTmpTexture = mListCacheTextures.get(tag);
        if(arrayTmpTexture != null) {
            for(Texture t : arrayTmpTexture) {
                if(t!=null) {
                    Logger.d(TAG, "texture is copy id : " + t.getId());
                }
            }
        }
        return arrayTmpTexture;
    }
    /**
     * Clear Cache texture by Tag.
     * 
     * @param tag
     *            tag
     */
    public void clearCacheTextures(String tag) {
        Logger.d(TAG, "clearCacheTextures " + tag);
        mListCacheTextures.remove(tag);
        recycleAllTexture();
    }
    
    private void clearAllTextureRefresh() {
        mListRefreshTextures.clear();
    }
    /**
     * Fills mListNeedMakeTextures with the indices that lack a valid texture, current card first
     * and then the range in ascending order. For example, current 3, range 1..5, length 5 and all
     * slots empty gives [3, 1, 2, 4]; 5 is skipped because it is not below the length.
     */
    private void initMakeTexture(int iCurrentPosition, int iIndexFrom, int iIndexTo) {
        mListNeedMakeTextures.clear();
        
        int lenght = mTextures.length;
        
        // Set index Current Card                
        if(iCurrentPosition < lenght && !Utils.isValidTexture(mTextures[iCurrentPosition])) {
            // Queued first so the visible card is captured before its neighbours.
            mListNeedMakeTextures.add(iCurrentPosition);
            Logger.d("Texture1", "init position make texture :" + iCurrentPosition);
        }
        
        for(int i = iIndexFrom; i<= iIndexTo; i++) {
            if(i == iCurrentPosition) {
                continue;
            }
            if(i < lenght && !Utils.isValidTexture(mTextures[i])) {
                mListNeedMakeTextures.add(i);
                Logger.d("Texture1", "init position make texture :" + i);
            }
        }
    }
    
    /**
     * Queues a Texture.copyTexture result for every slot, including empty ones, and leaves
     * mTextures itself untouched.
     */
    public void recycleAllTexture() {
        if(mTextures != null && mTextures.length > 0) {

            for (Texture texture : mTextures) {
                mListRecycleTextures.add(Texture.copyTexture(texture));
            }  
        }
    }
    /**
     * The effect fields keep their references after being queued.
     */
    public void recycleAllTextureEffect() {
        mListRecycleTextures.add(mTextureBackground);
        mListRecycleTextures.add(mTextureButtonRefresh);
        mListRecycleTextures.add(mTextureTextFlip);
        mListRecycleTextures.add(mTextureTextRefresh);
    }
    /**
     * Builds geometry in screen pixels. Each vertex array holds four x,y,z corners, and indices
     * split the quad into triangles 0-2-3 and 0-1-2. For example, at 480x800 the top half is
     * (0,800), (0,400), (480,400), (480,800) and the bottom half spans y 0..400.
     */
    public void init() {
        Logger.d(TAG, "init " + "  Width:" + mHeightScreen + " Height: " + mWidthScreen);
        verticesTop = new float[] { 0.0f, mHeightScreen, 0.0f, 0.0f, (float)mHeightScreen / 2, 0.0f,
                mWidthScreen, (float)mHeightScreen / 2, 0.0f, mWidthScreen, mHeightScreen, 0.0f };

        verticesBottom = new float[] { 0.0f, (float)mHeightScreen / 2, 0.0f, 0.0f, 0.0f, 0.0f, mWidthScreen, 0.0f, 0.0f,
                mWidthScreen, (float)mHeightScreen / 2, 0.0f };      

        // The order of vertexes
        indices = new short[] { 0, 2, 3, 0, 1, 2 };       
        

        
        /* Now we create a paper surface object */
        mPaperTop = new PaperTop(mWidthScreen, mHeightScreen);
        // All three paper objects share the same indices array, so changing it affects every half.
        mPaperTop.mIndices = indices;
        mPaperTop.mVertices = verticesTop;

        /* Now we create a paper bottom */
        mPaperBottom = new PaperBottom();
        mPaperBottom.mIndices = indices;
        mPaperBottom.mVertices = verticesBottom;
        
        /* Now we create a paper control */
        mPaperControl = new PaperControl();
        // The turning half starts on the bottom half's rectangle; its rotation comes from the
        // angle set on each copy.
        mPaperControl.mIndices = indices;
        mPaperControl.mVertices = verticesBottom;
        
        // Created here, so every later synchronized(mPaperControls) requires init to have run,
        // which the constructor does.
        mPaperControls = new ArrayList<PaperControl>();

        
        // Make coordinate texture
        if (mWidthTexture > 0 && mHeightTexture > 0) {
            // Texture coordinates need the texture size, so without positive sizes
            // isCoodnateBuffer stays false.
            bufferCoordinate(mWidthTexture, mHeightTexture);           
            Logger.d(TAG, "make coordinate texture is exist width ,height texture");
        }
        mPaperControl.updateTexture();
    }
    
    public int getCurrentIndexCard() {
        return iCurrentIndexCard;
    }
    public boolean isDrawNextManual() {
        return isDrawNextManual;
    }
    public boolean isPullToRefresh() {
        return isPullToRefresh;
    }
    public void setPullToRefresh(boolean isPullToRefresh) {
        this.isPullToRefresh = isPullToRefresh;
    }
    public int getCountCardDraw() {
        synchronized (mPaperControls) {
            return mPaperControls.size();
        }       
    }
    public void setDrawNextManual(boolean isDrawNextManual) {
        this.isDrawNextManual = isDrawNextManual;
    }
    public View getViewBackground() {
        return mViewBackground;
    }

    public void setViewBackground(View mViewBackground) {
        this.mViewBackground = mViewBackground;
    }
    
    public void resetTimeoutCreateTextureEffect() {
        iTimeoutCreateTextureEffect = 0;
    }
    /**
     * Returns -1 when no half or more than one half is in flight, so the value is only meaningful
     * for a single flip.
     */
    public float getSingleDrawAngle() {
        synchronized (mPaperControls) {
            if (mPaperControls.size() == 1) {
                return mPaperControls.get(0).getmAngle();
            } else {
                return -1;
            }
        }        
    }
    public void clearCacheDraw() {
        synchronized (mPaperControls) {
            mPaperControls.clear();
        }        
    }
    /**
     * Starts one more forward flip. It is ignored before the first texture exists or when
     * FlipView.MAX_MULTI_CARD_DRAW halves are already in flight, and in that case the index does
     * not move either.
     */
    public void pushCardMultiSwipNext(boolean iCanAddPaperControl) {
        if(isDrawCard) {
            synchronized (mPaperControls) {
                Logger.d("FLIPVIEW", "Next Size: " + mPaperControls.size());
                if (mPaperControls.size() < FlipView.MAX_MULTI_CARD_DRAW) {
                    // No half is added once the index has reached iTotalCard, but the index still
                    // advances and is clamped. For example, with total 5 and index 5, no copy is
                    // made and the index stays at 5.
                    if (iCanAddPaperControl == true && iCurrentIndexCard < iTotalCard) {
                        mPaperControls.add(mPaperControl.copy());
                    }                
                    iCurrentIndexCard++;
                    iCurrentIndexCard = iCurrentIndexCard <= iTotalCard ? iCurrentIndexCard
                            : iTotalCard;
                    Logger.d("FLIPVIEW", "Index: " + iCurrentIndexCard);
                    isVisible = true;
                }
            }
        }
    }
    
    /**
     * Mirror of pushCardMultiSwipNext. Each new half starts at 180 degrees so drawPre can turn it
     * down towards 0, and the index is clamped at -1.
     */
    public void pushCardMultiSwipPre(boolean iCanAddPaperControl) {
        if(isDrawCard) {
             synchronized (mPaperControls) {
                 Logger.d("FLIPVIEW", "Pre Size: " + mPaperControls.size());
                 if (mPaperControls.size() < FlipView.MAX_MULTI_CARD_DRAW) {
                     if (iCanAddPaperControl == true && iCurrentIndexCard >= 0) {
                         mPaperControls.add(mPaperControl.copy_with_angle(180));
                     }
                     // The decrement happens even when no half is added, which moves the index
                     // into the pull-to-refresh position -1.
                     iCurrentIndexCard--;
                     iCurrentIndexCard = iCurrentIndexCard >= -1 ? iCurrentIndexCard
                             : -1;
                     Logger.d("FLIPVIEW", "Index: " + iCurrentIndexCard);
                     isVisible = true;
                 }
             }
        }
    }
    public void draw(GL10 gl10) {
        if (!isCoodnateBuffer()) {
            Logger.e(TAG, "Data coord buffer not initialize");
            return;
        }
        // With nothing visible and no halves in flight, each frame creates at most one effect
        // texture and asks for another render only when one was made, so the four are built over
        // successive frames.
        if (!isVisible && mPaperControls.isEmpty()) {
            // Create the effect textures (background, refresh button, texts) step by step
            if(checkTextureEffect()) {
                mFlipControlListener.onRequestRender();
            }
            return;
        }
        
        // Card drawing waits for a texture, and the state is held at STATE_INIT meanwhile.
        if (!isDrawCard) {
            mStateController.setStateRotate(StateController.STATE_INIT);
        } else {
            int iStateRotate = mStateController.getStateRotate();
            if (iStateRotate == StateController.STATE_AUTO_NEXT) {                
                drawNext(gl10);
            } else if(iStateRotate == StateController.STATE_AUTO_PRE) {
                drawPre(gl10);
            } else if(iStateRotate == StateController.STATE_ROTATE_MANUAL) {
                // Manual dragging needs exactly one half in flight, so the first manual frame
                // pushes one in the current direction.
                if(isDrawNextManual) {
                    if(mPaperControls.size() == 0) {
                        pushCardMultiSwipNext(true); 
                    }
                    drawNextManual(gl10);
                } else {
                    if(mPaperControls.size() == 0) {
                        pushCardMultiSwipPre(true);
                    }                    
                    drawPreManual(gl10);                    
                }
            } else if (mPaperControls.size() == 0) {
                // Without a matching rotate state, the static page is drawn only when no halves
                // remain.
                drawFree(gl10);
            }
        }
    }

    /**
     * Draw Next : swipe from left to right
     */
    public void drawNext(GL10 gl10) {
        // Advances every in-flight half by the step and draws the static bottom, the static top
        // and then the halves. Halves are visited newest first and numbered 0, 1, 2 in that order;
        // this slot decides which card textures each half shows. A half that reaches 180 degrees
        // is removed and reported to the listener.
        if (iCurrentIndexCard < -1 || iCurrentIndexCard > iTotalCard) {
            return;
        }
        boolean bDrawTop = true;
        boolean bDrawBottom = true;
        int iCount = 0;
        int iIndexCardDraw = 0;
        boolean arrLimit = false;
        PaperControl paperDraw = null;
        LinkedList<PaperControl> arrayControlDraw = new LinkedList<PaperControl>();

        synchronized (mPaperControls) {            
            if (mPaperControls.size() > 0) {
                // Iterating from the end makes removal by index during the loop leave the
                // remaining indices valid.
                for (int i = mPaperControls.size() - 1; i >= 0; --i) {
                    iCount++;
                    Logger.w(TAG, "For i = " + i);
                    boolean bCheckToDraw = true;
                    PaperControl temp = mPaperControls.get(i);
                    temp.setIndexArray(iIndexCardDraw);
                    float mAngle = temp.changeAngle(SPEED_ROTATE_CARD_NORMAL);

                    // Smooth when when fiml last card swip left.
                    if (iCount == 1 && iCurrentIndexCard == iTotalCard) {
                        // Bounce at the end of the deck. For example, with total 5 and index 5, if
                        // the newest half reaches 56 it is held at 50. After drawing, if it is the
                        // only half, the index drops to 4 and the state switches to STATE_AUTO_PRE
                        // so the page swings back.
                        if (mAngle >= ANGLE_LIMIT_NEXT_WHEN_AUTO_ROTATE) {
                            temp.setmAngle(ANGLE_LIMIT_NEXT_WHEN_AUTO_ROTATE);
                            arrLimit = true;
                        }
                    }

                    // A half lying almost flat covers one static half, so that half is skipped:
                    // 165 to 180 hides the top and 0 to 15 hides the bottom.
                    if (mAngle > 165 && mAngle < 180) {
                        bDrawTop = false;
                    } else if (mAngle < 15 && mAngle > 0) {
                        bDrawBottom = false;
                    } else if (mAngle >= 180) {
                        mPaperControls.remove(i);
                        Logger.w(TAG, "[Remove] i = " + i);
                        bCheckToDraw = false;
                        if (mPaperManagerListener != null) {
                            // Reports the card that has just become settled, counted back from the
                            // current index by the half's list position.
                            mPaperManagerListener.onSwitchCardPaper(iCurrentIndexCard - i);
                        }
                    }
                    if (bCheckToDraw) {
                        // Only surviving halves take a slot. Halves past 90 degrees are put at the
                        // front of the queue and the others at the back, so polling draws the page
                        // over the top half before those over the bottom half.
                        iIndexCardDraw++;
                        // Sort Array
                        if (mAngle <= 90) {
                            arrayControlDraw.addLast(temp);
                        } else {
                            arrayControlDraw.addFirst(temp);
                        }
                    }

                }
            } else {
                // With no halves left, the listener is told which card is now showing and only the
                // static halves are drawn.
                arrayControlDraw = null;
                mFlipControlListener.onVisiable(iCurrentIndexCard);
            }
        }
        
        int iCurrIndex = iCurrentIndexCard;
        // The bottom shows the current card, or the background when the index is -1 or iTotalCard.
        textureDown = iCurrIndex < iTotalCard && iCurrIndex >= 0 ? mTextures[iCurrIndex] : mTextureBackground;
        mPaperBottom.mTextureDraw = textureDown;
        if (bDrawBottom) {
            mPaperBottom.draw(gl10);
        }

        // The top shows the card behind all the halves in flight. For example, index 4 with two
        // halves shows card 2. A negative result means the user is before the first card, so the
        // background is drawn with the refresh button instead.
        if (bDrawTop || iIndexCardDraw == 1) {
            iCurrIndex = iCurrentIndexCard - iIndexCardDraw;
            if (iCurrIndex >= 0) {
                textureUp = iCurrIndex < iTotalCard ? mTextures[iCurrIndex] : mTextureBackground;
                mPaperTop.setDrawReload(false);
            } else {
                textureUp = mTextureBackground;
                mPaperTop.textButtonRefresh = mTextureButtonRefresh;
                mPaperTop.setDrawReload(true);
            }

            mPaperTop.mTextureDraw = textureUp;
            mPaperTop.draw(gl10);
        }

        if (arrayControlDraw != null) {

            while (!arrayControlDraw.isEmpty()) {
                paperDraw = arrayControlDraw.poll();
                int iIndexArray = paperDraw.getIndexArray();
                Texture textU = null;
                Texture textL = null;

                // Each half shows card index-slot-1 on one face and index-slot on the other. For
                // example, index 4 and slot 0 gives cards 3 and 4; out-of-range cards fall back to
                // the background.
                iCurrIndex = iCurrentIndexCard - iIndexArray - 1;
                textU = iCurrIndex >= 0 && iCurrIndex < iTotalCard ?  mTextures[iCurrIndex] : mTextureBackground;
                iCurrIndex = iCurrentIndexCard - iIndexArray;
                textL = iCurrIndex >= 0 && iCurrIndex < iTotalCard ? mTextures[iCurrIndex] : mTextureBackground;

                paperDraw.setTexture(textU, textL);
                paperDraw.setDrawShadow(true);
                paperDraw.draw(gl10);
            }
            // The reverse only happens once the clamped half is the only one left, so several
            // queued flips finish before the bounce.
            if (iIndexCardDraw == 1 && iCurrentIndexCard == iTotalCard && arrLimit) {
                // Smooth multicard
                if (mPaperControls.size() == 1) {
                    iCurrentIndexCard =  iTotalCard - 1 ;
                    mStateController.setStateRotate(StateController.STATE_AUTO_PRE);
                }
            }
        }
        // Requests another frame unconditionally, which keeps the animation running while this
        // state lasts.
        mFlipControlListener.onRequestRender();
    }

    /**
     * Draw Pre : swipe from right to left
     */
    public void drawPre(GL10 gl10) {
        // Backward counterpart of drawNext. Halves turn towards 0 and are removed at 0 or below.
        // Card lookups count forward from the index, with slot s showing cards index+s and
        // index+s+1, and the index must be below iTotalCard.
        if (iCurrentIndexCard < -1 || iCurrentIndexCard >= iTotalCard) {
            return;
        }
        boolean bDrawTop = true;
        boolean bDrawBottom = true;
        int iCount = 0;
        int iIndexCardDraw = 0;
        boolean arrLimit = false;
        PaperControl paperDraw = null;
        LinkedList<PaperControl> arrayControlDraw = new LinkedList<PaperControl>();   

        synchronized (mPaperControls) {
            if (mPaperControls.size() > 0) {
                for (int i = mPaperControls.size() - 1; i >= 0; --i) {
                    iCount++;
                    Logger.w(TAG, "For i = " + i);
                    boolean bCheckToDraw = true;
                    PaperControl temp = mPaperControls.get(i);
                    temp.setIndexArray(iIndexCardDraw);
                    float mAngle = temp.changeAngle(-SPEED_ROTATE_CARD_NORMAL);

                    // Smooth when when fiml last card swip left.
                    if (iCount == 1 && iCurrentIndexCard == -1) {
                        // Bounce before the first card. At index -1, the newest half is kept at
                        // 130 or above. If it is the only half after drawing, the index becomes 0
                        // and the state switches to STATE_AUTO_NEXT.
                        if (mAngle <= ANGLE_LIMIT_PRE_WHEN_AUTO_ROTATE) {
                            temp.setmAngle(ANGLE_LIMIT_PRE_WHEN_AUTO_ROTATE);
                            arrLimit = true;
                        }
                    }

                    if (mAngle > 165 && mAngle < 180) {
                        bDrawTop = false;
                    } else if (mAngle < 15 && mAngle > 0) {
                        bDrawBottom = false;
                    } else if (mAngle <= 0) {
                        mPaperControls.remove(i);
                        Logger.w(TAG, "[Remove] i = " + i);
                        bCheckToDraw = false;
                        if (mPaperManagerListener != null) {
                            // The settled card is counted forward from the current index by the
                            // half's list position.
                            mPaperManagerListener.onSwitchCardPaper(iCurrentIndexCard + i);
                        }
                    }
                    if (bCheckToDraw) {

                        iIndexCardDraw++;
                        // Sort Array
                        if (mAngle <= 90) {
                            // Sorting mirrors drawNext: halves at 90 or below go first, so pages
                            // over the bottom are drawn before those over the top.
                            arrayControlDraw.addFirst(temp);
                        } else {
                            arrayControlDraw.addLast(temp);
                        }
                    }

                }               
            } else {
                arrayControlDraw = null;
                mFlipControlListener.onVisiable(iCurrentIndexCard);
            }
        }

        
        int iCurrIndex = iCurrentIndexCard;
        // When flipping backwards the top shows the current card, or the background at -1.
        textureUp = (iCurrIndex >= 0 && iCurrIndex < iTotalCard) ? mTextures[iCurrIndex] : mTextureBackground;
        mPaperTop.mTextureDraw = textureUp;
        if (bDrawTop) {
            mPaperTop.draw(gl10);
        }

        if (bDrawBottom || iIndexCardDraw == 1) {
            // The bottom shows the card after all halves in flight. For example, index 1 with two
            // halves shows card 3.
            iCurrIndex = iCurrentIndexCard + iIndexCardDraw;
            textureDown = (iCurrIndex < iTotalCard && iCurrIndex >= 0) ? mTextures[iCurrIndex] : mTextureBackground;
            mPaperBottom.mTextureDraw = textureDown;
            mPaperBottom.draw(gl10);
        }
        if (arrayControlDraw != null) {

            while (!arrayControlDraw.isEmpty()) {
                paperDraw = arrayControlDraw.poll();
                int iIndexArray = paperDraw.getIndexArray();
                Texture textU = null;
                Texture textL = null;

                iCurrIndex = iCurrentIndexCard + iIndexArray;
                textU = (iCurrIndex >= 0 && iCurrIndex < iTotalCard) ? mTextures[iCurrIndex] : mTextureBackground;
                iCurrIndex = iCurrentIndexCard + iIndexArray + 1;
                textL = (iCurrIndex >= 0 && iCurrIndex < iTotalCard) ? mTextures[iCurrIndex] : mTextureBackground;

                paperDraw.setTexture(textU, textL);
                paperDraw.setDrawShadow(true);
                paperDraw.draw(gl10);
            }
            // Bounces only when the single clamped half remains at index -1.
            if (iIndexCardDraw == 1 && iCurrentIndexCard == -1 && arrLimit) {
                // Smooth multicard
                if(mPaperControls.size() == 1) {
                    iCurrentIndexCard =  0;
                    mStateController.setStateRotate(StateController.STATE_AUTO_NEXT);
                }
            }
        }
        mFlipControlListener.onRequestRender();
    }
    /**
     * Draw Manual next : left to right. Ước lượng góc quay của action MOVE
     */
    public void drawNextManual(GL10 gl10) {
        // Draws the single dragged half at the angle the StateController reports, capped at 180.
        // The index must be at least 1, because the top shows card index-1 and the bottom the
        // current card.
        if (iCurrentIndexCard <= 0 || iCurrentIndexCard > iTotalCard) {
            return;
        }
        boolean bDrawBottom = true;
        float tempAngle = mStateController.getAngle();
        tempAngle = tempAngle >= 180 ? 180 : tempAngle;
        PaperControl[] arrDraw = null;
        synchronized (mPaperControls) {
            if (mPaperControls.size() > 0) {
                arrDraw = new PaperControl[1];
                boolean bCheckToDraw = true;
                PaperControl temp = mPaperControls.get(0);
                // At the last card the drag is held at ANGLE_LIMIT_NEXT, so the page lifts but
                // cannot be turned over.
                if (iCurrentIndexCard == iTotalCard) {
                    tempAngle = tempAngle > ANGLE_LIMIT_NEXT ? ANGLE_LIMIT_NEXT : tempAngle;
                }
                float mAngle = temp.setmAngle(tempAngle);

                if (mAngle < 15 && mAngle > 0) {
                    bDrawBottom = false;
                }
                if (bCheckToDraw) {
                    arrDraw[0] = temp;
                }

            }
        }

        // The bottom shows the current card, or the background when the index equals iTotalCard.
        int iCurrIndex = iCurrentIndexCard;
        textureDown = iCurrIndex >= 0 && iCurrIndex < iTotalCard ? mTextures[iCurrIndex] : mTextureBackground;
        mPaperBottom.mTextureDraw = textureDown;
        if (bDrawBottom) {
            mPaperBottom.draw(gl10);
        }

        iCurrIndex = iCurrentIndexCard - 1;
        textureUp =  iCurrIndex >= 0 && iCurrIndex < iTotalCard ? mTextures[iCurrIndex] : mTextureBackground;
        mPaperTop.mTextureDraw = textureUp;
        mPaperTop.draw(gl10);

        if (arrDraw != null) {
            PaperControl paperDraw = arrDraw[0];
            // Past the last card the half pairs the previous card with the background.
            if(iCurrentIndexCard < iTotalCard) {
                paperDraw.setTexture(textureUp, textureDown);
            } else {
                if (iCurrentIndexCard - 1 >= 0) {
                    paperDraw.setTexture(textureUp, mTextureBackground);
                }
            }
            paperDraw.setDrawShadow(true);
            paperDraw.draw(gl10);
        }
    }
    /**
     * Draw Manual pre : right to left. Ước lượng góc quay của action MOVE
     */
    public void drawPreManual(GL10 gl10) {
        // Draws the single dragged half backwards, with the top showing the current card and the
        // bottom showing the next one. At index -1 the top becomes the pull-to-refresh page
        // instead.
        if (iCurrentIndexCard < -1 || iCurrentIndexCard >= iTotalCard) {
            return;
        }
        boolean bDrawTop = true;
        float tempAngle = mStateController.getAngle();
        tempAngle = tempAngle >= 180 ? 180 : tempAngle;
        PaperControl[] arrDraw = null;
        synchronized (mPaperControls) {
            if (mPaperControls.size() > 0) {
                arrDraw = new PaperControl[1];
                boolean bCheckToDraw = true;
                PaperControl temp = mPaperControls.get(0);
                // Before the first card the angle is held at 100 or above, so the refresh page can
                // only be partly uncovered.
                if (iCurrentIndexCard == -1) {
                    tempAngle = tempAngle < ANGLE_LIMIT_PRE ? ANGLE_LIMIT_PRE : tempAngle;
                }
                float mAngle = temp.setmAngle(tempAngle);

                if (mAngle > 165 && mAngle < 180) {
                    bDrawTop = false;
                }
                if (bCheckToDraw) {
                    arrDraw[0] = temp;
                }

            }
        }

        int iCurrIndex = iCurrentIndexCard;
        if (iCurrIndex >= 0) {
            textureUp = mTextures[iCurrIndex];
            mPaperTop.setDrawReload(false);
        } else {
            // Index -1 marks the drag as a pull-to-refresh and draws the background with the
            // refresh arrow on the top half.
            mStateController.setIsPullToRefresh(true);
            textureUp = mTextureBackground;
            mPaperTop.textButtonRefresh = mTextureButtonRefresh;
            mPaperTop.setDrawReload(true);
            // For example, a drag angle of 120 shows the flip-down text upright, and 110 shows the
            // release text rotated 180.
            if (tempAngle > ANGLE_PULL_TO_REFRESH) {
                mPaperTop.textFlip = mTextureTextFlip;
                mPaperTop.setAngleRotation(0);
            } else {
                mPaperTop.textFlip = mTextureTextRefresh;
                mPaperTop.setAngleRotation(180);
            }
        }
        mPaperTop.mTextureDraw = textureUp;
        // An extra render is requested only when the top half reports from draw that it wants one.
        if (bDrawTop && mPaperTop.draw(gl10)) {
            mFlipControlListener.onRequestRender();
        }

        iCurrIndex = iCurrentIndexCard + 1;
        textureDown = iCurrIndex >= 0 && iCurrIndex < iTotalCard ? mTextures[iCurrIndex] : mTextureBackground;
        mPaperBottom.mTextureDraw = textureDown;
        mPaperBottom.draw(gl10);
        if (arrDraw != null) {
            PaperControl paperDraw = arrDraw[0];
            // Before the first card, the half shows the background on one face and the first card
            // on the other.
            if(iCurrentIndexCard >= 0) {
                paperDraw.setTexture(textureUp, textureDown);
            } else {
                paperDraw.setTexture(mTextureBackground, textureDown);
            }            
            paperDraw.setDrawShadow(true);            
            paperDraw.draw(gl10);
        }
    }
    /**
     * Draw Free (bo chuyen ) 
     */
    public void drawFree(GL10 gl10) {
        // Draws the resting page: top and bottom both use the current card's texture, or the
        // refresh background at index -1.
        if (iCurrentIndexCard < -1 || iCurrentIndexCard >= iTotalCard) {
            return;
        }
        Texture textureUp;
        if (iCurrentIndexCard >= 0) {
            textureUp = mTextures[iCurrentIndexCard];
            mPaperTop.setDrawReload(false);
        } else {
            mStateController.setIsPullToRefresh(true);
            textureUp = mTextureBackground;
            mPaperTop.textButtonRefresh = mTextureButtonRefresh;
            mPaperTop.setDrawReload(true);
        }
        mPaperTop.mTextureDraw = textureUp;
        mPaperTop.draw(gl10);
        
        Texture textureDown = textureUp;
        mPaperBottom.mTextureDraw = textureDown;
        mPaperBottom.draw(gl10);
    }

    /**
     * Creates at most one missing effect texture per call, in the fixed order background, refresh
     * arrow, flip text, release text. The text textures use the arrow's stored size for placement,
     * so the arrow must exist first. The post-increment allows calls while the counter is 0..6,
     * which is seven attempts. Returns true only when this call created something.
     */
    private boolean checkTextureEffect() {
        boolean isCreateTexture = false;
        if(iTimeoutCreateTextureEffect++ <= 6) {
            if(!Utils.isValidTexture(mTextureBackground)) {
                // Take screenshot of the background view
                isCreateTexture = createTextureBackground();                
            } else if (!Utils.isValidTexture(mTextureButtonRefresh)) {
                // Create arrow refresh
                isCreateTexture = createTextureButtonRefresh();   
            } else if (!Utils.isValidTexture(mTextureTextFlip)) {
                mTextureTextFlip = createTextureWithText("Flip Down to Refresh", mTextureButtonRefresh);
                isCreateTexture = true;   
            } else if (!Utils.isValidTexture(mTextureTextRefresh)) {
                mTextureTextRefresh = createTextureWithText("Release to Refresh", mTextureButtonRefresh);
                isCreateTexture = true;   
            }
        }        
        return isCreateTexture;
    }
    /**
     * Captures mViewBackground through Utils.takeScreenshot and uploads it. Returns false when no
     * view is set or no bitmap comes back, so a later frame can retry.
     */
    private boolean createTextureBackground() {
        boolean isCreateTexture = true;
        if (mViewBackground == null) {
            Log.e(TAG, "View background is null, Please insert imageView id: image_background into layout FlipView");
            isCreateTexture = false;
        } else {
            if (isCreateTexture) {
                WeakReference<View> root = new WeakReference<View>(mViewBackground);
                Bitmap bm = Utils.takeScreenshot(root.get());
                Logger.d(TAG, "width view background :" + root.get().getWidth());
                Logger.d(TAG, "height view background :" + root.get().getHeight());
                if (bm != null) {                    
                    // The bitmap is recycled once the texture is created from it.
                    mTextureBackground = Texture.createTexture(bm);
                    bm.recycle();
                } else {
                    isCreateTexture = false;
                }
            }
        }
        return isCreateTexture;
    }    
    /**
     * Paints the refresh arrow onto a transparent full-screen bitmap, offset by half its intrinsic
     * size. For example, a 64-pixel drawable gets bounds 32..96 on both axes. The intrinsic size
     * is stored on the texture so the text can be placed beside the arrow.
     */
    private boolean createTextureButtonRefresh() {
        boolean isCreateTexture = true;
        
        Bitmap mBgArrow = Bitmap.createBitmap(mWidthScreen, mHeightScreen, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mBgArrow);
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.pull_refresh);
        drawable.draw(mCanvas);
        drawable.setBounds(drawable.getIntrinsicWidth() / 2, drawable.getIntrinsicHeight() / 2, drawable.getIntrinsicWidth() * 3 / 2, drawable.getIntrinsicHeight() * 3 / 2);
        drawable.draw(mCanvas);
        if (mBgArrow != null) {
            mTextureButtonRefresh = Texture.createTextureTransparent(mBgArrow);
            mTextureButtonRefresh.setcWidth(drawable.getIntrinsicWidth());
            mTextureButtonRefresh.setcHeight(drawable.getIntrinsicHeight());
            mBgArrow.recycle();            
        } else {
            isCreateTexture = false;
        }
        return isCreateTexture;
    }    
    /**
     * Draws white, bold, anti-aliased text onto a transparent full-screen bitmap. The baseline
     * starts at twice the arrow width and at the arrow height plus half the text size. For
     * example, a 64x64 arrow and size 30 give (128, 79).
     */
    private Texture createTextureWithText(String text, Texture textureAlign) {
        Bitmap mBgText = Bitmap.createBitmap(mWidthScreen, mHeightScreen, Bitmap.Config.ARGB_8888);        
        mBgText.eraseColor(Color.TRANSPARENT);
        Canvas mCanvasText = new Canvas(mBgText);
        Paint mPaintText = new Paint();    

        int textSize = Utils.getTextSizeRatio(mContext);
        
        mPaintText.setTextSize(textSize);
        mPaintText.setFakeBoldText(true);
        mPaintText.setAntiAlias(true);
        mPaintText.setARGB(0xff, 0xff, 0xff, 0xff);

        mCanvasText.drawText(text, textureAlign.getcWidth()*2, textureAlign.getcHeight() + textSize/2, mPaintText);
        
        Texture textureText = null;
        if (mBgText != null) {
            textureText = Texture.createTextureTransparent(mBgText);
            mBgText.recycle();
        }
        return textureText;
    }
    /**
     * Synchronized so the StateController reference is seen consistently across the UI and GL
     * threads.
     */
    protected synchronized void setStateController(StateController state) {
        this.mStateController = state;
    }
    protected synchronized StateController getStateController() {
        return this.mStateController;
    }
   
    /**
     * Synchronized like its getter, because bufferCoordinate may set the flag while draw or
     * initData reads it.
     */
    private synchronized void setCoodnateBuffer(boolean result) {
        this.isCoodnateBuffer = result;
    }

    private synchronized boolean isCoodnateBuffer() {
        return isCoodnateBuffer;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }
    
    /**
     * Returns Utils.isValidTexture for the slot. Positions outside the array report true, so
     * callers treat them as needing no screenshot.
     */
    public boolean checkInvalidTexture(int iPositionCheck) {
        if(iPositionCheck < mTextures.length && iPositionCheck >= 0) {
            return Utils.isValidTexture(mTextures[iPositionCheck]);
        } else {
            return true;
        }
    }

    public FlipControlListener getFlipControlListener() {
        return mFlipControlListener;
    }

    public void setFlipControlListener(FlipControlListener flipControlListener) {
        this.mFlipControlListener = flipControlListener;
    }

    /**
     * Screenshots the card view into slot cardIndex, queueing the old texture for recycling first.
     * Returns false when the view is null, the index is not below the array length, or no bitmap
     * or texture is produced.
     */
    public boolean createTexture(int cardIndex, View card) {
        boolean isCreateTexture = true;
        if (card != null && cardIndex < mTextures.length) { // Kiem tra view co
                                                            // khac null ko
            WeakReference<View> root = new WeakReference<View>(card);
            if (root != null) { // kiem tra weak ref co khac null ko
                Bitmap bm = Utils.takeScreenshot(root.get());

                if (bm != null) {
                    Texture temp = Texture.createTexture(bm);
                    if (temp != null) {                        
                        // Recycle Texture hien tai
                        recycleTexture(cardIndex);                          
                        mTextures[cardIndex] = temp;                        
                        Logger.d(TAG, "Take Texture is ok" + cardIndex);
                    } else {
                        isCreateTexture = false;
                    }
                    bm.recycle();

                    // Any captured bitmap, even one whose upload failed, ends the first-texture
                    // wait and enables card drawing.
                    if(isFirstCreateTexture) {
                        isFirstCreateTexture = false;
                        isDrawCard = true;
                    }
                } else {
                    isCreateTexture = false;
                }
            } else {
                isCreateTexture = false;
            }
        } else {
            isCreateTexture = false;
        }

        return isCreateTexture;
    }
    /**
     * Same capture as createTexture, but it returns false by default and never changes
     * isFirstCreateTexture or isDrawCard, so it only refreshes decks that are already drawing.
     */
    public boolean createTextureRefresh(int cardIndex, View card) {
        boolean isCreateTexture = false;
        if (card != null && cardIndex < mTextures.length) { // Kiem tra view co
                                                            // khac null ko
            WeakReference<View> root = new WeakReference<View>(card);
            if (root != null) { // kiem tra weak ref co khac null ko
                Bitmap bm = Utils.takeScreenshot(root.get());
                
                if (bm != null) {
                    Texture temp = Texture.createTexture(bm);
                    if (temp != null) {
                        recycleTexture(cardIndex);
                        mTextures[cardIndex] = temp;
                        Logger.d(TAG, "Take Texture is ok" + cardIndex);                        
                        isCreateTexture = true;
                    } else {
                        Logger.d(TAG, "Take Texture is fail" + cardIndex);
                        isCreateTexture = false;
                    }               
                    bm.recycle();
                }
            }
        }

        return isCreateTexture;
    }

    /**
     * Uploads a ready bitmap into slot iCardIndex. The bitmap is recycled here whether or not the
     * upload succeeds, so the caller must not use it afterwards.
     */
    public boolean createTextureRefresh(int iCardIndex, Bitmap bm) {
        boolean isCreateTexture = false;
        if (iCardIndex >= iTotalCard) {
            isCreateTexture = false;
        }

        if (bm != null) {
            Texture temp = Texture.createTexture(bm);
            if (temp != null) {
                // Recycle Texture
                recycleTexture(iCardIndex);
                mTextures[iCardIndex] = temp;
                isCreateTexture = true;
            } else {
                isCreateTexture = false;
            }
            bm.recycle();
            // Like createTexture, the first bitmap given enables card drawing.
            if (isFirstCreateTexture) {
                isFirstCreateTexture = false;
                isDrawCard = true;
            }
        }

        return isCreateTexture;
    }

    /**
     * Texture coordinates are fractions of the texture size, so only the screen-sized region of
     * each texture is sampled. For example, a 480x800 screen on a 512x1024 texture gives u up to
     * 0.9375 and the midpoint v 0.390625. Each array is built only once, so later calls keep the
     * first sizes; a successful call marks the manager ready.
     */
    private boolean bufferCoordinate(int mTextureW, int mTextureH) {
        boolean isBufferCoord = true;
        if (mTextureW > 0 && mTextureH > 0) {
            Logger.d(TAG, "Begin make Coordinate texture ...........");
            if (mCoordTop == null) {
                // The top face maps v from 0 at the screen top to the midpoint, matching the
                // vertex order (0,H), (0,H/2), (W,H/2), (W,H).
                mCoordTop = new float[] { 0.0f, 0.0f, 0.0f, ((float) mHeightScreen / (float)2) / mTextureH, (float)mWidthScreen / (float)mTextureW,
                        ((float) mHeightScreen / (float)2) / mTextureH, (float)mWidthScreen / (float)mTextureW, 0.0f, };
                mPaperTop.setCoordTopFace(mCoordTop);
            }

            if (mCoordBottomFace == null) {
                // The bottom face samples from the midpoint down, for example v 0.390625 to
                // 0.78125 in the example above.
                mCoordBottomFace = new float[] { 0.0f, (float)mHeightScreen / (float)mTextureH / 2f, 0.0f, (float)mHeightScreen / (float)mTextureH, (float)mWidthScreen / (float)mTextureW,
                        (float)mHeightScreen / (float)mTextureH, (float)mWidthScreen / (float)mTextureW, (float)mHeightScreen / (float)mTextureH / 2f, };
                mPaperBottom.setCoordFace(mCoordBottomFace);
                mPaperControl.setCoordFace(mCoordBottomFace);
            }
            if (mCoordBottomBackFace == null) {
                // The back face reuses the top half of the image, so a half turned past 90 degrees
                // shows the upper part of its card.
                mCoordBottomBackFace = new float[] { 0.0f, (float)mHeightScreen / (float)mTextureH / 2f, 0.0f, 0.0f, (float)mWidthScreen / (float)mTextureW,
                        0.0f, (float)mWidthScreen / (float)mTextureW, (float)mHeightScreen / (float)mTextureH / 2f, };
                mPaperControl.setCoordBackFace(mCoordBottomBackFace);
            }
            setCoodnateBuffer(true);
            Logger.d(TAG, "Finished make Coordinate texture ...........");
        } else {
            Logger.e(TAG, "Can't make Coordinate texture...");
            isBufferCoord = false;
        }
        return isBufferCoord;
    }
}

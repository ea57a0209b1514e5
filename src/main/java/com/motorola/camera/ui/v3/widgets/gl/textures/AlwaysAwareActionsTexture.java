/*
 * Draws an overlay panel with a title bar, a grid of action buttons and an optional pick list for
 * multi-intent actions. setViewSize must come before loadTexture, which sizes every child from the
 * view width and surface density; setButtons then fills the grid and lays out full mode. Touches
 * go to the pick list first, then the grid, then the background, whose tap reaches onTitleClicked.
 * The panel can slide between full and collapsed (title-only) forms, and animateHide fades it out
 * and hides it. Button taps and list picks go to the listener as TidbitAction objects.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.opengl.Matrix;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;

import com.motorola.camera.CameraApp;
import com.motorola.camera.OnAlwaysAwareActionListener;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.detector.results.tidbit.actions.IntentAction;
import com.motorola.camera.detector.results.tidbit.actions.MultiIntentAction;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction.Resource;
import com.motorola.camera.ui.v3.widgets.gl.AnimationTracker;
import com.motorola.camera.ui.v3.widgets.gl.ListAdapter;
import com.motorola.camera.ui.v3.widgets.gl.RectWrapper;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.animations.FadeAnimation;
import com.motorola.camera.ui.v3.widgets.gl.animations.TranslateAnimation;
import com.motorola.camera.ui.v3.widgets.gl.iGlComponent;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;
import com.motorola.camera.ui.v3.widgets.gl.iTextureManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AlwaysAwareActionsTexture extends Texture implements ListTexture.ListSizeChanged {
    private static final String TAG = AlwaysAwareActionsTexture.class.getSimpleName();

    /**
     * Read from app resources once, when the class loads; the same color on all four corners of
     * the frame gives a flat fill.
     */
    private static final int BACKGROUND_COLOR = CameraApp.getInstance().getColor(R.color.topbar_list_background);
    private static final float TITLE_TEXT_SIZE = 16.0f;
    /**
     * Sizes here are in dp and are multiplied by mDensity at layout time, e.g. at density 3 the
     * title height of 40 becomes 120 px.
     */
    public static final float BACKGROUND_PADDING = 10.0f;
    private static final float TITLE_HEIGHT = 40.0f;
    private static final float BUTTON_HEIGHT = 40.0f;
    private static final int BUTTONS_PER_ROW  = 4;
    /**
     * Size of the pooled list item set; any intents beyond this count are not shown.
     */
    private static final int MAX_MULTI_OPTIONS = 5;
    /**
     * Keys into mAnimationTracker, so starting a new slide or fade cancels the running one of the
     * same kind.
     */
    private static final int TRANS_ANIM = 1;
    private static final int FADE_ANIM = 2;
    private static final float SLIDE_VELOCITY = 0.1f;
    private static final long FADE_DURATION = 300;
    private static final long FADE_DURATION_FAST = 100;

    private static final String SPACE = " ";
    /**
     * Tabs, newlines and carriage returns become spaces so a title or list label stays on one
     * line.
     */
    private static final String NEWLINE_REGEX = "[\\t\\n\\r]";
    private static final String ELLIPSIS = "...";
    /**
     * Longer text is cut to 30 characters plus the ellipsis, so a shown label is at most 33
     * characters.
     */
    private static final int MAX_TEXT_LENGTH = 30;

    private float mDensity;
    private iGlComponent mComponent;
    private OnAlwaysAwareActionListener mActionListener;
    private PointF mLayoutSize;
    private PreviewSize mViewSize;
    private FrameTexture mBackgroundTex;
    private TextTexture mTitleTexture;
    /**
     * One button per Resource value, built once in the constructor and reused for every new action
     * set.
     */
    private Map<Resource, AlwaysAwareActionButtonTexture> mButtonTextures;
    /**
     * Recreated in each loadTexture; as a LinkedHashMap it keeps the order of the actions list,
     * and a repeated resource keeps its first slot but its last action.
     */
    private Map<Resource, TidbitAction> mObjectActions;
    AlwaysAwareActionButtonTexture mMultiListButtonTexture;
    /**
     * Reused item pool for the multi-intent list, filled again on each showMultiActions.
     */
    private List<PopupListItem> mListTextures;
    private GridLayoutTexture mGridTexture;
    private ListAdapter mListAdapter;
    private ListTexture mMultiList;
    private ListAdapter mMultiListAdapter;
    private AnimationTracker mAnimationTracker;
    private boolean mCollapsed = false;
    private boolean mMultiView = false;

    /**
     * Builds the child textures once; sizes and GL resources are set later in loadTexture.
     */
    public AlwaysAwareActionsTexture(iTextureManager textureManager, iRenderer renderer, iGlComponent glComponent,
            OnAlwaysAwareActionListener actionListener) {
        super(renderer);

        mAnimationTracker = new AnimationTracker();
        mComponent = glComponent;
        mActionListener = actionListener;

        // A background tap is sent to onTitleClicked.
        mBackgroundTex = new FrameTexture(mRenderer, new int[] {
                BACKGROUND_COLOR, BACKGROUND_COLOR, BACKGROUND_COLOR, BACKGROUND_COLOR}, false) {
            @Override
            protected void onSingleTap(PointF location, long downTime, long curTime) {
                onTitleClicked();
            }
        };
        mTitleTexture = new TextTexture(mRenderer, "", TITLE_TEXT_SIZE, Color.WHITE, 0);

        mButtonTextures = new HashMap<Resource, AlwaysAwareActionButtonTexture>(Resource.values().length);

        // Each button captures its resource, so a click looks up whichever action setButtons last
        // stored for that resource.
        for(final Resource resource:Resource.values()){
            AlwaysAwareActionButtonTexture buttonTex = new AlwaysAwareActionButtonTexture(mRenderer, resource.getIcon()){

                @Override
                public void onClick() {
                    handleAction(resource);
                }

            };

            mButtonTextures.put(resource, buttonTex);
        }

        // Its DIAL icon is only a start value; showMultiActions replaces it with the icon of the
        // shown action.
        mMultiListButtonTexture = new AlwaysAwareActionButtonTexture(mRenderer, Resource.DIAL.getIcon());

        mListTextures = new ArrayList<PopupListItem>();
        for (int i = 0; i < MAX_MULTI_OPTIONS; i++){
            PopupListItem popupListItem = new PopupListItem(mRenderer);
            mListTextures.add(popupListItem);
        }

        mGridTexture = new GridLayoutTexture(textureManager, mRenderer, mComponent);
        mGridTexture.setColumns(BUTTONS_PER_ROW);
        mListAdapter = new ListAdapter();
        mGridTexture.setAdapter(mListAdapter);
        // Registers for grid size changes; onListSizeChange does nothing in this class.
        mGridTexture.setListSizeChangeListener(this);

        mMultiList = new ListTexture(textureManager, mRenderer, mComponent);
        mMultiListAdapter = new ListAdapter();
        mMultiList.setAdapter(mMultiListAdapter);
    }

    /**
     * Throws if setViewSize was not called first. It discards any earlier actions and starts with
     * a layout only tall enough for the title, e.g. (40 + 2·10)·3 = 180 px at density 3.
     */
    @Override
    public synchronized void loadTexture(){
        mDensity = mRenderer.getSurfaceDensity();
        mObjectActions = new LinkedHashMap<Resource, TidbitAction>();

        if(mViewSize == null){
            throw new RuntimeException("view size needs to be defined before loading");
        }
        mLayoutSize = new PointF(mViewSize.width, (TITLE_HEIGHT + 2.0f * BACKGROUND_PADDING) * mDensity);

        mBackgroundTex.loadTexture();
        // Post scale takes half extents: with width 1080 and density 3 the half width is 540 − 30
        // = 510, a 1020 px frame that leaves one padding on each side, and the half height is 60.
        mBackgroundTex.setPostScale((mLayoutSize.x / 2.0f) - (mDensity * BACKGROUND_PADDING),
                mDensity * TITLE_HEIGHT / 2.0f, 1);
        // Moves the frame so that its top edge sits one padding below the top of the layout.
        mBackgroundTex.setPostTranslation(0, (mLayoutSize.y / 2.0f) - (mDensity * BACKGROUND_PADDING) -
                (mBackgroundTex.getScaledHeight() / 2.0f), 0);
        mBackgroundTex.setClickable(true);
        mBackgroundTex.setVisibility(true);

        mTitleTexture.setPostTranslation(mBackgroundTex.getPostTranslation());
        mTitleTexture.setTextAlign(Paint.Align.LEFT);
        // Title text wraps inside the frame width minus one padding on each side.
        mTitleTexture.setWordWrapWidth((int)(mBackgroundTex.getScaledWidth() -
                2.0f * mDensity * BACKGROUND_PADDING));
        mTitleTexture.loadTexture();

        for(AlwaysAwareActionButtonTexture buttonTex : mButtonTextures.values()){
            // Each button takes a quarter of the frame width (integer division, e.g. 1020/4 = 255
            // px) and is 40 dp tall.
            buttonTex.setViewSize(new PreviewSize((int)mBackgroundTex.getScaledWidth()/BUTTONS_PER_ROW,
                    (int)(mDensity * BUTTON_HEIGHT)));
            buttonTex.loadTexture();
            buttonTex.setObserver(mGridTexture);
        }
        mGridTexture.loadTexture();

        for (PopupListItem popupListItem : mListTextures){
            popupListItem.loadTexture();
        }

        mMultiList.loadTexture();
        mMultiListButtonTexture.setViewSize(new PreviewSize((int)mBackgroundTex.getScaledWidth()/BUTTONS_PER_ROW,
                (int)(mDensity * BUTTON_HEIGHT)));
        mMultiListButtonTexture.loadTexture();
        // The pick list and its icon start hidden and are shown only by showMultiActions.
        mMultiList.setVisibility(false);
        mMultiList.setOnItemClickListener(mMultiListClickListener);
        mMultiListButtonTexture.setVisibility(false);
    }

    /**
     * Only buttons for resources stored by setButtons are in the grid, so the lookup finds the
     * action last set for this resource.
     */
    private void handleAction(Resource resource){
        mActionListener.onActionSelected(mObjectActions.get(resource));
    }

    /**
     * Hides the grid and fills pooled items from the action's intents. It then puts the icon
     * button at the left under the title and the list to its right, and grows the background to
     * cover title and list. mLayoutSize is left as it was, so loadTexture must have run.
     */
    public void showMultiActions(MultiIntentAction multiAction){
        mGridTexture.setVisibility(false);

        mMultiListButtonTexture.setResource(multiAction.mResource.getIcon());
        mMultiListAdapter.clear();
        Iterator<PopupListItem> iterator = mListTextures.iterator();
        // Intents are paired in order with pool items; the loop stops once all five items are
        // used.
        for (Pair<String, Intent> p : ((MultiIntentAction.MultiIntent) multiAction.getData()).getIntents()) {
            if (!iterator.hasNext()) {
                break;
            }
            PopupListItem popupTexture = iterator.next();
            // Each item fills the grid width minus the icon button width, at the button's height.
            popupTexture.setViewSize(new PreviewSize((int) (mGridTexture.getLayoutSize().x - mMultiListButtonTexture.getLayoutSize().x),
                    (int) mMultiListButtonTexture.getLayoutSize().y));
            String text = p.first.replaceAll(NEWLINE_REGEX, SPACE);
            if (text.length() > MAX_TEXT_LENGTH) {
                text = text.substring(0, MAX_TEXT_LENGTH) + ELLIPSIS;
            }
            popupTexture.setValueAndText(multiAction, text);
            popupTexture.setColors(AlwaysAwareActionButtonTexture.PRESSED_COLOR, 0);
            popupTexture.setSelected(false);
            popupTexture.setObserver(mMultiList);
            mMultiListAdapter.add(popupTexture);
        }

        mMultiList.setVisibility(true);
        mMultiListButtonTexture.setVisibility(true);

        // x is the left edge plus one padding plus half the button width; y is just below the
        // title bar.
        mMultiListButtonTexture.setPostTranslation(-mLayoutSize.x/2.0f+mDensity*BACKGROUND_PADDING+
                mMultiListButtonTexture.getLayoutSize().x/2.0f,
                mLayoutSize.y/2.0f-mDensity*BACKGROUND_PADDING-mDensity*TITLE_HEIGHT-
                mMultiListButtonTexture.getLayoutSize().y/2.0f,0);

        mMultiList.setPostTranslation(-mLayoutSize.x/2.0f+mDensity*BACKGROUND_PADDING+
                mMultiListButtonTexture.getLayoutSize().x+mMultiList.getLayoutSize().x/2.0f,
                mLayoutSize.y/2.0f-mDensity*BACKGROUND_PADDING-mDensity*TITLE_HEIGHT-
                mMultiList.getLayoutSize().y/2.0f,0);

        // The background's half height becomes half of title plus list height, and its translation
        // keeps its top edge one padding below the layout top.
        Vector3F scale = mBackgroundTex.getPostScale();
        scale.y = (TITLE_HEIGHT * mDensity + mMultiList.getLayoutSize().y)/2.0f;
        mBackgroundTex.setPostScale(scale);
        mBackgroundTex.setPostTranslation(0, (mLayoutSize.y / 2.0f) - (mDensity * BACKGROUND_PADDING) -
                scale.y, 0);

        mMultiView = true;
    }

    /**
     * Only hides the list parts and clears the flag; setFullMode calls this before it lays out the
     * grid again.
     */
    public void hideMultiActions(){
        mMultiList.setVisibility(false);
        mMultiListButtonTexture.setVisibility(false);
        mMultiView = false;
    }

    /**
     * Items were added in intent order, so the clicked position indexes the same intent list. The
     * choice is sent as a new IntentAction that carries the multi action's resource.
     */
    ListTexture.OnItemClickListener mMultiListClickListener = new ListTexture.OnItemClickListener(){

        @Override
        public void onItemClick(ListTexture parent, Texture v, int position) {
            MultiIntentAction multiIntentAction = (MultiIntentAction) ((PopupListItem) v).getValue();
            ArrayList<Pair<String, Intent>> intents = new ArrayList<Pair<String, Intent>> (
                    ((MultiIntentAction.MultiIntent)multiIntentAction.getData()).getIntents());
            mActionListener.onActionSelected(new IntentAction(
                    multiIntentAction.mResource, intents.get(position).second));
        }

        // Highlights an item while it is pressed; the touch-up handler clears the highlight.
        @Override
        public void onItemTouchDown(ListTexture parent, Texture v, int position) {
            ((PopupListItem)v).setSelected(true);
        }

        @Override
        public void onItemTouchUp(ListTexture parent, Texture v, int position) {
            ((PopupListItem)v).setSelected(false);
        }

        @Override
        public void onEmptySpaceTouched(ListTexture parent) {}

    };

    /**
     * Also clears the view size, so setViewSize must be called again before the next loadTexture.
     */
    @Override
    public void unloadTexture(){
        mBackgroundTex.unloadTexture();
        mTitleTexture.unloadTexture();
        mGridTexture.unloadTexture();
        mMultiList.unloadTexture();

        for(AlwaysAwareActionButtonTexture buttonTex : mButtonTextures.values()){
            buttonTex.unloadTexture();
        }

        for(PopupListItem popupListItem : mListTextures){
            popupListItem.unloadTexture();
        }

        mMultiListButtonTexture.unloadTexture();

        mViewSize = null;
    }

    /**
     * Only the first string is used, and it is written back cleaned into the caller's list, so the
     * list must be mutable and not empty.
     */
    public void setTitle(List<String> titles){
        titles.set(0, titles.get(0).replaceAll(NEWLINE_REGEX," "));
        if(titles.get(0).length() > MAX_TEXT_LENGTH){
            titles.set(0, titles.get(0).substring(0, MAX_TEXT_LENGTH) + ELLIPSIS);
        }
        mTitleTexture.setText(titles.get(0));
    }

    /**
     * mObjectActions comes from loadTexture, so this must run after it. The grid is rebuilt in
     * action order, alpha is reset, and mCollapsed is cleared before setFullMode, so the layout is
     * set at once with no animation.
     */
    public void setButtons(List<TidbitAction> actions){

        mObjectActions.clear();
        for (TidbitAction action : actions) {
            mObjectActions.put(action.mResource, action);
        }

        mListAdapter.clear();

        for(TidbitAction.Resource resource : mObjectActions.keySet()){
            mListAdapter.add(mButtonTextures.get(resource));
        }

        mCollapsed = false;
        setAlpha(1.0f);
        setFullMode();
    }

    /**
     * Advances running slide and fade animations once per frame.
     */
    @Override
    public void onPreDraw(float[] viewMatrix, float[] projMatrix){
        mAnimationTracker.animationUpdate(viewMatrix);
    }

    /**
     * Lets the grid and list render their offscreen buffers before onDraw composites them.
     */
    @Override
    protected void onDrawFbo(float[] viewMatrix, float[] projMatrix){
        mGridTexture.drawFbo(viewMatrix, projMatrix);
        mMultiList.drawFbo(viewMatrix, projMatrix);
    }

    /**
     * Draws back to front: background, title, grid, then the list and its icon only while the list
     * is visible.
     */
    @Override
    protected synchronized void onDraw(float[] viewMatrix, float[] projMatrix){
        Matrix.setIdentityM(mMvpMatrix, 0);
        multiplyMatrix(mMvpMatrix, mMMatrix, viewMatrix);

        mBackgroundTex.draw(mMvpMatrix, projMatrix);
        mTitleTexture.draw(mMvpMatrix, projMatrix);
        mGridTexture.draw(mMvpMatrix, projMatrix);

        if(mMultiList.isVisible()){
            mMultiList.draw(mMvpMatrix, projMatrix);
            mMultiListButtonTexture.draw(mMvpMatrix, projMatrix);
        }
    }

    @Override
    public synchronized PointF getLayoutSize(){
        return mLayoutSize;
    }

    /**
     * The rectangle is centered on the origin, with y increasing upward (top is +height/2).
     */
    @Override
    public synchronized RectWrapper getRect(){
        PointF layoutSize = getLayoutSize();
        return new RectWrapper(layoutSize.x/-2.0f,
                layoutSize.y/2.0f,
                layoutSize.x/2.0f,
                layoutSize.y/-2.0f);
    }

    public void setViewSize(PreviewSize size){
        mViewSize = size;
    }

    @Override
    public void setDisplayOrientation(int orientation) {
        super.setDisplayOrientation(orientation);
    }

    /**
     * Does nothing and returns false while hidden. The event goes in panel coordinates to the
     * visible list, then the grid, then the background, stopping at the first handler; the
     * transformed copy is recycled afterwards.
     */
    @Override
    public boolean onUiEvent(MotionEvent motionEvent){
        boolean wasEventHandled = false;

        if(isVisible()){
            MotionEvent transformedEvent = undoMotionEventTransforms(motionEvent);
            if (mMultiList.isVisible()) {
                wasEventHandled = mMultiList.onUiEvent(transformedEvent);
            } else {
                wasEventHandled = false;
            }
            if (!wasEventHandled) {
                wasEventHandled = mGridTexture.isVisible() ? mGridTexture.onUiEvent(transformedEvent) : false;
            }
            if (!wasEventHandled) {
                wasEventHandled = mBackgroundTex.onUiEvent(transformedEvent);
            }
            transformedEvent.recycle();
        }

        return wasEventHandled;
    }

    /**
     * Hides the grid at once, then slides the background up to title-only size.
     */
    public void setCollapsedMode() {
        mCollapsed = true;
        mGridTexture.setVisibility(false);
        animateMode(false);
    }

    /**
     * Always hides the pick list. If collapsed it animates back open; otherwise it recomputes the
     * height from the row count and places the parts at once.
     */
    public void setFullMode() {
        hideMultiActions();
        if(mCollapsed) {
            mCollapsed = false;
            animateMode(true);
        } else {
            // Rows round up, e.g. 5 actions give ceil(5/4.0) = 2 rows, so height = (40 + 20 +
            // 80)·3 = 420 px at density 3.
            mLayoutSize = new PointF(mViewSize.width,
                    (TITLE_HEIGHT + 2.0f * BACKGROUND_PADDING
                            + (int) Math.ceil(mObjectActions.size() / (BUTTONS_PER_ROW * 1.0)) * BUTTON_HEIGHT)
                            * mDensity);
            placeForFullMode();
        }
    }

    public boolean isCollapsed() {
        return mCollapsed;
    }

    public boolean isMultiView() {
        return mMultiView;
    }

    /**
     * Slides the background between y = 0 (full) and the title center (collapsed), e.g. 210 − 30 −
     * 60 = 120 with a 420 px layout at density 3. Each step sets the half height to layout half −
     * padding − |y|, so the top edge stays fixed; at y = 120 that gives 60, the title's half
     * height.
     */
    private void animateMode(final boolean expand){

        mAnimationTracker.cancelAnimation(TRANS_ANIM);

        Vector3F final_position = new Vector3F(0, expand? 0 : mLayoutSize.y / 2.0f - BACKGROUND_PADDING * mDensity
                - TITLE_HEIGHT * mDensity / 2.0f, 0);

        TranslateAnimation translateAnimation = new TranslateAnimation(new AnimationCallbackAdapter(){
            @Override
            public void onAnimationStart(Animation animation){
                // Frames must render continuously while the slide runs; the collapse branch
                // returns to render-on-dirty when it ends.
                mRenderer.requestRenderContinuesly(mComponent);
            }

            @Override
            public void onAnimationStep(Animation animation, int constraint){
                float curHeight = Math.abs(mBackgroundTex.getPostTranslation().y);
                mBackgroundTex.setPostScale((mLayoutSize.x / 2.0f) - (mDensity * BACKGROUND_PADDING),
                        mLayoutSize.y / 2.0f - (mDensity * BACKGROUND_PADDING) - curHeight, 1);
            }

            @Override
            public void onAnimationEnd(Animation animation){
                if(expand) {
                    placeForFullMode();
                } else {
                    mBackgroundTex.setPostScale((mLayoutSize.x / 2.0f) - (BACKGROUND_PADDING * mDensity),
                            TITLE_HEIGHT * mDensity / 2.0f, 1);
                    mTitleTexture.setPostTranslation(mBackgroundTex.getPostTranslation());
                    mRenderer.requestRenderWhenDirty(mComponent);
                }
            }
        }, SLIDE_VELOCITY, mBackgroundTex.getPostTranslation(), final_position);

        translateAnimation.startAnimation(mBackgroundTex, mDisplayOrientation);
        translateAnimation.setInterpolator(new AccelerateInterpolator());

        mAnimationTracker.addAnimation(translateAnimation, TRANS_ANIM);
    }

    /**
     * Centers the background, sized to cover title plus grid, puts the title at the top, and puts
     * the grid one padding above the bottom of the layout.
     */
    private void placeForFullMode() {
        mBackgroundTex.setPostScale((mLayoutSize.x / 2.0f) - (BACKGROUND_PADDING * mDensity),
                TITLE_HEIGHT * mDensity / 2.0f + mGridTexture.getLayoutSize().y / 2.0f, 1);
        mBackgroundTex.setPostTranslation(0, 0, 0);
        mTitleTexture.setPostTranslation(0, mLayoutSize.y / 2.0f - BACKGROUND_PADDING * mDensity
                - TITLE_HEIGHT * mDensity / 2.0f, 0);
        mGridTexture.setPostTranslation(0, -mLayoutSize.y / 2.0f + BACKGROUND_PADDING * mDensity
                + mGridTexture.getLayoutSize().y / 2.0f, 0);
        mGridTexture.setVisibility(true);
    }

    /**
     * Does nothing if already hidden. Fades from the current alpha to zero over 100 ms (quick) or
     * 300 ms, then hides the panel and returns to render-on-dirty.
     */
    public void animateHide(boolean quick){
        if(isVisible()) {

            mAnimationTracker.cancelAnimation(FADE_ANIM);

            FadeAnimation fadeAnimation = new FadeAnimation(new AnimationCallbackAdapter(){
                @Override
                public void onAnimationStart(Animation animation){
                    mRenderer.requestRenderContinuesly(mComponent);
                }

                @Override
                public void onAnimationEnd(Animation animation){
                    AlwaysAwareActionsTexture.this.setVisibility(false);
                    mRenderer.requestRenderWhenDirty(mComponent);
                }
            }, quick ? FADE_DURATION_FAST : FADE_DURATION, getAlpha(), 0.0f,
                    Animation.RepeatMode.RESTART, 0);
            fadeAnimation.startAnimation(this, mDisplayOrientation);

            mAnimationTracker.addAnimation(fadeAnimation, FADE_ANIM);
        }
    }

    /**
     * Passes the alpha to every child so the whole panel fades as one.
     */
    @Override
    public synchronized void setAlpha(float alpha){
        super.setAlpha(alpha);


        mBackgroundTex.setAlpha(alpha);
        mTitleTexture.setAlpha(alpha);
        mGridTexture.setAlpha(alpha);
        mMultiList.setAlpha(alpha);
        mMultiListButtonTexture.setAlpha(alpha);
    }

    /**
     * Called on a background tap; does nothing here.
     */
    public void onTitleClicked() {};

    /**
     * Called when the grid's size changes; does nothing here.
     */
    @Override
    public void onListSizeChange(){};
}

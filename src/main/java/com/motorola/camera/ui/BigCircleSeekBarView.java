/*
 * Draws a large arc-shaped dial for one manual camera setting, chosen by the bigwheel_type
 * attribute, with evenly spaced text labels or icons and a pointer child that turns about the
 * circle's center to follow a finger. The XML constructor builds a circle 2308 px across, centered
 * on the screen width, whose top arc shows; it also reads the dial type and its labels and adds
 * the pointer as child 0. Touches near the circle line rotate the pointer, clamped to plus or
 * minus mStartDegrees from straight up. On up or cancel the angle snaps to the nearest step from
 * getMiniRotation and goes to the listener. The circle center is kept in static fields, so every
 * instance shares the last computed values.
 */
package com.motorola.camera.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.settings.ExposureCompSetting;
import com.motorola.camera.settings.IsoSetting;
import com.motorola.camera.settings.QcExposureTimeSetting;
import com.motorola.camera.settings.WhiteBalanceSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * The view draws the arc and the labels itself in onDraw and handles all touches; the pointer is
 * the inner BigBarView, rotated as a child.
 */
public class BigCircleSeekBarView extends RelativeLayout {

    public final static String TAG = BigCircleSeekBarView.class.getSimpleName();

    /*** 大圆圆心 X 坐标*/
    private static float cX = 0;
    /*** 大圆圆心 Y 坐标 */
    private static float cY = 0;

    /*** 未设置类型*/
    private static final int NOT_SET = -1;
    /*** 黑色圆弧宽度*/
    private static final int blackCircleHeight = 240;
    /*** 中心点到圆周的距离（即：半径）*/
    private int circleR = 1;

    /*** 在 onLayout 中使用  getHeight()*/
    float viewHeight = 0;
    /**
     * Optional; each callback site checks for null, so without a listener touches still move the
     * pointer but report nothing.
     */
    private OnBigWheelBarChangeListener mOnBigWheelBarChangeListener;

    /*** 触摸点到圆线的最大允许距离*/
    private int offsetToLine = 120;

    /**
     * The five type codes are the values TYPE is compared with in initMark, onDraw and
     * getMiniRotation; any other value, NOT_SET included, draws no marks and keeps a 1 degree
     * step.
     */
    private static final int ISO = 1;

    private static final int SHUTTER = 2;

    private static final int EXPOSURE = 0;

    private static final int MF = 3;

    private static final int WB = 4;

    /**
     * One decoded icon per allowed white balance value, in the setting's order, drawn from the
     * left end of the arc to the right end.
     */
    private List<Bitmap> mWhiteBlanceBitmaps = new ArrayList<Bitmap>();

    private List<String> mISOStrings = new ArrayList<String>();

    private List<String> mExpStrings = new ArrayList<String>();

    private List<String> mShutterStrings = new ArrayList<String>();
    private List<String> mMfStrings = new ArrayList<String>();

    /**
     * Dial kind, read once from the bigwheel_type attribute during construction.
     */
    private int TYPE = NOT_SET;

    private Paint mWhitePaint = new Paint();

    private Paint mBlackPaint = new Paint();

    private TextPaint mTextPaint = new TextPaint();

    private Path mLiteCircleLinePath = new Path();

    private Path mBlackCircleLinePath = new Path();

    /*** 用来定制某种标准中大圆的位置*/
    private RectF rectLiteCircleRectF = new RectF();

    /*** 黑色圆弧的位置*/
    private RectF blackCircleRectF = null;

    /*** 屏幕宽度*/
    private int mScreenWidth = 0;
    /*** 圆弧起始角度*/
    private float mStartAngle = -130f;

    /*** 圆弧扫过的角度*/
    private float mSweepAngle = 80f;

    /*** 指针指向外圆开始角度*/
    private int mStartDegrees;

    /**
     * Vertical position at which BigBarView draws its bitmap; initBarView replaces the 200 with a
     * dimension resource.
     */
    private float mBigBarViewFromTop = 200;

    /**
     * Angle at which the tick sound last played; during a move the sound plays again only after
     * the angle has moved more than one step away from it.
     */
    private float oldRotation = 0;

    /**
     * True from a down on the line until the next up or cancel; onDraw shows the black band only
     * then.
     */
    private boolean mIsCanshowBlackCircle = false;

    /**
     * Styled attributes for the dial; recycled at the end of the XML constructor, so only usable
     * during construction.
     */
    private TypedArray mArrayBigWheel = null;

    private RelativeLayout.LayoutParams mLayoutParams;

    /*** 文本实时宽高信息*/
    Rect mBoundsRect = new Rect();

    /**
     * The pointer; it is added at index 0, which is how rotationChildView and onLayout reach it
     * through getChildAt(0).
     */
    public BigBarView mBarView;

    private Resources mResources;

    private Context mContext;

    /**
     * Call order for one drag: onBigWheelTouchDown on a down near the line, onBigWheelBarChanging
     * on each move near it, then onBigWheelBarChanged followed by onBigWheelTouchUp on up or
     * cancel. Angles are degrees from straight up, positive clockwise.
     */
    public interface OnBigWheelBarChangeListener {

        void onBigWheelBarChanged(View view, float rotationValue);

        void onBigWheelTouchDown(View v);

        void onBigWheelTouchUp(View v, float rotationValue);

        void onBigWheelBarChanging(View v, float rotationValue);
    }

    /**
     * Keeps the context only; resources, paints, geometry and the pointer are not set up here, so
     * mBarView stays null.
     */
    public BigCircleSeekBarView(Context context) {
        super(context);
        mContext = context;
    }

    public BigCircleSeekBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }


    /**
     * Setup for XML inflation, where order matters: initPaint needs mResources,
     * calculateBigWheelPos needs the screen width, and initTypedArray and initBarView both read
     * mArrayBigWheel before it is recycled.
     */
    public BigCircleSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mResources = mContext.getResources();
        initPaint();
        getScreenSize();
        calculateBigWheelPos();
        initTypedArray(attrs);
        initBarView(context, attrs);
        mArrayBigWheel.recycle();

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (Util.DEBUG) {
                    Log.d(TAG, "onTouch()" + "CX : " + cX + "CY : " + cY);
                }
                if (Util.DEBUG) {
                    Log.d(TAG, "BigCircleSeekBarView-onTouch-- RawY: " + event.getRawY() +" Y : "+event.getRawX());
                }
                boolean onTouch = false;
                // Events near the circle line take this branch; off the line only up and cancel
                // are handled, so a drag that slides away from the line still snaps and reports
                // when the finger lifts.
                if (isTouchOnLine(event)) {
                    if (Util.DEBUG) {
                        Log.d(TAG, "touch on line");
                    }
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (null != mOnBigWheelBarChangeListener) {
                                mOnBigWheelBarChangeListener.onBigWheelTouchDown(v);
                            }
                            rotationChildView(event);
                            mIsCanshowBlackCircle = true;
                            onTouch = true;
                            invalidate();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Repeats the ring test with the move position; the pointer follows
                            // only while the finger stays within offsetToLine of the circle.
                            int dis = distance2Point((int) cX, (int) cY, (int) event.getX(), (int) event.getY());
                            if (Util.DEBUG) {
                                Log.d(TAG, "Circle R : " + circleR + "  dis: " + dis);
                            }
                            if (Math.abs(circleR - dis) <= offsetToLine) {
                                mIsCanshowBlackCircle = true;
                                rotationChildView(event);

                                float rotation = mBarView.getRotation();
                                float miniRotation = getMiniRotation();
                                // No rounding happens between the division and the multiplication,
                                // so this is the raw angle up to float error; listeners see it
                                // change smoothly, and snapping to a step is left to the up path.
                                rotation = (mStartDegrees + rotation) / miniRotation * miniRotation - mStartDegrees;
                                if (null != mOnBigWheelBarChangeListener) {
                                    mOnBigWheelBarChangeListener.onBigWheelBarChanging(BigCircleSeekBarView.this, rotation);
                                }

                                // With a 13.33 degree step and oldRotation 0, the sound first
                                // plays once the angle passes 13.33, and oldRotation then becomes
                                // that angle.
                                if (Math.abs(rotation - oldRotation) > miniRotation) {
                                    SettingSoundPlayer.getInstance().play();
                                    oldRotation = rotation;
                                }
                            }
                            onTouch = true;
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            float rotation = mBarView.getRotation();
                            float miniRotation = getMiniRotation();
                            // Snap: shift the range to 0..2*mStartDegrees, round to whole steps,
                            // shift back. With mStartDegrees 40 and step 13.33, a raw 10 gives 50
                            // / 13.33 = 3.75, rounded to 4, so 53.33 - 40 = 13.33.
                            rotation = Math.round((mStartDegrees + rotation) / miniRotation) * miniRotation - mStartDegrees;

                            // The pivot is set again before rotating so the pointer turns about
                            // the circle center rather than its own middle.
                            mBarView.setPivotX(cX);
                            mBarView.setPivotY(cY);
                            mBarView.setRotation(rotation);
                            // Back to the normal bitmap, since BigBarView shows the pressed one
                            // only for down and move.
                            mBarView.setCurrentState(MotionEvent.ACTION_UP);
                            if (Util.DEBUG) {
                                Log.d(TAG, "MotionEvent.ACTION_UP : " + mBarView.getRotation());
                            }
                            if (null != mOnBigWheelBarChangeListener) {
                                mOnBigWheelBarChangeListener.onBigWheelBarChanged(BigCircleSeekBarView.this, rotation);
                                mOnBigWheelBarChangeListener.onBigWheelTouchUp(v, rotation);
                            }
                            mIsCanshowBlackCircle = false;
                            onTouch = true;
                            break;
                    }
                } else {
                    if (Util.DEBUG) {
                        Log.d(TAG, "not touch on line");
                    }
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            // Same snap, redraw and report as the up path on the line, so lifting
                            // anywhere ends the drag consistently.
                            float rotation = mBarView.getRotation();
                            float miniRotation = getMiniRotation();
                            rotation = Math.round((mStartDegrees + rotation) / miniRotation) * miniRotation - mStartDegrees;
                            mBarView.setPivotX(cX);
                            mBarView.setPivotY(cY);
                            mBarView.setRotation(rotation);
                            mBarView.setCurrentState(MotionEvent.ACTION_UP);
                            if (Util.DEBUG) {
                                Log.d(TAG, "MotionEvent.ACTION_UP : " + mBarView.getRotation());
                            }
                            if (null != mOnBigWheelBarChangeListener) {
                                mOnBigWheelBarChangeListener.onBigWheelBarChanged(BigCircleSeekBarView.this, rotation);
                                mOnBigWheelBarChangeListener.onBigWheelTouchUp(v, rotation);
                            }
                            mIsCanshowBlackCircle = false;
                            onTouch = true;
                            break;
                    }

                }
                // False for a down or move off the line, which leaves those events unconsumed.
                return onTouch;
            }
        });
    }

    /***
     * 判断touch事件的点是否在大圆线上
     * @param event
     * @return 点击点是否在圆上
     */
    private boolean isTouchOnLine(MotionEvent event) {
        // A point counts when its distance from the center is within offsetToLine of circleR, a
        // ring 240 px wide; for circleR 1154 that is 1034 to 1274 px from the center.
        boolean isTouchOnLine = false;
        int dis = distance2Point((int) cX, (int) cY, (int) event.getX(), (int) event.getY());
        if (Util.DEBUG) {
            Log.d(TAG, "Circle R : " + circleR + "  dis: " + dis);
        }
        if (Math.abs(circleR - dis) <= offsetToLine) isTouchOnLine = true;
        return isTouchOnLine;
    }

    /***
     * 获取 两点之间的距离
     * @param point1_X 点1 的X轴坐标位置
     * @param point1_Y 点1 的Y轴坐标位置
     * @param point2_X 点2 的X轴坐标位置
     * @param point2_Y 点2 的Y轴坐标位置
     * @return 返回 两点之间的距离
     */
    private int distance2Point(int point1_X, int point1_Y, int point2_X, int point2_Y) {
        // Callers truncate the coordinates to int, and the square root is truncated too, so the
        // distance is whole pixels rounded down.
        int result = 0;
        float column = point1_X - point2_X;
        float row = point1_Y - point2_Y;
        result = (int) Math.sqrt(column * column + row * row);
        return result;
    }

    /*** 初始化大圆的位置*/
    private void calculateBigWheelPos() {
        mStartDegrees = mResources.getDimensionPixelSize(R.dimen.big_circle_seekbar_mark_start_degree);
        // The shift binds after the subtraction, so this is (2308 - width) / 2. For a 1080 px
        // screen it is 614, giving a rectangle from -614 to 1694 across: a square 2308 px wide
        // whose center lies at the screen's horizontal middle.
        float sideOverhang = 2308 - mScreenWidth >> 1;
        int topOffset = mResources.getDimensionPixelSize(R.dimen.big_circle_top_offset);
        rectLiteCircleRectF.set(-sideOverhang, topOffset, mScreenWidth + sideOverhang, mScreenWidth + 2 * sideOverhang + topOffset);
        // Arc angles run clockwise from the positive x axis, so -130 sweeping 80 reaches -50: the
        // top of the circle, symmetric about straight up at -90.
        mLiteCircleLinePath.addArc(rectLiteCircleRectF, mStartAngle, mSweepAngle);
        if (null == blackCircleRectF) {
            blackCircleRectF = new RectF(rectLiteCircleRectF);
            int offset = 120;
            blackCircleRectF.set(blackCircleRectF.left - offset, blackCircleRectF.top - offset, blackCircleRectF.right + offset, blackCircleRectF.bottom + offset);
        }
        mBlackCircleLinePath.addArc(blackCircleRectF, mStartAngle, mSweepAngle);
        // For the 1080 px case: cX 540, cY topOffset + 1154, circleR 1154.
        cX = rectLiteCircleRectF.centerX();
        cY = rectLiteCircleRectF.centerY();
        circleR = (int) (rectLiteCircleRectF.width() / 2);
    }

    /*** 获取屏幕宽度*/
    private void getScreenSize() {
        // Width of the display in pixels, not of this view; the circle geometry is sized from it.
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

        mScreenWidth = dm.widthPixels;
    }

    public void initTypedArray(AttributeSet attrs) {
        mArrayBigWheel = getContext().obtainStyledAttributes(attrs, R.styleable.BigWheel);
        // Missing attribute leaves NOT_SET, for which no labels are loaded or drawn.
        TYPE = mArrayBigWheel.getInt(R.styleable.BigWheel_bigwheel_type, NOT_SET);
        initMark();

    }

    /*** 初始化 指针View*/
    private void initBarView(Context context, AttributeSet attrs) {
        // Match-parent size lets the pointer cover the whole dial, so its bitmap, centered on the
        // view width, lines up with the circle center.
        mLayoutParams = new RelativeLayout.LayoutParams(context, attrs);
        mLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;

        mLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;

        mBarView = new BigBarView(context);

        // Normal and pressed bitmaps; BigBarView draws nothing unless both decoded.
        mBarView.setDrawableID(mArrayBigWheel.getResourceId(R.styleable.BigWheel_bigwheel_bar, NOT_SET));

        mBarView.setPressedDrawableID(mArrayBigWheel.getResourceId(R.styleable.BigWheel_bigwheel_bar_pressed, NOT_SET));

        /*** 指针图片距顶部的距离*/
        mBigBarViewFromTop = mResources.getDimension(R.dimen.big_wheel_bar_view_top);

        addView(mBarView, 0, mLayoutParams);

    }

    /*** 清空赋值 ：  根据Type，初始化各类标示信息*/
    public void initMark() {
        // Loads labels only for the current TYPE. Each init method clears its list first, so
        // calling this again replaces the labels rather than appending them.
        switch (TYPE) {

            case EXPOSURE: //曝光
                initExpMark();
                break;
            case ISO:    //ISO
                initISOMark();
                break;
            case SHUTTER:   //快门
                initShutterMark();
                break;
            case MF:
                initMFMark();
                break;
            case WB:
                initWhiteBlanceMark();
                break;
        }
    }

    /*** 清空赋值 ：  手动对焦列表值*/
    private void initMFMark() {
        // Two labels, auto and the maximum mark, which drawMFMark puts at the two ends of the arc.
        mMfStrings.clear();
        CameraApp app;
        app = CameraApp.getInstance();
        mMfStrings.add(0, app.getString(R.string.pro_side_bar_auto));
        mMfStrings.add(1, app.getString(R.string.pro_side_bar_mf_max_flag));
    }

    /*** 清空赋值 ：  曝光补偿列表值*/
    private void initExpMark() {
        // Five fixed labels from -2 to 2, spread evenly by drawExpMark.
        mExpStrings.clear();
        CameraApp app;
        app = CameraApp.getInstance();
        mExpStrings.add(0, app.getString(R.string.exposure_minus_2));
        mExpStrings.add(1, app.getString(R.string.exposure_minus_1));
        mExpStrings.add(2, app.getString(R.string.exposure_0));
        mExpStrings.add(3, app.getString(R.string.setting_value_1));
        mExpStrings.add(4, app.getString(R.string.exposure_2));
    }

    /*** 清空赋值 ：  快门列表值*/
    private void initShutterMark() {

        if (Util.DEBUG) {
            Log.d(TAG, "BigCircle initShutterMark");
        }
        mShutterStrings.clear();
        CameraApp app;
        app = CameraApp.getInstance();
        // The second label is the display string of the setting's maximum exposure time, found by
        // the maximum's index in the allowed values and read at the same index from the allowed
        // strings, so both lists must line up. When the strings are null or the maximum is not
        // among the values, only the auto label exists.
        QcExposureTimeSetting setting = app.getSettings().getQcExposureTimeSetting();
        mShutterStrings.add(0, app.getString(R.string.pro_side_bar_auto));
        String mMaxValueStr = app.getSettings().getQcExposureTimeSetting().getMaxValue();

        if (null != setting.getAllowedSupportedStrings()) {
            int strIndex = setting.getAllowedSupportedValues().indexOf(mMaxValueStr);

            if (-1 != strIndex) {
                mShutterStrings.add(1, app.getString(setting.getAllowedSupportedStrings().get(strIndex)));
            }
        }
    }

    /*** 清空赋值 ：  ISO列表值*/
    private void initISOMark() {
        mISOStrings.clear();
        CameraApp app;

        app = CameraApp.getInstance();

        IsoSetting isoSetting =

                app.getSettings().getIsoSetting();

        // Index i is used in both lists, so the strings list must be at least as long as the
        // values list.
        List<String> values = isoSetting.getAllowedSupportedValues();
        for (int i = 0; i < values.size(); i++) {
            String text = app.getString(isoSetting.getAllowedSupportedStrings().get(i));
            mISOStrings.add(i, text);
        }
    }

    /*** 清空赋值 ：  白平衡列表值*/
    private void initWhiteBlanceMark() {
        mWhiteBlanceBitmaps.clear();
        WhiteBalanceSetting setting;
        CameraApp app;
        app = CameraApp.getInstance();
        setting = app.getSettings().getWhiteBalanceSetting();
        // Each allowed value maps to a drawable through getSettingMedia and is decoded at resource
        // size.
        List<String> values = setting.getAllowedSupportedValues();
        for (int i = 0; i < values.size(); i++) {
            int drawableId = WhiteBalanceSetting.getSettingMedia(values.get(i)).mDrawable;
            Bitmap b = BitmapFactory.decodeResource(getResources(), drawableId);
            mWhiteBlanceBitmaps.add(i, b);
        }
    }

    /**
     * Angle between neighboring steps: the 2*mStartDegrees span divided by the number of gaps.
     * Math.max(1, ...) keeps the divisor at least 1, so a single value gives the whole span as one
     * step. MF and any unknown TYPE keep 1 degree.
     */
    private float getMiniRotation() {
        float miniRotation = 1;
        switch (TYPE) {

            case MF:
                break;
            case EXPOSURE:
                ExposureCompSetting setting = CameraApp.getInstance().getSettings().getExposureCompSetting();
                // Gaps are the exposure range; for -2..2 that is 4, giving a 20 degree step when
                // mStartDegrees is 40.
                miniRotation = (2.0f * mStartDegrees) / Math.max(1, setting.getMaxValue() - setting.getMinValue());
                break;
            case ISO:
                // Float arithmetic keeps the fraction. With mStartDegrees 40 and 7 ISO values
                // the step is 80 / 6 = 13.33.
                miniRotation = mStartDegrees * 2.0f / Math.max(1, CameraApp.getInstance().getSettings().getIsoSetting().getAllowedSupportedValues().size() - 1);
                break;
            case SHUTTER:
                // Counts gaps between all allowed exposure times from the setting.
                miniRotation = (mStartDegrees * 2.0f) / Math.max(1, CameraApp.getInstance().getSettings().getQcExposureTimeSetting().getAllowedSupportedValues().size() - 1);
                break;
            case WB:
                // Float arithmetic keeps the fraction, as for ISO.
                miniRotation = mStartDegrees * 2.0f / Math.max(1, CameraApp.getInstance().getSettings().getWhiteBalanceSetting().getAllowedSupportedValues().size() - 1);
                break;
        }
        return miniRotation;
    }

    /**
     * Turns the finger position into a pointer angle and applies it visually; layout bounds of the
     * pointer do not change.
     */
    private void rotationChildView(MotionEvent event) {
        float touch_x = event.getX();
        float touch_y = event.getY();
        if (Util.DEBUG) {
            Log.d(TAG, "onTouch(), touch X : " + touch_x + "  touch Y : " + touch_y + "  bottom : " + viewHeight);
        }
        float rotation = calRotation(cX, cY, touch_x, touch_y);
        // Clamp to the arc: with mStartDegrees 40, a touch at 55 degrees holds the pointer at 40.
        if (rotation > mStartDegrees) {
            rotation = mStartDegrees;
        }
        if (rotation < -mStartDegrees) {
            rotation = -mStartDegrees;
        }
        View v = getChildAt(0);
        v.setPivotX(cX);
        v.setPivotY(cY);

        /*** 仅 改变view的视觉效果*/
        v.setRotation(rotation);
        // 设置指针状态
        mBarView.setCurrentState(event.getAction());

    }

    /**
     * White paint outlines the thin arc and is also passed for icons; black paint's 240 px stroke
     * forms the touch band; text is 10 dp, so 30 px at density 3.
     */
    private void initPaint() {
        // config white paint
        mWhitePaint.setAntiAlias(true);
        mWhitePaint.setColor(mResources.getColor(R.color.big_wheel_white_paint_color));
        mWhitePaint.setStrokeWidth(4);
        mWhitePaint.setStyle(Paint.Style.STROKE);

        // config black paint
        mBlackPaint.setAntiAlias(true);
        mBlackPaint.setColor(mResources.getColor(R.color.big_wheel_black_paint_color));
        mBlackPaint.setStrokeWidth(240);
        mBlackPaint.setStyle(Paint.Style.STROKE);

        // config text paint
        mTextPaint.drawableState = getDrawableState();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(10 * getContext().getResources().getDisplayMetrics().density);
        mTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        mTextPaint.setColor(mResources.getColor(R.color.big_wheel_white_paint_color));

    }

    /***
     * 计算触摸点相对圆心的旋转角度
     * @param x0 圆心X
     * @param y0 圆心Y
     * @param x 触摸点X
     * @param y 触摸点Y
     * @return 旋转角度
     */
    private float calRotation(float x0, float y0, float x, float y) {

        /** 触摸点与中心点的x偏移量 */
        float offsetF_X = x - x0;
        /** 触摸点与中心点的y偏移量 */
        float offsetF_Y = y0 - y;
        /** tanR定义：tanR 实际上就是他们的角边比值。 这里的 X轴 与 Y周在位置方向上有变换*/
        float tanR = offsetF_X / offsetF_Y;
        // Angle from straight up: atan(dx / dy) with dy measured upward. A point 100 px right and
        // 100 px above the center gives atan(1) = 45 degrees. As atan covers only -90..90, a point
        // below the center yields the angle of its reflection through the center. When dy is 0 the
        // quotient is infinite and the result is plus or minus 90, which the caller clamps.
        float distanceAngle = (float) (Math.atan(tanR) * 180 / Math.PI);

        return distanceAngle;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Log.d(TAG, "onMeasure() ==  getTop() : " + getTop() + "   getRight() : " + getRight());
    }

    /**
     * The white arc is always drawn, the black band over it only during a touch, then the labels
     * for TYPE; children such as the pointer are drawn after this and so appear on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (Util.DEBUG) {
            Log.d(TAG, "onDraw() ==  getTop() : " + getTop() + ", getRight() : " + getRight());
        }
        canvas.drawPath(mLiteCircleLinePath, mWhitePaint);
        if (mIsCanshowBlackCircle) {
            canvas.drawPath(mBlackCircleLinePath, mBlackPaint);
        }
        switch (TYPE) {

            case EXPOSURE: //曝光
                drawExpMark(canvas);
                break;
            case ISO:    //ISO
                drawISOMark(canvas);
                break;
            case SHUTTER:   //快门
                drawShutterMark(canvas);
                break;
            case MF:
                drawMFMark(canvas);
                break;
            case WB:
                drawWhiteBlanceMark(canvas);
                break;
        }
    }

    /**
     * Icons start at -mStartDegrees and step by span / (n - 1), so the first and last sit at the
     * arc's ends. With one icon the step divides by zero, but the loop ends before that angle is
     * used; an empty list draws nothing.
     */
    private void drawWhiteBlanceMark(Canvas canvas) {

        float startValue = -mStartDegrees;

        int bmpSize = mWhiteBlanceBitmaps.size();


        for (int i = 0; i < bmpSize; i++) {

            drawRotateBitmap(canvas, mWhiteBlanceBitmaps.get(i), startValue);

            startValue += mStartDegrees * 2.0f / (bmpSize - 1);
        }

    }

    /**
     * With two labels the step is the whole span: auto at -mStartDegrees, the maximum at
     * +mStartDegrees.
     */
    private void drawMFMark(Canvas canvas) {

        float startValue = -mStartDegrees;
        int bmpSize = mMfStrings.size();
        for (int i = 0; i < bmpSize; i++) {

            drawRotateText(canvas, mMfStrings.get(i), startValue);
            startValue += mStartDegrees * 2.0f / (bmpSize - 1);
        }

    }

    /**
     * One or two labels; with only auto it sits at the left end.
     */
    private void drawShutterMark(Canvas canvas) {

        float startValue = -mStartDegrees;
        int bmpSize = mShutterStrings.size();
        for (int i = 0; i < bmpSize; i++) {

            drawRotateText(canvas, mShutterStrings.get(i), startValue);
            startValue += mStartDegrees * 2.0f / (bmpSize - 1);
        }

    }

    /**
     * Five labels; with mStartDegrees 40 they sit at -40, -20, 0, 20 and 40 degrees.
     */
    private void drawExpMark(Canvas canvas) {
        float startValue = -mStartDegrees;
        int bmpSize = mExpStrings.size();
        for (int i = 0; i < bmpSize; i++) {

            drawRotateText(canvas, mExpStrings.get(i), startValue);
            startValue += mStartDegrees * 2.0f / (bmpSize - 1);
        }
    }

    /**
     * Labels follow the allowed ISO order from the left end to the right end.
     */
    private void drawISOMark(Canvas canvas) {

        float startValue = -mStartDegrees;
        int bmpSize = mISOStrings.size();
        for (int i = 0; i < bmpSize; i++) {

            drawRotateText(canvas, mISOStrings.get(i), startValue);
            startValue += mStartDegrees * 2.0f / (bmpSize - 1);
        }

    }

    /**
     * Rotating the canvas about the circle center and drawing at the top middle puts the icon on
     * the arc at that angle; save and restore keep the rotation from reaching later draws.
     */
    private void drawRotateBitmap(Canvas canvas, Bitmap srcBitmap, float angle) {
        float dstY = mResources.getDimension(R.dimen.big_wheel_flag_top);
        canvas.save();
        canvas.rotate(angle, cX, cY);
        canvas.drawBitmap(srcBitmap, (getWidth() - srcBitmap.getWidth()) / 2.0f,
                dstY, mWhitePaint);

        canvas.restore();
    }

    private void drawRotateText(Canvas canvas, String text, float angle) {

        float dstY = mResources.getDimension(R.dimen.big_wheel_flag_top);
        canvas.save();
        canvas.rotate(angle, cX, cY);
        // mBoundsRect is shared scratch space, overwritten on each call.
        mTextPaint.getTextBounds(text, 0, text.length(), mBoundsRect);
        // The baseline is dstY plus the text height, so the top of the text box sits near dstY.
        canvas.drawText(text, (getWidth() - mBoundsRect.width()) / 2.0f, mBoundsRect.height() + dstY, mTextPaint);
        canvas.restore();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (Util.DEBUG) {
            Log.d(TAG, "onAttachedToWindow");
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (Util.DEBUG) {
            Log.d(TAG, "onFinishInflate");
        }
    }

    /**
     * Does not call super, so only child 0 is placed and no RelativeLayout rules apply to it.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View v = getChildAt(0);
        v.layout(l, (t - getTop()), r, b);
        viewHeight = getHeight();

    }

    /**
     * Sets the pointer angle directly, with no clamping, snapping, redraw of state or listener
     * call.
     */
    public void rotationBarView(float angle) {
        mBarView.setPivotX(cX);
        mBarView.setPivotY(cY);
        mBarView.setRotation(angle);
    }

    public void setOnBigWheelBarChangeListener(OnBigWheelBarChangeListener mListener) {
        mOnBigWheelBarChangeListener = mListener;
    }

    /**
     * Inner, non-static class, so onDraw can read the outer mBigBarViewFromTop.
     */
    public class BigBarView extends ImageView {
        /**
         * Last MotionEvent action passed in; it chooses between the normal and pressed bitmap.
         */
        private int CURRENT_STATE = NOT_SET;
        private final static int RES_ID = 0;
        private final static int PRESSED_RED_ID = 1;

        private Bitmap mBitmap = null;
        /**
         * Index 0 holds the normal bitmap and index 1 the pressed one, matching resID.
         */
        private Bitmap[] mSelector = new Bitmap[2];
        /**
         * Stays null with the one-argument constructor used by the outer view; Canvas.drawBitmap
         * accepts a null paint.
         */
        private Paint mPaint;
        private int[] resID = new int[2];

        public BigBarView(Context context) {
            super(context);
        }

        public BigBarView(Context context, AttributeSet attrs) {
            super(context, attrs);
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
        }

        public BigBarView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        /*** 根据 绘制指针的状态 ： 设置指针 相应的资源 Bitmap*/
        public void setPressedDrawableID(int pressedid) {
            resID[1] = pressedid;

            Bitmap createrBitmap = BitmapFactory.decodeResource(getResources(), pressedid);
            mSelector[1] = createrBitmap;
            invalidate();
        }

        /*** 根据 绘制指针的状态 ： 设置指针 相应的资源 Bitmap*/
        public void setDrawableID(int resid) {
            resID[0] = resid;
            Bitmap resBitmap = BitmapFactory.decodeResource(getResources(), resid);
            mSelector[0] = resBitmap;
            invalidate();
        }

        /*** 通过 现有状态<CURRENT_STATE> 同 将设置状态 <state> 处于处于比较来改变指针状态*/
        public void setCurrentState(int state) {
            // Redraws only when the state actually changes, so a run of move events causes one
            // invalidate.
            if (state != CURRENT_STATE) {
                CURRENT_STATE = state;
                invalidate();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (Util.DEBUG) {
                Log.d(TAG, "onDraw bitmap");
            }
            super.onDraw(canvas);
            // Nothing is drawn until both bitmaps exist and neither has been recycled.
            if ((null == mSelector[0]) || (mSelector[0].isRecycled()) || (null == mSelector[1]) || (mSelector[1].isRecycled())) {
                return;
            } else {
                if (CURRENT_STATE == MotionEvent.ACTION_DOWN ||
                        CURRENT_STATE == MotionEvent.ACTION_MOVE) {
                    mBitmap = mSelector[1];
                } else {
                    mBitmap = mSelector[0];
                }
            }
            // Centered on the view width at a fixed top offset; because the whole view rotates
            // about the circle center, the bitmap swings along the arc.
            canvas.drawBitmap(mBitmap, (getWidth() - mBitmap.getWidth()) / 2.0f,
                    mBigBarViewFromTop, mPaint);
        }
    }

}

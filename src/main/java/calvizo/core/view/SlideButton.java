/*
 * Draws a two-state switch whose slider rests at the left edge when checked and at the right edge
 * when unchecked, with an On background filling the area left of the slider's centre and an Off
 * background filling the rest. init reads the drawables, colours, sizes and touch mode from the
 * SlideButton styleable, falling back to unnamespaced raw attributes, and throws if the slider or
 * either background drawable is missing. Touch handling moves mSliderPosition directly, while
 * setChecked moves it to the resting edge and lets a Scroller supply the in-between positions that
 * draw reads until the animation ends. A Handler loop invalidates the view every mInterval
 * milliseconds while the window is visible, which is what advances that animation, and onMeasure
 * re-derives the slider position from the checked state once the size is known.
 */
package calvizo.core.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Scroller;

import calvizo.core.R;
import calvizo.core.util.StringUtil;
import calvizo.core.util.ViewUtil;

/**
 * iOS の UISwitch みたいな View のような CompoundButton
 * <p>
 * 本来のサイズを気にせずに、幅または高さを設定可能。
 *
 */
@TargetApi(value = 4)
public class SlideButton extends CompoundButton {

    /**
     * Horizontal distance in touch-event pixels between the down point and the current finger X at
     * which a slider touch becomes a drag; shorter moves still shift the slider but keep the mode
     * TOUCHED_SLIDER.
     */
    public static final int IGNORED_DRAG_DISTANCE = 30;

    /** タッチをバックグラウンドにタッチ */
    public static final int TOUCH_MODE_BACKGROUND = 1;

    /** タッチをスライダーにタッチ */
    public static final int TOUCH_MODE_SLIDER = 2;

    /** タッチでトグル（スライド） */
    public static final int TOUCH_MODE_TOGGLE = 3;

    /** スライドボタンの初期状態 */
    private static final int NONE = 0;

    /** スライドボタンのモードがバックグラウンドにタッチ */
    private static final int TOUCHED = 1;

    /** スライドボタンのモードがスライダー部分にタッチ */
    private static final int TOUCHED_SLIDER = 2;

    /** スライドボタンのモードがドラッグ中 */
    private static final int DRAGGING = 3;

    /** デフォルトスライダーのデフォルト幅 */
    private static final int SLIDER_WIDTH_DEFAULT = 40;

    /** コンテキスト */
    Context mContext;

    /** View の高さ */
    int mHeight;

    /** View の幅 */
    int mWidth;

    /** スライダーの幅 */
    int mSliderWidth = SLIDER_WIDTH_DEFAULT;

    /** On のテキスト */
    String mOnText;

    /** Off のテキスト */
    String mOffText;

    /** On のテキスト幅 */
    int mOnTextWidth;

    /** Off のテキスト幅 */
    int mOffTextWidth;
    /**
     * Half of the On paint's ascent plus descent, normally negative, so subtracting it from
     * mHeight / 2 lowers the baseline and centres the glyphs vertically; it stays 0 when no On
     * text is set and is used for the Off text as well.
     */
    int mOnTextHeight;

    /** テキストのサイズ */
    float mTextSize = 24f;

    /** On のテキスト描画用 Paint */
    Paint mOnTextPaint;

    /** Off のテキスト描画用 Paint */
    Paint mOffTextPaint;

    /** On のチェック時テキスト描画用 Paint */
    Paint mOnCheckedTextPaint;

    /** Off のチェック時テキスト描画用 Paint */
    Paint mOffCheckedTextPaint;

    /** On の背景 */
    Drawable mOnBackgroundDrawable;

    /** Off の背景 */
    Drawable mOffBackgroundDrawable;

    /** On の背景の Rect */
    Rect mOnBackgroundRect;

    /** Off の背景の Rect */
    Rect mOffBackgroundRect;

    /** 通常時スライダー */
    Drawable mSliderDrawable;

    /** ドラッグ中自身が移動対象となっているスライダー */
    Drawable mDraggedSliderDrawable;

    /** 通常時スライダー Rect */
    Rect mSliderRect;

    /** ドラッグ中自身が移動対象となっているスライダー Rect */
    Rect mDraggedSliderRect;

    /** スクローラー */
    Scroller mScroller;

    /** スライダーの X ポジション */
    int mSliderPosition;

    /** タッチ開始時の X ポジション */
    float mStartSliderPosition;

    /** 前回の X ポジション */
    float mPrevX = 0f;

    /** タッチモード */
    int mMode = NONE;

    /** ハンドラ */
    private Handler mHandler;

    /** 再描画間隔(ms) */
    private int mInterval = 20;

    /** 無効時にスライダーの描画画像 */
    Drawable mDisabledSliderDrawable;

    /** 無効時の OnBackground */
    Drawable mDisabledOnBackgroundDrawable;

    /** 無効時の OffBackground */
    Drawable mDisabledOffBackgroundDrawable;

    /** 無効時のスライダー Rect */
    Rect mDisabledSliderRect;

    /** 無効時の OnBackground Rect */
    Rect mDisabledOnBackgroundRect;

    /** 無効時の OffBackground Rect */
    Rect mDisabledOffBackgroundRect;

    /** テキストを一番上に描画(false : 下の部分に描画) */
    boolean mIsTextOnTop = true;

    /** タッチモード */
    int mTouchMode = TOUCH_MODE_BACKGROUND;

    // ---------------------------------------------------------------
    // Constructor
    // ---------------------------------------------------------------
    public SlideButton(Context context, AttributeSet attrs) {
        // init runs only after the superclass constructor, so any setChecked reached earlier finds
        // mScroller null and only updates the checked flag.
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Same initialisation as the two-argument constructor, with the style passed on to the
     * superclass.
     */
    public SlideButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    // ---------------------------------------------------------------
    // initialize process
    // ---------------------------------------------------------------
    /**
     * 初期化。
     *
     * @param context SlideButton のコンテキスト
     * @param attrs AttributeSet オブジェクト
     */
    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        Resources resources = mContext.getResources();

        // Without attrs none of the drawables, Rects, paints or the Scroller are created; only the
        // redraw loop is started.
        if (attrs != null) {
            TypedArray typedArray = null;
            try {
                // Each setting below is read first by index from this styleable array and, when
                // that index has no value, from a raw attribute of the same meaning with no
                // namespace; the finally block recycles the array even when a missing drawable
                // throws.
                typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.SlideButton);

                // Throws IllegalStateException, aborting construction, when neither source
                // supplies the Off background.
                mOffBackgroundDrawable = getOffBackgroundDrawable(attrs, resources, typedArray);

                if (typedArray.hasValue(0)) {
                    mDisabledOffBackgroundDrawable = typedArray.getDrawable(0);
                } else {
                    int deviceDeterminantResId = attrs.getAttributeResourceValue(null, "disabledOffBackgroundResId", 0);
                    if (deviceDeterminantResId != 0) {
                        mDisabledOffBackgroundDrawable = resources.getDrawable(deviceDeterminantResId);
                    }
                }
                // No disabled image was given, so a second, separately loaded copy of the Off
                // background is desaturated, leaving mOffBackgroundDrawable itself unfiltered.
                if (mDisabledOffBackgroundDrawable == null) {
                    mDisabledOffBackgroundDrawable = createDisabledDrawable(getOffBackgroundDrawable(attrs, resources, typedArray));
                }

                mOnBackgroundDrawable = getOnBackgroundDrawable(attrs, resources, typedArray);

                if (typedArray.hasValue(1)) {
                    mDisabledOnBackgroundDrawable = typedArray.getDrawable(1);
                } else {
                    int deviceDeterminantResId = attrs.getAttributeResourceValue(null, "disabledOnBackgroundResId", 0);
                    if (deviceDeterminantResId != 0) {
                        mDisabledOnBackgroundDrawable = resources.getDrawable(deviceDeterminantResId);
                    }
                }
                if (mDisabledOnBackgroundDrawable == null) {
                    mDisabledOnBackgroundDrawable = createDisabledDrawable(getOnBackgroundDrawable(attrs, resources, typedArray));
                }

                mSliderDrawable = getSliderDrawable(attrs, resources, typedArray);

                if (typedArray.hasValue(2)) {
                    mDisabledSliderDrawable = typedArray.getDrawable(2);
                } else {
                    int deviceDeterminantResId = attrs.getAttributeResourceValue(null, "disabledSliderResId", 0);
                    if (deviceDeterminantResId != 0) {
                        mDisabledSliderDrawable = resources.getDrawable(deviceDeterminantResId);
                    }
                }
                if (mDisabledSliderDrawable == null) {
                    mDisabledSliderDrawable = createDisabledDrawable(getSliderDrawable(attrs, resources, typedArray));
                }

                if (typedArray.hasValue(3)) {
                    mDraggedSliderDrawable = typedArray.getDrawable(3);
                } else {
                    int deviceDeterminantResId = attrs.getAttributeResourceValue(null, "draggedSliderResId", 0);
                    if (deviceDeterminantResId != 0) {
                        mDraggedSliderDrawable = resources.getDrawable(deviceDeterminantResId);
                    }
                }
                // Without a dedicated dragged image, the normal slider drawable object itself is
                // used while dragging.
                if (mDraggedSliderDrawable == null) {
                    mDraggedSliderDrawable = mSliderDrawable;
                }

                if (typedArray.hasValue(4)) {
                    mIsTextOnTop = typedArray.getBoolean(4, true);
                } else {
                    mIsTextOnTop = ViewUtil.getAttributeBoolean(resources, attrs, null, "drawTextOnTop", true);
                }

                // A styleable dimension is already in pixels and is truncated to int. The raw
                // fallback accepts a dp or dip suffix, e.g. "20dp" becomes 20 and at a display
                // density of 2.0 gives 40 pixels; any other text is parsed as whole pixels and
                // throws NumberFormatException if it is not an integer. With neither source the
                // width stays 40 pixels.
                if (typedArray.hasValue(13)) {
                    mSliderWidth = (int) typedArray.getDimension(13, SLIDER_WIDTH_DEFAULT);
                } else {
                    String attrString = ViewUtil.getAttributeString(resources, attrs, null, "sliderWidth");
                    if (StringUtil.isNotBlank(attrString) && (attrString.endsWith("dip") || attrString.endsWith("dp"))) {
                        attrString = attrString.replace("dip", "");
                        mSliderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                Float.parseFloat(attrString.replace("dp", "")), resources.getDisplayMetrics());
                    } else if (StringUtil.isNotBlank(attrString)) {
                        mSliderWidth = Integer.parseInt(attrString);
                    }
                }

                // Only the raw-attribute value is checked against the three TOUCH_MODE constants
                // and reset to TOUCH_MODE_BACKGROUND when unknown; the styleable value is kept as
                // read.
                if (typedArray.hasValue(15)) {
                    mTouchMode = typedArray.getInt(15, TOUCH_MODE_BACKGROUND);
                } else {
                    mTouchMode = ViewUtil.getAttributeInteger(resources, attrs, null, "touchMode", TOUCH_MODE_BACKGROUND);
                    switch (mTouchMode) {
                        case TOUCH_MODE_BACKGROUND:
                        case TOUCH_MODE_SLIDER:
                        case TOUCH_MODE_TOGGLE:
                            break;

                        default:
                            mTouchMode = TOUCH_MODE_BACKGROUND;
                            break;
                    }
                }

                // Taken once all drawables exist; draw and drawSlider later reposition each image
                // by writing into these Rect objects rather than calling setBounds.
                mDisabledOffBackgroundRect = mDisabledOffBackgroundDrawable.getBounds();
                mDisabledOnBackgroundRect = mDisabledOnBackgroundDrawable.getBounds();
                mDisabledSliderRect = mDisabledSliderDrawable.getBounds();
                mDraggedSliderRect = mDraggedSliderDrawable.getBounds();
                mOffBackgroundRect = mOffBackgroundDrawable.getBounds();
                mOnBackgroundRect = mOnBackgroundDrawable.getBounds();
                mSliderRect = mSliderDrawable.getBounds();

                // Each text colour defaults to white when neither source gives one; no separate
                // checked colour is read for the Off text.
                int offTextColor;
                if (typedArray.hasValue(7)) {
                    offTextColor = typedArray.getColor(7, Color.WHITE);
                } else {
                    offTextColor = ViewUtil.getAttributeColor(resources, attrs, null, "offTextColor", Color.WHITE);
                }
                int onTextColor;
                if (typedArray.hasValue(10)) {
                    onTextColor = typedArray.getColor(10, Color.WHITE);
                } else {
                    onTextColor = ViewUtil.getAttributeColor(resources, attrs, null, "onTextColor", Color.WHITE);
                }
                int onCheckedTextColor;
                if (typedArray.hasValue(11)) {
                    onCheckedTextColor = typedArray.getColor(11, Color.WHITE);
                } else {
                    onCheckedTextColor = ViewUtil.getAttributeColor(resources, attrs, null, "onCheckedTextColor", Color.WHITE);
                }

                // A styleable size is already in pixels; the raw fallback converts by suffix, e.g.
                // "14sp" passes 14 with COMPLEX_UNIT_SP to applyDimension, which scales it by the
                // display's scaled density.
                if (typedArray.hasValue(14)) {
                    mTextSize = typedArray.getDimension(14, 24f);
                } else {
                    String attrString = ViewUtil.getAttributeString(resources, attrs, null, "textSize");
                    if (StringUtil.isNotBlank(attrString)) {
                        int dimension = -1;
                        // Only px, sp, pt, dip and dp suffixes are recognised; other text goes to
                        // parseFloat as a raw pixel size and throws if it is not a plain number.
                        if (attrString.endsWith("px")) {
                            dimension = TypedValue.COMPLEX_UNIT_PX;
                            attrString = attrString.replace("px", "");
                        } else if (attrString.endsWith("sp")) {
                            dimension = TypedValue.COMPLEX_UNIT_SP;
                            attrString = attrString.replace("sp", "");
                        } else if (attrString.endsWith("pt")) {
                            dimension = TypedValue.COMPLEX_UNIT_PT;
                            attrString = attrString.replace("pt", "");
                        } else if (attrString.endsWith("dip")) {
                            dimension = TypedValue.COMPLEX_UNIT_DIP;
                            attrString = attrString.replace("dip", "");
                        } else if (attrString.endsWith("dp")) {
                            dimension = TypedValue.COMPLEX_UNIT_DIP;
                            attrString = attrString.replace("dp", "");
                        }
                        if (dimension != -1) {
                            mTextSize = TypedValue.applyDimension(dimension, Float.parseFloat(attrString), resources.getDisplayMetrics());
                        } else {
                            mTextSize = Float.parseFloat(attrString);
                        }
                    }
                }

                if (typedArray.hasValue(6)) {
                    mOffText = typedArray.getString(6);
                } else {
                    mOffText = ViewUtil.getAttributeString(resources, attrs, null, "offText");
                }
                // The Off paints exist only when Off text is set, and drawText checks the text
                // before using them; both Off paints get the same colour.
                if (mOffText != null) {
                    mOffTextPaint = new Paint();
                    mOffTextPaint.setAntiAlias(true);
                    mOffTextPaint.setTextSize(mTextSize);
                    mOffTextPaint.setColor(offTextColor);
                    // Half the measured width, so drawText can subtract it from a centre X; text
                    // 40 pixels wide gives 20.
                    mOffTextWidth = (int) ((float) mOffTextPaint.measureText(mOffText) / 2f);

                    mOffCheckedTextPaint = new Paint();
                    mOffCheckedTextPaint.setAntiAlias(true);
                    mOffCheckedTextPaint.setTextSize(mTextSize);
                    mOffCheckedTextPaint.setColor(offTextColor);
                }

                if (typedArray.hasValue(9)) {
                    mOnText = typedArray.getString(9);
                } else {
                    mOnText = ViewUtil.getAttributeString(resources, attrs, null, "onText");
                }
                if (mOnText != null) {
                    mOnTextPaint = new Paint();
                    mOnTextPaint.setAntiAlias(true);
                    mOnTextPaint.setTextSize(mTextSize);
                    mOnTextPaint.setColor(onTextColor);
                    mOnTextWidth = (int) ((float) mOnTextPaint.measureText(mOnText) / 2f);
                    FontMetrics fontMetrics = mOnTextPaint.getFontMetrics();
                    mOnTextHeight = (int) ((fontMetrics.ascent + fontMetrics.descent) / 2f);

                    mOnCheckedTextPaint = new Paint();
                    mOnCheckedTextPaint.setAntiAlias(true);
                    mOnCheckedTextPaint.setTextSize(mTextSize);
                    mOnCheckedTextPaint.setColor(onCheckedTextColor);
                }

                // Created after every attribute is read; until then setChecked leaves the slider
                // position untouched.
                mScroller = new Scroller(context);

                // Re-applying the checked state sets mSliderPosition for the current width, and
                // forceFinished ends the scroll that call started so the first frame shows the
                // resting position without animating.
                setChecked(isChecked());
                mScroller.forceFinished(true);

            } finally {
                if (typedArray != null) {
                    typedArray.recycle();
                }
            }
        }

        // Starts the periodic invalidate loop that drives the Scroller animation; it runs whether
        // or not attrs was given.
        startDrawing();
    }

    /**
     * Sliderに設定するDrawableを取得する。
     * <p>
     * attrsの"sliderResId"属性が存在しないか、null以外のDrawableが設定されていない場合、IllegalStateExceptionをスローする。
     *
     * @param attrs 属性
     * @param resources リソース
     * @param typedArray TypedArray
     * @return sliderResId属性のDrawable。存在しない場合はIllegalStateExceptionをスローする。
     */
    private Drawable getSliderDrawable(AttributeSet attrs, Resources resources, TypedArray typedArray) {
        Drawable drawable = null;
        // Index 12 of the styleable wins, otherwise the unnamespaced sliderResId resource is
        // loaded. Each call loads a new drawable, which init relies on when it desaturates a
        // second copy for the disabled state.
        if (typedArray.hasValue(12)) {
            drawable = typedArray.getDrawable(12);
        } else {
            int deviceDeterminantResId = attrs.getAttributeResourceValue(null, "sliderResId", 0);
            if (deviceDeterminantResId != 0) {
                drawable = resources.getDrawable(deviceDeterminantResId);
            }
        }
        if (drawable == null) {
            throw new IllegalStateException("sliderResId is not set.");
        }
        return drawable;
    }

    /**
     * OnBackgroundResIdに設定するDrawableを取得する。
     * <p>
     * attrsの"onBackgroundResId"属性が存在しないか、null以外のDrawableが設定されていない場合、IllegalStateExceptionをスローする。
     *
     * @param attrs 属性
     * @param resources リソース
     * @param typedArray TypedArray
     * @return onBackgroundResId属性のDrawable。存在しない場合はIllegalStateExceptionをスローする。
     */
    private Drawable getOnBackgroundDrawable(AttributeSet attrs, Resources resources, TypedArray typedArray) {
        Drawable drawable = null;
        // Same lookup as getSliderDrawable, using index 8 and the onBackgroundResId attribute.
        if (typedArray.hasValue(8)) {
            drawable = typedArray.getDrawable(8);
        } else {
            int deviceDeterminantResId = attrs.getAttributeResourceValue(null, "onBackgroundResId", 0);
            if (deviceDeterminantResId != 0) {
                drawable = resources.getDrawable(deviceDeterminantResId);
            }
        }
        if (drawable == null) {
            throw new IllegalStateException("onBackgroundResId is not set.");
        }
        return drawable;
    }

    /**
     * OffBackgroundResIdに設定するDrawableを取得する。
     * <p>
     * attrsの"offBackgroundResId"属性が存在しないか、null以外のDrawableが設定されていない場合、IllegalStateExceptionをスローする。
     *
     * @param attrs 属性
     * @param resources リソース
     * @param typedArray TypedArray
     * @return offBackgroundResId属性のDrawable。存在しない場合はIllegalStateExceptionをスローする。
     */
    private Drawable getOffBackgroundDrawable(AttributeSet attrs, Resources resources, TypedArray typedArray) {
        Drawable drawable = null;
        // Same lookup as getSliderDrawable, using index 5 and the offBackgroundResId attribute.
        if (typedArray.hasValue(5)) {
            drawable = typedArray.getDrawable(5);
        } else {
            int deviceDeterminantResId = attrs.getAttributeResourceValue(null, "offBackgroundResId", 0);
            if (deviceDeterminantResId != 0) {
                drawable = resources.getDrawable(deviceDeterminantResId);
            }
        }
        if (drawable == null) {
            throw new IllegalStateException("offBackgroundResId is not set.");
        }
        return drawable;
    }

    // ---------------------------------------------------------------
    // override methods from android.view.View
    // ---------------------------------------------------------------
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After measuring, the slider is put at its resting edge for the checked state: 0 when
        // checked, mWidth - mSliderWidth when not, e.g. 200 - 40 = 160; this overwrites any
        // position left by a drag.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mHeight = getMeasuredHeight();
        mWidth = getMeasuredWidth();

        if (isChecked()) {
            mSliderPosition = 0;
        } else {
            mSliderPosition = mWidth - mSliderWidth;
        }
    }

    /**
     * While the Scroller is still running, its current X is drawn instead of mSliderPosition,
     * which setChecked has already set to the target; the redraw loop keeps calling this method so
     * the animation advances frame by frame.
     */
    @Override
    public void draw(Canvas canvas) {
        int lastX;
        if (mScroller.isFinished() == true) {
            lastX = mSliderPosition;
        } else {
            mScroller.computeScrollOffset();
            lastX = mScroller.getCurrX();
        }

        // 背景の境界はスライダーの中央
        int middlePos = lastX + (mSliderWidth / 2);
        // Both backgrounds span full height and meet at the slider's centre: with the slider at 60
        // and width 40 the On image ends and the Off image starts at X 80, the Off image running
        // to mWidth; the enabled state picks the normal or the desaturated pair.
        if (isEnabled()) {
            mOnBackgroundRect.right = middlePos;
            mOnBackgroundRect.bottom = mHeight;
            mOffBackgroundRect.left = middlePos;
            mOffBackgroundRect.bottom = mHeight;
            mOffBackgroundRect.right = mWidth;
            mOffBackgroundDrawable.draw(canvas);
            mOnBackgroundDrawable.draw(canvas);
        } else {
            mDisabledOnBackgroundRect.right = middlePos;
            mDisabledOnBackgroundRect.bottom = mHeight;
            mDisabledOffBackgroundRect.left = middlePos;
            mDisabledOffBackgroundRect.bottom = mHeight;
            mDisabledOffBackgroundRect.right = mWidth;
            mDisabledOffBackgroundDrawable.draw(canvas);
            mDisabledOnBackgroundDrawable.draw(canvas);
        }

        // With text on top the slider is drawn first so the labels paint over it; otherwise the
        // slider covers the labels.
        if (mIsTextOnTop) {
            drawSlider(canvas, lastX);
            drawText(canvas);
        } else {
            drawText(canvas);
            drawSlider(canvas, lastX);
        }

    }

    /**
     * スライダーの描画。
     *
     * @param canvas 描画先の Canvas
     * @param slidePos スライダーのポジション
     */
    private void drawSlider(Canvas canvas, int slidePos) {
        // A drag takes precedence over the enabled check; otherwise the normal or disabled image
        // is chosen. Each branch spans mSliderWidth from slidePos at full height.
        if (mMode == DRAGGING) {
            mDraggedSliderRect.left = slidePos;
            mDraggedSliderRect.bottom = mHeight;
            mDraggedSliderRect.right = slidePos + mSliderWidth;
            mDraggedSliderDrawable.draw(canvas);
        } else {
            if (isEnabled()) {
                mSliderRect.left = slidePos;
                mSliderRect.bottom = mHeight;
                mSliderRect.right = slidePos + mSliderWidth;
                mSliderDrawable.draw(canvas);
            } else {

                mDisabledSliderRect.left = slidePos;
                mDisabledSliderRect.bottom = mHeight;
                mDisabledSliderRect.right = slidePos + mSliderWidth;
                mDisabledSliderDrawable.draw(canvas);
            }
        }
    }

    /**
     * テキストの描画。
     *
     * @param canvas 描画先の Canvas
     */
    private void drawText(Canvas canvas) {
        // Labels are centred at one quarter and three quarters of the width, e.g. width 200 gives
        // centres 50 and 150, so a 40-pixel On label starts at 30. With the slider on the On side
        // the On label uses the checked paint and the Off label the normal one; on the Off side
        // the choice is swapped.
        boolean isSliderState = isSliderState();

        if (mOnText != null) {
            canvas.drawText(mOnText, mWidth / 4 - mOnTextWidth, mHeight / 2 - mOnTextHeight, (isSliderState ? mOnCheckedTextPaint : mOnTextPaint));
        }

        if (mOffText != null) {
            canvas.drawText(mOffText, mWidth * 3 / 4 - mOffTextWidth, mHeight / 2 - mOnTextHeight, (isSliderState ? mOffTextPaint
                    : mOffCheckedTextPaint));
        }

    }

    /**
     * Handles the whole gesture without calling the superclass handler, so the checked state
     * changes only through the setChecked calls below; returns false while disabled and true for
     * every event otherwise, so later move and up events keep arriving.
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        if (!isEnabled()) {
            return ret;
        }

        // 描画領域を取得する
        Rect rect = new Rect();
        // The view's drawing rect, used on release to decide whether the finger ended inside the
        // view.
        getDrawingRect(rect);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mPrevX = event.getX();
                mStartSliderPosition = event.getX();
                // A down strictly between the slider's left and right edges is a slider touch;
                // anything else, including exactly on an edge, is a background touch.
                if (mSliderPosition < mPrevX && mPrevX < mSliderPosition + mSliderWidth) {
                    mMode = TOUCHED_SLIDER;
                } else {
                    mMode = TOUCHED;
                }
                break;

            case MotionEvent.ACTION_MOVE:

                // Background touches never move the slider, whatever the finger does afterwards.
                if (mMode == TOUCHED) {
                    break;
                }

                // タッチ開始位置からの距離が一定以上ならドラッグ中とする
                float absTouchDistance = Math.abs(mStartSliderPosition - event.getX());
                // The mode can fall back from DRAGGING to TOUCHED_SLIDER if the finger returns
                // within 30 pixels of where it went down.
                if (absTouchDistance >= IGNORED_DRAG_DISTANCE) {
                    mMode = DRAGGING;
                } else {
                    mMode = TOUCHED_SLIDER;
                }

                if (mScroller.isFinished() == false) {
                    // スクロール中のためスクロール終了
                    mScroller.abortAnimation();
                }

                // スライダー位置を更新
                float touched = event.getX();
                // The slider follows the change since the previous event rather than the absolute
                // finger position, then is clamped to 0..mWidth - mSliderWidth; the compound
                // assignment truncates the sum to int.
                float net = touched - mPrevX;
                mPrevX = touched;
                mSliderPosition += net;
                if (mSliderPosition < 0) {
                    mSliderPosition = 0;
                } else if (mSliderPosition > mWidth - mSliderWidth) {
                    mSliderPosition = mWidth - mSliderWidth;
                }
                break;

            case MotionEvent.ACTION_UP:

                // Outcome on release: a background tap toggles in TOUCH_MODE_BACKGROUND and
                // TOUCH_MODE_TOGGLE but does nothing in TOUCH_MODE_SLIDER, a slider tap toggles in
                // the slider and toggle modes, and a drag snaps to whichever side the slider's
                // centre is on.
                switch (mMode) {
                    case TOUCHED:
                        switch (mTouchMode) {
                            case TOUCH_MODE_BACKGROUND:
                                setCheckedInBounds(rect, event);
                                break;

                            case TOUCH_MODE_SLIDER:
                                break;

                            case TOUCH_MODE_TOGGLE:
                                setCheckedInBounds(rect, event);
                                break;
                        }
                        break;

                    case TOUCHED_SLIDER:
                        switch (mTouchMode) {
                            case TOUCH_MODE_BACKGROUND:
                                // In background mode a slider tap snaps to the side the slider now
                                // sits on, which a move under 30 pixels may have shifted;
                                // releasing outside the view re-applies the current state,
                                // animating the slider back to its resting edge.
                                if (isInBounds(rect, event)) {
                                    setChecked(isSliderState());
                                } else {
                                    setChecked(isChecked());
                                }
                                break;

                            case TOUCH_MODE_SLIDER:
                                setCheckedInBounds(rect, event);
                                break;

                            case TOUCH_MODE_TOGGLE:
                                setCheckedInBounds(rect, event);
                                break;
                        }
                        break;

                    case DRAGGING:

                        if (isSliderState()) {
                            // ON 側の描画になっていれば ON
                            setChecked(true);
                        } else {
                            // OFF 側の描画になっていれば OFF
                            setChecked(false);
                        }
                        break;
                }

                // Reset so the next down starts a fresh gesture and drawSlider returns to the
                // normal image.
                mMode = NONE;
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture keeps whichever side the slider had been moved to.
                setChecked(isSliderState());
                mMode = NONE;
                break;

            default:
                break;
        }

        ret = true;
        return ret;
    }

    /**
     * 現在の描画状態が ON か OFF かを測る。
     *
     * @return ON の時 true。 OFF の時 false。
     */
    private boolean isSliderState() {
        // True when the slider's centre lies left of the view's centre, the checked side. With
        // width 200 and slider 40, position 79 gives 158 + 40 = 198 < 200, ON; position 80 gives
        // exactly 200, OFF.
        return (mSliderPosition * 2) + mSliderWidth < mWidth;
    }

    /**
     * チェック状態を設定する。
     * <p>
     * isAnimationがfalseの場合はアニメーションを行わない。
     *
     * @param isChecked 真の場合チェック状態
     * @param isAnimation 真の場合アニメーションありで状態変更
     */
    public void setChecked(boolean isChecked, boolean isAnimation) {
        // Without animation, forceFinished jumps the Scroller to its end so draw shows
        // mSliderPosition at once.
        setChecked(isChecked);

        if (isAnimation == false) {
            mScroller.forceFinished(true);
        }
    }

    @Override
    public void setChecked(boolean isChecked) {
        // The superclass runs first, so the checked flag and its change listener are updated
        // before the slider moves.
        super.setChecked(isChecked);
        if (mScroller != null) {
            if (mScroller.isFinished() == false) {
                // スクロール中のためスクロール終了
                mScroller.abortAnimation();
            }
            // The scroll runs from the current position to the resting edge, e.g. from 160 to 0
            // with width 200 and slider 40 when checking; computeScrollOffset and getFinalX then
            // set mSliderPosition to the target straight away, while draw keeps reading the
            // Scroller's current X until it finishes.
            if (isChecked) {
                mScroller.startScroll(mSliderPosition, 0, -mSliderPosition, 0);
            } else {
                mScroller.startScroll(mSliderPosition, 0, mWidth - mSliderWidth - mSliderPosition, 0);
            }
            mScroller.computeScrollOffset();
            mSliderPosition = mScroller.getFinalX();
        }
    }

    /**
     * テキストを一番上に表示するかを設定する。
     *
     * @param isTextOnTop 真の場合一番上に表示
     */
    public void setTextOnTop(boolean isTextOnTop) {
        // Takes effect on the next tick of the redraw loop; nothing is invalidated here.
        mIsTextOnTop = isTextOnTop;
    }

    /**
     * スライダーの幅を設定する。
     *
     * @param sliderWidth スライダーの幅
     */
    public void setSliderWidth(int sliderWidth) {
        // draw and touch handling use the new width immediately, but the resting position is
        // recomputed only on the next onMeasure or setChecked.
        mSliderWidth = sliderWidth;
    }

    /**
     * 再描画間隔を設定する。
     *
     * @param interval　再描画間隔
     */
    public void setInterval(int interval) {
        // Read each time the redraw runnable re-posts itself, so a new value applies from the next
        // tick.
        mInterval = interval;
    }

    /**
     * スライダーのタッチモードを設定する。
     *
     * @param touchMode スライダーのタッチモード
     */
    public void setSliderTouchMode(int touchMode) {
        // Unknown values fall back to TOUCH_MODE_BACKGROUND.
        switch (touchMode) {
            case TOUCH_MODE_BACKGROUND:
            case TOUCH_MODE_SLIDER:
            case TOUCH_MODE_TOGGLE:
                mTouchMode = touchMode;
                break;

            default:
                mTouchMode = TOUCH_MODE_BACKGROUND;
                break;
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Becoming visible restarts the redraw loop; any other visibility clears mHandler, which
        // the runnable checks before re-posting, so the loop stops at its next tick.
        if (visibility == View.VISIBLE) {
            startDrawing();
        } else {
            mHandler = null;
        }

    }

    /**
     * アニメーション描画を開始する。
     */
    private void startDrawing() {

        // A new loop is started only while mHandler is unset.
        if (mHandler == null) {
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    // Invalidates and re-posts itself every mInterval milliseconds until mHandler
                    // is cleared.
                    if (mHandler != null) {
                        SlideButton.this.invalidate();
                        mHandler.postDelayed(this, mInterval);
                    }
                }
            };

            // The Handler is bound to the Looper of the calling thread.
            mHandler = new Handler();
            mHandler.postDelayed(runnable, mInterval);
        }
    }

    /**
     * 描画画像から無効状態の画像を作成する。
     * <p>
     * 渡された Drawable に直接無効状態の ColorFilter を設定する。
     *
     * @param drawable 描画画像
     * @return 無効時の描画画像
     */
    private Drawable createDisabledDrawable(Drawable drawable) {
        // Saturation 0 renders the image in grey; mutate() comes first so the filter is not shared
        // with other drawables loaded from the same resource.
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0f); // 彩度を0に設定。
        ColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
        drawable = drawable.mutate();
        drawable.setColorFilter(colorFilter);
        return drawable;
    }

    private boolean isInBounds(Rect rect, MotionEvent event) {
        // Coordinates are truncated to int and tested against the drawing rect, whose right and
        // bottom edges are exclusive, so a release exactly on them counts as outside.
        return rect.contains((int) event.getX(), (int) event.getY());
    }

    private void setCheckedInBounds(Rect rect, MotionEvent event) {
        // Toggles when released inside; otherwise re-applies the current state so a moved slider
        // animates back to its resting edge.
        if (isInBounds(rect, event)) {
            setChecked(!isChecked());
        } else {
            setChecked(isChecked());
        }
    }

}

/*
 * Turns a text view into a coloured tag whose look is set by styled attributes: corner radius,
 * colours, stroke width, padding and one of three tag types. The constructor applies padding,
 * centres the text and calls setColor. setColor updates the cached GradientDrawable's fill and
 * stroke, then setMyBackground wraps it and a pressed-mask drawable in a new StateListDrawable and
 * installs it. In round-rect mode, onMeasure sets the radius to half the measured height and calls
 * setColor again, which gives the tag pill-shaped ends.
 */
package com.cyveria.speedplay.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.cyveria.speedplay.R;

/**
 * 有颜色的Tag的TextView
 */

public class TagTextView extends AppCompatTextView {
    /**
     * Created lazily by getDrawable and reused afterwards, so fill and stroke set on it by
     * setColor carry into every later StateListDrawable.
     */
    private GradientDrawable mDrawable;
    /**
     * Also created lazily and reused; shown for the selected, focused, pressed and checked states.
     */
    private GradientDrawable mMaskDrawable;

    /**
     * Width and padding fallbacks are raw pixels passed to getDimensionPixelSize, so they are not
     * scaled for screen density.
     */
    private static final int DEFAULT_STROKE_WIDTH = 1;
    private static final String DEFAULT_STROKE_COLOR = "#ff8c99";
    private static final String DEFAULT_BACKGROUND_COLOR = "#00000000";
    private static final String DEFAULT_MASK_COLOR = "#26000000";


    private static final int HORIZONTAL_PADDING = 6;
    private static final int VERTICAL_PADDING = 3;

    /**
     * mTagType is compared against these in getDrawable and setColor; any other value matches no
     * case there and leaves the drawable's fill untouched.
     */
    public static final int TAG_FILL_TYPE = 1;    //填充式tag
    public static final int TAG_STROKE_TYPE = 2;  //镂空式tag（描边tag）
    public static final int TAG_NOBG_TYPE = 3;    //无背景

    //////属性/////
    private float mRadius;   //圆角半径
    /**
     * When true, onMeasure overwrites mRadius with half the measured height, so the configured
     * radius stops mattering after the first measure.
     */
    private boolean isRoundRect;   //是否是圆角矩形

    private int mHozPadding;  //水平距离
    private int mVertPadding; //竖直距离

    /**
     * Used as the stroke colour for every type and as the solid fill for TAG_FILL_TYPE.
     */
    private int mStrokeColor;
    private int mPressedColor;

    private int mTagType;   //TAG的类型
    /**
     * Read only for TAG_FILL_TYPE on Jelly Bean and later, where it selects a left-to-right fill
     * from mStartTagColor to mEndTagColor.
     */
    private boolean mGradientType; //是否渐变 true是前后颜色渐变
    private int mStartTagColor;
    private int mEndTagColor;

    private int mStrokeWidth;

    public TagTextView(Context context) {
        this(context,null);
    }

    public TagTextView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public TagTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by index from the ColorTagView styleable, and each read falls back
        // to its default when the attribute is absent, including when attrs is null from the
        // one-argument constructor.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ColorTagView);
        mRadius = array.getDimension(5,0);
        isRoundRect = array.getBoolean(3,false);
        mGradientType = array.getBoolean(1,false);
        mStrokeColor = array.getColor(8,
                Color.parseColor(DEFAULT_STROKE_COLOR));
        mStartTagColor = array.getColor(6,
                Color.parseColor(DEFAULT_STROKE_COLOR));
        mEndTagColor = array.getColor(0,
                Color.parseColor(DEFAULT_STROKE_COLOR));
        mStrokeWidth = array.getDimensionPixelSize(7,
                DEFAULT_STROKE_WIDTH);
        mTagType = array.getInt(9,
                TAG_NOBG_TYPE);

        mHozPadding = array.getDimensionPixelSize(
                2, HORIZONTAL_PADDING);
        mVertPadding = array.getDimensionPixelSize(
                10, VERTICAL_PADDING);
        mPressedColor = array.getColor(4,
                Color.parseColor(DEFAULT_MASK_COLOR));

        // Recycled only after every value has been copied into fields, since the array cannot be
        // read afterwards.
        array.recycle();

        // Padding is symmetric: the horizontal value goes on left and right, the vertical value on
        // top and bottom.
        setPadding(mHozPadding,mVertPadding,mHozPadding,mVertPadding);
        setGravity(Gravity.CENTER);
        setColor(mStrokeColor);
    }

    /**
     * Re-applies the radius and the type's stroke and fill on every call; setColor calls it
     * several times and then overrides the fill and stroke it just set. TAG_NOBG_TYPE gets no
     * stroke here, but setColor adds one afterwards with mStrokeWidth.
     */
    private GradientDrawable getDrawable(){
        if (mDrawable == null){
            mDrawable = new GradientDrawable();
        }
        mDrawable.setCornerRadius(mRadius);
        switch (mTagType){
            case TAG_FILL_TYPE:
                mDrawable.setStroke(mStrokeWidth,mStrokeColor);
                mDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                if (mGradientType && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    mDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                    mDrawable.setColors(new int[]{mStartTagColor,mEndTagColor});
                } else {
                    mDrawable.setColor(mStrokeColor);
                }
                break;
            case TAG_STROKE_TYPE:
                mDrawable.setStroke(mStrokeWidth,mStrokeColor);
                mDrawable.setColor(Color.parseColor(DEFAULT_BACKGROUND_COLOR));
                break;
            case TAG_NOBG_TYPE:
                mDrawable.setColor(Color.parseColor(DEFAULT_BACKGROUND_COLOR));
                break;
        }
        return mDrawable;
    }

    /**
     * Filled with mPressedColor but given the same stroke and radius as the normal drawable, so
     * the tag keeps its outline while highlighted.
     */
    private Drawable getMaskDrawable(){
        if (mMaskDrawable == null){
            mMaskDrawable = new GradientDrawable();
        }
        mMaskDrawable.setColor(mPressedColor);
        mMaskDrawable.setStroke(mStrokeWidth,mStrokeColor);
        mMaskDrawable.setCornerRadius(mRadius);

        return mMaskDrawable;
    }

    /**
     * A new StateListDrawable is built on each call around the two cached drawables. States are
     * matched in the order added, so the empty state set must come last as the catch-all; added
     * first, it would match every state and the mask would never show.
     */
    private Drawable getStateDrawable(){
        StateListDrawable stateListDrawable = new StateListDrawable();
        GradientDrawable drawable = getDrawable();
        Drawable pressedDrawable = getMaskDrawable();
        if (pressedDrawable != null){
            stateListDrawable.addState(new int[]{android.R.attr.state_selected},
                    pressedDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_focused},
                    pressedDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed},
                    pressedDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_checked},
                    pressedDrawable);
        }
        if (drawable != null){
            stateListDrawable.addState(new int[0],drawable);
        }

        return stateListDrawable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In round-rect mode every measure pass rebuilds the background. Example: a measured
        // height of 40 px gives a radius of 20 px, so both ends become semicircles.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (isRoundRect){
            mRadius = getMeasuredHeight() / 2.0f;
            setColor(mStrokeColor);
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException for an unrecognised string. Apart from the
     * text colour chosen for TAG_FILL_TYPE, this follows the same steps as setColor(int).
     */
    public void setColor(String color){
        mStrokeColor = Color.parseColor(color);
        switch (mTagType){
            case TAG_FILL_TYPE:
                getDrawable().setColor(Color.parseColor(color));
                setTextColor(Color.parseColor("#1E5FFE"));
                break;
            case TAG_STROKE_TYPE:
                // Below Jelly Bean the stroke type's fill is reset to transparent here; on later
                // versions getDrawable has already done that.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    getDrawable().setColor(Color.parseColor(DEFAULT_BACKGROUND_COLOR));
                break;
        }

        // The stroke is applied for every tag type, including TAG_NOBG_TYPE.
        getDrawable().setStroke(mStrokeWidth,Color.parseColor(color));
        setMyBackground();
    }

    public void setColor(int color){
        mStrokeColor = color;
        switch (mTagType){
            case TAG_FILL_TYPE:
                getDrawable().setColor(color);
                setTextColor(Color.parseColor("#ffffff"));
                break;
            case TAG_STROKE_TYPE:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    getDrawable().setColor(Color.parseColor(DEFAULT_BACKGROUND_COLOR));
                break;
        }
        getDrawable().setStroke(mStrokeWidth,color);
        setMyBackground();
    }

    /**
     * setBackground exists from API 16; older versions fall back to setBackgroundDrawable.
     */
    private void setMyBackground(){
        Drawable drawable = getStateDrawable();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            setBackground(drawable);
        } else {
            setBackgroundDrawable(drawable);
        }
    }
    /**
     * Only stored; the mask uses it the next time setColor rebuilds the background.
     */
    public void setPressedColor(int pressedColor){
        mPressedColor = pressedColor;
    }

    /**
     * Only stored; a later round-rect measure pass applies it through setColor(mStrokeColor), but
     * an explicit setColor call replaces it with its own argument.
     */
    public void setStrokeColor(int strokeColor){
        mStrokeColor = strokeColor;
    }
}

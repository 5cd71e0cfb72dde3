/*
 * Text view that shrinks its own font until the current text fits the width it was laid out with.
 * Each constructor and every setText schedule the check with post, so it runs after layout, when
 * the width is known.
 */
package com.cyveria.speedplay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class SmartTextView extends AppCompatTextView {
    private static final int DEFAULT_MAX_LINE = 1;


    public SmartTextView(Context context) {
        super(context);
        smartSetFontSize();
    }

    public SmartTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        smartSetFontSize();
    }

    public SmartTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        smartSetFontSize();
    }

    // Shrinks the font step by step until the text fits into the available lines
    private void smartSetFontSize() {
        post(new Runnable() {
            @Override
            public void run() {
                String text = getText().toString();
                // A max-lines value left at Integer.MAX_VALUE counts as one line.
                int maxLines = getMaxLines() == Integer.MAX_VALUE ? DEFAULT_MAX_LINE : getMaxLines();
                float fontSize = getTextSize();
                int myWidth = getWidth();
                // The budget is width times lines, ignoring where lines break. At 30px with width
                // 200 and one line, text measuring 260 drops to 27px and is measured again. A zero
                // width or a size of 3px or less stops the loop, and the size is never raised
                // again for shorter text.
                while (myWidth > 0 && fontSize > 3 && getPaint().measureText(text) > myWidth * maxLines) {
                    fontSize -= 3;
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                }
            }
        });
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        smartSetFontSize();
    }

}

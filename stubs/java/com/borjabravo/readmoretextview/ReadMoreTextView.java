package com.borjabravo.readmoretextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for ReadMoreTextView (not served by any registry): a TextView that shows only the
 * first characters of a long text, followed by "… Ler mais"; a tap shows the whole text.
 */
public class ReadMoreTextView extends TextView {

    private CharSequence fullText;
    private int trimLength;
    private boolean expanded;

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(view -> {
            expanded = !expanded;
            super.setText(shownText(), BufferType.NORMAL);
        });
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        fullText = text;
        super.setText(shownText(), type);
    }

    public void setTrimLength(int trimLength) {
        this.trimLength = trimLength;
        super.setText(shownText(), BufferType.NORMAL);
    }

    private CharSequence shownText() {
        if (expanded || fullText == null || trimLength <= 0 || fullText.length() <= trimLength) {
            return fullText;
        }
        return fullText.subSequence(0, trimLength) + "… Ler mais";
    }
}

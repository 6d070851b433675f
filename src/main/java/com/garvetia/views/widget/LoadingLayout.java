package com.garvetia.views.widget;

import android.content.Context;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvetia.R;

/**
 * A centred progress indicator with a message, laid over a screen's content. It starts shown and
 * loading; empty shows a message alone, and hide takes it away.
 */
public class LoadingLayout extends LinearLayout {

    private final ProgressBar mProgressBar;
    private final TextView mTextView;

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // While shown, touches stop here instead of reaching the content underneath.
        setClickable(true);
        inflate(context, R.layout.widget_loading_layout, this);
        mProgressBar = (ProgressBar) findViewById(R.id.loading_layout_progress_bar);
        mTextView = (TextView) findViewById(R.id.loading_layout_text_view);
    }

    /**
     * The message shown under the progress indicator by start.
     */
    public void setText(@StringRes int resId) {
        mTextView.setText(resId);
    }

    public void start() {
        mProgressBar.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    /**
     * Shows the message without the progress indicator, e.g. for an empty list or an error.
     */
    public void empty(@StringRes int resId) {
        mProgressBar.setVisibility(GONE);
        mTextView.setText(resId);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}

package com.garvetia.views.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.CompoundButton;

/**
 * A GridLayout that works like a RadioGroup: of the buttons among its children, at most one is
 * checked. Buttons without an id get one when added, so they can be checked by id.
 */
public class RadioGridGroup extends GridLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(RadioGridGroup group, int checkedId);
    }

    private int mCheckedId = View.NO_ID;
    // Set while the group itself changes a button, so the button's listener ignores that change.
    private boolean mProtectFromCheckedChange = false;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    private final CompoundButton.OnCheckedChangeListener mChildOnCheckedChangeListener = (buttonView, isChecked) -> {
        if (!mProtectFromCheckedChange && isChecked) {
            if (mCheckedId != View.NO_ID) {
                setCheckedStateForView(mCheckedId, false);
            }
            setCheckedId(buttonView.getId());
        }
    };

    public RadioGridGroup(Context context) {
        super(context);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof CompoundButton) {
            if (child.getId() == View.NO_ID) {
                child.setId(ViewCompat.generateViewId());
            }
            ((CompoundButton) child).setOnCheckedChangeListener(mChildOnCheckedChangeListener);
        }
    }

    /**
     * Checks the button with this id and unchecks the one checked before; the listener is told.
     */
    public void check(int id) {
        if (id == mCheckedId) {
            return;
        }
        if (mCheckedId != View.NO_ID) {
            setCheckedStateForView(mCheckedId, false);
        }
        setCheckedStateForView(id, true);
        setCheckedId(id);
    }

    public int getCheckedAppCompatRadioButtonId() {
        return mCheckedId;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    private void setCheckedId(int id) {
        mCheckedId = id;
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, id);
        }
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        View view = findViewById(viewId);
        if (view instanceof CompoundButton) {
            mProtectFromCheckedChange = true;
            ((CompoundButton) view).setChecked(checked);
            mProtectFromCheckedChange = false;
        }
    }
}

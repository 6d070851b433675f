/*
 * Carries the behaviour that overlay fragments share: binding views and resources, stacking new
 * fragments, and fading the root view's background to a dark tint and back. It holds its fragment
 * weakly. onViewCreated must run first because it binds the duration and colour fields that the
 * fades read, and onStart then starts the fade-in. Dismissing pops the back stack and fades the
 * tint away unless the view arrived with its own background.
 */
package com.garvetia.views.common;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.transition.Slide;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import butterknife.BindColor;
import butterknife.BindInt;
import butterknife.ButterKnife;

import com.garvetia.R;
import com.garvetia.views.MainLabelActivity;

import java.lang.ref.WeakReference;

public class BaseFragmentHelper {

    @BindInt(R.integer.default_animation_duration) int mDefaultAnimation;
    @BindInt(R.integer.short_animation_duration) int mShortAnimation;

    @BindColor(R.color.fake_black_transparency_hard) int fakeBlackHard;
    @BindColor(R.color.transparent) int transparentColor;

    /**
     * mAnimatedBackground makes the fade-in run once per helper; mAnimatedBackgroundBack turns
     * false when the view already has a background, which then disables every fade-back.
     */
    private boolean mAnimatedBackground = false;
    private boolean mAnimatedBackgroundBack = true;

    private WeakReference<Fragment> fragment;

    BaseFragmentHelper(Fragment f) {
        fragment = new WeakReference<>(f);
    }

    void onViewCreated() {
        View v = fragment.get().getView();
        ButterKnife.bind(this, v);
        ButterKnife.bind(fragment.get(), v);
        // A clickable root takes the touches that would otherwise reach views beneath the overlay,
        // and focus in touch mode lets it receive the back key.
        v.setClickable(true);
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener((v1, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                animateBackgroundBackIfNeeded();
                // Returning false leaves the back press unconsumed, so the normal back handling
                // still runs after the fade-back has started.
                return false;
            } else {
                return false;
            }
        });
    }

    void onStart() {
        animateBackgroundIfNeeded();
    }

    void onPause() {
        MainLabelActivity mainLabelActivity = (MainLabelActivity) fragment.get().getActivity();
        Handler h = new Handler();
        // After 500 ms the activity is asked to show its floating button again if it needs to.
        h.postDelayed(mainLabelActivity::showFabButtonIfNeeded, 500);
    }

    protected void navigateTo(final Fragment f) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            f.setReenterTransition(new Slide(Gravity.BOTTOM));
            f.setEnterTransition(new Slide(Gravity.BOTTOM));
            f.setAllowEnterTransitionOverlap(true);
            f.setAllowReturnTransitionOverlap(true);
        }

        // Adding rather than replacing keeps the current fragment beneath the new one, and the
        // back stack entry lets dismiss or the back key remove just the new fragment.
        fragment.get().getFragmentManager().beginTransaction()
                .add(R.id.popup_overlay_container, f)
                .addToBackStack(null)
                .commit();
    }

    private void animateBackgroundIfNeeded() {
        if (!mAnimatedBackground) {
            mAnimatedBackground = true;
            animateBackground();
        }
    }

    public void dismiss() {
        fragment.get().getFragmentManager().popBackStack();
        animateBackgroundBackIfNeeded();
    }

    private void animateBackground() {
        View v = fragment.get().getView();
        if (v != null) {
            if (v.getBackground() != null) {
                mAnimatedBackgroundBack = false;
            } else {
                Handler handler = new Handler();
                // The fade from transparent to the dark tint waits 150 ms and then lasts
                // mDefaultAnimation milliseconds.
                handler.postDelayed(() -> {
                    ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), transparentColor, fakeBlackHard);
                    colorAnimation.setDuration(mDefaultAnimation);
                    colorAnimation.addUpdateListener(animator -> v.setBackgroundColor((int) animator.getAnimatedValue()));
                    colorAnimation.start();
                }, 150);
            }
        }
    }

    private void animateBackgroundBackIfNeeded() {
        if (mAnimatedBackgroundBack) {
            animateBackgroundBack();
        }
    }

    private void animateBackgroundBack() {
        View v = fragment.get().getView();
        if (v != null) {
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), fakeBlackHard, transparentColor);
            colorAnimation.setDuration(mShortAnimation);
            colorAnimation.addUpdateListener(animator -> v.setBackgroundColor((int) animator.getAnimatedValue()));
            colorAnimation.start();
        }
    }

    public void dismissAll() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, closing all stacked overlays
        // at once.
        fragment.get().getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        animateBackgroundBackIfNeeded();
    }
}

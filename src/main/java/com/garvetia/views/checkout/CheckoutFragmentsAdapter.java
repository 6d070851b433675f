package com.garvetia.views.checkout;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The checkout pages, in the order given to setFragments. A page scrolled far away is removed and
 * later added again as the same instance, so the listeners set on it stay in place.
 */
public class CheckoutFragmentsAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> mFragments = new ArrayList<>();

    public CheckoutFragmentsAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Only swaps the list; the caller must notify the adapter for the pages to show.
     */
    public void setFragments(List<Fragment> fragments) {
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}

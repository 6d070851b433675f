package com.garvetia.views.profile;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garvetia.data.CreditCard;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the cards screen: page 0 adds a card (its list entry is null), then one page per
 * card. Each page gets the listeners this adapter was handed.
 */
class CreditCardsPagerAdapter extends FragmentStatePagerAdapter {

    private List<CreditCard> mCreditCards = new ArrayList<>();

    private NewCreditCardFragment.OnAddedListener mOnAddedListener;
    private CreditCardFragment.OnDefaultClickListener mOnDefaultClickListener;
    private CreditCardFragment.OnRemoveDefaultClickListener mOnRemoveDefaultClickListener;

    CreditCardsPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            NewCreditCardFragment fragment = new NewCreditCardFragment();
            fragment.setOnAddedListener(mOnAddedListener);
            return fragment;
        }
        CreditCardFragment fragment = (CreditCardFragment) CreditCardFragment.getInstance(mCreditCards.get(position));
        fragment.setOnDefaultClickListener(mOnDefaultClickListener);
        fragment.setOnRemoveDefaultClickListener(mOnRemoveDefaultClickListener);
        return fragment;
    }

    @Override
    public int getCount() {
        return mCreditCards.size();
    }

    /**
     * Adding or removing a card moves the card pages, so they are built again. The add page stays:
     * after an add it clears its own form, which a rebuilt page would get back from the saved state.
     */
    @Override
    public int getItemPosition(Object object) {
        return object instanceof NewCreditCardFragment ? POSITION_UNCHANGED : POSITION_NONE;
    }

    void setCreditCards(List<CreditCard> creditCards) {
        mCreditCards = creditCards;
        notifyDataSetChanged();
    }

    void setOnAddedListener(NewCreditCardFragment.OnAddedListener onAddedListener) {
        mOnAddedListener = onAddedListener;
    }

    void setOnDefaultClickListener(CreditCardFragment.OnDefaultClickListener onDefaultClickListener) {
        mOnDefaultClickListener = onDefaultClickListener;
    }

    void setOnRemoveDefaultClickListener(CreditCardFragment.OnRemoveDefaultClickListener onRemoveDefaultClickListener) {
        mOnRemoveDefaultClickListener = onRemoveDefaultClickListener;
    }
}

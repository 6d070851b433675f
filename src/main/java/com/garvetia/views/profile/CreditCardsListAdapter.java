package com.garvetia.views.profile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvetia.R;
import com.garvetia.data.CreditCard;

import java.util.ArrayList;
import java.util.List;

/**
 * The horizontal strip of the cards screen. Position 0 is the entry of the add page (its list
 * entry is null); each card follows at its pager position. The selected entry is highlighted.
 */
class CreditCardsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int NEW_CARD = 0;
    private static final int CARD = 1;

    private final Context mContext;
    private List<CreditCard> mCreditCards = new ArrayList<>();
    private int mSelectedPosition = 0;

    CreditCardsListAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the given list by reference, as the pager does, so both name the same entries.
     */
    void setCreditCards(List<CreditCard> creditCards) {
        mCreditCards = creditCards;
        notifyDataSetChanged();
    }

    void selectItem(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? NEW_CARD : CARD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == NEW_CARD) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_new_credit_card, parent, false);
            return new RecyclerView.ViewHolder(view) {};
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_credit_card, parent, false);
        return new CardHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CardHolder) {
            ((CardHolder) holder).creditCardViewHolder.updateView(mContext, mCreditCards.get(position), position == mSelectedPosition);
        } else {
            holder.itemView.setSelected(position == mSelectedPosition);
        }
    }

    @Override
    public int getItemCount() {
        return mCreditCards.size();
    }

    private static class CardHolder extends RecyclerView.ViewHolder {

        final CreditCardViewHolder creditCardViewHolder;

        CardHolder(View view) {
            super(view);
            creditCardViewHolder = new CreditCardViewHolder(view);
        }
    }
}

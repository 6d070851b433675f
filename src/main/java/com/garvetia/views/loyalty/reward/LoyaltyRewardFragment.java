/*
 * Reads the loyalty program and the user's stamps from Store and builds a clickable row for each
 * prize item, plus one for a positive discount. A tap rewrites the current cart's prize fields. An
 * item and the discount exclude each other, since choosing one clears the other. Then the optional
 * AddPrizeListener is told and the screen closes.
 */
package com.garvetia.views.loyalty.reward;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.data.CartItem;
import com.garvetia.data.LoyaltyProgram;
import com.garvetia.data.MenuItem;
import com.garvetia.stores.Store;
import com.garvetia.views.common.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Trades the user's stamps for a prize of the label's loyalty program: one of its prize items,
 * free, or its discount. The choice replaces any prize already on the current cart.
 */
public class LoyaltyRewardFragment extends BaseFragment {

    /**
     * The program's discount in reais, when it offers one.
     */
    private static final String KEY_PROGRAM_PRIZE_DISCOUNT = "prizeDiscount";

    /**
     * Told after the cart's prizes change, before this screen closes.
     */
    public interface AddPrizeListener {
        void onPrizeAdded();
    }

    @BindView(R.id.loyalty_rewards_container)
    LinearLayout rewardsContainer;
    @BindView(R.id.loyalty_reward_title_text_view)
    TextView titleTextView;

    private AddPrizeListener addPrizeListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loyalty_reward, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LoyaltyProgram program = Store.getLoyaltyProgram();
        // The title shows how many stamps the user holds, the size of Store.getUserStamps().
        titleTextView.setText(getString(R.string.title_loyalty_reward, Store.getUserStamps().size()));

        List<MenuItem> prizeMenuItems = program.getList(LoyaltyProgram.KEY_PRIZE_MENU_ITEMS);
        // A program without prize items adds no item rows.
        if (prizeMenuItems != null) {
            for (MenuItem menuItem : prizeMenuItems) {
                addReward(getString(R.string.text_loyalty_prize_item, menuItem.getName()), v -> choosePrizeItem(menuItem));
            }
        }
        // A discount of zero or less adds no row. For example, two prize items and a discount of
        // 5.0 give three rows.
        float discount = (float) program.getDouble(KEY_PROGRAM_PRIZE_DISCOUNT);
        if (discount > 0) {
            addReward(getString(R.string.text_loyalty_prize_discount, discount), v -> chooseDiscount(discount));
        }
    }

    private void addReward(String text, View.OnClickListener listener) {
        // Inflating against the container without attaching gives the row the container's layout
        // params; addView then attaches it.
        TextView row = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.list_item_loyalty_reward, rewardsContainer, false);
        row.setText(text);
        row.setOnClickListener(listener);
        rewardsContainer.addView(row);
    }

    private void choosePrizeItem(MenuItem menuItem) {
        CartItem prize = new CartItem();
        prize.setMenuItem(menuItem);
        // The prize is one unit of the chosen item, in a fresh list that replaces the cart's
        // prizes.
        prize.setQuantity(1);
        List<CartItem> prizes = new ArrayList<>();
        prizes.add(prize);

        Cart cart = Cart.getCurrentCart();
        // Zeroing the discount drops a discount chosen earlier, so the cart holds one kind of
        // prize.
        cart.setPrizeDiscount(0.0f);
        cart.setPrizes(prizes);
        finish();
    }

    private void chooseDiscount(float discount) {
        Cart cart = Cart.getCurrentCart();
        // An empty list drops any prize item chosen earlier.
        cart.setPrizes(new ArrayList<>());
        cart.setPrizeDiscount(discount);
        finish();
    }

    private void finish() {
        if (addPrizeListener != null) {
            addPrizeListener.onPrizeAdded();
        }
        dismiss();
    }

    public void setAddPrizeListener(AddPrizeListener addPrizeListener) {
        this.addPrizeListener = addPrizeListener;
    }
}

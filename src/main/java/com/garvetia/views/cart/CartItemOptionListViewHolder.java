/*
 * Builds and refreshes the option-choice section of a cart item view from a CartItemOption: a
 * min/max hint, a title, and a container of controls that write the user's choices back into that
 * option. updateView picks one of three containers and fills it: a vertical list of quantity rows,
 * a two-column grid of checkboxes, or a RadioGridGroup of radio buttons. Text updates and view
 * additions or removals are posted to the context's main looper in call order. As a result, the
 * old container is removed and the new one is filled before it is attached. The quantity callbacks
 * read the shared option field, and an OptionHolder carries the choice limit for the checkbox and
 * radio listeners.
 */
package com.garvetia.views.cart;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.GridLayout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvetia.R;
import com.garvetia.data.CartItemOption;
import com.garvetia.data.MenuItemOptionList;
import com.garvetia.utils.NumberUtils;
import com.garvetia.utils.analytics.Analytics;
import com.garvetia.views.widget.RadioGridGroup;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

class CartItemOptionListViewHolder {
    /**
     * Sets both the grid's column count and the row and column that getOptionLayoutParams derives
     * from an option index.
     */
    private static final int NUM_OPTIONS_COLUMNS = 2;

    private final ViewGroup mRootView;
    private final TextView mNameView;
    private final View mNameContainerView;
    private final TextView mMinAndMaxView;

    /**
     * Set by each updateView call and read later by the quantity callbacks. Before the first
     * updateView it is null, so those callbacks do nothing or return false.
     */
    private CartItemOption option;

    /**
     * Replaced on every updateView call. Posted runnables read this field when they run, not when
     * they are queued.
     */
    private ViewGroup mOptionListItemsContainer;

    CartItemOptionListViewHolder(View view) {
        mRootView = (ViewGroup) view;
        mNameView = (TextView) view.findViewById(R.id.text_view_name);
        mNameContainerView = view.findViewById(R.id.menu_item_option_name_container);
        mMinAndMaxView = (TextView) view.findViewById(R.id.text_view_min_and_max);
    }

    View getNameContainerView() {
        return mNameContainerView;
    }

    /**
     * Posts work in a fixed order: hint text, removal of the old container, child creation, then
     * attaching the new container and setting the title. Because the main looper runs posts in
     * that order, the children are already added when the container is attached.
     */
    public void updateView(final Context context, CartItemOption option) {
        this.option = option;

        final MenuItemOptionList optionList = option.getMenuItemOptionList();
        final int min = optionList.getMin();
        final int max = optionList.getMax();

        @StringRes int minMaxStringResourceId;
        // Picks the hint from the min and max values. For example, min 0 and max 3 gives up-to,
        // min 0 and max 0 gives infinite, min 2 and max 2 gives choose-n, and min 1 and max 3
        // gives between.
        if (min == 0) {
            if (max > 0) {
                minMaxStringResourceId = R.string.text_choose_up_to;
            } else {
                minMaxStringResourceId = R.string.text_choose_infinite;
            }
        } else {
            if (min == max) {
                minMaxStringResourceId = R.string.text_choose_n;
            } else {
                minMaxStringResourceId = R.string.text_choose_between;
            }
        }

        new Handler(context.getMainLooper()).post(() -> {
            mMinAndMaxView.setText(
                    context.getString(minMaxStringResourceId, max, min));
        });

        if (mOptionListItemsContainer != null) {
            // Keep a reference to the previous container; the field is replaced before the post runs
            final ViewGroup previousContainer = mOptionListItemsContainer;
            new Handler(context.getMainLooper()).post(() -> {
                mRootView.removeView(previousContainer);
            });
        }
        final List<String> names = optionList.getOptionsNames();
        final List<Number> prices = optionList.getOptionsPrices();

        final OptionHolder optionHolder = new OptionHolder(context, option, max);

        final List<String> selections = option.getSelections();

        // Quantity mode ignores the min and max values when laying out. Its limit is enforced per
        // change by canUpdateOptionQuantity.
        if (option.getMenuItemOptionList().isQuantityEnabled()) {
            mOptionListItemsContainer = new LinearLayout(context);
            ((LinearLayout) mOptionListItemsContainer).setOrientation(LinearLayout.VERTICAL);
            configureMenuItemQuantity(context, option, names, prices);
        } else {
            // More than one allowed choice, or no limit (max 0), gives checkboxes in a plain grid.
            // Exactly one gives radio buttons in a RadioGridGroup, which keeps a single choice.
            if (max != 1) {
                mOptionListItemsContainer = new GridLayout(context);
            } else {
                mOptionListItemsContainer = new RadioGridGroup(context);
            }
            ((GridLayout) mOptionListItemsContainer).setColumnCount(NUM_OPTIONS_COLUMNS);
            ((GridLayout) mOptionListItemsContainer).setAlignmentMode(GridLayout.ALIGN_BOUNDS);
            configureMenuItem(context, max, names, prices, optionHolder, selections);
        }
        // LinearLayout params are used because the container is added to mRootView.
        mOptionListItemsContainer.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

        new Handler(context.getMainLooper()).post(() -> {
            mRootView.addView(mOptionListItemsContainer);
            mNameView.setText(optionList.getName());
        });
    }

    /**
     * All rows are built inside one post, so they are added in a single main-thread pass. The post
     * is queued before the attach post in updateView.
     */
    private void configureMenuItemQuantity(Context context, CartItemOption option,
                                           List<String> names, List<Number> prices) {
        new Handler(context.getMainLooper()).post(() -> {
            final List<Number> quantities = option.getQuantities();
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for (int i = 0; i < names.size(); i++) {
                final View view = inflater.inflate(R.layout.view_menu_item_option_quantity, null);
                final MenuItemOptionQuantityViewHolder viewHolder = new MenuItemOptionQuantityViewHolder(view);

                viewHolder.setCanUpdateQuantityListener((name, newQuantity) -> canUpdateOptionQuantity(name, newQuantity));
                viewHolder.setQuantityUpdateListener((name, newQuantity) -> onUpdateOptionQuantity(name, newQuantity));

                // A stored quantities list shorter than the names list leaves the remaining rows
                // at 0.
                Number quantity = 0;
                if (i < quantities.size()) {
                    quantity = quantities.get(i);
                }

                viewHolder.configure(names.get(i), prices.get(i), quantity);
                mOptionListItemsContainer.addView(viewHolder.view);
            }
        });
    }

    /**
     * Writes the new quantity at the name's position in the option's list and hands the list back
     * through setQuantities. Names whose position is beyond the stored list are ignored.
     */
    final void onUpdateOptionQuantity(String name, int newQuantity) {
        if (option != null) {
            final MenuItemOptionList menuItemOptionList = option.getMenuItemOptionList();
            final int index = menuItemOptionList.getOptionsNames().indexOf(name);
            final List<Number> quantities = option.getQuantities();
            if (index < quantities.size()) {
                quantities.set(index, newQuantity);
                option.setQuantities(quantities);
            }
        }
    }

    /**
     * Tests a proposed change on a copy, so the option's stored quantities stay unchanged until
     * onUpdateOptionQuantity runs. For example, with max 3 and quantities [1, 1, 0], raising the
     * third to 2 gives a total of 4 and returns false, while raising it to 1 gives 3 and returns
     * true. A negative quantity always returns false.
     */
    final boolean canUpdateOptionQuantity(String name, int newQuantity) {
        if (option != null) {
            final MenuItemOptionList menuItemOptionList = option.getMenuItemOptionList();
            final int index = menuItemOptionList.getOptionsNames().indexOf(name);
            final List<Number> quantities = new ArrayList<>(option.getQuantities());
            if (index < quantities.size()) {
                if (newQuantity >= 0) {
                    quantities.set(index, newQuantity);
                    int total = 0;
                    for (Number i : quantities) {
                        total += i.intValue();
                    }
                    // A max of 0 or less sets no limit.
                    return menuItemOptionList.getMax() <= 0 || total <= menuItemOptionList.getMax();
                }
            }
        }
        return false;
    }

    /**
     * Each control is created in its own post. The RadioGridGroup listener is set right away,
     * before any radio button exists, so the check calls in the posts go through it.
     */
    private void configureMenuItem(Context context, int max,
                                   List<String> names, List<Number> prices,
                                   OptionHolder optionHolder,
                                   List<String> selections) {
        if (max != 1) {
            for (int i = 0; i < names.size(); i++) {
                final int sixDp = NumberUtils.convertDpToPixels(6);
                final String name = names.get(i);
                // Prices below zero are shown as zero, which drops the price suffix from the
                // label. The tint, however, is computed from the raw price.
                final float price = Math.max(0, prices.get(i).floatValue());
                final int index = i;

                new Handler(context.getMainLooper()).post(() -> {
                    final AppCompatCheckBox checkbox = new AppCompatCheckBox(context);
                    checkbox.setLayoutParams(getOptionLayoutParams(index));
                    checkbox.setText(getNameWithPrice(name, price));
                    // The checked state is set before the listener is attached, so restoring saved
                    // selections does not call the listener.
                    checkbox.setChecked(selections.contains(name));
                    checkbox.setTag(name);
                    checkbox.setGravity(Gravity.TOP);
                    checkbox.setPadding(0, sixDp, 0, 0);
                    checkbox.setSupportButtonTintList(getColorStateList(context, prices.get(index)));
                    checkbox.setOnCheckedChangeListener(optionHolder.onCheckedChangeListener);
                    mOptionListItemsContainer.addView(checkbox);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        checkbox.setTextAppearance(R.style.TextAppearance_GarveTia_Small);
                    }
                });
            }
        } else {
            for (int i = 0; i < names.size(); i++) {
                final int sixDp = NumberUtils.convertDpToPixels(6);
                final String name = names.get(i);
                final float price = Math.max(0, prices.get(i).floatValue());
                final int index = i;
                new Handler(context.getMainLooper()).post(() -> {
                    final AppCompatRadioButton radioButton = new AppCompatRadioButton(context);
                    radioButton.setLayoutParams(getOptionLayoutParams(index));
                    radioButton.setText(getNameWithPrice(name, price));
                    radioButton.setGravity(Gravity.TOP);
                    radioButton.setPadding(0, sixDp, 0, 0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        radioButton.setTextAppearance(R.style.TextAppearance_GarveTia_Small);
                    }
                    radioButton.setTag(name);
                    // The tint list is not applied on API 21 and 22.
                    if (!(Build.VERSION.SDK_INT == 22 || Build.VERSION.SDK_INT == 21)) {
                        radioButton.setSupportButtonTintList(getColorStateList(context, prices.get(index)));
                    }
                    mOptionListItemsContainer.addView(radioButton);
                    if (selections.contains(name)) {
                        ((RadioGridGroup) mOptionListItemsContainer).check(radioButton.getId());
                    }
                });
            }
            ((RadioGridGroup) mOptionListItemsContainer).setOnCheckedChangeListener(
                    optionHolder.onRadioCheckedChangeListener);
        }
    }

    /**
     * The unchecked state is always black. The checked state is green for a price of exactly zero
     * and red for any other price, including negative ones.
     */
    private ColorStateList getColorStateList(Context context, Number price) {
        ColorStateList colorStateList;
        if (price.doubleValue() == 0.0) {
            colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_checked},
                            new int[]{android.R.attr.state_checked}
                    },
                    new int[]{
                            context.getResources().getColor(R.color.black),
                            context.getResources().getColor(R.color.green)
                    });
        } else {
            colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_checked},
                            new int[]{android.R.attr.state_checked}
                    },
                    new int[]{
                            context.getResources().getColor(R.color.black),
                            context.getResources().getColor(R.color.red)
                    });
        }
        return colorStateList;
    }

    /**
     * Appends " +" and the price formatted in the default locale's currency. The colour and size
     * spans start at the total length minus that suffix's length. For example, in a US locale
     * "Bacon" at 1.5 becomes "Bacon +$1.50", which is 12 characters, and the spans cover positions
     * 5 to 12.
     */
    private SpannableStringBuilder getNameWithPrice(String name, float price) {
        final SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append(name);
        if (price != 0) {
            spannableString.append(" +").append(NumberFormat.getCurrencyInstance().format(price));
            final int priceSize = (" +" + NumberFormat.getCurrencyInstance().format(price)).length();
            final int initialPosition = spannableString.length() - priceSize;
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), initialPosition, spannableString.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(0.8f), initialPosition, spannableString.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return spannableString;
    }

    private GridLayout.LayoutParams getOptionLayoutParams(int i) {
        final int eightDp = NumberUtils.convertDpToPixels(8);
        // The row is index divided by the column count and the column is index modulo the column
        // count, both with weight 1. For example, index 3 lands in row 1, column 1.
        GridLayout.LayoutParams childLayoutParams = new GridLayout.LayoutParams(
                GridLayout.spec(i / NUM_OPTIONS_COLUMNS, 1f),
                GridLayout.spec(i % NUM_OPTIONS_COLUMNS, 1f));
        // A zero width with FILL_HORIZONTAL and equal weights makes the two columns share the row
        // width equally.
        childLayoutParams.width = 0;
        childLayoutParams.setGravity(Gravity.FILL_HORIZONTAL);
        childLayoutParams.setMargins(eightDp, 0, eightDp, 0);
        return childLayoutParams;
    }

    /**
     * Holds the listeners for one option list, with the limit taken from its max. A new holder is
     * built on every updateView call.
     */
    class OptionHolder {
        private final Context mContext;
        private final CartItemOption mOption;
        private final int mMax;

        final RadioGridGroup.OnCheckedChangeListener onRadioCheckedChangeListener =
                new RadioGridGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(
                            RadioGridGroup group, int checkedId) {
                        final List<String> selections = mOption.getSelections();
                        // A single choice replaces whatever was selected before, using the tag set
                        // to the option name.
                        selections.clear();
                        selections.add(group.findViewById(
                                group.getCheckedAppCompatRadioButtonId()).getTag().toString());
                        mOption.setSelections(selections);
                    }
                };

        final CompoundButton.OnCheckedChangeListener onCheckedChangeListener =
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        final List<String> selections = mOption.getSelections();
                        if (isChecked) {
                            // A max of 0 or less means no limit. For example, with max 2 and
                            // selections [A, B], checking C shows the toast and unchecks C.
                            // Unchecking calls this listener again with isChecked false; its
                            // removal finds nothing to remove, and the analytics call runs a
                            // second time, with 0.
                            if (mMax > 0 && selections.size() == mMax) {
                                Toast.makeText(
                                        mContext,
                                        mContext.getString(R.string.toast_cannot_select_more_than_x,
                                                mMax),
                                        Toast.LENGTH_SHORT).show();
                                buttonView.setChecked(false);
                            } else {
                                selections.add(buttonView.getTag().toString());
                            }
                        } else {
                            selections.remove(buttonView.getTag().toString());
                        }
                        mOption.setSelections(selections);

                        // Reports 1 when a box is checked and 0 when one is unchecked, including
                        // the uncheck forced by the limit.
                        Analytics.getInstance().trackItemOptionSelect(!isChecked ? 0 : 1);
                    }
                };

        OptionHolder(Context context, CartItemOption option, int max) {
            mContext = context;
            mOption = option;
            mMax = max;
        }
    }
}

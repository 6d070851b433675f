/*
 * Shows the user's profile screen and routes its buttons to the edit, credit card, cart history
 * and address screens, or to logout. onCreate takes the current user and starts a background
 * fetch, while onCreateView binds the views and builds the view holder. Both paths call
 * updateView, which draws only when the holder and user both exist. Credit card and address
 * visibility follow the store label's settings.
 */
package com.garvetia.views.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garvetia.R;
import com.garvetia.data.Place;
import com.garvetia.data.User;
import com.garvetia.stores.AccessStore;
import com.garvetia.stores.Store;
import com.garvetia.utils.analytics.Analytics;
import com.garvetia.utils.analytics.AnalyticsFragment;
import com.garvetia.views.address.AddressesFragment;
import com.garvetia.views.cart.HistoricCartsFragment;
import com.garvetia.views.common.BaseFragment;

public class ProfileFragment extends BaseFragment implements AnalyticsFragment
{
    @BindView(R.id.profile_edit_button)
    View editButton;


    @BindView(R.id.button_credit_cards)
    View creditCards;

    @BindView(R.id.button_carts_history)
    View history;

    @BindView(R.id.address_text_view)
    View address;

    @BindView(R.id.button_logout)
    View logout;

    private UserViewHolder mViewHolder;
    private AccessStore mAccessStore;
    private User mUser; // get a fresh user


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Analytics.getInstance().trackScreen("Profile");
        // Context is read here, before the fetch starts, and the callback uses this captured
        // value.
        final Context context = getContext();
        mAccessStore = new AccessStore();

        mUser = User.getCurrentUser();
        // The callback ignores its user and error arguments and redraws from mUser.
        mUser.fetchInBackground( (user, e) -> {
            updateView(context);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        ButterKnife.bind(this, rootView);
        mViewHolder = new UserViewHolder(rootView);

        editButton.setOnClickListener( (view) -> {
            Analytics.getInstance().trackProfileEdit();
            openEdit();
        });

        // The credit card button is hidden when the label does not accept cards and shown
        // otherwise.
        if (! Store.getLabel().acceptsCreditCards()) {
            creditCards.setVisibility(View.GONE);
        }
        else {
            creditCards.setVisibility(View.VISIBLE);
        }
        creditCards.setOnClickListener( (view) -> {
            Analytics.getInstance().trackProfileCreditCard();
            openCreditCards();
        });

        history.setOnClickListener( (view) -> {
            openCartsHistory();
        });

        // hide addresses when the label's only place does not deliver
        if (Store.getLabelPlaces().size() == 1) {
            Place p = Store.getLabelPlaces().get(0);
            if (! p.isDeliveryEnabled()) {
                address.setVisibility(View.GONE);
            }
        }
        else {
            // With zero or two or more places, the address button is shown. With one delivering
            // place, neither branch changes it, so the layout's own visibility stands.
            address.setVisibility(View.VISIBLE);
        }

        address.setOnClickListener( v -> {
            showAddress();
        });

        logout.setOnClickListener( (view) -> logout() );


        // The holder now exists, so this draws whatever mUser holds even if the fetch has not
        // returned yet.
        updateView(getContext());


        return rootView;
    }

    private void logout() {
        mAccessStore.logout(getContext());
        dismiss();
    }

    private void showAddress() {
        navigateTo(new AddressesFragment());
    }

    private void updateView(Context context)
    {
        // The fetch callback can fire before onCreateView has built the holder, so drawing is
        // skipped until then.
        if (mViewHolder != null && mUser != null) {

            mViewHolder.updateView(context, mUser);
        }
    }

    private void openEdit() {
        navigateTo(new ProfileEditFragment());
    }

    public void openCreditCards() {
        navigateTo(new CreditCardsFragment());
    }

    public void openCartsHistory() {
        navigateTo(new HistoricCartsFragment());
    }


    @Override
    public String getScreenName() {
        // Same name as the one tracked in onCreate.
        return "Profile";
    }
}

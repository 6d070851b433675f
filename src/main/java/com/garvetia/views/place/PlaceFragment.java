/*
 * Shows one place's details in a fragment driven by PlacePresenter, with the place id carried in
 * the fragment arguments. getInstance stores the id, and createPresenter and onViewCreated read it
 * back. onViewCreated sets up the favourite checkbox and then asks the presenter to load, which
 * answers through loadContent with a filled State, or through showError. Taps on the address and
 * phone go to the presenter, which replies through navigateToMaps or navigateToCall to start the
 * matching intent.
 */
package com.garvetia.views.place;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.TextViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.garvetia.R;
import com.garvetia.data.Place;
import com.garvetia.data.User;
import com.garvetia.presenters.PlacePresenter;
import com.garvetia.utils.DateTimeUtils;
import com.garvetia.utils.exceptions.ExceptionHandler;
import com.garvetia.views.common.BaseMvpFragment;
import com.garvetia.views.viewModels.OpeningTime;
import com.garvetia.views.viewModels.PaymentOption;

/**
 * A place's information. Tapping the address opens it in a maps app and tapping the phone opens
 * the dialer; a logged-in user can mark the place as a favourite.
 */
public class PlaceFragment extends BaseMvpFragment<PlaceView, PlacePresenter> implements PlaceView {

    private static final String PLACE_ID_KEY = "placeId";

    @BindView(R.id.description_text_view) TextView mDescriptionView;
    @BindView(R.id.favorite_check_box) CheckBox mFavoriteView;
    @BindView(R.id.address_text_view) TextView mAddressView;
    @BindView(R.id.phone_text_view) TextView mPhoneView;
    @BindView(R.id.time_text_view) TextView mTimeView;
    @BindView(R.id.payment_forms_layout) LinearLayout mPaymentFormsLayout;
    @BindView(R.id.opening_times_layout) LinearLayout mOpeningTimesLayout;

    /**
     * A factory is used instead of a constructor with parameters, because the system re-creates
     * fragments with the empty constructor and restores only the arguments bundle.
     */
    public static PlaceFragment getInstance(String placeId) {
        Bundle args = new Bundle();
        args.putString(PLACE_ID_KEY, placeId);
        PlaceFragment fragment = new PlaceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public PlacePresenter createPresenter() {
        // Needs the arguments that getInstance puts in place; the id under PLACE_ID_KEY selects
        // the place the presenter loads.
        return new PlacePresenter(getArguments().getString(PLACE_ID_KEY));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_place, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The checkbox is set up and made visible only for a logged-in user.
        final User user = User.getCurrentUser();
        if (user != null) {
            // With the local datastore Parse keeps one instance per id, the one in the favourites.
            final Place place = Place.createWithoutData(Place.class, getArguments().getString(PLACE_ID_KEY));
            // Checked before the listener is attached, so setting the initial state does not
            // toggle the favourite.
            mFavoriteView.setChecked(user.getFavoritePlaces().contains(place));
            mFavoriteView.setOnCheckedChangeListener((button, isChecked) -> user.toggleFavorite(place, isChecked));
            mFavoriteView.setVisibility(View.VISIBLE);
        }

        // Called last, after the views are bound, because the presenter answers into them through
        // loadContent.
        presenter.loadContent();
    }

    @Override
    public void loadContent(State state) {
        mDescriptionView.setText(state.description);
        mAddressView.setText(state.address);
        mPhoneView.setText(state.phone);
        // Fills text_delivery_time with the minimum and then the maximum delivery time.
        mTimeView.setText(getString(R.string.text_delivery_time, state.minDeliveryTime, state.maxDeliveryTime));

        // Cleared first so that a repeated loadContent replaces the payment lines instead of
        // appending to them; the opening times below are handled the same way.
        mPaymentFormsLayout.removeAllViews();
        for (PaymentOption paymentOption : state.paymentForms) {
            // Each payment option shows only its string resource here; its image and selection are
            // not used.
            addLine(mPaymentFormsLayout, getString(paymentOption.optionStringResource));
        }

        mOpeningTimesLayout.removeAllViews();
        for (OpeningTime openingTime : state.openingTimes) {
            // Each line formats the weekday, start and end. The times are milliseconds since the
            // start of the day and are turned into text by DateTimeUtils.
            addLine(mOpeningTimesLayout, getString(R.string.text_opening_time, openingTime.weekday,
                    DateTimeUtils.timeForMilliseconds(getContext(), openingTime.startTime),
                    DateTimeUtils.timeForMilliseconds(getContext(), openingTime.endTime)));
        }
    }

    /**
     * Builds a plain TextView in the body text appearance; TextViewCompat applies the style across
     * API levels.
     */
    private void addLine(LinearLayout layout, String text) {
        TextView line = new TextView(getContext());
        TextViewCompat.setTextAppearance(line, R.style.TextAppearance_GarveTia_Body);
        line.setText(text);
        layout.addView(line);
    }

    @Override
    public void showError(Throwable e) {
        // ExceptionHandler turns the throwable into a message for the user, shown as a long toast.
        Toast.makeText(getContext(), new ExceptionHandler().getMessageForException(e), Toast.LENGTH_LONG).show();
    }

    @Override
    public void navigateToMaps(Uri uri) {
        // ACTION_VIEW with the geo uri lets the system choose which maps app opens it.
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    @Override
    public void navigateToCall(Uri uri) {
        // ACTION_DIAL opens the dialer with the number filled in and places no call, so no call
        // permission is needed.
        startActivity(new Intent(Intent.ACTION_DIAL, uri));
    }

    @OnClick(R.id.address_text_view)
    void openAddress() {
        // The fragment does not build the uri: the presenter builds it and calls navigateToMaps.
        presenter.tryOpenAddress();
    }

    @OnClick(R.id.phone_text_view)
    void openPhone() {
        presenter.tryOpenPhone();
    }
}

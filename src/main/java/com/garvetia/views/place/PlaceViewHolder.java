/*
 * Fills one place row's views with a place's picture, name, distance, open state, description,
 * address and brand logo. ButterKnife binds the views; the ones marked nullable may be missing, so
 * one holder serves layouts with and without them. Rows are reused, so updateView resets the
 * dimming, picture, distance and logo state on every call before loading new content. The picture
 * and logo load asynchronously through Picasso and the distance through a LocationUtils callback,
 * so those views change after updateView returns.
 */
package com.garvetia.views.place;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garvetia.R;
import com.garvetia.data.Place;
import com.garvetia.presenters.OldPlacePresenter;
import com.garvetia.stores.Store;
import com.garvetia.utils.LocationUtils;
import com.garvetia.views.widget.BezelImageView;
import com.parse.ParseFile;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class PlaceViewHolder {

    @BindView(R.id.picture_parse_image_view) BezelImageView pictureView;
    @BindView(R.id.name_text_view) TextView nameView;
    @Nullable @BindView(R.id.description_text_view) TextView descriptionView;
    @Nullable @BindView(R.id.address_text_view) TextView addressView;
    @BindView(R.id.distance_image_view) ImageView distanceImageView;
    @BindView(R.id.distance_text_view) TextView distanceView;
    @Nullable @BindView(R.id.open_text_view) TextView openView;
    @Nullable @BindView(R.id.open_image_view) ImageView openImageView;

    @Nullable @BindView(R.id.place_brand_image_view) ImageView placeBrandImageView;

    @BindView(R.id.secondary_info_view) View secondaryInfoView;

    /**
     * Root of the row, whose alpha is lowered to dim closed places.
     */
    private final View mainView;

    public PlaceViewHolder(View view) {
        this.mainView = view;
        ButterKnife.bind(this, view);
    }

    public void updateView(Context context, OldPlacePresenter placePresenter) {
        updateView(context, placePresenter, false);
    }

    public void updateView(Context context, OldPlacePresenter placePresenter, boolean roundedCorner) {
        // A closed place is drawn at half opacity only when more than one label place exists; with
        // a single place it stays fully opaque.
        if (!placePresenter.isOpenNow() && Store.getLabelPlaces().size() > 1) {
            mainView.setAlpha(0.5f);
        } else {
            mainView.setAlpha(1f);
        }

        Place place = placePresenter.getItem();
        if (pictureView != null) {
            ParseFile parseFile = place.getPicture();
            // Rounded corners are applied before the picture loads and are never undone, so a
            // reused row keeps them.
            if (roundedCorner) {
                setRoundedCorner(context);
            }

            if (parseFile != null) {
                Picasso.with(context).load(parseFile.getUrl()).into(pictureView);
            } else {
                // A reused row drops the previous place's picture and any load still under way.
                Picasso.with(context).cancelRequest(pictureView);
                pictureView.setImageDrawable(null);
            }
        }

        nameView.setText(place.getName());

        // With no geolocation there is nothing to measure, so the distance icon and text stay
        // hidden.
        if (place.getGeolocation() == null) {
            distanceImageView.setVisibility(View.GONE);
            distanceView.setVisibility(View.GONE);
        }
        else if (distanceView != null) {
            // Distance is hidden until the callback delivers a value, so a reused row does not
            // keep showing the previous place's distance.
            distanceImageView.setVisibility(View.GONE);
            distanceView.setVisibility(View.GONE);
            LocationUtils.getDistanceInKmTo(place.getGeolocation(), (double distance) -> {
                String distanceString;

                // For example, 12.4 gives the text_place_distance text formatted with 12.4, while
                // 99 or more gives the fixed text_distance_over_hundred text.
                if (distance < 99) {
                    distanceString = context.getString(R.string.text_place_distance, distance);
                } else {
                    distanceString = context.getString(R.string.text_distance_over_hundred);
                }

                distanceView.setText(distanceString);
                distanceImageView.setVisibility(View.VISIBLE);
                distanceView.setVisibility(View.VISIBLE);
            });
        }

        // The icon colour follows the place's own isOpen, while the dimming above uses the
        // presenter's isOpenNow.
        boolean isOpen = place.isOpen();

        if (openView != null) {
            openView.setText(placePresenter.getPlaceOpenStatus());
        }

        if (openImageView != null) {
            openImageView.setImageResource(isOpen ? R.drawable.ic_circle_green_16dp : R.drawable.ic_circle_yellow_16dp);
        }

        if (descriptionView != null) {
            descriptionView.setText(place.getDescription());
        }

        if (addressView != null) {
            addressView.setText(place.getAddress());
        }

        if (placeBrandImageView != null) {
            // Reset to name-shown, logo-hidden and cancel any logo load from an earlier place, so
            // a late load cannot show the wrong logo.
            placeBrandImageView.setVisibility(View.GONE);
            nameView.setVisibility(View.VISIBLE);
            Picasso.with(context).cancelRequest(placeBrandImageView);

            if (place.getAppLogoPicture() != null) {
                // The name is swapped for the logo only after it loads; on failure the empty
                // callback leaves the name visible.
                Picasso.with(context).load(place.getAppLogoPicture().getUrl()).into(placeBrandImageView, new Callback.EmptyCallback(){
                    @Override
                    public void onSuccess() {
                        placeBrandImageView.setVisibility(View.VISIBLE);
                        nameView.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Gives the info strip a rounded background and masks the picture with the rounded-corner
     * shape. The themed getDrawable is used from Lollipop on and the one-argument form before it.
     */
    private void setRoundedCorner(Context context) {
        secondaryInfoView.setBackgroundResource(R.drawable.rounded_corner_text_over_image_background);

        GradientDrawable gradientDrawableImage;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            gradientDrawableImage = (GradientDrawable) context.getResources().getDrawable(R.drawable.rounded_corner_item_list, context.getTheme());
        } else {
            gradientDrawableImage = (GradientDrawable) context.getResources().getDrawable(R.drawable.rounded_corner_item_list);
        }
        pictureView.setMaskDrawable(gradientDrawableImage);
    }
}

package com.garvetia.views.profile;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garvetia.R;
import com.garvetia.data.User;
import com.garvetia.utils.MaskUtils;
import com.garvetia.views.widget.BezelImageView;
import com.parse.ParseFile;
import com.squareup.picasso.Picasso;

/**
 * Holds the user's header on the profile: picture, name, email and phone.
 */
public class UserViewHolder {

    @BindView(R.id.picture_parse_image_view) BezelImageView pictureView;
    @BindView(R.id.name_text_view) TextView nameView;
    @BindView(R.id.email_text_view) TextView emailView;
    @BindView(R.id.phone_text_view) TextView phoneView;

    public UserViewHolder(View view) {
        ButterKnife.bind(this, view);
    }

    public void updateView(Context context, User user) {
        ParseFile picture = user.getProfilePicture();
        // Without a picture the placeholder stays, as the layout sets it.
        if (picture != null) {
            Picasso.with(context)
                    .load(picture.getUrl())
                    .placeholder(R.drawable.ph_user)
                    .into(pictureView);
        }

        String firstName = user.getFirstName();
        String lastName = user.getLastName();
        nameView.setText(((firstName != null ? firstName : "") + " " + (lastName != null ? lastName : "")).trim());
        emailView.setText(user.getEmail());

        // Shown as "(11) 98765-4321"; a number of another length is shown as stored.
        phoneView.setText(MaskUtils.formatPhone(user.hasPhoneNumber() ? user.getUserPhoneNumber() : ""));
    }
}

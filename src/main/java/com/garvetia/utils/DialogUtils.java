package com.garvetia.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garvetia.R;

/**
 * The utility class holding methods to create and show some
 * common dialogs used in the application
 *
 */
public class DialogUtils {

    /**
     * Shows a dialog requesting the user his phone number and return it in the callback
     *
     * @param viewGroup - related view, will be used to inflate a dialog view
     * @param listener  - will be called when user enter a phone in the dialog
     */
    public static void askUserPhoneNumber(ViewGroup viewGroup,
                                          @NonNull final OnPhoneDialogListener listener) {
        Context context = viewGroup.getContext();
        // Inflating with the parent but without attaching it lets the layout params resolve while
        // the AlertDialog hosts the view.
        View dialogView = LayoutInflater
                .from(context)
                .inflate(R.layout.dialog_phone_number, viewGroup, false);

        final EditText phoneNumberInput = (EditText) dialogView
                .findViewById(R.id.edit_text_phone_input);

        // The two patterns differ only in the middle group (four or five digits), giving 10 or 11
        // digit slots.
        phoneNumberInput.addTextChangedListener(MaskUtils.insert("(##) ####-####",
                "(##) #####-####", phoneNumberInput));


        (new AlertDialog.Builder(context))
                .setTitle(R.string.dialog_phone_number_title)
                .setMessage(R.string.dialog_phone_message)
                .setView(dialogView)
                .setNegativeButton(R.string.button_no_phone, null)
                .setPositiveButton(R.string.button_my_phone, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener receives the text after MaskUtils.unmask, not the formatted
                        // text shown in the field.
                        String phoneNumber =
                                MaskUtils.unmask(phoneNumberInput.getText().toString());

                        // Only the positive button reaches the listener; the negative button or
                        // dismissing the dialog gives no callback at all.
                        listener.didEnterPhone(phoneNumber);
                    }
                }).create().show();
    }

    /**
     * The listener to be used to get results from showing a phone number input dialog
     */
    public interface OnPhoneDialogListener {

        void didEnterPhone(String phoneNumber);
    }
}

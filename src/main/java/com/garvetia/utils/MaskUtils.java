package com.garvetia.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Input masks such as "(##) #####-####": each '#' takes one digit and every other character is
 * written by the mask.
 */
public class MaskUtils {

    /**
     * Keeps only the digits, e.g. "(11) 98765-4321" gives "11987654321".
     */
    public static String unmask(String text) {
        return text.replaceAll("[^0-9]", "");
    }

    /**
     * A Brazilian phone number of 10 or 11 digits as "(11) 98765-4321"; other lengths come back
     * as they are.
     */
    public static String formatPhone(String digits) {
        if (digits.length() != 10 && digits.length() != 11) {
            return digits;
        }
        final int split = digits.length() - 4;
        return "(" + digits.substring(0, 2) + ") " + digits.substring(2, split) + "-" + digits.substring(split);
    }

    /**
     * A watcher that rewrites the field's digits with {@code mask} while they fit in it, and with
     * {@code longMask} once there are more. Digits beyond the mask in use are dropped. A mask
     * character is written only when a digit follows it, so erasing never gets stuck on one.
     */
    public static TextWatcher insert(final String mask, final String longMask, final EditText editText) {
        return new TextWatcher() {

            private boolean mUpdating = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText below calls this watcher again; that pass is skipped.
                if (mUpdating) {
                    return;
                }
                String digits = unmask(s.toString());
                String formatted = format(digits, digits.length() > countDigitSlots(mask) ? longMask : mask);
                if (!formatted.equals(s.toString())) {
                    mUpdating = true;
                    editText.setText(formatted);
                    editText.setSelection(formatted.length());
                    mUpdating = false;
                }
            }
        };
    }

    private static int countDigitSlots(String mask) {
        int slots = 0;
        for (char c : mask.toCharArray()) {
            if (c == '#') {
                slots++;
            }
        }
        return slots;
    }

    private static String format(String digits, String mask) {
        StringBuilder formatted = new StringBuilder();
        int digit = 0;
        for (char c : mask.toCharArray()) {
            if (digit == digits.length()) {
                break;
            }
            if (c == '#') {
                formatted.append(digits.charAt(digit++));
            } else {
                formatted.append(c);
            }
        }
        return formatted.toString();
    }
}

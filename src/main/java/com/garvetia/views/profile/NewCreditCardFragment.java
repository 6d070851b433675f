/*
 * Collects a new credit card's number, holder, expiration and CVV, formats the number and
 * expiration while the user types, and saves the card through CreditCard.addCreditCard.
 * onCreateView binds the four fields and attaches the formatting watchers. The add button calls
 * add(), which checks the fields in order and sets an error on the first one that fails. After a
 * successful save, the registered OnAddedListener receives the card and the form is cleared, so
 * setOnAddedListener should be called before a save completes. The host activity is cast to
 * MainLabelActivity, whose loading indicator is shown for the whole request.
 */
package com.garvetia.views.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.garvetia.R;
import com.garvetia.data.CreditCard;
import com.garvetia.utils.MaskUtils;
import com.garvetia.utils.ParseErrorHandlingController;
import com.garvetia.views.MainLabelActivity;
import com.parse.FunctionCallback;
import com.parse.ParseException;

public class NewCreditCardFragment extends Fragment {

    private EditText mEditTextNumber;
    private EditText mEditTextHolder;
    private EditText mEditTextExpiration;
    private EditText mEditTextCVV;
    private TextWatcher mMaskCard;
    private OnAddedListener mOnAddedListener;

    public NewCreditCardFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_credit_card, container, false);

        mEditTextNumber = (EditText) rootView.findViewById(R.id.edit_text_number);
        mEditTextHolder = (EditText) rootView.findViewById(R.id.edit_text_holder);
        mEditTextExpiration = (EditText) rootView.findViewById(R.id.edit_text_expiration);
        // Inserts a slash after the first two digits while typing (not while erasing)
        mEditTextExpiration.addTextChangedListener(new TextWatcher() {

            private boolean mErasing = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Flags a single-character deletion, so backspacing over the slash is not
                // immediately undone by afterTextChanged.
                mErasing = before == 1 && count == 0;
            }

            @Override
            public void afterTextChanged(Editable s) {
                String original = s.toString();
                // Keeps digits and dots and drops the slash, so the slash is rebuilt from scratch
                // each time. For example, "1225" gives "12/25". For "12/2", numbersOnly is "122",
                // which formats back to "12/2".
                String numbersOnly = original.replaceAll("[^\\d.]", "");

                // With zero or one digit there is nothing to split, and substring(0, 2) would
                // fail.
                if (mErasing || numbersOnly.length() <= 1) {
                    return;
                }
                String formatted = numbersOnly.substring(0, 2) + "/" + numbersOnly.substring(2);
                // setText fires this watcher again. The second pass produces the same string and
                // stops here, which prevents endless recursion.
                if (!formatted.equals(original)) {
                    mEditTextExpiration.setText(formatted);
                    // setText puts the caret at the start, so it is moved back to the end to keep
                    // typing natural.
                    mEditTextExpiration.setSelection(formatted.length());
                }

            }
        });
        mEditTextCVV = (EditText) rootView.findViewById(R.id.edit_text_cvv);
        rootView.findViewById(R.id.button_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add();
            }
        });

        // The watcher is built with the same pattern passed as both arguments. add() removes this
        // formatting with MaskUtils.unmask before validating.
        mMaskCard = MaskUtils.insert("#### #### #### ####", "#### #### #### ####", mEditTextNumber);
        mEditTextNumber.addTextChangedListener(mMaskCard);

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Activity activity = getActivity();
        // Hides the keyboard when the fragment stops being visible, such as when a pager swipes
        // away. The null check covers hint changes made while the fragment is not attached.
        if (!isVisibleToUser && activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditTextNumber.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void add() {
        // The number is unmasked first, so brand detection and validation see only the raw digits.
        String number = MaskUtils.unmask(mEditTextNumber.getText().toString().trim());
        CreditCard.Brand brand = CreditCard.getBrandFromNumber(number);
        // Fields are checked as brand, number, holder, expiration, CVV. Only the first failure is
        // reported. Holder, expiration and CVV are only checked for being non-empty.
        if (brand == CreditCard.Brand.INVALID) {
            mEditTextNumber.setError(getString(R.string.error_credit_card_brand_invalid));
        } else if (!CreditCard.validateNumber(number)) {
            mEditTextNumber.setError(getString(R.string.error_credit_card_number_invalid));
        } else {
            String holder = mEditTextHolder.getText().toString().trim();
            if (holder.isEmpty()) {
                mEditTextHolder.setError(getString(R.string.error_credit_card_holder_invalid));
            } else {
                String expiration = mEditTextExpiration.getText().toString().trim();
                if (expiration.isEmpty()) {
                    mEditTextExpiration.setError(getString(R.string.error_credit_card_expiration_invalid));
                } else {
                    String cvv = mEditTextCVV.getText().toString().trim();
                    if (cvv.isEmpty()) {
                        mEditTextCVV.setError(getString(R.string.error_credit_card_ccv_invalid));
                    } else {
                        // Declared final so the asynchronous callback can reuse the same activity
                        // to show toasts and hide the loading indicator.
                        final MainLabelActivity context = (MainLabelActivity) getActivity();
                        context.showLoading();
                        CreditCard.addCreditCard(brand, number, holder, expiration, cvv, new FunctionCallback<CreditCard>() {
                            @Override
                            public void done(CreditCard creditCard, ParseException e) {
                                if (e == null) {
                                    // The listener is notified before the fields are cleared, so
                                    // it receives the saved card while the form still shows the
                                    // entered values.
                                    mOnAddedListener.onAdded(creditCard);
                                    clearFields();
                                    Toast.makeText(context, R.string.toast_credit_card_created, Toast.LENGTH_LONG).show();
                                } else {
                                    ParseErrorHandlingController.handleParseError(getContext(), e);
                                    Toast.makeText(context, R.string.toast_credit_card_creation_error, Toast.LENGTH_LONG).show();
                                }
                                // Runs on both success and failure, so the loading indicator never
                                // stays visible after the request finishes.
                                context.hideLoading();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Each setText also fires that field's watchers. For the expiration field, the watcher returns
     * early because no digits remain.
     */
    private void clearFields() {
        mEditTextNumber.setText("");
        mEditTextHolder.setText("");
        mEditTextExpiration.setText("");
        mEditTextCVV.setText("");
    }

    public void setOnAddedListener(OnAddedListener onAddedListener) {
        mOnAddedListener = onAddedListener;
    }

    /**
     * Implemented by the host so it can react to a card once the server has saved it.
     */
    public interface OnAddedListener {
        public void onAdded(CreditCard creditCard);
    }
}

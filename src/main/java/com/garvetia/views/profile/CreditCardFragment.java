/*
 * Shows one saved credit card as a page, loading the card from Parse by its object id and handing
 * default and remove-default taps to a parent. getInstance stores only the id in the arguments;
 * onCreate starts the background fetch while onCreateView builds the view holder, and either may
 * finish first. updateView therefore draws only once both the card and the holder exist. Each
 * button calls its listener with the held card, redraws, and records an analytics event, so both
 * listeners need to be set before the view is used.
 */
package com.garvetia.views.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garvetia.R;
import com.garvetia.data.CreditCard;
import com.garvetia.utils.analytics.Analytics;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

public class CreditCardFragment extends Fragment {

    private static final String CREDIT_CARD_ID_KEY = "creditCardId";

    private CreditCard mCreditCard;

    private OnDefaultClickListener mOnDefaultClickListener;
    private OnRemoveDefaultClickListener mOnRemoveDefaultClickListener;

    private CreditCardViewHolder mViewHolder;

    /**
     * Only the object id goes into the arguments, so the card must already be saved; the given
     * instance is not kept, and onCreate fetches the card again.
     */
    public static Fragment getInstance(CreditCard creditCard) {
        Bundle fragmentArguments = new Bundle();
        fragmentArguments.putString(CREDIT_CARD_ID_KEY, creditCard.getObjectId());
        Fragment fragment = new CreditCardFragment();
        fragment.setArguments(fragmentArguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is captured now so that the callback, which runs later, can use it for the
        // toast and the redraw.
        final Activity activity = getActivity();
        Bundle arguments = getArguments();
        // Without arguments no fetch starts and mCreditCard stays null, so updateView never draws.
        if (arguments != null) {
            ParseQuery.getQuery("CreditCard").getInBackground(arguments.getString(CREDIT_CARD_ID_KEY),
                    new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject parseObject, ParseException e) {
                            if (e == null) {
                                // The cast holds only if Parse returns CreditCard instances for
                                // the "CreditCard" class.
                                mCreditCard = (CreditCard) parseObject;
                                updateView(activity);
                            } else {
                                Toast.makeText(activity, R.string.toast_unexpected_error, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_credit_card, container, false);

        rootView.findViewById(R.id.button_default).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The parent's handler runs before the redraw, so the page reflects any change
                // that handler made, such as a new default card.
                mOnDefaultClickListener.onDefaultClickListener(mCreditCard);
                updateView(getActivity());
                Analytics.getInstance().trackCreditCardSetDefault();
            }
        });

        rootView.findViewById(R.id.button_remove_default).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnRemoveDefaultClickListener.onRemoveDefaultClickListener(mCreditCard);
                updateView(getActivity());
                Analytics.getInstance().trackCreditCardRemove();
            }
        });

        mViewHolder = new CreditCardViewHolder(rootView);

        // Draws at once if the fetch has already finished; otherwise the fetch callback draws
        // later.
        updateView(getActivity());

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Redraws the held card each time its page is shown, not only when its view is first
        // created.
        if (isVisibleToUser) {
            updateView(getActivity());
        }
    }

    private void updateView(Context context) {
        // Either part may still be missing, because the fetch and the view creation finish in no
        // fixed order.
        if (mViewHolder != null && mCreditCard != null) {
            mViewHolder.updateView(context, mCreditCard, false);
        }
    }

    public void setOnDefaultClickListener(OnDefaultClickListener onDefaultClickListener) {
        mOnDefaultClickListener = onDefaultClickListener;
    }

    public void setOnRemoveDefaultClickListener(OnRemoveDefaultClickListener onRemoveDefaultClickListener) {
        mOnRemoveDefaultClickListener = onRemoveDefaultClickListener;
    }

    public interface OnRemoveDefaultClickListener {
        public void onRemoveDefaultClickListener(CreditCard creditCard);
    }

    public interface OnDefaultClickListener {
        public void onDefaultClickListener(CreditCard creditCard);
    }
}

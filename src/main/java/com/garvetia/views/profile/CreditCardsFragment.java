/*
 * Manages the current user's saved cards as a horizontal thumbnail list kept in step with a pager
 * of card pages. Both adapters get one list, mCreditCards, whose index 0 is null and stands for
 * the add-card page, so a position names the same entry in the list and in the pager. onCreate
 * wires the pager's callbacks to onAdded, makeDefault and removeDefault, then loads the user with
 * the cards included. onCreateView binds the views, and the remove button, hidden on page 0,
 * deletes the current page's card after a confirm dialog. Changes are queued to the server with
 * saveEventually and deleteEventually.
 */
package com.garvetia.views.profile;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.data.CreditCard;
import com.garvetia.data.User;
import com.garvetia.utils.ParseErrorHandlingController;
import com.garvetia.utils.RecyclerItemClickListener;
import com.garvetia.utils.analytics.Analytics;
import com.garvetia.views.common.BaseFragment;
import com.garvetia.views.widget.LoadingLayout;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;

public class CreditCardsFragment extends BaseFragment {

    /**
     * Null until the user query completes; after that, index 0 holds the null entry for the add
     * page.
     */
    private ArrayList<CreditCard> mCreditCards;

    private CreditCardsListAdapter mListAdapter;
    private CreditCardsPagerAdapter mPagerAdapter;

    private OnFinishListener listener;

    @BindView(R.id.remove_card_button) ImageButton mRemoveImageButton;
    @BindView(R.id.loading_layout) LoadingLayout mLoadingLayout;
    @BindView(R.id.credit_card_recycler_view) RecyclerView mListView;
    @BindView(R.id.credit_cards_view_pager) ViewPager mCreditCardsViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListAdapter = new CreditCardsListAdapter(getContext());

        mPagerAdapter = new CreditCardsPagerAdapter(getChildFragmentManager());

        mPagerAdapter.setOnAddedListener(new NewCreditCardFragment.OnAddedListener() {
            @Override
            public void onAdded(CreditCard creditCard) {
                CreditCardsFragment.this.onAdded(creditCard);
            }
        });

        mPagerAdapter.setOnDefaultClickListener(new CreditCardFragment.OnDefaultClickListener() {
            @Override
            public void onDefaultClickListener(CreditCard creditCard) {
                makeDefault(creditCard);
            }
        });

        mPagerAdapter.setOnRemoveDefaultClickListener(new CreditCardFragment.OnRemoveDefaultClickListener() {
            @Override
            public void onRemoveDefaultClickListener(CreditCard creditCard) {
                // The card argument is ignored, since clearing the default needs only the user.
                removeDefault();
            }
        });

        final ParseQuery<User> parseQuery = new ParseQuery<>(User.PARSE_CLASS_NAME);
        // Matching on the current user's objectId fetches that one user again, and include loads
        // the card objects along with it so their fields are ready for the adapters.
        parseQuery.whereEqualTo("objectId", User.getCurrentUser().getObjectId());
        parseQuery.include(User.KEY_CREDIT_CARDS);
        parseQuery.getFirstInBackground(new GetCallback<User>() {
            @Override
            public void done(User user, ParseException e) {
                if (e != null) {
                    ParseErrorHandlingController.handleParseError(getContext(), e);
                } else {
                    mCreditCards = new ArrayList<>();
                    // Position 0 is the page for adding a new card
                    mCreditCards.add(null);
                    // Cards keep the user's stored order shifted by one, so the first card in that
                    // list is page 1 and card k is at position k+1.
                    mCreditCards.addAll(user.getCreditCards());
                    mListAdapter.setCreditCards(mCreditCards);
                    mPagerAdapter.setCreditCards(mCreditCards);

                    // On a query error the loading overlay stays up and the adapters get no list.
                    mLoadingLayout.hide();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_credit_cards, container, false);

        ButterKnife.bind(this, rootView);

        mRemoveImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pager page and list index match, so on page 2 of [null, A, B] the button removes
                // B.
                int currentItem = mCreditCardsViewPager.getCurrentItem();
                remove(mCreditCards.get(currentItem));
            }
        });

        mListView.setHasFixedSize(true);
        mListView.setAdapter(mListAdapter);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // A tap moves the pager, the highlight and the scroll position together, so the list and
        // the pager show the same entry.
        mListView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                mCreditCardsViewPager.setCurrentItem(position);
                mListAdapter.selectItem(position);
                mListView.scrollToPosition(position);
            }
        }));

        mCreditCardsViewPager.setAdapter(mPagerAdapter);
        mCreditCardsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 is the add page, which has no card to remove, so the button fades out.
                if (i == 0) {
                    mRemoveImageButton.animate()
                            .alpha(0f)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    mRemoveImageButton.setVisibility(View.GONE);
                                    // The listener is cleared after use so that later animations
                                    // on this button do not also end by setting it GONE.
                                    mRemoveImageButton.animate().setListener(null);
                                }
                            });
                } else {
                    // Only a hidden or fading button is faded in, so moving between card pages
                    // does not restart the animation. A fade-out still running loses its listener,
                    // so it does not end in GONE.
                    if (mRemoveImageButton.getVisibility() != View.VISIBLE || mRemoveImageButton.getAlpha() < 1f) {
                        mRemoveImageButton.setVisibility(View.VISIBLE);
                        mRemoveImageButton.animate()
                                .setListener(null)
                                .alpha(1f);
                    }
                }
                // Keeps the thumbnail list scrolled to the page the user swiped to.
                mListView.smoothScrollToPosition(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.getInstance().trackScreen("Credit Card");
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener fires on every pause, not only when the fragment is closed.
        if (listener != null) {
            listener.onFinish();
        }
    }

    /**
     * The new card is appended, so its page is the last index. For example, [null, A] plus B gives
     * size 3, and page 2 is selected. The count sent to analytics leaves out the add-page entry.
     */
    final void onAdded(CreditCard creditCard) {
        // Only the local list changes here; this method does not touch the user's stored card
        // list.
        mCreditCards.add(creditCard);
        mListAdapter.setCreditCards(mCreditCards);
        mListAdapter.selectItem(mCreditCards.size() - 1);
        mListView.scrollToPosition(mCreditCards.size() - 1);

        mPagerAdapter.setCreditCards(mCreditCards);
        mCreditCardsViewPager.setCurrentItem(mCreditCards.size() - 1);

        Analytics.getInstance().trackCreditCardNew(mCreditCards.size() - 1);
    }

    /**
     * The card is captured when the dialog opens, and cancelling leaves every list and the server
     * unchanged.
     */
    private void remove(final CreditCard creditCard) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_remove_credit_card_title)
                .setMessage(R.string.dialog_remove_credit_card_message)
                .setPositiveButton(R.string.button_remove, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        actuallyRemove(creditCard);
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void actuallyRemove(CreditCard creditCard) {
        User user = User.getCurrentUser();
        ArrayList<CreditCard> creditCards = user.getCreditCards();
        // Membership is checked against the user's own card list; a card not in it changes
        // nothing, including the view.
        int index = creditCards.indexOf(creditCard);
        if (index >= 0) {
            creditCards.remove(creditCard);
            user.setCreditCards(creditCards);

            // This is a reference comparison, so the default is cleared only when the user holds
            // this same object as the default.
            if (user.getDefaultCreditCard() == creditCard) {
                user.setDefaultCreditCard(null);
            }

            // Both calls queue their change for when the network allows, so the view below updates
            // at once even while offline.
            user.saveEventually();
            creditCard.deleteEventually();

            // A cart that has picked this card as its payment loses that choice, so the payment
            // has to be selected again.
            if (Cart.cartHasItems()) {
                Cart cart = Cart.getCurrentCart();
                if (cart.getCreditCard() == creditCard) {
                    cart.setCreditCard(null);
                    cart.setHasSelectedPayment(false);
                }
            }

            // The local list is edited on its own, apart from the user's list, and the view
            // returns to the add page at position 0 instead of a neighbouring card.
            mCreditCards.remove(creditCard);
            mListAdapter.setCreditCards(mCreditCards);
            mListAdapter.selectItem(0);
            mListView.scrollToPosition(0);

            mPagerAdapter.setCreditCards(mCreditCards);
            mCreditCardsViewPager.setCurrentItem(0);
        }
    }

    final void makeDefault(CreditCard creditCard) {
        User user = User.getCurrentUser();
        // The default changes on the local user at once, and the server copy follows when the
        // queued save runs.
        user.setDefaultCreditCard(creditCard);
        user.saveEventually();
    }

    private void removeDefault() {
        User user = User.getCurrentUser();
        // This clears whichever card is the default, not only the card on the page that was
        // tapped.
        user.setDefaultCreditCard(null);
        user.saveEventually();
    }

    public void setListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public interface OnFinishListener {

        void onFinish();

    }
}

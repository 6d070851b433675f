/*
 * Hosts the four checkout steps in a ViewPager whose pages are built only after the presenter's
 * content load succeeds. onViewCreated attaches an empty adapter and asks the presenter to load.
 * onLoadContent then fills the pager, while onLoadFailed shows an error and sends a logged-out
 * user to the login screen. Each page moves forward through a callback that sets the pager
 * position by index, and the review page can jump back to the address or payment page. The finish
 * listener must be set before the load completes, because initPager passes on its current value.
 */
package com.garvetia.views.checkout;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garvetia.R;
import com.garvetia.data.User;
import com.garvetia.presenters.CheckoutPagerPresenter;
import com.garvetia.utils.exceptions.ExceptionHandler;
import com.garvetia.views.checkout.address.AddressOptionsFragment;
import com.garvetia.views.checkout.payment.PaymentFragment;
import com.garvetia.views.checkout.review.CheckoutReviewFragment;
import com.garvetia.views.checkout.review.FinishCheckoutListener;
import com.garvetia.views.common.BaseMvpFragment;
import com.garvetia.views.login.LoginFragment;
import com.garvetia.views.widget.LoadingLayout;

import java.util.ArrayList;

public class CheckoutPagerFragment
        extends BaseMvpFragment<CheckoutPagerView, CheckoutPagerPresenter>
        implements CheckoutPagerView {

    @BindView(R.id.checkout_view_pager)
    ViewPager viewPager;
    @BindView(R.id.loading_layout)
    LoadingLayout loadingLayout;

    private CheckoutFragmentsAdapter adapter;
    private ExceptionHandler exceptionHandler;
    /**
     * Read only when initPager runs, so a value set after that never reaches the checkout or
     * review pages.
     */
    private FinishCheckoutListener finishCheckoutListener;

    @NonNull
    @Override
    public CheckoutPagerPresenter createPresenter() {
        return new CheckoutPagerPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        exceptionHandler = new ExceptionHandler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_checkout_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // The adapter starts empty so the pager can be attached at once; the pages are added later
        // in initPager.
        adapter = new CheckoutFragmentsAdapter(getFragmentManager());
        viewPager.setAdapter(adapter);
        // The result comes back through onLoadContent or onLoadFailed.
        presenter.loadContent();
    }

    /**
     * Builds the pages and wires their callbacks. The indices passed to setCurrentItem here and
     * checked in onPageSelected must match the order of the list below, so reordering the pages
     * means changing all of them together.
     */
    private void initPager() {
        CheckoutFragment checkoutFragment = new CheckoutFragment();
        AddressOptionsFragment addressOptionsFragment = new AddressOptionsFragment();
        PaymentFragment paymentFragment = PaymentFragment.getInstance();
        CheckoutReviewFragment reviewFragment = new CheckoutReviewFragment();
        // pages: 0 checkout, 1 address, 2 payment, 3 review
        adapter.setFragments(new ArrayList<Fragment>() {{
            add(checkoutFragment);
            add(addressOptionsFragment);
            add(paymentFragment);
            add(reviewFragment);
        }});

        // nextScreenListener
        checkoutFragment.setNextListener(() -> viewPager.setCurrentItem(1, true));
        checkoutFragment.setFinishCheckoutListener(finishCheckoutListener);
        // Each forward step moves to the next index with the animated flag set; for example,
        // address (1) goes to payment (2).
        addressOptionsFragment.setNextScreenListener(() -> viewPager.setCurrentItem(2, true));
        paymentFragment.setNextScreenListener(() -> viewPager.setCurrentItem(3, true));

        // reviewFragment
        reviewFragment.setChangeAddressListener(() -> viewPager.setCurrentItem(1));
        // The jumps back from review call setCurrentItem without passing the animated flag that
        // the forward moves use.
        reviewFragment.setChangePaymentListener(() -> viewPager.setCurrentItem(2));
        // The review page drives this fragment's loading overlay while it works.
        reviewFragment.setShowLoadingListener(() -> loadingLayout.start());
        reviewFragment.setHideLoadingListener(() -> loadingLayout.hide());
        reviewFragment.setFinishCheckoutListener(finishCheckoutListener);

        // Makes the pager re-read the page list that setFragments replaced.
        adapter.notifyDataSetChanged();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Payment and review are refreshed each time they are selected, so they show what
                // earlier pages changed; for example, picking an address on page 1 and then
                // reaching page 3 re-runs reviewFragment.update().
                if (position == 2) {
                    paymentFragment.update();
                }
                if (position == 3) {
                    reviewFragment.update();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    //region CheckoutPagerView
    @Override
    public void onLoadContent() {
        // The overlay is hidden before the pages are built.
        loadingLayout.hide();
        initPager();
    }

    @Override
    public void onLoadFailed(Throwable e) {
        Toast.makeText(getContext(), exceptionHandler.getMessageForException(e), Toast.LENGTH_SHORT).show();
        // Leaves the overlay in its empty state with a generic error text, and no pages are ever
        // built.
        loadingLayout.empty(R.string.toast_unexpected_error);
        // Checkout needs a logged-in user: the login screen opens over it.
        if (User.getCurrentUser() == null) {
            navigateTo(new LoginFragment());
        }
    }
    //endregion

    public void setFinishCheckoutListener(FinishCheckoutListener finishCheckoutListener) {
        // Must be called before the content load finishes for the pages to receive it.
        this.finishCheckoutListener = finishCheckoutListener;
    }

}

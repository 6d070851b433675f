/*
 * Prepares the checkout pager by loading, in parallel, the user's addresses, credit cards and
 * stamps together with a fresh copy of the cart's place, then tells the view whether everything
 * arrived. A cart without a place fails at once with a generic error and starts no requests. Both
 * result handlers run on the UI thread and report only while the view is still attached.
 */
package com.garvetia.presenters;

import bolts.Task;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.garvetia.data.Cart;
import com.garvetia.data.Place;
import com.garvetia.interactors.CheckoutInteractor;
import com.garvetia.utils.exceptions.Exceptions;
import com.garvetia.views.checkout.CheckoutPagerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for {@link CheckoutPagerView}.
 */

public class CheckoutPagerPresenter extends MvpBasePresenter<CheckoutPagerView> {

    private final CheckoutInteractor checkoutInteractor = new CheckoutInteractor();

    /**
     * Loads content are necessary to checkout layout.
     */
    public void loadContent() {
        final Place place = Cart.getCurrentCart().getPlace();
        final CheckoutPagerView view = this.getView();

        // Check for view.
        if (this.isViewAttached() && view != null) {

            // Checks for place.
            if (place == null) {
                if ( this.isViewAttached() ) view.onLoadFailed(Exceptions.SOMETHING_IS_WRONG);
            } else {

                // Case place is not null.

                // Create tasks.
                List<Task<Void>> taskList = new ArrayList<Task<Void>>() {{
                    // Task.whenAll below completes only after all four finish and is faulted if
                    // any one of them fails, so a single failed load turns the whole screen into
                    // the error state.
                    this.add(checkoutInteractor.getAddresses());
                    this.add(checkoutInteractor.getCreditCards());
                    this.add(checkoutInteractor.getPlaceFetched(place.getObjectId()));
                    this.add(checkoutInteractor.getUserStamps());
                }};

                // Execute tasks in parallel.
                 Task.whenAll(taskList)
                        .onSuccess(task -> {

                            // On success task, update the view.
                            if (CheckoutPagerPresenter.this.isViewAttached()) {
                                view.onLoadContent();
                                return null;
                            }

                            // With the view gone, the successful task is passed on and the error
                            // step finds nothing to report.
                            return task;
                        }, Task.UI_THREAD_EXECUTOR)
                        .continueWith(task -> {

                            // On failed, update the view with error content.
                            if (task.isFaulted() && CheckoutPagerPresenter.this.isViewAttached())
                                view.onLoadFailed(task.getError());

                            return null;
                        }, Task.UI_THREAD_EXECUTOR);

            }
        }
    }
}

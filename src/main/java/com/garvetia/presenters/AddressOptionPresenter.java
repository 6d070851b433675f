package com.garvetia.presenters;

import bolts.Task;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.garvetia.data.Address;
import com.garvetia.data.Cart;
import com.garvetia.data.Place;
import com.garvetia.interactors.AddressInteractor;
import com.garvetia.stores.Store;
import com.garvetia.utils.helpers.CheckoutHelper;
import com.garvetia.views.checkout.address.AddressOptionsView;
import com.garvetia.views.viewModels.AddressOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for {@link AddressOptionsView}.
 */

public class AddressOptionPresenter extends MvpBasePresenter<AddressOptionsView> {

    /**
     * One shared instance is reused on every load, so its selected flag is recomputed each time
     * the list is rebuilt.
     */
    private final AddressOption pickupOption = new AddressOption() {{
        this.pickup = true;
    }};
    private final AddressInteractor interactor = new AddressInteractor();
    private final CheckoutHelper helper = new CheckoutHelper();

    private List<AddressOption> getAddressOptions() {
        List<AddressOption> options = new ArrayList<>();
        Place place = Cart.getCurrentCart().getPlace();

        // Adds delivery address if place supports delivery.
        if (place != null && place.isDeliveryEnabled()) {
            // Delivery addresses come first; the pickup option, when offered, is always appended
            // last.
            for (Address address : Store.getUserAddresses()) {
                options.add(new AddressOption(address));
            }
        }

        // Adds pick up address for pickup availability. Requires a valid place.
        if (place != null && place.isPickupAvailable()) {
            options.add(pickupOption);
        }

        // Marks the options matching the cart's address as selected.
        for (AddressOption option : options)
            option.selected = isAddressSelected(option);

        return options;
    }

    /**
     * Loads addresses for user and place if necessary.
     */
    public void loadAddressOptions() {
        if (isViewAttached()) {
            getView().setData(getAddressOptions());
            getView().showContent();
        }
        Cart cart = Cart.getCurrentCart();
        Place place = cart.getPlace();

        // Check permission to create an address. A fee that arrives after the screen has closed
        // finds no view.
        if (isViewAttached()) {
            if (place != null && place.isDeliveryEnabled()) {
                getView().showAddAddressButton();
            } else {
                getView().hideAddAddressButton();
            }
        }

        // If user selected payment method before, check
        // if payment method is still possible after changing the address options.
        if (cart.hasSelectedPayment()) {

            // What is possible payment and what has been selected.
            List<Place.PaymentMethod> methods =  helper.getPaymentMethods(place, cart);
            Place.PaymentMethod method = helper.getSelectedPaymentMethod(cart);

            // If the selected payment is not possible anymore, or the payment lists differ and no address
            //  is selected, it is necessary cleaning the selected payment in order to choose another one.
            if (!methods.contains(method) || !place.isPaymentListsEqual() && !cart.hasSelectedAddress())
                cart.deselectPayment();
        }
    }

    public void selectAddressOption(AddressOption addressOption) {
        final Cart cart = Cart.getCurrentCart();
        final Place place = cart.getPlace();
        final Address address = addressOption.address;
        final AddressOptionsView view = getView();

        // Check for view.
        if (view != null) { // View is checked.

            // Select the address case is pickup.
            if (isPickup(address)) {

                // Set pickup parameters.
                cart.setAddress(null);
                // Pickup clears the address and uses the place's pickup fee as the cart fee. The
                // list is reloaded before the view is told, so it shows the cleared address.
                cart.setDeliveryFee(place.getPickupFee());
                this.loadAddressOptions();

                // Select the address.
                view.selectAddress();

            } else { // Address is selected.

                // Set delivery options.
                cart.setAddress(address);
                view.startLoadingDeliveryFee();

                // Execute request to calculate the delivery fee.
                interactor.getDeliveryFee(address, cart.getPlace())
                        .onSuccess(task -> {

                            // Set the delivery fee to the cart.
                            Number result = task.getResult();
                            // The fee arrives as a Number and is stored as a float.
                            cart.setDeliveryFee(result.floatValue());
                            cart.setAddress(address);

                            // Select the address.
                            view.selectAddress();

                            // onSuccess is skipped when the fee request faults, and the fault
                            // passes on to the next continuation.
                            return task;
                        }, Task.UI_THREAD_EXECUTOR)
                        .continueWith(task -> {

                            // Case cannot get delivery fee.
                            if (task.isFaulted()) {
                                // On failure the address is cleared, so the cart never keeps an
                                // address whose fee could not be fetched.
                                cart.deselectAddress();
                                view.showError(task.getError(), false);
                            }
                            // Returning null yields a successful task, so the final reload runs on
                            // success and on failure alike.
                            return null;
                        }, Task.UI_THREAD_EXECUTOR)
                        .continueWith(task -> {

                            // Update view state and data.
                            this.loadAddressOptions();
                            return null;
                        }, Task.UI_THREAD_EXECUTOR);
            }
        }
    }

    private boolean isPickup(Address address) {
        return address == null;
    }

    private boolean isAddressSelected(AddressOption addressOption) {
        Cart cart = Cart.getCurrentCart();
        // Compares by reference: only the very Address instance held by the cart counts as
        // selected, not an equal copy.
        return cart != null && cart.hasSelectedAddress() && cart.getAddress() == addressOption.address;
    }
}

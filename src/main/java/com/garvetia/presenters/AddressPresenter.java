/*
 * Drives the address form: loadContent either leaves the form blank or fetches the stored address
 * for the id given at construction, saveAddress validates the fields and writes them to a new or
 * existing address, and searchByZip fills street, district, city and state from a zip lookup. The
 * same addressId decides between create and update in both loadContent and saveAddress. Results
 * arrive in background callbacks, so each view call is guarded by an attachment check, and a view
 * that has gone away simply receives nothing.
 */
package com.garvetia.presenters;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.JsonElement;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.garvetia.data.Address;
import com.garvetia.data.User;
import com.garvetia.interactors.AddressInteractor;
import com.garvetia.utils.exceptions.Exceptions;
import com.garvetia.views.address.detail.AddressView;

/**
 * Presenter for view {@link AddressView}.
 */

public class AddressPresenter extends MvpBasePresenter<AddressView> {

    private final AddressInteractor interactor;
    /**
     * Null means the form creates a new address; otherwise it edits the stored address with this
     * id.
     */
    private String addressId;

    public AddressPresenter(String addressId) {
        super();
        interactor = new AddressInteractor();
        this.addressId = addressId;
    }

    public void loadContent() {

        // Starts view.
        if (this.isViewAttached() && this.getView() != null)
            this.getView().startView();

        // Loads address from API.
        if ( addressId == null ) {
            // Without an id there is nothing to fetch, so the view is told to show an empty form
            // right away.
            if (this.isViewAttached() && this.getView() != null)
                this.getView().loadContent();
        } else {
            // The object starts out holding only its id; the fetch fills in the fields when they
            // are not yet present and hands the callback either the loaded object or the
            // exception.
            Address address = Address.createWithoutData(Address.class, addressId);
            address.fetchIfNeededInBackground( (object, e) -> {

                // Show error.
                if (e != null) { // Exception is not null.
                    if (this.isViewAttached() && this.getView() != null)
                        this.getView().showError(e);
                } else {

                    // Sets content.
                    if (this.isViewAttached() && this.getView() != null)
                        this.getView().loadContent((Address) object);
                }
            });
        }
    }

    /**
     * Saves new address.
     *
     * @param number New address number.
     */
    public void saveAddress(@NonNull String zip, @NonNull String line1, @NonNull String line2, @NonNull String number, @NonNull String district, String city, String state) {

        // Test for invalid parameters.
        if (zip.isEmpty() || line1.isEmpty() || district.isEmpty() || city.isEmpty() || state.isEmpty()) {
            if (this.isViewAttached() && this.getView() != null)
                this.getView().showError(Exceptions.Address.FORM_INCOMPLETE);
        } else { // All parameters are valid.

            // If there is an address id, don't create new instance. Use that instead.
            Address address;
            if ( addressId == null ) {
                address = new Address();
            } else {
                // Building on the existing id makes the save below update that record instead of
                // inserting a second one.
                address = Address.createWithoutData(Address.class, addressId);
            }

            // Add address data.
            address.setZipCode(zip);
            address.setLine1(line1);
            address.setLine2(line2);
            address.setNumber(number);
            address.setDistrict(district);
            address.setCity(city);
            address.setState(state);
            // Each saved address is tied to whoever is logged in at the moment of saving.
            address.setUser(User.getCurrentUser());

            // Starts loading in view.
            if (this.isViewAttached() && this.getView() != null)
                this.getView().startLoading();

            // Everything is fine, lets save the address.
            address.saveInBackground()
                    .onSuccess(task -> {

                        // Fetch addresses in background.
                        return interactor.fetchAddresses().continueWith(task1 -> {

                            // Return view.
                            if (this.isViewAttached() && this.getView() != null)
                                this.getView().savedAddress();

                            // This continuation runs whether or not the address list refresh
                            // succeeded and returns null, so the view reports a successful save
                            // even if the refresh failed; only a failed save reaches the error
                            // step below.
                            return null;
                        });
                    }).continueWith(task -> {

                        // Case error.
                        if (task.isFaulted() && this.isViewAttached() && this.getView() != null)
                            this.getView().showError(task.getError());
                        // A failing save skips the onSuccess step, so its exception arrives here
                        // and is shown as it is.
                        return null;
                    });
        }
    }

    /**
     * Searches address informations by zip.
     *
     * @param context Context.
     * @param zip     Address zip code.
     */
    public void searchByZip(Context context, String zip) {

        // Test for empty zip.
        if ( zip.isEmpty() )  {
            if (this.isViewAttached() && this.getView() != null)
                this.getView().showError(Exceptions.Address.FORM_INCOMPLETE);
        } else {

            // Callback on finish searching.
            interactor.searchAddressFromZip(context, zip)
                    .onSuccess(task -> {
                        // If any expected key is missing, get returns null and the chained
                        // getAsString throws; that exception faults this task and ends up as the
                        // generic search error below.
                        JsonElement result = task.getResult();

                        // Sets data in view.
                        String line1 = result.getAsJsonObject().get("logradouro").getAsString();
                        String city = result.getAsJsonObject().get("cidade").getAsString();
                        String state = result.getAsJsonObject().get("estado").getAsString();
                        String district = result.getAsJsonObject().get("bairro").getAsString();

                        // Sets content of view.
                        if (this.isViewAttached() && this.getView() != null)
                            this.getView().showSearchedAddress(line1, city, state, district);

                        return null;
                    }).continueWith(task -> {

                        // Case error.
                        if (task.isFaulted() && this.isViewAttached() && this.getView() != null)
                            this.getView().showError(Exceptions.Address.ADDRESS_SEARCH_ERROR);
                        // Any failure, whether from the lookup or from parsing its reply, is
                        // replaced by the same search error rather than the underlying exception.
                        return null;
            });
        }
    }
}

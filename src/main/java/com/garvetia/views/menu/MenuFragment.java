/*
 * Built through getInstance, which stores the place id in the arguments that createPresenter and
 * the info button read. onViewCreated sets up the header holder and a MenuItemsAdapter inside a
 * child MenuItemsFragment, then asks the presenter to load. onResume asks it to reload, so both
 * run on first display. The presenter pushes State objects into loadContent, which shows the close
 * button, loyalty note, header and items as the state allows.
 */
package com.garvetia.views.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.garvetia.R;
import com.garvetia.presenters.MenuPresenter;
import com.garvetia.presenters.OldPlacePresenter;
import com.garvetia.utils.exceptions.ExceptionHandler;
import com.garvetia.views.common.BaseMvpFragment;
import com.garvetia.views.place.PlaceFragment;
import com.garvetia.views.place.PlaceViewHolder;
import com.garvetia.views.widget.LoadingLayout;

/**
 * A place's menu: the place header, the loyalty note when the label has a program, and the menu
 * items in a MenuItemsFragment. The info button opens the place screen.
 */
public class MenuFragment extends BaseMvpFragment<MenuView, MenuPresenter> implements MenuView {

    private static final String PLACE_ID_KEY = "placeId";

    @BindView(R.id.loyalty_text_view) View mLoyaltyView;
    @BindView(R.id.close_button) View mCloseButton;
    @BindView(R.id.menu_items_loading_layout) LoadingLayout mLoadingLayout;

    private PlaceViewHolder mPlaceViewHolder;
    private MenuItemsAdapter mAdapter;

    /**
     * Use this rather than the constructor: createPresenter and openPlaceInfo read the place id
     * from these arguments.
     */
    public static MenuFragment getInstance(String placeId) {
        Bundle args = new Bundle();
        args.putString(PLACE_ID_KEY, placeId);
        MenuFragment fragment = new MenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public MenuPresenter createPresenter() {
        return new MenuPresenter(getArguments().getString(PLACE_ID_KEY));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super binds the @BindView fields first, and the header holder and adapter must exist
        // before the presenter is asked to load.
        super.onViewCreated(view, savedInstanceState);
        mPlaceViewHolder = new PlaceViewHolder(view.findViewById(R.id.place_header));

        mAdapter = new MenuItemsAdapter(getContext());
        MenuItemsFragment menuItemsFragment = new MenuItemsFragment();
        menuItemsFragment.setListAdapter(mAdapter);
        // replace swaps out any list fragment already in the container, so a re-created view holds
        // only one.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.menu_items_container, menuItemsFragment)
                .commit();

        presenter.loadContent();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.reloadContent();
    }

    @Override
    public void loadContent(State state) {
        // Only a label with several places has a list to go back to.
        mCloseButton.setVisibility(state.multiplePlaces ? View.VISIBLE : View.GONE);
        mLoyaltyView.setVisibility(state.loyaltyAvailable ? View.VISIBLE : View.GONE);

        // A null place keeps whatever header was shown before.
        if (state.place != null) {
            mPlaceViewHolder.updateView(getContext(), new OldPlacePresenter(getContext(), state.place));
        }

        // Until a state carries items, the loading layout stays up; the header and flags update
        // regardless.
        if (state.menuItems != null) {
            mLoadingLayout.hide();
            mAdapter.setMenuItems(state.menuItems);
        }
    }

    @Override
    public void showError(Throwable e) {
        // Hides the loader so a failed load does not leave it showing; the list keeps any items it
        // had.
        mLoadingLayout.hide();
        Toast.makeText(getContext(), new ExceptionHandler().getMessageForException(e), Toast.LENGTH_LONG).show();
    }

    @OnClick(R.id.place_info_button)
    void openPlaceInfo() {
        navigateTo(PlaceFragment.getInstance(getArguments().getString(PLACE_ID_KEY)));
    }

    @OnClick(R.id.close_button)
    void close() {
        dismiss();
    }
}

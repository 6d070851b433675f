/*
 * Provides rows of places to an AdapterView, ordered open favourites, other open places, closed
 * favourites, then other closed places, each group nearest first. setPlacePresenters swaps in a
 * sorted copy of the given list, and getView reuses row views by keeping a PlaceViewHolder in each
 * view's tag, always asking for rounded corners.
 */
package com.garvetia.views.place;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garvetia.R;
import com.garvetia.data.User;
import com.garvetia.presenters.OldPlacePresenter;
import com.garvetia.utils.LocationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlacesAdapter extends BaseAdapter {

    private final Context mContext;
    private List<OldPlacePresenter> mPlacePresenters;

    /**
     * Orders places by increasing distance, measured with the synchronous LocationUtils overload
     * for each place's geolocation.
     */
    Comparator<OldPlacePresenter> mComparator = (lhs, rhs) -> Double.compare(LocationUtils.getDistanceInKmTo(lhs.getItem().getGeolocation()), LocationUtils.getDistanceInKmTo(rhs.getItem().getGeolocation()));

    public PlacesAdapter(Context context) {
        mContext = context;
        mPlacePresenters = new ArrayList<>();
    }

    public void setPlacePresenters(List<OldPlacePresenter> placePresenters) {
        mPlacePresenters = sortPlacesByOpenStatusAndDistance(placePresenters);
    }

    /**
     * Builds and returns a new list, leaving the given one in its order. Favourite status is found
     * by looking for the presenter's place in the current user's favourites; with no user every
     * place counts as non-favourite.
     */
    public List<OldPlacePresenter> sortPlacesByOpenStatusAndDistance(List<OldPlacePresenter> placePresenters) {
        List<OldPlacePresenter> sorted = new ArrayList<>();

        List<OldPlacePresenter> favoriteOpenedPlaces = new ArrayList<>();
        List<OldPlacePresenter> favoriteClosedPlaces = new ArrayList<>();
        List<OldPlacePresenter> openedPlaces = new ArrayList<>();
        List<OldPlacePresenter> closedPlaces = new ArrayList<>();

        for (OldPlacePresenter placePresenter : placePresenters) {
            User user = User.getCurrentUser();

            if(placePresenter.isOpenNow()) {
                if (user != null && user.getFavoritePlaces().contains(placePresenter.getItem())) {
                    favoriteOpenedPlaces.add(placePresenter);
                } else {
                    openedPlaces.add(placePresenter);
                }
            } else {
                if (user != null && user.getFavoritePlaces().contains(placePresenter.getItem())) {
                    favoriteClosedPlaces.add(placePresenter);
                } else {
                    closedPlaces.add(placePresenter);
                }
            }
        }

        if (favoriteOpenedPlaces.size() > 0) {
            Collections.sort(favoriteOpenedPlaces, mComparator);
        }
        if (favoriteClosedPlaces.size() > 0) {
            Collections.sort(favoriteClosedPlaces, mComparator);
        }

        Collections.sort(openedPlaces, mComparator);
        Collections.sort(closedPlaces, mComparator);

        // Example: A (favourite, closed, 1 km), B (open, 5 km), C (open, 2 km), D (favourite,
        // open, 9 km) comes out D, C, B, A.
        sorted.addAll(favoriteOpenedPlaces);
        sorted.addAll(openedPlaces);
        sorted.addAll(favoriteClosedPlaces);
        sorted.addAll(closedPlaces);

        return sorted;
    }

    @Override
    public int getCount() {
        return mPlacePresenters.size();
    }

    @Override
    public OldPlacePresenter getItem(int position) {
        return mPlacePresenters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so the same place can get another id after the list is re-sorted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlaceViewHolder viewHolder;
        // A new row is inflated and its holder stored in the tag; a recycled row gets its holder
        // back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_view_place, parent, false);
            viewHolder = new PlaceViewHolder(convertView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PlaceViewHolder) convertView.getTag();
        }
        viewHolder.updateView(mContext, getItem(position), true);

        return convertView;
    }
}

/*
 * Binds a list of menu items to RecyclerView rows, loading each thumbnail through Picasso and
 * filling the text fields and a favourite checkbox. setMenuItems hands the list in and redraws
 * every row. A caller may register a click listener, which receives the bound item when its row is
 * tapped. The favourite state is read from the current user each time a row is bound, and a change
 * to the box is written back through the user's toggle.
 */
package com.garvetia.views.menu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvetia.R;
import com.garvetia.data.MenuItem;
import com.garvetia.data.User;
import com.parse.ParseFile;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a place's menu: thumbnail, name, description and price, and for a logged-in user a
 * star that marks the item as a favourite.
 */
public class MenuItemsAdapter extends RecyclerView.Adapter<MenuItemsAdapter.MenuItemViewHolder> {

    /**
     * Receives the MenuItem of the tapped row; the adapter calls it only when a listener is
     * registered.
     */
    public interface OnItemClickListener {
        void onItemClick(MenuItem menuItem);
    }

    private final Context mContext;
    /**
     * Starts empty so getItemCount returns 0 before any list is set; setMenuItems replaces it by
     * reference.
     */
    private List<MenuItem> mMenuItems = new ArrayList<>();
    private OnItemClickListener mItemClickListener;

    public MenuItemsAdapter(Context context) {
        mContext = context;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * No per-item changes are computed, so all rows are refreshed.
     */
    public void setMenuItems(List<MenuItem> menuItems) {
        mMenuItems = menuItems;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mMenuItems.size();
    }

    @Override
    public MenuItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // gives the row the parent's layout params.
        return new MenuItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_view_menu_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MenuItemViewHolder holder, int position) {
        // Final so the lambdas below can capture it; each bind sets fresh listeners, so a reused
        // holder reports only its current item.
        final MenuItem menuItem = mMenuItems.get(position);

        // A null url leaves the placeholder, also on a reused row.
        ParseFile thumbnail = menuItem.getPictureThumbnail();
        Picasso.with(mContext)
                .load(thumbnail == null ? null : thumbnail.getUrl())
                .placeholder(R.drawable.ph_menu_item_thumbnail)
                .into(holder.pictureView);
        holder.nameView.setText(menuItem.getName());
        holder.descriptionView.setText(menuItem.getDescription());
        holder.priceView.setText(mContext.getString(R.string.text_price, menuItem.getPrice()));

        // The listener field is read at click time, so a listener set after binding still gets the
        // clicks.
        holder.itemView.setOnClickListener(v -> {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(menuItem);
            }
        });

        // Clearing the listener first keeps setChecked on a reused row from toggling its old item.
        final User user = User.getCurrentUser();
        holder.favoriteView.setOnCheckedChangeListener(null);
        // Without a logged-in user the star is hidden, and GONE also removes its space from the
        // row.
        if (user == null) {
            holder.favoriteView.setVisibility(View.GONE);
        } else {
            holder.favoriteView.setVisibility(View.VISIBLE);
            // Checked when the user's favourites contain this item, as decided by MenuItem's
            // equality.
            holder.favoriteView.setChecked(user.getFavoriteMenuItems().contains(menuItem));
            // Attached after setChecked, so only the user's own taps reach toggleFavorite.
            holder.favoriteView.setOnCheckedChangeListener((button, isChecked) -> user.toggleFavorite(menuItem, isChecked));
        }
    }

    /**
     * Looks up the row's child views once, when the holder is created, so binding only sets data.
     */
    static class MenuItemViewHolder extends RecyclerView.ViewHolder {

        final ImageView pictureView;
        final TextView nameView;
        final TextView descriptionView;
        final TextView priceView;
        final CheckBox favoriteView;

        MenuItemViewHolder(View itemView) {
            super(itemView);
            pictureView = (ImageView) itemView.findViewById(R.id.picture_parse_image_view);
            nameView = (TextView) itemView.findViewById(R.id.name_text_view);
            descriptionView = (TextView) itemView.findViewById(R.id.description_text_view);
            priceView = (TextView) itemView.findViewById(R.id.price_text_view);
            favoriteView = (CheckBox) itemView.findViewById(R.id.favorite_check_box);
        }
    }
}

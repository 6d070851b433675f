/*
 * Connects a MenuItemOptionQuantityViewHolder's four view fields to views looked up by id inside a
 * source view. unbind clears them again. Each binding can be unbound only once.
 */
package com.garvetia.views.cart;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvetia.R;

public class MenuItemOptionQuantityViewHolder_ViewBinding<T extends MenuItemOptionQuantityViewHolder> implements Unbinder {
    protected T target;

    @UiThread
    public MenuItemOptionQuantityViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view is not of the given class,
        // and the quoted field name goes into that message.
        target.menuItemOptionNameTextView = Utils.findRequiredViewAsType(source, R.id.menuItemOptionNameTextView, "field 'menuItemOptionNameTextView'", TextView.class);
        target.subtractButton = Utils.findRequiredViewAsType(source, R.id.subtractButton, "field 'subtractButton'", Button.class);
        target.quantityTextView = Utils.findRequiredViewAsType(source, R.id.quantityTextView, "field 'quantityTextView'", TextView.class);
        target.addButton = Utils.findRequiredViewAsType(source, com.garvetia.vitoria.yahoo.R.id.addButton, "field 'addButton'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // target is nulled at the end of unbind, so a second call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.menuItemOptionNameTextView = null;
        target.subtractButton = null;
        target.quantityTextView = null;
        target.addButton = null;

        this.target = null;
    }
}

/*
 * Connects the fragment's subtract, add and subtotal buttons to its methods of the same names,
 * after the base binding has done its part. Each view is looked up as required and kept in a
 * field, so that unbind can clear its click listener and its reference.
 */
package com.garvetia.views.cart;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvetia.R;
import com.garvetia.views.common.BaseFragment_ViewBinding;

public class AddToCartFragment_ViewBinding<T extends AddToCartFragment> extends BaseFragment_ViewBinding<T> {
  private View buttonSubtractView;
  private View buttonAddView;
  private View buttonAddToCartSubtotalView;

  @UiThread
  public AddToCartFragment_ViewBinding(T target, View source) {
    super(target, source);

    View view;
    view = Utils.findRequiredView(source, R.id.button_subtract, "method 'subtract'");
    buttonSubtractView = view;
    // DebouncingOnClickListener ignores a click that follows another too quickly, so a double tap
    // on a button runs its method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.subtract();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_add, "method 'add'");
    buttonAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.add();
      }
    });
    view = Utils.findRequiredView(source, com.garvetia.vitoria.yahoo.R.id.button_add_to_cart_subtotal,
        "method 'subtotal'");
    buttonAddToCartSubtotalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.subtotal();
      }
    });
  }

  @Override
  public void unbind() {
    // Clears the base bindings first, then detaches each listener so that the views no longer call
    // into the fragment.
    super.unbind();
    buttonSubtractView.setOnClickListener(null);
    buttonSubtractView = null;
    buttonAddView.setOnClickListener(null);
    buttonAddView = null;
    buttonAddToCartSubtotalView.setOnClickListener(null);
    buttonAddToCartSubtotalView = null;
  }
}

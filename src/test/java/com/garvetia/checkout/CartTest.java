/*
 * Exercises the add-to-cart screen and the cart and time rows of checkout on a tall screen, so
 * option lists and cart rows are all laid out together. openItem starts the app and enters the
 * Centro place only when no activity exists yet, so later calls in the same test reuse the menu
 * already on screen. Options are picked by tag or through the row showing a text, and results are
 * read back from Cart.getCurrentCart() once the backend has answered. Two tests change shared
 * state, the backend option limits and the default time zone, and put it back in finally blocks.
 */
package com.garvetia.checkout;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.data.CartItem;
import com.garvetia.views.cart.AddToCartFragment;
import com.garvetia.views.checkout.CheckoutFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.NumberFormat;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

/**
 * Adding to the cart from GarveTia Centro's menu, editing and deleting in the cart step, and
 * scheduling.
 */
@Config(qualifiers = "h1000dp")
public class CartTest extends ReviewTestCase {

    @Test
    public void addsItemWithEachOptionKindOnceMinimumsAreMet() {
        // The three labels show one required single choice and two lists capped at three and four;
        // the next test lifts those caps and then restores them.
        View screen = openItem("X-Burguer", "Molhos");
        assertTrue(texts(screen).containsAll(Arrays.asList("Escolha 1", "Escolha até 3", "Escolha até 4")));
        TextView subtotal = (TextView) screen.findViewById(R.id.button_add_to_cart_subtotal);
        // Tapping add while the required choice is still empty must only show a toast and leave
        // the cart empty.
        subtotal.performClick();
        assertEquals("Escolha as opções obrigatórias do item.", ShadowToast.getTextOfLatestToast());
        assertFalse(Cart.cartHasItems());
        // Lets the refused tap finish its work before the options are chosen.
        waitFor(() -> true);

        screen.findViewWithTag("Ao ponto").performClick();
        screen.findViewWithTag("Bacon").performClick();
        screen.findViewWithTag("Ovo").performClick();
        ArrayList<View> sauce = new ArrayList<>();
        // The sauce rows carry no tags, so the Barbecue row is reached through its text view's
        // parent. Its add button is tapped twice, giving a quantity of 2.
        screen.findViewsWithText(sauce, "Barbecue", View.FIND_VIEWS_WITH_TEXT);
        ((View) sauce.get(0).getParent()).findViewById(R.id.addButton).performClick();
        ((View) sauce.get(0).getParent()).findViewById(R.id.addButton).performClick();
        // Raises the item quantity from 1 to 2, which is the final factor in the expected
        // subtotal.
        screen.findViewById(R.id.button_add).performClick();
        ((EditText) screen.findViewById(R.id.comment_edit_text)).setText("sem cebola");
        waitFor(() -> true);
        // (24,90 + 4 + 2 + 2 x 1,50) x 2
        assertEquals("Adicionar " + NumberFormat.getCurrencyInstance().format(67.8), subtotal.getText().toString());
        subtotal.performClick();
        waitFor(() -> Cart.cartHasItems());

        // Option lists keep their order: the single choice, then the extras picked, then per-sauce
        // quantities. In the last list the untouched first sauce stays at 0 and Barbecue holds 2.
        CartItem item = Cart.getCurrentCart().getCartItems().get(0);
        assertEquals("sem cebola", item.getComment());
        assertEquals(Arrays.asList("Ao ponto"), item.getOptions().get(0).getSelections());
        assertEquals(Arrays.asList("Bacon", "Ovo"), item.getOptions().get(1).getSelections());
        assertEquals(Arrays.asList(0, 2), item.getOptions().get(2).getQuantities());
    }

    @Test
    public void listsWithoutMaximumTakeAnyNumberOfChoices() {
        // Writing max 0 on both capped lists lets three extras and five sauces through. The
        // finally block puts back 3 and 4 so other tests see the usual labels.
        backend("PUT", "classes/MenuItemOptionList/OptAdicionais", "{\"max\":0}");
        backend("PUT", "classes/MenuItemOptionList/OptMolhos", "{\"max\":0}");
        try {
            View screen = openItem("X-Burguer", "Molhos");
            screen.findViewWithTag("Ao ponto").performClick();
            screen.findViewWithTag("Bacon").performClick();
            screen.findViewWithTag("Queijo extra").performClick();
            screen.findViewWithTag("Ovo").performClick();
            ArrayList<View> sauce = new ArrayList<>();
            screen.findViewsWithText(sauce, "Barbecue", View.FIND_VIEWS_WITH_TEXT);
            // Five taps go past the usual sauce cap of four.
            for (int i = 0; i < 5; i++) {
                ((View) sauce.get(0).getParent()).findViewById(R.id.addButton).performClick();
            }
            waitFor(() -> true);
            screen.findViewById(R.id.button_add_to_cart_subtotal).performClick();
            waitFor(() -> Cart.cartHasItems());
            CartItem item = Cart.getCurrentCart().getCartItems().get(0);
            assertEquals(Arrays.asList("Bacon", "Queijo extra", "Ovo"), item.getOptions().get(1).getSelections());
            assertEquals(Arrays.asList(0, 5), item.getOptions().get(2).getQuantities());
        } finally {
            backend("PUT", "classes/MenuItemOptionList/OptAdicionais", "{\"max\":3}");
            backend("PUT", "classes/MenuItemOptionList/OptMolhos", "{\"max\":4}");
        }
    }

    @Test
    public void quantityTapBeforeTheItemHasArrivedIsLeftOut() {
        // Opening the item once and going back leaves the app on the menu, so the next row tap
        // starts the item screen afresh.
        openItem("Batata frita", "Molhos");
        app.onBackPressed();
        row((ViewGroup) app.findViewById(R.id.menu_items_recycler_view), "Batata frita").performClick();
        // The screen is up, the backend has not answered yet
        app.getSupportFragmentManager().executePendingTransactions();
        View screen = find(AddToCartFragment.class).getView();
        // This tap lands before the options have loaded; the quantity must stay at 1 rather than
        // count it.
        screen.findViewById(R.id.button_add).performClick();
        waitFor(() -> texts(screen).contains("Molhos"));
        assertEquals("1", ((TextView) screen.findViewById(R.id.quantity_text_view)).getText().toString());
    }

    @Test
    public void editsAndDeletesItemsOfTheCartStep() throws Exception {
        // No phone is needed, since this test never reaches ordering.
        signUp(false);
        openItem("Batata frita", "Molhos").findViewById(R.id.button_add_to_cart_subtotal).performClick();
        View soda = openItem("Refrigerante lata", "Sabor");
        soda.findViewWithTag("Cola").performClick();
        soda.findViewById(R.id.button_add_to_cart_subtotal).performClick();
        // Both adds go through the backend, so the count of two is awaited before the cart is
        // opened.
        waitFor(() -> Cart.getCurrentCart().getCartItems().size() == 2);
        View cartButton = app.findViewById(R.id.cart_button);
        assertEquals(View.VISIBLE, cartButton.getVisibility());
        cartButton.performClick();
        RecyclerView rows = (RecyclerView) page(CheckoutFragment.class).getView().findViewById(R.id.cart_items_recycler_view);
        waitFor(() -> rows.getChildCount() == 2);
        // The cart button makes way for the cart step's own buttons.
        waitFor(() -> cartButton.getVisibility() != View.VISIBLE);

        // Row 0 is the fries. Editing reopens the add-to-cart screen, and one add tap followed by
        // saving turns that row into 2x.
        rows.getChildAt(0).findViewById(R.id.edit_item_image_view).performClick();
        View edit = page(AddToCartFragment.class).getView();
        waitFor(() -> texts(edit).contains("Molhos"));
        edit.findViewById(R.id.button_add).performClick();
        waitFor(() -> true);
        edit.findViewById(R.id.button_add_to_cart_subtotal).performClick();
        waitFor(() -> texts(rows).contains("2x"));

        // Deleting the soda leaves one row. Deleting the last row asks for confirmation, and
        // accepting with the positive button empties the cart and pops the whole back stack.
        rows.getChildAt(1).findViewById(R.id.delete_item_image_view).performClick();
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("Batata frita", Cart.getCurrentCart().getCartItems().get(0).getMenuItem().getName());
        rows.getChildAt(0).findViewById(R.id.delete_item_image_view).performClick();
        assertEquals("Remover último item", texts(getLatestDialog().getWindow().getDecorView()).get(0));
        getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitFor(() -> app.getSupportFragmentManager().getBackStackEntryCount() == 0);
        assertFalse(Cart.cartHasItems());
    }

    @Test
    public void timeRowSchedulesTheCart() throws Exception {
        // The previous zone is kept so the finally block can restore it for the tests that follow.
        TimeZone zone = TimeZone.getDefault();
        // Local noon, so the place (open all day) still has times to offer.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - LocalTime.now(ZoneOffset.UTC).getHour())));
        try {
            signUp(false);
            openCheckout();
            TextView time = (TextView) page(CheckoutFragment.class).getView().findViewById(R.id.time_text_view);
            time.performClick();
            // Row 1 is a concrete time; row 0 is the as-soon-as-possible entry, as the second pick
            // shows.
            String chosen = pickTime(1);
            // The label must be the scheduling prefix followed by the row text without its first
            // character, and the cart must now carry a due time.
            assertEquals("Agendado para h" + chosen.substring(1), time.getText().toString());
            assertNotNull(Cart.getCurrentCart().getDue());

            // The system recreates the screens while the sheet is open: the choice still lands.
            time.performClick();
            waitFor(() -> getLatestDialog() != null && getLatestDialog().isShowing());
            // recreate destroys the activity and its fragments, so app is replaced and the time
            // view is looked up again; the old view no longer reflects the choice.
            controller.recreate();
            app = controller.get();
            TextView recreatedTime = (TextView) page(CheckoutFragment.class).getView().findViewById(R.id.time_text_view);
            // Picking row 0 on the sheet that survived recreation must reach the new fragment and
            // clear the due time.
            assertEquals("Assim que possível", pickTime(0));
            assertEquals("Assim que possível", recreatedTime.getText().toString());
            assertNull(Cart.getCurrentCart().getDue());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Waits for the schedule sheet and for at least row+1 options, taps that row and waits for the
     * sheet to close. It then returns the tapped row's first text, read after the tap.
     */
    private String pickTime(int row) {
        waitFor(() -> getLatestDialog() != null && getLatestDialog().isShowing());
        RecyclerView options = (RecyclerView) getLatestDialog().findViewById(R.id.schedule_options_recycler_view);
        waitFor(() -> options.getChildCount() > row);
        options.getChildAt(row).performClick();
        waitFor(() -> !getLatestDialog().isShowing());
        return texts(options.getChildAt(row)).get(0);
    }

    /**
     * Taps the item in GarveTia Centro's menu (opened from the places list the first time) and
     * waits for its add-to-cart screen to show its last option list.
     */
    private View openItem(String name, String lastList) {
        // A null app means nothing has been started yet, so the cart is reset and the place
        // opened. Otherwise the app is assumed to still be on the menu.
        if (app == null) {
            Cart.resetCurrentCart();
            startApp();
            ListView places = (ListView) app.findViewById(R.id.places_list_view);
            waitFor(() -> places.getChildCount() == 3);
            // Each of the three rows is checked, and the row showing the Centro place name is
            // clicked.
            for (int i = 0; i < 3; i++) {
                if (texts(places.getChildAt(i)).contains("GarveTia Centro")) {
                    places.performItemClick(places.getChildAt(i), i, i);
                }
            }
        }
        // A back stack of one means the place's menu is showing, which is also what later calls
        // rely on.
        waitFor(() -> app.getSupportFragmentManager().getBackStackEntryCount() == 1);
        clickRow(app.findViewById(R.id.menu_items_recycler_view), name);
        View screen = page(AddToCartFragment.class).getView();
        // Waiting for the last list's title makes sure every option list has arrived before the
        // caller taps into them.
        waitFor(() -> texts(screen).contains(lastList));
        return screen;
    }
}

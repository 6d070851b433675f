/*
 * getInstance puts the optional address id in the fragment arguments, and createPresenter hands it
 * to AddressPresenter. onCreateView binds the lateinit fields and wires the search and save
 * buttons to the presenter. onViewCreated then asks the presenter to load, so every AddressView
 * callback finds those fields already set. The presenter answers through those callbacks: it fills
 * or empties the form, shows searched results, reports errors, or confirms a save, which runs
 * saveListener and then dismisses the fragment.
 */
package com.garvetia.views.address.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import com.garvetia.R
import com.garvetia.data.Address
import com.garvetia.presenters.AddressPresenter
import com.garvetia.utils.MaskUtils
import com.garvetia.utils.exceptions.ExceptionHandler
import com.garvetia.views.common.BaseMvpFragment
import com.garvetia.views.widget.LoadingLayout

/**
 * The address form: empty for a new address, or filled with the address of the given id. The
 * postal-code search fills street, district, city and state; a save refreshes Store's addresses,
 * calls the save listener and closes the form.
 */
class AddressFragment : BaseMvpFragment<AddressView, AddressPresenter>(), AddressView {

    companion object {
        /**
         * The id lives in the arguments bundle, so a recreated fragment still passes it to
         * createPresenter.
         */
        private const val ADDRESS_ID_KEY = "addressId"

        /**
         * JvmOverloads also gives Java callers a no-argument getInstance(). A null id is stored as
         * null, so createPresenter passes null on to AddressPresenter.
         */
        @JvmOverloads
        fun getInstance(addressId: String? = null): AddressFragment {
            val fragment = AddressFragment()
            fragment.arguments = Bundle().apply { putString(ADDRESS_ID_KEY, addressId) }
            return fragment
        }
    }

    /**
     * The caller sets this after getInstance. It is not in the arguments, so a recreated fragment
     * has none, and savedAddress then only dismisses.
     */
    var saveListener: (() -> Unit)? = null

    /**
     * These lateinit fields are assigned in onCreateView. Touching one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var zipEditText: EditText
    private lateinit var line1EditText: EditText
    private lateinit var numberEditText: EditText
    private lateinit var line2EditText: EditText
    private lateinit var districtEditText: EditText
    private lateinit var cityEditText: EditText
    private lateinit var stateEditText: EditText
    private lateinit var loadingLayout: LoadingLayout

    /**
     * This is null when there are no arguments or no id was stored.
     */
    override fun createPresenter() = AddressPresenter(arguments?.getString(ADDRESS_ID_KEY))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_address, container, false)
        // findViewById returns null when the layout lacks the id, and the !! makes that fail here
        // rather than later.
        zipEditText = view.findViewById<EditText>(R.id.edit_text_zip)!!
        line1EditText = view.findViewById<EditText>(R.id.edit_text_line1)!!
        numberEditText = view.findViewById<EditText>(R.id.edit_text_number)!!
        line2EditText = view.findViewById<EditText>(R.id.edit_text_line2)!!
        districtEditText = view.findViewById<EditText>(R.id.edit_text_district)!!
        cityEditText = view.findViewById<EditText>(R.id.edit_text_city)!!
        stateEditText = view.findViewById<EditText>(R.id.edit_text_state)!!
        loadingLayout = view.findViewById<LoadingLayout>(R.id.loading_layout)!!

        // The postal code (CEP) is typed as "01310-100" and sent and stored as its digits.
        zipEditText.addTextChangedListener(MaskUtils.insert("#####-###", "#####-###", zipEditText))
        // Only the digits go to the presenter, which answers through showSearchedAddress or
        // showError.
        view.findViewById<View>(R.id.button_search_zip)!!.setOnClickListener {
            presenter.searchByZip(requireContext(), MaskUtils.unmask(zipEditText.text.toString()))
        }
        view.findViewById<View>(R.id.button_save)!!.setOnClickListener { save() }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after onCreateView has bound the fields, because the presenter's callbacks
        // write into them.
        presenter.loadContent()
    }

    private fun save() {
        // The argument order is zip, line1, line2, number, district, city, state, with line2
        // before number. It must match AddressPresenter.saveAddress, not the order of the fields
        // on screen.
        presenter.saveAddress(MaskUtils.unmask(zipEditText.text.toString()),
                line1EditText.text.toString().trim(),
                line2EditText.text.toString().trim(),
                numberEditText.text.toString().trim(),
                districtEditText.text.toString().trim(),
                cityEditText.text.toString().trim(),
                stateEditText.text.toString().trim())
    }

    override fun startView() {
        loadingLayout.start()
    }

    override fun loadContent() {
        // The form stays as inflated, with no field filled.
        loadingLayout.hide()
    }

    override fun loadContent(address: Address) {
        zipEditText.setText(address.zipCode)
        line1EditText.setText(address.line1)
        numberEditText.setText(address.number)
        line2EditText.setText(address.line2)
        districtEditText.setText(address.district)
        cityEditText.setText(address.city)
        stateEditText.setText(address.state)
        loadingLayout.hide()
    }

    override fun showError(e: Throwable) {
        // Hiding the loading first leaves the form usable again after a failed load, search or
        // save.
        loadingLayout.hide()
        Toast.makeText(context, ExceptionHandler().getMessageForException(e), Toast.LENGTH_LONG).show()
    }

    override fun startLoading() {
        loadingLayout.start()
    }

    override fun savedAddress() {
        // The listener runs before dismiss, so in AddressesFragment the list is already refreshed
        // from Store when the form closes.
        saveListener?.invoke()
        dismiss()
    }

    /**
     * The parameters come in the order line1, city, state, district. The postal code, number and
     * line2 keep whatever the user typed.
     */
    override fun showSearchedAddress(line1: String, city: String, state: String, district: String) {
        line1EditText.setText(line1)
        districtEditText.setText(district)
        cityEditText.setText(city)
        stateEditText.setText(state)
    }
}

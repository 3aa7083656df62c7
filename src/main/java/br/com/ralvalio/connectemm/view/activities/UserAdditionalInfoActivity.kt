/*
 * Builds one labelled text field per additional field stored in shared preferences, validates them
 * through the presenter, and sends the entered values when Continue is pressed. Field keys are
 * stored as view tags, which ties each text field back to its field model. On submit, the values
 * are copied into the field models and into a key/value map before both are handed to the
 * presenter. The loading overlay and the disabled button stay in place until showMessageError,
 * showNoConnection or dataSent runs.
 */
package br.com.ralvalio.connectemm.view.activities

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import br.com.ralvalio.connectemm.R
import br.com.ralvalio.connectemm.data.AdditionalFieldModelRequester
import br.com.ralvalio.connectemm.data.implementation.AdditionalFieldModelRequestImpl
import br.com.ralvalio.connectemm.model.AdditionalFieldModelDTO
import br.com.ralvalio.connectemm.model.RequiredFieldModelDTO
import br.com.ralvalio.connectemm.presenter.UserAdditionalDataPresenter
import br.com.ralvalio.connectemm.util.NetWorkingUtil
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil
import br.com.ralvalio.connectemm.view.base.BaseAppCompatActivity
import br.com.ralvalio.connectemm.view.component.RalvalioTextField

class UserAdditionalInfoActivity : BaseAppCompatActivity(), UserAdditionalInfoContract.View,
    View.OnClickListener {

    private lateinit var imageViewToolbar: ImageView
    private lateinit var mContext: Context
    private lateinit var mPresenter: UserAdditionalDataPresenter
    private lateinit var mTextViewInfo: TextView
    private lateinit var mButtonContinue: Button
    private lateinit var mLayoutLoading: FrameLayout
    private lateinit var mLayoutContent: LinearLayout

    /**
     * Field definitions read in onCreate; if null, no text fields are built and nothing is sent.
     */
    private var fields: MutableList<AdditionalFieldModelDTO>? = null

    /**
     * Key to entered value, filled on submit; a key with no matching text field maps to null.
     */
    private var userAdditionalData: MutableMap<String, String?> = mutableMapOf()
    private var mAdditionalFieldModelDTO: RequiredFieldModelDTO? = null
    /**
     * Text fields in creation order, searched by tag and checked by allFieldsIsValidated.
     */
    private var textFields: MutableList<RalvalioTextField> = mutableListOf()

    companion object {
        private const val TAG = "#EMM UserInfoActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_additional_data)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        imageViewToolbar = findViewById(R.id.image_view_toolbar)
        customDevice(toolbar, imageViewToolbar)
        mContext = this

        mTextViewInfo = findViewById(R.id.text_view_info)

        mButtonContinue = findViewById(R.id.button_continue)
        mLayoutLoading = findViewById(R.id.layout_loading)
        mLayoutContent = findViewById(R.id.layout_content)

        mButtonContinue.setOnClickListener(this)

        // Resets the submission state each time the activity is created.
        userAdditionalData = mutableMapOf()
        mAdditionalFieldModelDTO = RequiredFieldModelDTO()
        textFields = mutableListOf()

        fields = SharedPreferencesUtil.getAdditionalFields(mContext)

        // The presenter must exist before any text field is added, because the text watcher calls
        // mPresenter through allFieldsIsValidated.
        setupPresenter()
        loadNewFields()
    }

    private fun loadNewFields() {
        fields?.forEach { field ->
            val ralvalioTextField = RalvalioTextField(mContext)
            // The key stored as the tag is how getRalvalioTextFieldByTag finds this field again on
            // submit.
            ralvalioTextField.tag = field.key
            ralvalioTextField.label = field.label
            ralvalioTextField.addTextChangedListener(mTextWatcher)
            textFields.add(ralvalioTextField)
            mLayoutContent.addView(ralvalioTextField)
        }
    }

    private fun setupPresenter() {
        val requester: AdditionalFieldModelRequester = AdditionalFieldModelRequestImpl(this)
        mPresenter = UserAdditionalDataPresenter(
            mContext,
            this,
            requester
        )
    }

    override fun onClick(v: View) {
        if (v.id == R.id.button_continue) {
            // With no text fields, validation passes and the submission still runs.
            if (allFieldsIsValidated()) {
                // Show loading before sending, so error/offline handlers can reset it
                mButtonContinue.isEnabled = false
                mLayoutLoading.visibility = View.VISIBLE
                // Any early exit from here must reset the button and the overlay, as
                // showNoConnection does.
                setUserData()
            } else {
                showMessageError(getString(R.string.incorrect_field))
            }
        }
    }

    private fun setUserData() {
        // Offline, nothing is copied or sent and the screen is unlocked again.
        if (!NetWorkingUtil.isOnline(mContext)) {
            showNoConnection()
            return
        }

        fields?.forEach { field ->
            val textField = getRalvalioTextFieldByTag(field.key)
            // Duplicate keys resolve to the first matching text field, and the map keeps one entry
            // per key.
            userAdditionalData[field.key] = textField?.value
            field.value = textField?.value
        }

        fields?.let { additionalFields ->
            mPresenter.saveAdditionalData(additionalFields)
        }

        // Builds the DTO from the same map, so fieldsValues always matches what was saved above.
        loadAdditional(userAdditionalData)

        mAdditionalFieldModelDTO?.let {
            mPresenter.updateAdditionalFields(it.fieldsValues)
        }
    }

    /**
     * For input {a=1, b=null}, fieldsValues becomes {a=1, b=null} and fields becomes [a, b], in
     * map iteration order.
     */
    private fun loadAdditional(additionalFields: Map<String, String?>) {
        val additionalFieldsValue = mutableMapOf<String, String?>()
        val additionalFieldsKey = mutableListOf<String>()

        for ((key, value) in additionalFields) {
            additionalFieldsKey.add(key)
            additionalFieldsValue[key] = value
        }

        mAdditionalFieldModelDTO?.fieldsValues = additionalFieldsValue
        mAdditionalFieldModelDTO?.fields = additionalFieldsKey
    }

    /**
     * Linear search returning the first field whose tag equals the key, or null if none does.
     */
    private fun getRalvalioTextFieldByTag(tag: String): RalvalioTextField? {
        var textField: RalvalioTextField? = null
        for (field: RalvalioTextField in textFields) {
            if (field.tag == tag) {
                textField = field
                break
            }
        }
        return textField
    }

    /**
     * Runs on the UI thread so it can be called from a background callback, and it unlocks the
     * form for another try.
     */
    override fun showMessageError(message: String) {
        runOnUiThread {
            Toast.makeText(
                mContext,
                message,
                Toast.LENGTH_SHORT
            ).show()

            mButtonContinue.isEnabled = true
            mLayoutLoading.visibility = View.GONE
        }
    }

    override fun showNoConnection() {
        mTextViewInfo.setText(R.string.no_connection)
        mTextViewInfo.setTextColor(mContext.resources.getColor(R.color.red))
        mTextViewInfo.visibility = View.VISIBLE

        mButtonContinue.isEnabled = true
        mLayoutLoading.visibility = View.GONE
    }

    /**
     * Success path: no loading reset, because the screen is left.
     */
    override fun dataSent() {
        navigateTo(MainActivity::class.java)
    }

    /**
     * Stops at the first field the presenter rejects, and it is true for an empty list.
     */
    private fun allFieldsIsValidated(): Boolean {
        for (field in textFields) {
            if (!mPresenter.validateField(field.value)) {
                return false
            }
        }
        return true
    }

    private val mTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        // Rechecks every field on each keystroke, so Continue is enabled only while all values
        // pass.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            mButtonContinue.isEnabled = allFieldsIsValidated()
        }
    }

}

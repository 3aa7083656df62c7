/*
 * Compound widget that inflates a label and an editable field into this LinearLayout, exposes
 * their text as value and label, and forwards watchers and length limits to the inner EditText.
 */
package br.com.ralvalio.connectemm.view.component

import android.content.Context
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import br.com.ralvalio.connectemm.R

class RalvalioTextField @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : LinearLayout(context, attributeSet) {

    /**
     * Kotlin runs initializers in declaration order, so this inflation must stay above the
     * findViewById properties below.
     */
    init {
        inflate(context, R.layout.view_ralvalio_text_field, this)
    }

    private val title: TextView = findViewById(R.id.text_view_label_name)
    private val editText: EditText = findViewById(R.id.edit_text_name)

    var value: String
        get() = editText.text.toString()
        set(value) {
            editText.setText(value)
        }

    var label: String
        get() = title.text.toString()
        set(value) {
            title.text = value
        }

    fun addTextChangedListener(watcher: TextWatcher) {
        editText.addTextChangedListener(watcher)
    }

    fun setTextMaxLength(maxLength: Int) {
        // This appends rather than replaces the filter, so repeated calls stack filters and the
        // smallest limit governs.
        editText.filters = editText.filters + InputFilter.LengthFilter(maxLength)
    }

}

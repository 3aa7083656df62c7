/*
 * Splits the additional-info screen into a presenter that saves and validates and a view that
 * shows outcomes.
 */
package br.com.ralvalio.connectemm.view.activities

import br.com.ralvalio.connectemm.model.AdditionalFieldModelDTO

interface UserAdditionalInfoContract {

    interface Presenter {
        fun saveAdditionalData(additionalFields: List<AdditionalFieldModelDTO>)
        fun updateAdditionalFields(additionalFields: Map<String, String>)
        /**
         * Decides whether one entered value is acceptable; the activity requires every field to
         * pass.
         */
        fun validateField(field: CharSequence) : Boolean
    }

    interface View {
        fun showMessageError(message: String)
        fun dataSent()
        fun showNoConnection()
    }

}

/*
 * Holds the rating flow state behind RatingDialog and emits LiveData events that the dialog turns
 * into UI changes. submitRating works as a two-step state machine keyed on ratingSubmitted. The
 * close path and the final submit path mark dont-show-again through the injected AppManager, and
 * only ratings below 4 are stored in Firestore.
 */
package obvelor.com.mangaauto.ui.main.rating

import androidx.lifecycle.MutableLiveData
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.DocumentReference
import com.trithuc.supermangapro.R
import app.ui.base.BaseViewModel
import javax.inject.Inject
import log.Logger
import obvelor.com.mangaauto.app.AppComponent
import obvelor.com.mangaauto.data.manager.AppManager

class RatingViewModel : BaseViewModel(), AppComponent.ComponentFactory {

    /**
     * Injected by setComponent; because it is lateinit, using it before that call throws.
     */
    @Inject
    lateinit var appManager: AppManager

    /**
     * Becomes true after the first valid submit press and is never reset, so every later press
     * goes to the save branch.
     */
    private var ratingSubmitted: Boolean = false

    private var closeAfterSubmit: Boolean = false

    val highRatingEvent = MutableLiveData<Boolean>()

    val lowRatingEvent = MutableLiveData<Boolean>()

    val finishEvent = MutableLiveData<Boolean>()

    val closeEvent = MutableLiveData<Boolean>()

    /**
     * Adds a new document to the rating collection with the user's email or anonymous, the rate
     * and the feedback, and ratings of 4 or above write nothing. Only a successful write is
     * handled, and all it does is log.
     */
    private fun sendRating(rating: Float, feedbackText: String) {
        if (rating < 4) {
            val user = FirebaseAuth.getInstance().currentUser
            val name = user?.email ?: "anonymous"
            val map = HashMap<String, Any>()

            map.put("user", name)
            map.put("rate", rating)
            map.put("feedback", feedbackText)

            FirebaseFirestore.getInstance().collection("rating")
                    .add(map)
                    .addOnSuccessListener({ updateResult ->
                        onRatingSaved(updateResult)
                    })
        }
    }

    private fun onRatingSaved(result: DocumentReference) {
        Logger.verbose("rating success")
    }

    override fun setComponent(appComponent: AppComponent) {
        appComponent.injectRatingViewModel(this)
    }

    fun onLaterClicked() {
        // Dismiss the dialog
        boolLiveData.setValue(true)

        if (closeAfterSubmit) {
            finishEvent.setValue(true)
        }
    }

    fun onCloseClicked() {
        appManager.setDontShowAgain(true)
        closeEvent.setValue(true)
    }

    /**
     * Example: with 3.5, the first press shows the feedback pane, and a second press saves it,
     * shows the thanks toast and dismisses. With 4.5, the second press shows the toast and
     * dismisses but stores nothing.
     */
    fun submitRating(rating: Float, message: String) {
        when {
            rating == 0F -> intLiveData.setValue(R.string.rating_not_provided_error)

            // The first valid press reveals a pane: 4 or more shows the submitted pane, below 4
            // the feedback pane. A second press saves the rating, stops future prompts, closes
            // the dialog and, as onLaterClicked does, finishes the host only when closing.
            !ratingSubmitted -> {
                if (rating >= 4) {
                    highRatingEvent.setValue(true)
                } else {
                    lowRatingEvent.setValue(true)
                }
                ratingSubmitted = true
            }

            else -> {
                appManager.setDontShowAgain(true)
                sendRating(rating, message)
                intLiveData.setValue(R.string.string_thank_you)
                boolLiveData.setValue(true)
                if (closeAfterSubmit) finishEvent.setValue(true)
            }
        }
    }

    fun setClosing(isClosing: Boolean) {
        closeAfterSubmit = isClosing
    }

}

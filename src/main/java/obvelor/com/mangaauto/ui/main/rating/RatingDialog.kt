/*
 * Presents a rate-us dialog whose buttons forward to a RatingViewModel and whose UI changes only
 * in response to that model's LiveData events. onActivityCreated styles the rating bar, wires the
 * three buttons, obtains the model, passes it the is_closing argument and registers the observers.
 * Each observer ignores the emitted value and reacts only to the emission: it shows a pane,
 * dismisses, finishes the host, opens the store listing or shows a toast. Callers build the dialog
 * through newInstance or create so the argument is set, then call showRatingDialog.
 */
package obvelor.com.mangaauto.ui.main.rating

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import app.ext.getViewModelFromFragment
import app.ext.showToastRes
import app.ui.base.BaseDialogFragment
import com.trithuc.supermangapro.R

class RatingDialog : BaseDialogFragment() {

    /**
     * Assigned in onActivityCreated after the click listeners are set; this works because clicks
     * can only arrive later, once the view is showing.
     */
    private lateinit var viewModel: RatingViewModel

    private fun showFeedbackState() {
        requireView().findViewById<LinearLayout>(R.id.main_feedback_container).visibility = View.VISIBLE
    }

    /**
     * Reveals the submitted pane, hides the rate button and makes the bar read-only, so the shown
     * stars can no longer change.
     */
    private fun showSubmittedState() {
        requireView().findViewById<LinearLayout>(R.id.rating_submit_container).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.btn_rate_us).visibility = View.GONE
        requireView().findViewById<RatingBar>(R.id.ratingbar_rate_us).setIsIndicator(true)
    }

    private fun dismissDialog() {
        dismiss()
    }

    private fun finishHostActivity() {
        activity?.finish()
    }

    /**
     * Starts with both panes hidden, then tints the bar's drawable layers: index 2 gets the accent
     * colour, and 0 and 1 get translucent white. The drawable must be a LayerDrawable with at
     * least three layers. If the fragment has no context, the panes are still hidden but the
     * tinting is skipped.
     */
    private fun styleRatingBar() {
        requireView().findViewById<LinearLayout>(R.id.main_feedback_container).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.rating_submit_container).visibility = View.GONE

        val context = context ?: return

        val stars = requireView().findViewById<RatingBar>(R.id.ratingbar_rate_us).progressDrawable as LayerDrawable
        stars.getDrawable(2)
                .setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP)
        stars.getDrawable(0)
                .setColorFilter(ContextCompat.getColor(context, R.color.white_transparent), PorterDuff.Mode.SRC_ATOP)
        stars.getDrawable(1)
                .setColorFilter(ContextCompat.getColor(context, R.color.white_transparent), PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * Reads the current stars, which are 0 when none are chosen, and the feedback text, and leaves
     * it to the model to decide which pane or event follows.
     */
    private fun onSubmitClicked(view: View) {
        val rating = requireView().findViewById<RatingBar>(R.id.ratingbar_rate_us).rating
        val feedback = requireView().findViewById<EditText>(R.id.edt_rate_us).text.toString()
        viewModel.submitRating(rating, feedback)
    }

    private fun onLaterClicked(view: View) {
        viewModel.onLaterClicked()
    }

    private fun onSubmittedObserved(submitted: Boolean?) {
        showSubmittedState()
    }

    private fun onLowRatingObserved(lowRating: Boolean?) {
        showFeedbackState()
    }

    private fun onDismissObserved(dismiss: Boolean?) {
        dismissDialog()
    }

    private fun onFinishObserved(finish: Boolean?) {
        finishHostActivity()
    }

    /**
     * closeEvent is fired by the close button, so closing opens the store listing first and then
     * dismisses the dialog.
     */
    private fun onStoreObserved(store: Boolean?) {
        openStoreListing()
        dismissDialog()
    }

    /**
     * Toast messages arrive as string resource ids, and null emissions are ignored.
     */
    private fun onToastObserved(message: Int?) {
        if (message != null) {
            showToastRes(message)
        }
    }

    private fun onCloseClicked(view: View) {
        viewModel.onCloseClicked()
    }

    /**
     * Tries the market: scheme first; if no installed app handles it, the
     * ActivityNotFoundException branch opens the web listing for the same package name instead.
     */
    private fun openStoreListing() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context?.packageName)))
        } catch (ex: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context?.packageName)))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        styleRatingBar()

        requireView().findViewById<Button>(R.id.btn_rate_us).setOnClickListener { view -> onSubmitClicked(view) }
        requireView().findViewById<Button>(R.id.btn_later).setOnClickListener { view -> onLaterClicked(view) }
        requireView().findViewById<Button>(R.id.btn_close).setOnClickListener { view -> onCloseClicked(view) }

        viewModel = getViewModelFromFragment(RatingViewModel::class.java, isAssociatedWithRootActivity = false)
        // Missing arguments count as not closing, and in that case this dialog never finishes the
        // host activity.
        viewModel.setClosing(arguments?.getBoolean("is_closing", false) ?: false)
        viewModel.highRatingEvent.observe(this, { submitted -> onSubmittedObserved(submitted) })
        viewModel.lowRatingEvent.observe(this, { lowRating -> onLowRatingObserved(lowRating) })
        viewModel.boolLiveData.observe(this, { dismiss -> onDismissObserved(dismiss) })
        viewModel.finishEvent.observe(this, { finish -> onFinishObserved(finish) })
        viewModel.closeEvent.observe(this, { store -> onStoreObserved(store) })
        viewModel.intLiveData.observe(this, { message -> onToastObserved(message) })

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_rate_us, container, false)
    }

    /**
     * Show dialog.
     */
    fun showRatingDialog(fragmentManager: FragmentManager) {
        super.show(fragmentManager, "RatingDialog")
    }

    /**
     * create is only a shorter alias for newInstance.
     */
    companion object FACTORY {

        fun create(isClosing: Boolean) = newInstance(isClosing)

        /**
         * Creates a RatingDialog instance.
         */
        fun newInstance(isClosing: Boolean): RatingDialog {
            val result = RatingDialog()
            val bundle = Bundle()
            bundle.putBoolean("is_closing", isClosing)
            result.arguments = bundle
            return result
        }

    }
}

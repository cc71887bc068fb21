/*
 * An open, empty subclass of DialogFragment that the app's dialogs extend.
 */
package app.ui.base

import androidx.fragment.app.DialogFragment

open class BaseDialogFragment : DialogFragment()

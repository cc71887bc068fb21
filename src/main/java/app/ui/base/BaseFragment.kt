/*
 * Gives fragments a shared LoadingDialog, created in onActivityCreated, which subclasses show and
 * dismiss. Both helpers swallow any Throwable, including the uninitialized lateinit error raised
 * before onActivityCreated, so a call made at the wrong time does nothing.
 */
package app.ui.base

import android.os.Bundle
import androidx.fragment.app.Fragment
import obvelor.com.mangaauto.utils.view.LoadingDialog

open class BaseFragment : Fragment() {

    lateinit var progress : LoadingDialog

    protected fun dismissProgress(){
        try {
            if (progress.isShowing){
                progress.dismiss()
            }
        }
        catch (t : Throwable){

        }
    }

    protected fun showProgress(){
        try {
            if (!progress.isShowing){
                progress = progress.show(false)
            }
        }
        catch (t : Throwable){

        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        progress = LoadingDialog(requireActivity())
    }
}

/*
 * Base ViewModel that gathers Rx subscriptions through addDisposable and clears them all in
 * onCleared, so they end with the ViewModel; it also exposes a single-fire Boolean event and plain
 * Int and Boolean LiveData for subclasses.
 */
package app.ui.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import app.util.SingleLiveEvent

open class BaseViewModel : ViewModel(){

    private val disposables = CompositeDisposable()

    val boolEvent = SingleLiveEvent<Boolean>()

    val intLiveData = MutableLiveData<Int>()

    val boolLiveData = MutableLiveData<Boolean>()

    override fun onCleared() {
        disposables.clear()
    }

    fun addDisposable(disposable: Disposable){
        disposables.add(disposable)
    }
}

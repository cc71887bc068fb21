/*
 * A view model that, once handed the app component through setComponent, asks that component to
 * inject it, which fills in mangaWebSource.
 */
package obvelor.com.mangaauto.ui.main.detail.genre

import androidx.lifecycle.MutableLiveData

import app.data.di.MangaWebSource
import app.ui.base.BaseViewModel

import javax.inject.Inject

import obvelor.com.mangaauto.app.AppComponent

class InjectableFragment : BaseViewModel(), AppComponent.ComponentFactory {
    @Inject
    lateinit var mangaWebSource: MangaWebSource

    init {
        // Two live data instances are created but not kept.
        MutableLiveData<Any>()
        MutableLiveData<Any>()
    }

    override fun setComponent(appComponent: AppComponent) {
        // mangaWebSource stays uninitialized until this call; reading the lateinit property before
        // it throws.
        appComponent.injectDetailViewModel(this)
    }
}

package obvelor.com.mangaauto.ui.main.detail.genre

import androidx.lifecycle.s

import app.data.di.MangaWebSource
import app.ui.base.BaseViewModel

import javax.inject.Inject

import obvelor.com.mangaauto.app.AppComponent

class InjectableFragment : BaseViewModel(), AppComponent.ComponentFactory {
    @Inject
    lateinit var mangaWebSource: MangaWebSource

    init {
        // Two live data instances are created but not kept.
        s<Any>()
        s<Any>()
    }

    /**
     * mangaWebSource is lateinit, so reading it before this injection runs throws.
     */
    override fun create2(appComponent: AppComponent) {
        appComponent.injectDetailViewModel(this)
    }
}

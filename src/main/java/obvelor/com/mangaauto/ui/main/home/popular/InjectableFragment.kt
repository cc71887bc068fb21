package obvelor.com.mangaauto.ui.main.home.popular

import androidx.lifecycle.MutableLiveData
import app.data.di.MangaWebSource
import app.ui.base.BaseViewModel
import javax.inject.Inject
import obvelor.com.mangaauto.app.AppComponent

/**
 * Extends BaseViewModel and gets its injection through injectPopularViewModel.
 */
class InjectableFragment: BaseViewModel(), AppComponent.ComponentFactory {
    @Inject
    lateinit var mangaWebSource: MangaWebSource

    init {
        // Live data instances that are created but never kept
        MutableLiveData<Any>()
        MutableLiveData<Any>()
    }

    override fun setComponent(appComponent: AppComponent) {
        // mangaWebSource is set by this call and throws if read before inject runs.
        appComponent.injectPopularViewModel(this)
    }
}

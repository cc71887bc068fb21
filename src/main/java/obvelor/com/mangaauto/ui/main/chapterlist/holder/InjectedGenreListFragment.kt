/*
 * Exposes a MangaWebSource filled by field injection. Through AppComponent's Injectable contract,
 * the component fills the field when create is called with it.
 */
package obvelor.com.mangaauto.ui.main.chapterlist.holder

import androidx.lifecycle.MutableLiveData
import app.data.di.MangaWebSource
import app.ui.base.BaseViewModel
import javax.inject.Inject
import obvelor.com.mangaauto.app.AppComponent

class InjectedGenreListFragment : BaseViewModel(), AppComponent.Injectable {
    @Inject
    lateinit var mangaWebSource: MangaWebSource

    init {
        MutableLiveData<Any>()
        MutableLiveData<Any>()
    }

    /**
     * mangaWebSource stays unset until this injects it; reading it earlier throws.
     */
    override fun create(appComponent: AppComponent) {
        appComponent.injectGenreListFragment(this)
    }
}

package obvelor.com.mangaauto.ui.main.chapterlist

import app.data.di.MangaWebSource
import app.ui.base.BaseViewModel
import javax.inject.Inject
import obvelor.com.mangaauto.app.AppComponent

class InjectedHomeFragment: BaseViewModel(), AppComponent.Injectable {
    @Inject
    lateinit var mangaWebSource:  MangaWebSource

    /**
     * mangaWebSource stays unset until this runs; reading it earlier throws.
     */
    override fun create(appComponent: AppComponent) {
        appComponent.injectHomeFragment(this)
    }
}

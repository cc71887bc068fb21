/*
 * Holds an injected web source; reading it before injection throws, as it is lateinit.
 */
package obvelor.com.mangaauto.ui.main.detail.manga

import app.data.di.MangaWebSource
import app.ui.base.BaseViewModel
import javax.inject.Inject

class MangaBaseFragment : BaseViewModel() {
    @Inject
    lateinit var mangaWebSource: MangaWebSource
}

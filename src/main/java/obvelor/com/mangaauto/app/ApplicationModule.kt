/*
 * Returns the same Application it was built with on every call.
 */
package obvelor.com.mangaauto.app

import android.app.Application

/**
 * Supplies the running Application to the component.
 */
class ApplicationModule(private val application: Application) {

    fun provideApplication(): Application {
        return application
    }
}

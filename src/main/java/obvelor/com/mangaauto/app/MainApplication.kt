/*
 * attachBaseContext sets the static instance and builds the component; onCreate then initialises
 * Firebase, so getInstance and appComponent are usable earlier than Firebase.
 */
package obvelor.com.mangaauto.app

import android.app.Application
import android.content.Context
import com.google.firebase.FirebaseApp

class MainApplication : Application() {

    /**
     * Reading it, or calling getInstance, before attachBaseContext throws
     * UninitializedPropertyAccessException; the private setter keeps assignment inside this class.
     */
    lateinit var appComponent: AppComponent
        private set

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Set here, not in onCreate: the manifest's ContentProvider is created before onCreate.
        // The component only holds providers here; nothing is created until first asked for.
        instance = this
        appComponent = DaggerAppComponent.builder().applicationModule(ApplicationModule(this)).build()
    }

    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
    }

    companion object {
        private lateinit var instance: MainApplication

        @JvmStatic
        fun getInstance(): MainApplication = instance
    }
}

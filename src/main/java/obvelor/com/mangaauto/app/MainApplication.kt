package obvelor.com.mangaauto.app

import android.app.Application
import android.content.Context
import com.google.firebase.FirebaseApp

class MainApplication : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Set here, not in onCreate: the manifest's ContentProvider is created before onCreate.
        instance = this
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

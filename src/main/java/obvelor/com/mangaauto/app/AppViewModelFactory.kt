/*
 * Instantiates by reflection, so every requested class needs a public no-argument constructor; a
 * model implementing both interfaces gets setComponent before create.
 */
package obvelor.com.mangaauto.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Creates the app's view models through their no-argument constructors, then hands the
 * application's component to those that take it.
 */
class AppViewModelFactory(val application: MainApplication) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val viewModel = modelClass.newInstance()
        if (viewModel is AppComponent.ComponentFactory) {
            viewModel.setComponent(application.appComponent)
        }
        // Checked after setComponent, so when a model has both, create runs with the component
        // already set.
        if (viewModel is AppComponent.Injectable) {
            viewModel.create(application.appComponent)
        }
        return viewModel
    }
}

/*
 * Activity helpers for fragment transactions, toasts and ViewModel creation. showFragment toggles
 * the visibility of an added fragment with fade animations, or adds it to a container under a tag.
 * The getOrCreate helpers return the fragment already in the manager, or else a new, unattached
 * instance made by reflection.
 */
@file:JvmName("FragmentExt")
package app.ext

import android.widget.Toast
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.trithuc.supermangapro.R
import obvelor.com.mangaauto.app.AppViewModelFactory
import obvelor.com.mangaauto.app.MainApplication
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

fun AppCompatActivity.showFragment(fragment : Fragment, @IdRes containerId : Int, tag : String, isShow : Boolean){
    // An added fragment only has its visibility changed, with animation; otherwise it is added and
    // its visibility is set in the same transaction, without animation.
    if(fragment.isAdded)
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.animator.fragment_animation_fade_in,R.animator.fragment_animation_fade_out)
            .apply { if(isShow) show(fragment) else hide(fragment) }
            .commit()
    else
        supportFragmentManager.beginTransaction()
            .add(containerId,fragment,tag)
            .apply { if(isShow) show(fragment) else hide(fragment) }
            .commit()
}


fun AppCompatActivity.getOrCreateFragment(tag : String, clazz: Class<out Fragment>) : Fragment{
    // newInstance needs a public no-argument constructor, and the new fragment is not added to the
    // manager here.
    return supportFragmentManager.findFragmentByTag(tag) ?: clazz.newInstance()
}
fun AppCompatActivity.getOrCreateFragmentById(containerId : Int, clazz: Class<out Fragment>) : Fragment{
    return supportFragmentManager.findFragmentById(containerId) ?: clazz.newInstance()
}
fun AppCompatActivity.replaceFragmentById(fragment: Fragment,@IdRes containerId : Int){
    supportFragmentManager.beginTransaction()
        .replace(containerId,fragment,fragment::class.java.name)
        .commit()
}
fun AppCompatActivity.showToast( msg : String){
    Toast.makeText(this,msg,Toast.LENGTH_SHORT).show()
}

fun <T : ViewModel> AppCompatActivity.getViewModel(viewModelClass: Class<T>): T {
    val app = application as MainApplication
    // Scoped to this activity, so repeated calls in the same activity return the same instance.
    return ViewModelProviders.of(this, AppViewModelFactory(app)).get(viewModelClass)

}

/*
 * Extension and top-level helpers used across the app: TypedArray reads that throw when an
 * attribute is absent, SharedPreferences writes applied asynchronously, system-service and package
 * lookups, and reading text from assets or files. RxJava helpers move work to the io scheduler and
 * deliver results on the Android main thread, some with a retry count. Fragment helpers build
 * ViewModels through AppViewModelFactory, scoped to either the fragment or its activity, and view
 * helpers throttle clicks and measure text layouts. The functions share no state and can be called
 * in any order.
 */
package app.ext

import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.text.StaticLayout
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit
import obvelor.com.mangaauto.app.AppViewModelFactory
import obvelor.com.mangaauto.app.MainApplication

/**
 * Throws if the attribute is not defined in the set.
 */
private fun TypedArray.requireAttribute(index: Int) {
  // hasValue is false for attributes missing from the set, so the getters below throw instead of
  // returning their 0 or 0f defaults.
  if (!hasValue(index)) {
    throw IllegalArgumentException("Attribute not defined in set.")
  }
}

/**
 * One editor collects every change made by action and applies them in one asynchronous write; if
 * action throws, apply is never reached and nothing is saved.
 */
inline fun SharedPreferences.editPreferences(action: SharedPreferences.Editor.() -> Unit) {
  val editor = edit()
  action.invoke(editor)
  editor.apply()
}


@ColorInt
fun TypedArray.getColorOrThrow(index: Int): Int {
  requireAttribute(index)
  return getColor(index, 0)
}

fun TypedArray.getDimensionOrThrow(index: Int): Float {
  requireAttribute(index)
  return getDimension(index, 0f)
}

fun TypedArray.getDimensionPixelSizeOrThrow(index: Int): Int {
  requireAttribute(index)
  return getDimensionPixelSize(index, 0)
}

fun TypedArray.getDrawableOrThrow(index: Int): Drawable? {
  requireAttribute(index)
  return getDrawable(index)
}

/**
 * Returns the key for a specified value.
 *
 * WARNING: Running time of this method is proportional to the number of entries.
 * There are no checks for uniqueness of values, if the specified [Map] contains
 * multiple keys that map to the same [value], it returns the first one found.
 *
 * @param value the value that is used to find its corresponding key.
 * @return the key mapped to the specified value if it's present in the given [Map]. Otherwise, returns null.
 */
fun <K : Any, V : Any> Map<K, V>.findKeyByValue(value: V): K? {
  return this.entries.find { it.value == value }?.key
}

fun Context.getNotificationManager(): NotificationManager {
  return getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
}

/**
 * getPackageInfo throws NameNotFoundException for a package that is not installed; that exception
 * is swallowed so the flag stays false, while any other exception propagates.
 */
fun Context.isPackageInstalled(packageName : String) : Boolean{
  var isInstalled = false;
   try {
    packageManager.getPackageInfo(packageName,0)
     isInstalled = true
   }catch (e : PackageManager.NameNotFoundException){
   }
  return isInstalled
}
fun isNetworkConnected(context : Context): Boolean {
  val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
  val activeNetworkInfo = connectivityManager.activeNetworkInfo
  // activeNetworkInfo is null when no network is active, so the null check must come before
  // isConnected.
  return activeNetworkInfo != null && activeNetworkInfo.isConnected
}

 /**
  * Lines are rejoined with '\n' and no trailing newline, so lines "a" and "b" give "a\nb"; returns
  * null if opening or reading throws IOException.
  */
 fun loadAssetTextAsString(context: Context, name: String): String? {
  var reader: BufferedReader? = null
  try {
    val buf = StringBuilder()
    val assetStream = context.assets.open(name)
    reader = BufferedReader(InputStreamReader(assetStream))
    var str: String?
    var isFirst = true
    while (reader.readLine().also { str = it } != null) {
      // The separator goes before every line except the first, so the result does not end with a
      // newline.
      if (isFirst) isFirst = false else buf.append('\n')
      buf.append(str)
    }
    return buf.toString()
  } catch (e: IOException) {
    Log.e("loadAssetTextAsString", "Error opening asset $name")
  } finally {
    if (reader != null) {
      try {
        reader.close()
      } catch (e: IOException) {
        Log.e("loadAssetTextAsString", "Error closing asset $name")
      }
    }
  }
  return null
}
/**
 * retry resubscribes the whole chain on error, up to three times here and twice in the Flowable
 * and Single versions, so each attempt runs again on io before the error reaches the subscriber.
 */
fun Completable.ioMainRetryCompletable() : Completable {
  return this
    .subscribeOn(Schedulers.io())
    .observeOn(AndroidSchedulers.mainThread())
    .retry(3)
}
fun <T> Flowable<T>.ioMainRetryFlowable() : Flowable<T>{
  return this
    .subscribeOn(Schedulers.io())
    .observeOn(AndroidSchedulers.mainThread())
    .retry(2)
}
fun <T : Any> Single<T>.ioMainRetrySingle() : Single<T>{
  return this
    .subscribeOn(Schedulers.io())
    .observeOn(AndroidSchedulers.mainThread())
    .retry(2)
}
// Work on the io scheduler, results on the main thread
fun <T : Any> Flowable<T>.observeOnMain() : Flowable<T> {
  return subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}
fun <T : Any> Observable<T>.observeOnMain() : Observable<T> {
  return subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}
fun Completable.observeOnMain() : Completable {
  return subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}

/**
 * When the flag is true the ViewModel is scoped to the host activity, so fragments of that
 * activity share one instance; otherwise it belongs to this fragment. requireActivity throws if
 * the fragment is not attached.
 */
fun <T : ViewModel> Fragment.getViewModelFromFragment(viewModelClass: Class<T>, isAssociatedWithRootActivity: Boolean): T {
  return if (isAssociatedWithRootActivity) {
    val vmFactory = AppViewModelFactory(requireActivity().application as MainApplication)
    ViewModelProviders.of(requireActivity(), vmFactory).get(viewModelClass)
  } else {
    val vmFactory = AppViewModelFactory(requireActivity().application as MainApplication)
    ViewModelProviders.of(this, vmFactory).get(viewModelClass)
  }
}

/**
 * filename is used as a path as given, and lines are joined with no separator, so "a\nb" reads
 * back as "ab"; any exception is logged and "" is returned.
 */
fun readFileAsString(context: Context, filename : String) : String{
  var resultString = ""
  try {
    var fileInputStream = FileInputStream(File(filename));
    var inputStreamReader = InputStreamReader(fileInputStream)
    var bufferedReader = BufferedReader(inputStreamReader)
    var stringBuilder = StringBuilder()
    var  receiveString : String ?
    while (bufferedReader.readLine().also { receiveString = it }!=null){
      stringBuilder.append(receiveString)
    }
    fileInputStream.close()
    resultString = stringBuilder.toString()
  }catch (e : FileNotFoundException){
    Log.e("login activity", "File not found: $e")
  }catch (e : IOException){
    Log.e("login activity", "Can not read file: $e")
  }catch (e : Exception){
    Log.e("login activity", e.message?:"")
  }
  return resultString
}
//preference ext
fun SharedPreferences.putLongPref(key : String, value : Long){
  // Each call creates its own editor, so two puts become two separate asynchronous writes.
  edit()?.putLong(key,value)?.apply()
}
fun SharedPreferences.putStringPref(key : String, value : String){
  edit()?.putString(key,value)?.apply()
}


// Ignores further clicks for 500 ms after one is handled
fun View.setOnDebouncedClick(action: (View) -> Unit) {
  // throttleFirst passes the first click in each 500 ms window and drops the rest; a click 300 ms
  // after a handled one is ignored.
  RxView.clicks(this)
    .throttleFirst(500L,  TimeUnit.MILLISECONDS)
    .subscribe {
      action(this)
    }
}


fun Fragment.showToastRes(@StringRes toastStringRes : Int){
  Toast.makeText(activity, toastStringRes, Toast.LENGTH_LONG).show();
}

fun Fragment.showToastMessage(message : String){
  Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
}

/**
 * Width in pixels of the widest line, truncated to Int; line widths 10.7 and 42.9 give 42, and a
 * layout with no lines gives 0.
 */
val StaticLayout.maxLineWidth : Int
  get() {
    val lineCount: Int = this.lineCount
    var width = 0f
    var i = 0
    while (i < lineCount) {
      width = width.coerceAtLeast(getLineWidth(i))
      i++
    }
    return width.toInt()
  }

 /**
  * amount 0 gives start and 1 gives stop; lerp(0, 8, 0.25) = 2, and values outside 0..1
  * extrapolate past the ends.
  */
 fun lerp(start: Float, stop: Float, amount: Float): Float {
  return start + (stop - start) * amount
}

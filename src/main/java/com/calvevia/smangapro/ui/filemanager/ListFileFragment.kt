/*
 * A folder picker that lists one directory per fragment instance and hands the chosen path back to
 * the hosting activity as a RESULT_OK intent before finishing it. onActivityCreated asks for
 * missing storage permissions, reads SelectMode, wires the views and adapter in initView, and then
 * loadFiles fills the list from the "Path" argument, or with storage roots from getStorageItems
 * when there is no argument or the path is "/". Tapping a folder pushes a new ListFileFragment for
 * that path onto the back stack with the same select mode. Picking an image file, confirming the
 * folder or choosing the default folder each checks permissions first and stops with a toast if
 * any are missing.
 */
package com.calvevia.smangapro.ui.filemanager

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.BaseFragment
import app.common.core.util.StorageSettings
import app.ext.setOnDebouncedClick
import app.ext.showToastMessage
import com.trithuc.supermangapro.R
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.regex.Pattern
import log.Logger

class ListFileFragment : BaseFragment() {
    private lateinit var fileAdapter: FileListAdapter
    /**
     * Created in initView and disposed in onDestroy.
     */
    private var disposable: CompositeDisposable? = null

    /**
     * Comes from the "SelectMode" argument; 1 reveals the default-folder button, and the value is
     * forwarded to every child listing.
     */
    var selectMode=0
        private set
    /**
     * The directory currently listed; it stays null on the argument-less storage-roots screen,
     * which confirmSelectedFolder rejects.
     */
    var selectedFile: File? = null

    private val permissions =
        arrayListOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)


    private fun ensurePermissions():Boolean {
        // Collects each permission that is not yet granted and requests only those, under code
        // 2910. It returns false as soon as anything is missing, without waiting for the user's
        // answer, so callers abort and the user must tap again after granting.
        val missingPermissions = ArrayList<String>()
        for (permission in permissions) {
            val res =
                ContextCompat.checkSelfPermission(requireContext(), permission)
            if (res != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission)
            }
        }
        if (missingPermissions.isNotEmpty()) {
            ActivityCompat.requestPermissions(
                requireActivity(),missingPermissions.toTypedArray(),
                2910
            )
            return false
        }
        return true
    }


    private fun loadFiles() {
        val args = arguments
        if (args != null) {
            // Defaults to "/" when the argument has no "Path" key.
            val rootPath: String = args.getString("Path", "/")
            view?.findViewById<TextView>(R.id.tvTitle)!!.text = rootPath
            selectedFile = File(rootPath)
            // listFiles gives null for an unreadable path or a non-directory, in which case the
            // adapter keeps its previous contents.
            val listFile = selectedFile!!.listFiles()
            if (listFile != null) {
                fileAdapter.updateList(listFile)
            }
            // At "/", the raw directory listing is replaced by the storage roots, using the same
            // updateList call as the no-argument case.
            if (rootPath == "/") {
                val storages = ArrayList<File>()
                for (storage in getStorageItems()) {
                    Logger.verbose("Storage Item $storage")

                    // The bare emulated parent is skipped; per-user paths such as
                    // /storage/emulated/0 still pass this check.
                    if (storage != "/storage/emulated") {
                        storages.add(File(storage))
                    }

                }
                val files = storages.toTypedArray()
                fileAdapter.updateList(files, 2)
            }
        }

        // First screen of the picker: only storage roots are shown and selectedFile is left null.
        if (args == null) {
            val storages = ArrayList<File>()
            for (storage in getStorageItems()) {
                Logger.verbose("Storage Item $storage")
                if (storage != "/storage/emulated") {
                    storages.add(File(storage))
                }

            }
            val files = storages.toTypedArray()
            fileAdapter.updateList(files, 2)
        }
    }

    private fun initView() {
        disposable = CompositeDisposable()
        view?.findViewById<ImageView>(R.id.ivBack)!!.setOnClickListener { requireActivity().onBackPressed() }
        // The first callback handles folder taps by opening a nested listing; the second handles
        // file taps.
        fileAdapter = FileListAdapter({ folder ->
            val fragment: Fragment = ListFileFragment()
            val args= Bundle()
            args.putString("Path", folder.path)
            args.putInt("SelectMode",selectMode)
            fragment.arguments = args
            showFragment(fragment)
        }, { fileSelected -> returnFilePath(fileSelected) })
        view?.findViewById<RecyclerView>(R.id.rvList)!!.let { it.adapter = fileAdapter
            it.layoutManager = LinearLayoutManager(requireContext())
        }
        view?.findViewById<TextView>(R.id.tvSelect)!!.setOnClickListener { confirmSelectedFolder() }
        view?.findViewById<View>(R.id.btn_select_default)!!.let {btnSelect->
            btnSelect.setOnDebouncedClick {
                returnDefaultFolder()
            }
        }
        // Select mode 1 also offers the default folder
        if(selectMode==1){
            view?.findViewById<View>(R.id.flSelectDefault)!!.visibility=View.VISIBLE
        }
    }

    /**
     * Case-insensitive suffix match without a dot, so "cover.JPG" and "a.jpeg" pass, and so does
     * any name merely ending in "png".
     */
    private fun isImageFile(file: File): Boolean {
        val name = file.name
        return (name.endsWith("png", true) || name.endsWith("jpg", true) ||name.endsWith("jpeg", true))
    }

    private fun returnFilePath(fileSelected:File){
        if(!ensurePermissions()){
            Toast.makeText(requireContext(),R.string.you_have_not_granted_permisson,Toast.LENGTH_LONG).show()
            return
        }
        // A picked image selects its containing folder, e.g. /storage/emulated/0/Manga/ch1/001.jpg
        // returns /storage/emulated/0/Manga/ch1 under the key "folder_path", while the other two
        // result paths use "folder_selected".
        if(isImageFile(fileSelected)){
            val file= fileSelected.parentFile
            val result = Intent()
            result.putExtra("folder_path",file.path)
            requireActivity().setResult(Activity.RESULT_OK, result)
            requireActivity().finish()
        }else{
            Toast.makeText(requireContext(),R.string.please_select_video_file,Toast.LENGTH_LONG).show()

        }
    }

   private fun returnDefaultFolder(){
        if(!ensurePermissions()){
            Toast.makeText(requireContext(),R.string.you_have_not_granted_permisson,Toast.LENGTH_LONG).show()
            return
        }

       // The app-specific external "files" directory; when getExternalFilesDir returns null, an
       // empty path is sent instead.
       val folderPath =  requireContext().getExternalFilesDir("files")?.absolutePath ?: ""
       val result = Intent()
       result.putExtra("folder_selected",folderPath)
       requireActivity().setResult(Activity.RESULT_OK, result)
       requireActivity().finish()

    }

   private fun confirmSelectedFolder(){
       if(!ensurePermissions()){
           Toast.makeText(requireContext(),R.string.you_have_not_granted_permisson,Toast.LENGTH_LONG).show()
           return
       }

       // Neither the storages' list (no folder selected) nor the top-level "/" list is a real
       // folder, so neither can be confirmed.
       if(selectedFile == null || selectedFile?.path.equals("/")) {
           val message =getString(R.string.please_select_a_folder)
           showToastMessage(message)
           return
       }
       val result = Intent()
       // Returns the directory currently listed in this fragment, not a tapped item.
       result.putExtra("folder_selected",selectedFile?.path)
       requireActivity().setResult(Activity.RESULT_OK, result)
       requireActivity().finish()
   }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.d("ListFileFragment","onActivityCreated")
        // The result is ignored here; the call only triggers the system prompt for whatever is
        // missing.
        ensurePermissions()
        view?.requestFocus()
        // Must be set before initView, which reads it for the default-folder visibility and for
        // the arguments of child listings.
        selectMode = arguments?.getInt("SelectMode",0)?:0
        initView()
        // Runs after initView because it uses the lateinit fileAdapter assigned there.
        loadFiles()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.d("ListFileFragment","onCreateView")
        return inflater.inflate(R.layout.fragment_list_file, container, false)
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()

    }

    fun showFragment(fragment: Fragment) {
        // Fragments passed in from initView are fresh instances, so they take the replace branch.
        // This swaps the whole activity content and records a back-stack entry, so pressing back
        // returns to the parent listing.
        val trans = activity!!.supportFragmentManager.beginTransaction()
        if (fragment.isAdded) {
            trans.show(fragment)
        } else {
            trans.replace(android.R.id.content, fragment)
        }
        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        trans.addToBackStack(fragment.javaClass.simpleName)
        trans.commit()
    }

    private fun isRootItemEnabled(): Boolean {
        return false
    }

    /**
     * Used only when neither EMULATED_STORAGE_TARGET nor EXTERNAL_STORAGE is set and this path
     * exists.
     */
    private val defaultStoragePath = "/storage/sdcard0"
    private val otgPath = "otg:/"

    /*
     * Pattern used for getting individual path elements
     */
    private val separatorPattern = Pattern.compile("/")

    fun isReadableDirectory(f: File): Boolean {
        return f.canRead() && f.isDirectory
    }

    fun hasWriteStoragePermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Derives each volume root by cutting the app-specific directory at "/Android/data", e.g.
     * /storage/emulated/0/Android/data/<pkg>/files/external becomes /storage/emulated/0, and then
     * canonicalises it.
     */
    fun getExternalStoragePaths(context: Context): Array<String> {
        val paths = ArrayList<String>()
        val files: Array<File> = context.getExternalFilesDirs("external")
        for (file in files) {
            // getExternalFilesDirs can hold null entries for volumes that are not currently
            // available; these are skipped.
            if (file != null) {
                val applicationPath = "/Android/data"
                var storagePath = file.absolutePath
                var index = storagePath.indexOf(applicationPath)
                if (index < 0) {
                    android.util.Log.w(
                        "ListFileFragment",
                        "Unexpected external file dir: " + file.absolutePath
                    )
                    continue
                } else storagePath =
                    storagePath.substring(0, index)
                try {
                    // If canonicalisation fails, the trimmed but uncanonicalised path is kept.
                    storagePath = File(storagePath).canonicalPath
                } catch (e: IOException) {
                    /* ignore */
                }
                paths.add(storagePath)
            }
        }
        // With no usable volume at all, the list still returns one fixed fallback entry.
        if (paths.isEmpty()) {
            val DEFAULT_SD_CARD_LOCATION = "/storage/sdcard1"
            paths.add(DEFAULT_SD_CARD_LOCATION)
        }
        return paths.toTypedArray()
    }

    /**
     * Returns all available SD-Cards in the system (include emulated)
     *
     * @return paths to all available SD-Cards in the system (include emulated)
     */
    @Synchronized
    fun getStorageItems(): ArrayList<String> {
        // Builds candidate roots first from environment variables, then from app-specific volume
        // directories, a USB probe and an optional OTG entry, skipping duplicates except for the
        // OTG entry.
        val ret = ArrayList<String>()

        val rawExternalStorage: String? = System.getenv("EXTERNAL_STORAGE") // external_storage
        val rawSecondaryStoragesStr: String? = System.getenv("SECONDARY_STORAGE") // secondary_storage
        val rawEmulatedStorageTarget: String? = System.getenv("EMULATED_STORAGE_TARGET") // emulated_storage_target
        Log.d("MainActivity", "EXTERNAL_STORAGE: $rawExternalStorage")
        Log.d("MainActivity", "SECONDARY_STORAGE: $rawSecondaryStoragesStr")
        Log.d("MainActivity", "EMULATED_STORAGE_TARGET: $rawEmulatedStorageTarget")

        // Without an emulated target, EXTERNAL_STORAGE is used if set; otherwise
        // defaultStoragePath is used if it exists, and failing that the primary external storage
        // directory.
        if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
            if (TextUtils.isEmpty(rawExternalStorage)) {
                if (File(defaultStoragePath).exists()) {
                    ret.add(defaultStoragePath)
                } else {
                    ret.add(Environment.getExternalStorageDirectory().absolutePath)
                }
            } else {
                rawExternalStorage?.let {
                    ret.add(it)
                }
            }
        } else {
            // Device has emulated storage; external storage paths should have
            // userId burned into them.
            val rawUserId =
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    ""
                } else {
                    // Takes the last segment of the primary storage path as the user id only if it
                    // parses as an integer, e.g. /storage/emulated/0 gives "0" and a non-numeric
                    // tail gives "".
                    val path = Environment.getExternalStorageDirectory().absolutePath
                    val folders = separatorPattern.split(path)
                    val lastFolder = folders[folders.size-1]
                    var isDigit = false
                    try {
                        Integer.valueOf(lastFolder)
                        isDigit = true
                    } catch (ignored: NumberFormatException) {
                    }
                    if(isDigit)lastFolder else ""
                }
            // /storage/emulated/0[1,2,...]
            if (TextUtils.isEmpty(rawUserId)) {
                rawEmulatedStorageTarget?.let {
                    ret.add(it)
                }

            } else {
                // E.g. a target of /storage/emulated with id 0 yields /storage/emulated/0; with no
                // id the bare target is added, which loadFiles then filters out.
                ret.add(rawEmulatedStorageTarget + File.separator + rawUserId)
            }
        }
        // Add all secondary storages
        if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
            // All Secondary SD-CARDs split into array
            val rawSecondaryStorages =
                rawSecondaryStoragesStr!!.split(File.pathSeparator.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            ret.addAll(rawSecondaryStorages)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && hasWriteStoragePermission()) {
            // On Marshmallow and later with write permission, every environment-derived entry is
            // discarded, leaving the list to the steps below.
            ret.clear()
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val paths = getExternalStoragePaths(requireContext())
            for (path in paths) {
                val file = File(path)
                // Adds each volume root only if it is not already present and is a readable
                // directory.
                if (!ret.contains(path) && isReadableDirectory(file)) ret.add(path)
            }
        }

        // isRootItemEnabled returns false, so "/" is not added here.
        if (isRootItemEnabled()) ret.add("/")

        val usbStorage = findUsbStorage()
        // The USB candidate is added only when one is found and its path is not already listed.
        if ( usbStorage!=null && !ret.contains( usbStorage.path)) ret.add( usbStorage.path)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && StorageSettings.getInstance().isOtgEnabled()) {
            // Added on KitKat and later only when StorageSettings enables OTG, with no duplicate
            // check.
            ret.add(otgPath + "/")
        }

        return ret
    }

    fun findUsbStorage(): File? {
        // Returns the first entry under /storage that exists, is searchable (canExecute) and whose
        // lower-cased name does not contain "self". If nothing matches, or the listing fails or is
        // null (which breaks the non-null declaration and is caught), it tries two fixed
        // /mnt/sdcard paths in turn and returns null if neither exists and is searchable.
        var usbStorage: File? = null
        try {
            val listFiles: Array<File> = File("/storage").listFiles()
            for (i in listFiles.indices) {
                val file = listFiles[i]
                if (file.exists() && file.name.lowercase(Locale.getDefault())
                        .contains("self") == false && file.canExecute()
                ) {
                    return file
                }
            }
        } catch (e: Exception) {
        }
        var file: File = File("/mnt/sdcard/usbStorage")
        if (file.exists() && file.canExecute()) {
            usbStorage = file
        } else {
            file = File("/mnt/sdcard/usb_storage")
            if (file.exists() && file.canExecute()) {
                usbStorage = file
            }
        }
        return usbStorage
    }
}

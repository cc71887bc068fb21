/*
 * Lets the signed-in user pick and crop a cover image, upload it to Firebase Storage under
 * "covers", and then add a new manga record to the Firestore "mangas" collection. Tapping the
 * cover starts the cropper, whose result comes back through onActivityResult and is kept in
 * cropImageUri. Tapping the create button reads that field, uploads the file, gets its download
 * URL through CoverUrlContinuation and hands the URL to saveManga. The storage and Firestore
 * references are set up in onActivityCreated before the click handlers are registered there. A
 * progress indicator stays up from the start of the upload until the save completes or the upload
 * fails.
 */
package obvelor.com.mangaauto.ui.fake.addmanga

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.ext.setOnDebouncedClick
import app.ext.showToastRes
import app.ui.base.BaseFragment
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageMetadata
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import com.trithuc.supermangapro.R
import kotlinx.android.synthetic.main.fragment_add_manga.*
import log.Logger
import obvelor.com.mangaauto.data.db.entity.FBManga

class AddMangaFragment : BaseFragment() {

    /**
     * Read once in onActivityCreated; its uid and display name go into the cover file name and the
     * saved record.
     */
    private var currentUser: FirebaseUser? = null
    private lateinit var coversRef: StorageReference
    private lateinit var firestore: FirebaseFirestore
    private lateinit var mangaCollection: CollectionReference
    /**
     * The cropped image chosen by the user; it stays null until a crop succeeds, and while it is
     * null the create button does nothing.
     */
    private var cropImageUri: Uri? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_add_manga, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        currentUser = FirebaseAuth.getInstance().currentUser

        val firebaseStorage = FirebaseStorage.getInstance()
        val storageReference = firebaseStorage.reference
        coversRef = storageReference.child("covers")

        firestore = FirebaseFirestore.getInstance()
        mangaCollection = firestore.collection("mangas")

        img_manga_cover.setOnDebouncedClick {
            pickCoverImage()
        }

        btn_create_manga.setOnDebouncedClick {
            uploadCoverImage()
        }

        // The cast requires the host to be an AppCompatActivity; the toolbar comes from the
        // activity's layout, and its back arrow acts like the system back button.
        val currentActivity = (activity as AppCompatActivity)
        currentActivity.setSupportActionBar(currentActivity.findViewById(R.id.toolbar))
        currentActivity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        currentActivity.supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        currentActivity.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }
        currentActivity.findViewById<Toolbar>(R.id.toolbar).title = "Add Manga"
    }

    /**
     * The 2:3 aspect ratio matches the requested 180x270 size (180/270 = 2/3). Passing this
     * fragment to start sends the crop result to this fragment's onActivityResult.
     */
    private fun pickCoverImage() {
        // start picker to get image for cropping and then use the image in cropping activity
        CropImage.activity()
            .setGuidelines(CropImageView.Guidelines.ON)
            .setActivityTitle("Manga Cover")
            .setCropShape(CropImageView.CropShape.RECTANGLE)
            .setCropMenuCropButtonTitle("Done")
            .setAspectRatio(2, 3)
            .setRequestedSize(180, 270, CropImageView.RequestSizeOptions.SAMPLING)
            .start(requireContext(), this)
    }

    /**
     * Only crop results are handled. On success the preview and cropImageUri are replaced, and on
     * a crop error a toast shows the error. Any other result code, such as a cancel, keeps the
     * previous image.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                requireView().findViewById<ImageView>(R.id.img_manga_cover).setImageURI(result.uri)
                Logger.verbose("Image uri = ${result.uri}")
                cropImageUri = result.uri
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                val error = result.error
                Toast.makeText(requireContext(), "Cropping failed: $error", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Answers the cropper's permission request for picking images. Cropping restarts on
     * cropImageUri only if that field is set and the first permission was granted; in every other
     * case a cancel toast is shown.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
            if (cropImageUri != null && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // required permissions granted, start crop image activity
                startCropActivity(cropImageUri!!)
            } else {
                Toast.makeText(requireContext(), "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Launches the cropper on the given image with default options, started from the host
     * activity.
     */
    private fun startCropActivity(imageUri: Uri) {
        // launch crop activity
        CropImage.activity(imageUri)
            .start(requireActivity())
    }

    /**
     * The file name joins the user id and the current epoch seconds. For example, uid "u1" at
     * second 1000 gives "covers/u1-1000.jpg". Nothing happens when no cropped image has been
     * chosen.
     */
    private fun uploadCoverImage() {
        val storageMetadata = StorageMetadata.Builder().setContentType("image/jpg").build()
        val currentUserId = currentUser?.uid ?: ""
        val coverFileName = "$currentUserId-${Timestamp.now().seconds}.jpg"
        val coverRef: StorageReference = coversRef.child(coverFileName)

        if (cropImageUri != null) {
            showProgress()
            val uploadTask = coverRef.putFile(cropImageUri!!, storageMetadata)
            // Upload runs first, then the URL lookup; the manga is saved only if both succeed and
            // the screen is still open, and a failure of either is told to the user.
            uploadTask.continueWithTask(CoverUrlContinuation(coverRef)).addOnCompleteListener { task ->
                if (view == null) return@addOnCompleteListener
                if (task.isSuccessful) {
                    val downloadUrl = task.result
                    Logger.verbose("downloadUri + $downloadUrl")
                    // save manga
                    saveManga(downloadUrl.toString())
                } else {
                    Logger.verbose("downloadUri + failures")
                    dismissProgress()
                    showToastRes(R.string.upload_image_fail)
                }
            }
        }
    }

    /**
     * Chained after the upload. Rethrowing the upload's exception makes the combined task fail
     * with that cause, so the completion listener in uploadCoverImage handles both failures on one
     * path. On success it asks for the stored file's download URL.
     */
    class CoverUrlContinuation(private val coverRef: StorageReference) : Continuation<UploadTask.TaskSnapshot, Task<Uri>> {
        @Throws(Exception::class)
        override fun then(task: Task<UploadTask.TaskSnapshot>): Task<Uri> {
            if (!task.isSuccessful) {
                throw task.exception!!
            }
            // Continue with the task to get the download URL
            return coverRef.downloadUrl
        }

    }

    /**
     * Reads the name and published fields at save time, trimmed, and takes the author data from
     * currentUser. Firestore generates the document id, and MangaViewModel later copies it into
     * the record's id. On success the screen closes through back. On failure only the progress is
     * dismissed and no message is shown.
     */
    private fun saveManga(coverUrl: String) {
        val mangaName = requireView().findViewById<EditText>(R.id.edt_manga_name).text.toString().trim()
        val authorName = currentUser?.displayName ?: ""
        val authorId = currentUser?.uid ?: ""
        val published = requireView().findViewById<EditText>(R.id.edt_manga_published).text.toString().trim()

        val newManga = FBManga("", mangaName, authorName, authorId, published, coverUrl)
        mangaCollection.add(newManga)
            .addOnSuccessListener { documentReference ->
                Logger.verbose("MangaId added = ${documentReference.id}")
                dismissProgress()
                activity?.onBackPressed()
            }
            .addOnFailureListener { e -> Logger.verbose("Error add manga"); dismissProgress() }
    }
}

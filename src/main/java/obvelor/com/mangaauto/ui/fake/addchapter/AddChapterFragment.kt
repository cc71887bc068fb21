/*
 * Lets a user view a chapter's images and, when the chapter is editable, add cropped pictures and
 * save them to Firebase. On activity creation it connects to the Firestore "images" collection and
 * the Storage "images" folder. It then builds the toolbar and the list, and queries the images
 * whose idChapter equals the chapter's id. Each crop result is added both to the shown list and to
 * the pending list. The save button runs two chained loops: uploadNextImage sends pending files
 * one at a time and swaps each local URI for its download URL, and only after all of them succeed
 * does saveNextImageDoc write one document per image and close the screen.
 */
package obvelor.com.mangaauto.ui.fake.addchapter

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.tasks.Task
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageMetadata
import com.google.firebase.storage.StorageReference
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import com.trithuc.supermangapro.R

import app.ext.setOnDebouncedClick
import app.ext.showToastRes
import app.ui.base.BaseFragment
import log.Logger.verbose

import obvelor.com.mangaauto.data.db.entity.FBChapter
import obvelor.com.mangaauto.data.db.entity.FBImage

class AddChapterFragment : BaseFragment() {
    /**
     * Read once in onActivityCreated; its uid starts each uploaded file name, and an empty string
     * is used when no user is signed in.
     */
    private var currentUser: FirebaseUser? = null
    /**
     * Both references are set in onActivityCreated before initView runs, because loadImages and
     * the save button use them.
     */
    private lateinit var imageCollection: CollectionReference
    private lateinit var imagesRef: StorageReference
    private var chapter = FBChapter()
    private var editable = false
    private lateinit var adapterImage: ImageAdapter
    /**
     * Every image shown in the list: the ones loaded for the chapter plus the ones picked in this
     * session.
     */
    private val images = mutableListOf<FBImage>()
    /**
     * Only the images picked in this session; these are the ones uploaded and written to
     * Firestore. They are the same objects as in images, so replacing an entry's image with its
     * download URL also changes that entry in the shown list.
     */
    private val selectedImages = mutableListOf<FBImage>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        currentUser = FirebaseAuth.getInstance().currentUser
        imageCollection = FirebaseFirestore.getInstance().collection("images")
        val storage = FirebaseStorage.getInstance().reference
        imagesRef = storage.child("images")
        // onActivityCreated runs after onCreateView, so requireView() in initView finds the
        // inflated layout.
        initView()
    }

    private fun initView() {
        val activity = (activity as AppCompatActivity)
        activity.setSupportActionBar(activity.findViewById(R.id.toolbar))
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        activity.supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        activity.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }

        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = chapter.title
        activity.supportActionBar?.setTitle(chapter.title)
        adapterImage = ImageAdapter()
        val rvImages = requireView().findViewById<RecyclerView>(R.id.rv_images)
        rvImages.layoutManager = LinearLayoutManager(requireContext())
        rvImages.adapter = adapterImage
        loadImages()
        // The add and save buttons appear only for an editable chapter; otherwise the screen is
        // read-only.
        if (editable) {
            requireView().findViewById<FloatingActionButton>(R.id.btn_add_image).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.btn_right).visibility = View.VISIBLE
        } else {
            requireView().findViewById<FloatingActionButton>(R.id.btn_add_image).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.btn_right).visibility = View.GONE
        }
        requireView().findViewById<View>(R.id.btn_add_image).setOnDebouncedClick {
            openCropper()
        }
        requireView().findViewById<View>(R.id.btn_right).setOnDebouncedClick {
            // Both cursors go back to -1 because the upload and save steps increment before they
            // read. For example, with two picked images, uploads run at 0 and 1, at 2 the save
            // step starts and adds documents 0 and 1, and at 2 it finishes. With none picked, it
            // goes straight to the success message and back.
            uploadIndex = -1
            saveImageIndex = -1
            showProgress()
            uploadNextImage()
        }
    }

    private fun loadImages() {
        // Appends every document whose idChapter matches the chapter's id, converted to FBImage,
        // then refreshes the adapter with the whole list.
        imageCollection
                .whereEqualTo("idChapter", chapter.id).get()
                .addOnSuccessListener {
                    it?.forEach { image ->
                        val img = image.toObject(FBImage::class.java)
                        images.add(img)
                    }
                    adapterImage.replaceImages(images)
                }
    }

    /**
     * Position in selectedImages of the image being uploaded; -1 means none has started.
     */
    var uploadIndex = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_image, container, false)
    }

    private fun openCropper() {
        // This fragment is the result target, so the crop comes back through onActivityResult.
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setActivityTitle("Manga Cover")
                .setCropShape(CropImageView.CropShape.RECTANGLE)
                .setCropMenuCropButtonTitle("Done")
                .start(requireContext(), this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handle the case where the activity is a CropImage result
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            // Only success and crop error are handled; any other result code, such as a cancel,
            // changes nothing.
            when (resultCode) {
                Activity.RESULT_OK -> {
                    verbose("Image uri = ${result.uri}")
                    // The local cropped URI goes in as the image, which uploadNextImage later
                    // parses and replaces with the download URL.
                    val image = FBImage("", chapter.id, result.uri.toString())
                    selectedImages.add(image)
                    images.add(image)
                    adapterImage.replaceImages(images)
                }
                CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE -> {
                    val error = result.error
                    Toast.makeText(requireContext(), "Cropping failed: $error", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Must be called before the fragment's activity is created, because initView reads the
     * chapter and the editable flag; without it the fragment shows an empty chapter.
     */
    fun setChapter(fbChapter: FBChapter, editable: Boolean) {
        chapter = fbChapter
        this.editable = editable
    }

    private fun uploadNextImage() {
        uploadIndex++
        if (uploadIndex < selectedImages.size) {
            val image = selectedImages[uploadIndex]
            val userId = currentUser?.uid ?: ""
            // For example, user "u1" and the third image give "u1-img-<seconds>-2.jpg"; the index
            // keeps names apart within one run, because the seconds can repeat.
            val imageName = "$userId-img-${Timestamp.now().seconds}-$uploadIndex.jpg"
            val uploadRef = imagesRef.child(imageName)
            try {
                val metadata = StorageMetadata.Builder().setContentType("image/jpg").build()
                val uploadTask = uploadRef.putFile(Uri.parse(image.image), metadata)
                // The chain fetches the download URL after the upload; rethrowing the upload error
                // makes the chained task fail, so the listener sees one outcome for both steps.
                uploadTask.continueWithTask { task ->
                    if (!task.isSuccessful) {
                        throw task.exception!!
                    }
                    uploadRef.downloadUrl
                }.addOnCompleteListener { task: Task<*> ->
                    if (task.isSuccessful) {
                        val downloadUri = task.result as Uri
                        verbose("Image uri = $downloadUri")
                        image.image = downloadUri.toString()
                        // Calling from the listener starts the next upload only after this one's
                        // URL is known, which keeps the order.
                        uploadNextImage()
                    } else {
                        // A failure stops the chain; images already uploaded keep their new URLs,
                        // but no documents are written.
                        dismissProgress()
                        showToastRes(R.string.upload_image_fail)
                    }
                }
            } catch (ex: Exception) {
                // Catches errors thrown while the upload is being started; failures that happen
                // later arrive in the listener instead.
                dismissProgress()
                showToastRes(R.string.upload_image_fail)
            }
        } else {
            // Reached only when every pending upload succeeded, so each document stores a download
            // URL.
            saveNextImageDoc()
        }
    }

    /**
     * Position in selectedImages of the document being added; reset to -1 before each save.
     */
    private var saveImageIndex = -1

    private fun saveNextImageDoc() {
        // Adds one Firestore document per selected image, in order. The next add starts only after
        // the previous one succeeds; a failure ends the save and says so.
        saveImageIndex++
        if (saveImageIndex < selectedImages.size) {
            imageCollection.add(selectedImages[saveImageIndex]).addOnSuccessListener {
                saveNextImageDoc()
            }.addOnFailureListener {
                verbose("add to FireStore fail")
                dismissProgress()
                showToastRes(R.string.upload_image_fail)
            }
        } else {
            dismissProgress()
            showToastRes(R.string.success)
            // Leaves the screen once all documents are added.
            requireActivity().onBackPressed()
        }
    }
}

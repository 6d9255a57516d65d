/*
 * Lets a signed-in driver edit their name, email and profile picture, and shows how complete their
 * profile is. On create, the fields are filled from the login details stored through
 * SharedPrefUtils. The picture comes from the camera or the gallery through a bottom sheet, a
 * runtime permission check and onActivityResult, which shows the bitmap in imgProfilePicture and
 * writes a JPEG copy to external storage. Update checks the name, encodes the image view's picture
 * to Base64 and posts the request with RxJava on an io thread; a 200 reply replaces the stored
 * login details and closes with RESULT_OK. onResume reads the stored profile status again each
 * time the screen comes to the front.
 */
package com.sollafen.utlobdriver.edit_profile.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.sollafen.utlobdriver.R
import com.sollafen.utlobdriver.api_manager.WebServices
import com.sollafen.utlobdriver.edit_profile.model.EditProfileRequestModel
import com.sollafen.utlobdriver.helper.AppController
import com.sollafen.utlobdriver.helper.BaseActivity
import com.sollafen.utlobdriver.helper.Constants
import com.sollafen.utlobdriver.helper.Global
import com.sollafen.utlobdriver.helper.NetworkUtil
import com.sollafen.utlobdriver.helper.SharedPrefUtils
import com.sollafen.utlobdriver.login.model.LoginResponseModel
import com.google.android.material.bottomsheet.BottomSheetDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_edit_profile.*

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar

class EditProfileActivity : BaseActivity() {

    companion object {

        /**
         * Appended as text to the external storage path in saveImage to give the folder that JPEG
         * copies go into.
         */
        private val IMAGE_DIRECTORY = ""
    }

    /**
     * Holds only the most recent editProfile subscription; each call to editProfile overwrites the
     * reference.
     */
    private var disposable: Disposable? = null

    /**
     * GALLERY and CAMERA serve both as startActivityForResult request codes and as permission
     * request codes, so onActivityResult and onRequestPermissionsResult branch on the same two
     * values.
     */
    private val GALLERY = 1
    private val CAMERA = 2

    /**
     * Result of Global.convertToBase64 on the image view; it is set just before editProfile reads
     * it into the request model and stays empty until the first Update tap.
     */
    var strImgProfile = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the calls below, because the synthetic view properties
        // resolve against it.
        setContentView(R.layout.activity_edit_profile)

        initToolbar()

        init()
        setTypeface()
        setOnclick()
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        val drawable = resources.getDrawable(R.drawable.ic_nav_back_arrow)

        // Auto-mirroring flips the back arrow in right-to-left layouts.
        drawable.isAutoMirrored = true
        drawable.setVisible(true, true)
        supportActionBar!!.setHomeAsUpIndicator(drawable)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    private fun init() {
        txtHead.text = resources.getString(R.string.profile)

        //Set the Profile image
        if (!SharedPrefUtils(this@EditProfileActivity).getLoginDetails().image.isNullOrEmpty()) {
            // Glide runs only when a stored image URL exists; otherwise the layout's default
            // picture stays.
            Global.loadImagesUsingGlide(this, SharedPrefUtils(this@EditProfileActivity).getLoginDetails().image
                    ?: "", imgProfilePicture)
        }

        // Each field reads the stored login details again, and a null value becomes an empty
        // field.
        edtFirstName.setText(SharedPrefUtils(this@EditProfileActivity).getLoginDetails().name ?: "")
        edtMobile.setText(SharedPrefUtils(this@EditProfileActivity).getLoginDetails().phone ?: "")
        edtEmail.setText(SharedPrefUtils(this@EditProfileActivity).getLoginDetails().email ?: "")
    }

    private fun setTypeface() {
        txtHead.typeface = Global.fontNavBar
        txtChangePassword.typeface = Global.fontMedium
        ilFirstName.typeface = Global.fontRegular
        edtFirstName.typeface = Global.fontRegular
        ilMobile.typeface = Global.fontRegular
        edtMobile.typeface = Global.fontRegular
        ilEmail.typeface = Global.fontRegular
        edtEmail.typeface = Global.fontRegular
        btnUpdate.typeface = Global.fontButton
        txtProfileStrength.typeface = Global.fontRegular
        txtProfileStrengthPercent.typeface = Global.fontBold
    }

    private fun setOnclick() {
        imgProfilePicture.setOnClickListener { showPictureDialog() }
        cvChangePassword.setOnClickListener {
            val intent = Intent(this@EditProfileActivity, ChangePasswordActivity::class.java)
            startActivity(intent)
        }
        // Only an empty name is rejected. The Base64 string is taken from whatever the image view
        // shows at tap time, not from the file saveImage wrote, so an unchanged picture is sent as
        // well.
        btnUpdate.setOnClickListener {
            if (edtFirstName.text.toString().isEmpty()) {
                Global.showSnackbar(this@EditProfileActivity, resources.getString(R.string.empty_name_toast), false)
            } else {
                strImgProfile = Global.convertToBase64(imgProfilePicture)
                editProfile()
            }
        }

        txtProfileStrength.setOnClickListener {
            val intent = Intent(this@EditProfileActivity, EditProfileDataActivity::class.java)
            startActivity(intent)
        }

        relProfileStrength.setOnClickListener {
            // Forwards the click so both views open EditProfileDataActivity through one handler.
            txtProfileStrength.performClick()
        }
    }

    /**
     * Edit profile
     */
    private fun editProfile() {
        /*Check Internet connection*/
        if (NetworkUtil.getConnectivityStatus(this@EditProfileActivity) != 0) {
            /*Show progress dialog*/
            showProgressDialog(this@EditProfileActivity)
            /*Create the request model for edit profile*/
            val urlExtension = AppController.getInstance().getUrlExtension(WebServices.editProfileWs)

            // Reached only when getConnectivityStatus is non-zero; at zero no dialog, message or
            // request follows. The arguments are positional: the name, email, Base64 image and
            // logged-in user id come from the screen and AppController, and the rest come from
            // Constants or are empty strings.
            val model = EditProfileRequestModel(edtFirstName.text.toString(), "", Constants.APP_VERSION, Constants.DEVICE_TOKEN, Constants.OS_VERSION, edtEmail.text.toString(), Constants.DEVICE_TYPE, Constants.DEVICE_MODEL, this.strImgProfile, "", "", AppController.getInstance().getLoggedInUserId())
            /*Call edit profile rest api service*/
            val observable = Global.apiService.editProfile(urlExtension, model)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

            // The subscription is kept in disposable and disposed in onDestroy, so a reply that
            // arrives after the screen closes runs no handler.
            disposable = observable.subscribe({ this.handleResponse(it) }, { this.handleError(it) })
        }
    }

    /**
     * Handle responce
     *
     * @param data login responce model
     */
    private fun handleResponse(data: LoginResponseModel?) {
        // The dialog is dismissed before branching, so every reply, including 302 and a null body,
        // closes the dialog that editProfile opened.
        dismissProgressDialog()
        //Check status of json data and perform action
        if (data != null) {
            // 200 saves the returned model as the new login details; 302 shows the session-expired
            // alert; any other status shows the server's msg, or an empty snackbar if msg is null.
            when (data.status) {
                200 -> {
                    SharedPrefUtils(this@EditProfileActivity).setLoginDetails(data)
                    //Set Login Status
                    SharedPrefUtils(this@EditProfileActivity).setLoginStatus(true)
                    // The result Intent carries no data; the updated details are only in
                    // SharedPrefUtils.
                    setResult(Activity.RESULT_OK, Intent())
                    finish()
                }
                302 -> {
                    Global.sessionExpiredAlert(this@EditProfileActivity)
                }
                else -> {
                    Global.showSnackbar(this@EditProfileActivity, data.msg ?: "", false)
                }
            }
        } else {
            Global.showSnackbar(this@EditProfileActivity, resources.getString(R.string.error), false)
        }
    }

    /**
     * Handle error
     *
     * @param Throwable
     */
    private fun handleError(error: Throwable) {
        // A network or parsing failure ends the same way as a null body: the dialog closes and the
        // generic error shows.
        dismissProgressDialog()
        Global.showSnackbar(this@EditProfileActivity, resources.getString(R.string.error), false)
    }

    private fun showPictureDialog() {
        val dialogView = LayoutInflater.from(this@EditProfileActivity).inflate(R.layout.dialog_image_picker, null)
        //Instance of bottomsheetdialog
        val bottomSheetDialog = BottomSheetDialog(this@EditProfileActivity)
        bottomSheetDialog.setContentView(dialogView)
        //Set the view to cancelable
        bottomSheetDialog.setCanceledOnTouchOutside(true)
        bottomSheetDialog.setCancelable(true)

        dialogView.findViewById<LinearLayout>(R.id.imagePickerLayout).setBackgroundColor(Color.TRANSPARENT)
        dialogView.findViewById<TextView>(R.id.txtTitle).typeface = Global.fontRegular
        dialogView.findViewById<TextView>(R.id.txtMessage).typeface = Global.fontLight
        dialogView.findViewById<TextView>(R.id.txtTakePhoto).typeface = Global.fontRegular
        dialogView.findViewById<TextView>(R.id.txtChoosePhoto).typeface = Global.fontRegular
        dialogView.findViewById<TextView>(R.id.txtCancel).typeface = Global.fontSemiBold

        dialogView.findViewById<TextView>(R.id.txtTakePhoto)
                .setOnClickListener {
                    // Each option dismisses the sheet before starting its flow, so the sheet is
                    // not left open behind the camera, the gallery or the permission prompt.
                    bottomSheetDialog.dismiss()
                    takeFromCamera()
                }
        dialogView.findViewById<TextView>(R.id.txtChoosePhoto).setOnClickListener(View.OnClickListener {
            bottomSheetDialog.dismiss()
            choosePhotoFromGallery()
        })

        dialogView.findViewById<TextView>(R.id.txtCancel).setOnClickListener(View.OnClickListener { bottomSheetDialog.dismiss() })
        // After show, the sheet's container around dialogView is also made transparent, together
        // with imagePickerLayout, so only the layout's own views draw.
        bottomSheetDialog.show()
        (dialogView.parent as View).setBackgroundColor(resources.getColor(android.R.color.transparent))
    }

    //method to take image from camera
    private fun takeFromCamera() {
        // Without the permission, it asks for it using CAMERA as the request code. When it is
        // granted, onRequestPermissionsResult calls this method again, which then finds the
        // permission and launches the camera.
        if (ContextCompat.checkSelfPermission(this@EditProfileActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this@EditProfileActivity, arrayOf(Manifest.permission.CAMERA), CAMERA)
        } else {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // No output URI is given, so the result holds only a small bitmap under the "data"
            // extra, which onActivityResult reads.
            startActivityForResult(intent, CAMERA)
        }
    }

    //method to take image from gallery
    private fun choosePhotoFromGallery() {
        // Picking from the gallery is gated on WRITE_EXTERNAL_STORAGE, the permission saveImage
        // needs to write its copy; it retries the same way as takeFromCamera after a grant.
        if (ContextCompat.checkSelfPermission(this@EditProfileActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this@EditProfileActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), GALLERY)
        } else {
            val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(galleryIntent, GALLERY)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // A cancelled or failed pick returns here, so the image view keeps its current picture.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == GALLERY) {
            if (data != null) {
                // data.data is the content URI of the picked image, and getBitmap decodes it at
                // full size.
                val filePath = data.data
                try {
                    val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, filePath)
                    saveImage(bitmap)
                    // The preview changes only if decoding succeeds. An IOException leaves the old
                    // picture in place and shows the generic error.
                    findViewById<ImageView>(R.id.imgProfilePicture)?.setImageBitmap(bitmap)
                } catch (e: IOException) {
                    Global.showSnackbar(this@EditProfileActivity, resources.getString(R.string.error), false)
                }
            }
        } else if (requestCode == CAMERA) {
            // In this branch the thumbnail is shown before it is saved; the gallery branch saves
            // first.
            val thumbnail = data!!.extras!!.get("data") as Bitmap
            findViewById<ImageView>(R.id.imgProfilePicture)?.setImageBitmap(thumbnail)
            saveImage(thumbnail)
        }
    }

    /**
     *Save the selected image into file
     */
    private fun saveImage(myBitmap: Bitmap): String {
        // The image is compressed to JPEG at quality 90 in memory first, so compression runs even
        // if the folder cannot be made. Both callers ignore the returned path, which is the file's
        // absolute path, or "" on failure.
        val bytes = ByteArrayOutputStream()
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes)
        val folder = File(Environment.getExternalStorageDirectory().toString() + IMAGE_DIRECTORY)
        if (!folder.exists()) {
            // The mkdirs result is not checked. If the folder is still missing, createNewFile
            // throws an IOException, which is caught below.
            folder.mkdirs()
        }
        try {
            // The file is named after the current time in milliseconds. If that file already
            // exists, createNewFile returns false and the stream writes over it.
            val filename = Calendar.getInstance().timeInMillis.toString() + ".jpg"
            val f = File(folder, filename)
            f.createNewFile()
            // use closes the stream even when the write fails; the scan starts once it is closed.
            FileOutputStream(f).use { fo -> fo.write(bytes.toByteArray()) }
            // Registers the new file with the media store so gallery apps list it; no completion
            // callback is used.
            MediaScannerConnection.scanFile(this, arrayOf(f.path), arrayOf("image/jpeg"), null)
            return f.absolutePath
        } catch (e1: IOException) {
        }

        // Any IOException is swallowed here, and the caller gets an empty string.
        return ""
    }

    /**
     * Call back method for runtime permission results
     *
     * @param request code
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // grantResults can be empty when the request is interrupted. A denial does nothing and
        // shows no message.
        if (requestCode == CAMERA) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takeFromCamera()
            }
        } else if (requestCode == GALLERY) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                choosePhotoFromGallery()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        //Check certification status
        val isCertify = SharedPrefUtils(this@EditProfileActivity).getLoginDetails().is_certified

        // is_certified equal to 1 hides the whole strength block; null or any other value shows
        // it. With profile_status "60", English reads "… 60%" and other languages "… %60", and the
        // bar gets 60 through stringToInt.
        if (isCertify == null || isCertify != 1) {
            txtProfileStrengthPercent.text = SharedPrefUtils(this@EditProfileActivity).getLoginDetails().profile_status + "%"
            if (Global.isEnglishLanguage(this@EditProfileActivity)) {
                txtProfileStrength.text = resources.getString(R.string.complete_your_profile_its_at) + " " + SharedPrefUtils(this@EditProfileActivity).getLoginDetails().profile_status + "%"
            } else {
                txtProfileStrength.text = resources.getString(R.string.complete_your_profile_its_at) + " %" + SharedPrefUtils(this@EditProfileActivity).getLoginDetails().profile_status
            }
            //Set Profile status in progress bar
            progressProfile.progress = Global.stringToInt(SharedPrefUtils(this@EditProfileActivity).getLoginDetails().profile_status)
        } else {
            txtProfileStrength.visibility = View.GONE
            relProfileStrength.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        // Disposing first means a reply still in flight reaches neither handleResponse nor
        // handleError once the activity is gone.
        disposable?.dispose()
        super.onDestroy()
    }

    /*
    *  Method for to perform action on menu items
    * */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The method returns true for every item, marking it handled. Home finishes without
        // setResult, so a caller sees RESULT_CANCELED.
        when (item!!.itemId) {
            android.R.id.home -> finish()
        }
        return true
    }
}

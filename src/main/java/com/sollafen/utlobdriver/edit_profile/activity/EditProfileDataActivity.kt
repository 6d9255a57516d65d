/*
 * Lets a driver replace four document photos and send them to the edit-profile web service:
 * license, civil ID and two car photos. On start it fills a profile-strength header from the
 * stored login details and loads the current images into the four slots with Glide, keeping each
 * loaded bitmap. A slot tap records the chosen slot in strSelectedOption and opens a camera or
 * gallery sheet. A missing permission is requested first, and the same request code is later
 * reused for the picker result, which onActivityResult writes into the recorded slot. The update
 * button encodes every slot and posts them with device constants and the user id; a 200 reply
 * replaces the stored login details and closes the screen with RESULT_OK.
 */
package com.sollafen.utlobdriver.edit_profile.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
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
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.bottomsheet.BottomSheetDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar

/**
 * The four slot bitmaps are written by Glide callbacks and by picker results, and read only by
 * editProfile; strSelectedOption links a slot tap to the result that arrives later.
 */
class EditProfileDataActivity : BaseActivity() {
    /**
     * Each of these serves as both the permission request code and the activity request code, so
     * onRequestPermissionsResult and onActivityResult tell gallery from camera by the same value.
     */
    private val GALLERY = 1
    private val CAMERA = 2
    /**
     * Holds the pending edit-profile call so onDestroy can dispose it; each update tap overwrites
     * it with the new subscription.
     */
    private var disposable: Disposable? = null
    /**
     * Set by a slot tap to one of four literals and compared in onActivityResult; any other value
     * leaves every slot unchanged.
     */
    private var strSelectedOption = ""
    /**
     * Null until Glide delivers the stored image or the user picks one; a slot still null is sent
     * as an empty string.
     */
    private var bitmapLicense: Bitmap? = null
    private var bitmapCivilID: Bitmap? = null
    private var bitmapCar1: Bitmap? = null
    private var bitmapCar2: Bitmap? = null

    companion object {
        private const val IMAGE_DIRECTORY = ""
    }

    /**
     * The layout must be set before the helpers look up views by id, and the listeners are
     * attached last, once the views are filled.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_edit_profile_data)

        initToolbar()
        init()
        setTypeface()
        setOnclick()
    }

    private fun initToolbar() {
        val myToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(myToolbar)
        // The !! calls rely on setSupportActionBar having just given the activity an action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        val navigationIcon = resources.getDrawable(R.drawable.ic_nav_back_arrow)
        // Auto-mirroring flips the back arrow in right-to-left layouts, used when the app is not
        // in English.
        navigationIcon.isAutoMirrored = true
        navigationIcon.setVisible(true, true)
        supportActionBar!!.setHomeAsUpIndicator(navigationIcon)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    private fun init() {
        findViewById<TextView>(R.id.txtHead).text =
            resources.getString(R.string.upload_documents)
        // The percentage is shown as stored: a profile_status of "60" gives "60%".
        findViewById<TextView>(R.id.txtProfileStrengthPercent).text =
            "${SharedPrefUtils(this).getLoginDetails().profile_status}%"
        // The percent sign follows the number in English and precedes it otherwise: with status 60
        // the sentence ends "60%" in English and "%60" in the other language.
        if (Global.isEnglishLanguage(this))
            findViewById<TextView>(R.id.txtProfileStrength).text =
                "${resources.getString(R.string.complete_your_profile_its_at)} ${SharedPrefUtils(
                    this
                ).getLoginDetails().profile_status}%"
        else findViewById<TextView>(R.id.txtProfileStrength).text =
            "${resources.getString(R.string.complete_your_profile_its_at)} %${SharedPrefUtils(
                this
            ).getLoginDetails().profile_status}"
        // Global.stringToInt turns the stored status text into the bar value, so "60" fills the
        // bar to 60.
        findViewById<ProgressBar>(R.id.progressProfile).progress =
            Global.stringToInt(SharedPrefUtils(this).getLoginDetails().profile_status)

        // Each loaded image is also kept in its slot bitmap, so an unchanged document is sent
        // again on update. A slot the user picks before this load finishes keeps the picked image.
        Glide.with(this)
            .asBitmap()
            .load(SharedPrefUtils(this).getLoginDetails().driver_license)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    if (bitmapLicense != null) return
                    findViewById<ImageView>(R.id.imgLicense).setImageBitmap(resource)
                    bitmapLicense = resource
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
        Glide.with(this)
            .asBitmap()
            .load(SharedPrefUtils(this).getLoginDetails().driver_civil_id)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    if (bitmapCivilID != null) return
                    findViewById<ImageView>(R.id.imgCivilID).setImageBitmap(resource)
                    bitmapCivilID = resource
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
        Glide.with(this)
            .asBitmap()
            .load(SharedPrefUtils(this).getLoginDetails().driver_car_1)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    if (bitmapCar1 != null) return
                    findViewById<ImageView>(R.id.imgCar1).setImageBitmap(resource)
                    bitmapCar1 = resource
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
        Glide.with(this)
            .asBitmap()
            .load(SharedPrefUtils(this).getLoginDetails().driver_car_2)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    if (bitmapCar2 != null) return
                    findViewById<ImageView>(R.id.imgCar2).setImageBitmap(resource)
                    bitmapCar2 = resource
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }

    private fun setTypeface() {
        findViewById<TextView>(R.id.txtHead).typeface = Global.fontNavBar
        findViewById<Button>(R.id.btnUpdate).typeface = Global.fontButton
        findViewById<TextView>(R.id.txtProfileStrength).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txtProfileStrengthPercent).typeface = Global.fontBold
    }

    private fun setOnclick() {
        // A tap only records the slot and opens the sheet; the image arrives later in
        // onActivityResult, which reads strSelectedOption to know where it goes.
        findViewById<ImageView>(R.id.imgLicense).setOnClickListener {
            strSelectedOption = "imgLicense"
            showPictureDialog(resources.getString(R.string.upload_license))
        }

        findViewById<ImageView>(R.id.imgCivilID).setOnClickListener {
            strSelectedOption = "imgCivilID"
            showPictureDialog(resources.getString(R.string.upload_civil_id))
        }

        findViewById<ImageView>(R.id.imgCar1).setOnClickListener {
            strSelectedOption = "imgCar1"
            showPictureDialog(resources.getString(R.string.upload_car_photo))
        }

        // Both car slots share one sheet title; only strSelectedOption tells them apart.
        findViewById<ImageView>(R.id.imgCar2).setOnClickListener {
            strSelectedOption = "imgCar2"
            showPictureDialog(resources.getString(R.string.upload_car_photo))
        }

        findViewById<Button>(R.id.btnUpdate).setOnClickListener { editProfile() }
    }

    private fun editProfile() {
        // A connectivity status of 0 is treated as offline, and the tap then does nothing: no
        // dialog and no message.
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            // The dialog is dismissed in handleResponse or handleError, whichever the subscription
            // reaches.
            showProgressDialog(this)

            val urlExtension = AppController.getInstance().getUrlExtension(WebServices.editProfileWs)
            // Encodes whatever each slot holds, a Glide-loaded original or a new pick; a slot
            // still null, for example when its stored image never loaded, goes out as an empty
            // string.
            val licenseString =
                if (bitmapLicense != null) Global.encodeBitmapToBase64(bitmapLicense!!) else ""
            val civilIDString =
                if (bitmapCivilID != null) Global.encodeBitmapToBase64(bitmapCivilID!!) else ""
            val car1String =
                if (bitmapCar1 != null) Global.encodeBitmapToBase64(bitmapCar1!!) else ""
            val car2String =
                if (bitmapCar2 != null) Global.encodeBitmapToBase64(bitmapCar2!!) else ""

            // Arguments are positional: the four encoded images come last, after the logged-in
            // user id, in the order civil ID, license, car 1, car 2.
            val editProfileRequestModel = EditProfileRequestModel(
                "",
                "",
                Constants.APP_VERSION,
                Constants.DEVICE_TOKEN,
                Constants.OS_VERSION,
                null,
                Constants.DEVICE_TYPE,
                Constants.DEVICE_MODEL,
                null,
                null,
                "",
                AppController.getInstance().getLoggedInUserId(),
                civilIDString,
                licenseString,
                car1String,
                car2String,
            )

            // The request runs on the io scheduler and its result is delivered on the main thread,
            // so both handlers may touch views directly.
            disposable = Global.apiService
                .editProfile(urlExtension, editProfileRequestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result -> handleResponse(result) },
                    { error -> handleError(error) }
                )
        }
    }

    /**
     * A null response is treated like a failure and shows the generic error.
     */
    private fun handleResponse(response: LoginResponseModel?) {
        dismissProgressDialog()
        if (response != null) {
            // On 200 the reply becomes the stored login details, so later reads of driver_license
            // and the other fields see the updated values; RESULT_OK tells the calling screen the
            // profile changed.
            if (response.status == 200) {
                SharedPrefUtils(this).setLoginDetails(response)
                SharedPrefUtils(this).setLoginStatus(true)
                setResult(Activity.RESULT_OK, Intent())
                finish()
            } else if (response.status == 302) {
                Global.sessionExpiredAlert(this)
            } else {
                // Any other status shows the server message, or an empty text when msg is null.
                Global.showSnackbar(this, response.msg ?: "", false)
            }
        } else {
            Global.showSnackbar(
                this,
                resources.getString(R.string.error),
                false
            )
        }
    }

    /**
     * Any error the subscription reports ends like a null response: dialog closed, generic error
     * shown.
     */
    private fun handleError(error: Throwable) {
        dismissProgressDialog()
        Global.showSnackbar(this, resources.getString(R.string.error), false)
    }

    // Bottom sheet offering camera or gallery as the image source
    private fun showPictureDialog(title: String) {
        // Inflated with no parent, since the dialog supplies its own container.
        val view: View =
            LayoutInflater.from(this).inflate(R.layout.dialog_image_picker, null)
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(view)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)

        view.findViewById<LinearLayout>(R.id.imagePickerLayout)
            .setBackgroundColor(Color.TRANSPARENT)

        view.findViewById<TextView>(R.id.txtTitle).text = title
        view.findViewById<TextView>(R.id.txtTitle).typeface = Global.fontRegular
        view.findViewById<TextView>(R.id.txtMessage).typeface = Global.fontLight
        view.findViewById<TextView>(R.id.txtTakePhoto).typeface = Global.fontRegular
        view.findViewById<TextView>(R.id.txtChoosePhoto).typeface = Global.fontRegular
        view.findViewById<TextView>(R.id.txtCancel).typeface = Global.fontSemiBold

        // The sheet is dismissed before launching, so it is not left open behind the camera or
        // gallery.
        view.findViewById<TextView>(R.id.txtTakePhoto).setOnClickListener {
            dialog.dismiss()
            takeFromCamera()
        }

        view.findViewById<TextView>(R.id.txtChoosePhoto).setOnClickListener {
            dialog.dismiss()
            choosePhotoFromGallery()
        }

        view.findViewById<TextView>(R.id.txtCancel).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()

        (view.parent as View).setBackgroundColor(
            resources.getColor(android.R.color.transparent)
        )
    }

    private fun takeFromCamera() {
        // Without the camera permission this only asks for it; capture then starts from
        // onRequestPermissionsResult once granted, so a first tap takes two steps.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA),
                CAMERA
            )
        } else {
            // With no output URI given, the capture app returns a small Bitmap in the "data"
            // extra, which onActivityResult reads.
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            startActivityForResult(intent, CAMERA)
        }
    }

    // Choose an image from Gallery
    private fun choosePhotoFromGallery() {
        // As with the camera, a missing permission is requested first and the picker opens from
        // onRequestPermissionsResult after a grant.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                GALLERY
            )
        } else {
            val galleryIntent = Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            )
            // Launching the Intent
            startActivityForResult(galleryIntent, GALLERY)
        }
    }

    /**
     * Both pickers land here: the request code picks the branch and strSelectedOption picks the
     * slot.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // A cancelled picker returns before any slot changes, so the previous image stays shown
        // and is what gets sent.
        if (resultCode != Activity.RESULT_OK)
        {
            return
        }

        // A gallery result with null data is ignored.
        if (requestCode == GALLERY)
        {
            if (data != null)
            {
                val contentURI = data.data
                try
                {
                    // Loads the picked image at full size; the bitmap is later Base64-encoded
                    // whole for the request. An IOException while reading it leaves the slot
                    // unchanged and shows the generic error.
                    val bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, contentURI)

                    // Show the picked image in the selected slot and keep it for upload
                    if(strSelectedOption == "imgLicense") {
                        findViewById<ImageView>(R.id.imgLicense)?.setImageBitmap(bitmap)
                        bitmapLicense = bitmap
                    } else if(strSelectedOption == "imgCivilID") {
                        findViewById<ImageView>(R.id.imgCivilID)?.setImageBitmap(bitmap)
                        bitmapCivilID = bitmap
                    } else if(strSelectedOption == "imgCar1") {
                        findViewById<ImageView>(R.id.imgCar1)?.setImageBitmap(bitmap)
                        bitmapCar1 = bitmap
                    } else if(strSelectedOption == "imgCar2") {
                        findViewById<ImageView>(R.id.imgCar2)?.setImageBitmap(bitmap)
                        bitmapCar2 = bitmap
                    }
                }
                catch (e: IOException)
                {
                    Global.showSnackbar(this, resources.getString(R.string.error), false)
                }
            }
        }
        else if (requestCode == CAMERA)
        {
            // Unlike the gallery branch, the image kept here is the capture app's thumbnail, so
            // the uploaded photo has its reduced size.
            val thumbnail = data!!.extras!!.get("data") as Bitmap

            // Show the captured image in the selected slot and keep it for upload
            if(strSelectedOption == "imgLicense") {
                findViewById<ImageView>(R.id.imgLicense)?.setImageBitmap(thumbnail)
                bitmapLicense = thumbnail
            } else if(strSelectedOption == "imgCivilID") {
                findViewById<ImageView>(R.id.imgCivilID)?.setImageBitmap(thumbnail)
                bitmapCivilID = thumbnail
            } else if(strSelectedOption == "imgCar1") {
                findViewById<ImageView>(R.id.imgCar1)?.setImageBitmap(thumbnail)
                bitmapCar1 = thumbnail
            } else if(strSelectedOption == "imgCar2") {
                findViewById<ImageView>(R.id.imgCar2)?.setImageBitmap(thumbnail)
                bitmapCar2 = thumbnail
            }
            // Besides filling the slot, the capture is also written out as a JPEG file.
            saveImage(thumbnail)
        }
    }

    /* Saves the bitmap as a JPEG in external storage and returns its path, or "" on failure */
    private fun saveImage(myBitmap: Bitmap): String {
        val bytes = ByteArrayOutputStream()
        // Compresses at quality 90 of 100 into memory; the bytes are written to the file only
        // after the file is created.
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes)
        val folder = File(
            Environment.getExternalStorageDirectory().toString() + IMAGE_DIRECTORY
        )

        // If the folder cannot be made, creating the file below throws and the method returns "".
        if (!folder.exists()) {
            folder.mkdirs()
        }

        try {
            val c = Calendar.getInstance()
            // The name is the current time in milliseconds, for example 1000 ms after the epoch
            // gives "1000.jpg"; two saves in the same millisecond would write to one file.
            val fileName = "${c.timeInMillis}.jpg"
            val f = File(folder, fileName)
            f.createNewFile()
            // use closes the stream even when write throws.
            FileOutputStream(f).use { fo -> fo.write(bytes.toByteArray()) }
            // Scanning registers the new file with the media store so gallery apps can list it; no
            // completion callback is passed.
            MediaScannerConnection.scanFile(
                this,
                arrayOf(
                    f.path
                ),
                arrayOf("image/jpeg"),
                null
            )
            return f.absolutePath
        } catch (e1: IOException) {
        }
        return ""
    }

    /**
     * Only the first result is checked, since each request asks for a single permission.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == CAMERA) {
            // On grant the same picker call runs again and now passes the permission check. A
            // denial or an empty result does nothing.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takeFromCamera()
            }
        } else if (requestCode == GALLERY) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                choosePhotoFromGallery()
            }
        }
    }

    override fun onDestroy() {
        // Disposing stops a pending update from reaching handleResponse, which would otherwise
        // finish the activity or show a snackbar after it is destroyed.
        disposable?.dispose()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The up arrow closes the screen without setting a result, so the caller receives
        // RESULT_CANCELED.
        if (id == android.R.id.home) {
            finish()
        }
        // Returns true for every item, so no item is passed on to the superclass handler.
        return true
    }
}

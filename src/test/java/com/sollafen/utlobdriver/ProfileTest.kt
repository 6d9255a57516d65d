/*
 * Robolectric tests for the driver's profile screens, reached from the header of the home drawer.
 * They cover the stored details and profile strength, a new photo from the camera, the
 * change-password checks and the document images. Screens that need a permission or another app
 * are fed by hand: grant() plays the system's part for permissions, and receiveResult hands back
 * what the camera or gallery would return. Saving is judged by the screen finishing, then by the
 * login details stored in SharedPrefUtils or by logging in again with the new password.
 */
package com.sollafen.utlobdriver

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.ProgressBar
import com.sollafen.utlobdriver.edit_profile.activity.ChangePasswordActivity
import com.sollafen.utlobdriver.edit_profile.activity.EditProfileActivity
import com.sollafen.utlobdriver.edit_profile.activity.EditProfileDataActivity
import com.sollafen.utlobdriver.helper.Global
import com.sollafen.utlobdriver.helper.SharedPrefUtils
import com.sollafen.utlobdriver.login.model.LoginRequestModel
import host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProfileTest : AppTest() {

    /** Home, then the drawer header */
    private fun profile(): EditProfileActivity {
        signIn()
        val home = home()
        click(home, R.id.relProfileHolder)
        return AppHost.next()!!
    }

    /** Grants what the screen asked for and hands the permission result back, as the system does */
    private fun grant(activity: Activity, permission: String, requestCode: Int) {
        // Granting in the shadow application makes later permission checks pass; Robolectric does
        // not call onRequestPermissionsResult itself, so it is called here with 0, the value of
        // PackageManager.PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(permission)
        activity.onRequestPermissionsResult(requestCode, arrayOf(permission), intArrayOf(0))
    }

    @Test
    fun profileShowsTheStoredDriverAndStrength() {
        val profile = profile()
        assertEquals("Ahmad Saleh", text(profile, R.id.edtFirstName))
        assertEquals("55512345", text(profile, R.id.edtMobile))
        assertEquals("ahmad@driver.test", text(profile, R.id.edtEmail))
        // The strength is 80% here and becomes 100 once the fourth document is uploaded in the
        // last test, so each stored document is worth 20 points.
        assertEquals("80%", text(profile, R.id.txtProfileStrengthPercent))
        assertEquals("Complete your profile, it's at 80%", text(profile, R.id.txtProfileStrength))
        assertEquals(80, profile.findViewById<ProgressBar>(R.id.progressProfile).progress)
        // Clearing the name makes Update refuse with a snackbar.
        type(profile, R.id.edtFirstName, "")
        click(profile, R.id.btnUpdate)
        assertEquals("Please enter your name", snackbar(profile, "Please enter your name"))
    }

    @Test
    fun cameraPictureAndNameAreSavedAndTheScreenCloses() {
        val profile = profile()
        click(profile, R.id.imgProfilePicture)
        click(dialogWith(R.id.txtTakePhoto), R.id.txtTakePhoto)
        // The tests pass 2 as the camera's request code and 1 for storage.
        grant(profile, Manifest.permission.CAMERA, 2)
        // The capture intent is read only after grant(), once the permission result has reached
        // the screen.
        val capture = shadowOf(profile).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        // The camera returns a thumbnail bitmap under the "data" extra; an 8×8 bitmap is enough to
        // check that the same object reaches the image view.
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, Intent().putExtra("data", photo))
        assertEquals(photo, (profile.findViewById<ImageView>(R.id.imgProfilePicture).drawable as BitmapDrawable).bitmap)
        type(profile, R.id.edtFirstName, "Ahmad S.")
        click(profile, R.id.btnUpdate)
        // Saving is asynchronous, so the test idles until the screen finishes before reading the
        // stored details.
        assertTrue(AppHost.idleUntil { profile.isFinishing })
        assertEquals("Ahmad S.", SharedPrefUtils(app).getLoginDetails().name)
        // The stored image is the path the server gave the upload, ending in .jpg, not the bitmap
        // itself.
        assertTrue(SharedPrefUtils(app).getLoginDetails().image!!.endsWith(".jpg"))
    }

    @Test
    fun changePasswordChecksThenSavesTheNewPassword() {
        click(profile(), R.id.cvChangePassword)
        val change = AppHost.next<ChangePasswordActivity>()!!
        // attempt fills all three fields every time, so text from an earlier try never carries
        // into the next one.
        fun attempt(old: String, new: String, confirm: String) {
            type(change, R.id.edtOldPassword, old)
            type(change, R.id.edtNewPassword, new)
            type(change, R.id.edtConfirmPassword, confirm)
            click(change, R.id.btnUpdate)
        }
        fun assertRefused(message: String, old: String, new: String, confirm: String) {
            attempt(old, new, confirm)
            assertEquals(message, snackbar(change, message))
        }
        // Refusals come in the screen's order: old password missing, old too short ("abc" is 3 of
        // 6 characters), new missing, new too short, confirm missing, mismatch; "secret2" is long
        // enough but is not the current password.
        assertRefused("Please enter the old password", "", "", "")
        assertRefused("The password must have at least 6 characters", "abc", "", "")
        assertRefused("Please enter the new password", "secret1", "", "")
        assertRefused("The password must have at least 6 characters", "secret1", "abc", "")
        assertRefused("Please confirm the new password", "secret1", "secret9", "")
        assertRefused("The passwords don't match", "secret1", "secret9", "secret8")
        assertRefused("The old password is wrong", "secret2", "secret9", "secret9")
        attempt("secret1", "secret9", "secret9")
        assertTrue(AppHost.idleUntil { change.isFinishing })
        // Logging in with the new password through the API and getting status 200 shows it was
        // saved.
        assertEquals(200, Global.apiService.loginUser("login", LoginRequestModel("ahmad@driver.test", "secret9")).blockingFirst().status)
    }

    @Test
    fun documentsShowStoredImagesAndAPickedOneIsUploaded() {
        val profile = profile()
        click(profile, R.id.txtProfileStrength)
        val documents = AppHost.next<EditProfileDataActivity>()!!
        // Three document images are stored; the idle waits for all three to load, and car 2 stays
        // empty.
        assertTrue(AppHost.idleUntil { listOf(R.id.imgLicense, R.id.imgCivilID, R.id.imgCar1).all { documents.findViewById<ImageView>(it).drawable != null } })
        click(documents, R.id.imgCar2)
        val picker = dialogWith(R.id.txtChoosePhoto)
        assertEquals("Upload a car photo", text(picker, R.id.txtTitle))
        click(picker, R.id.txtChoosePhoto)
        // Picking from the gallery asks for storage permission with request code 1.
        grant(documents, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1)
        val pick = shadowOf(documents).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        val picture = Uri.parse("content://media/external/images/media/7")
        // The content resolver is given a real image file for the picked URI, so the screen has
        // something to decode.
        shadowOf(app.contentResolver).registerInputStream(picture, File("stubs/backend/document.png").inputStream())
        shadowOf(documents).receiveResult(pick, Activity.RESULT_OK, Intent().setData(picture))
        assertTrue(documents.findViewById<ImageView>(R.id.imgCar2).drawable != null)
        click(documents, R.id.btnUpdate)
        assertTrue(AppHost.idleUntil { documents.isFinishing })
        // With the fourth document, the profile status reaches 100 and the driver is marked
        // certified.
        assertEquals("100", SharedPrefUtils(app).getLoginDetails().profile_status)
        assertEquals(1, SharedPrefUtils(app).getLoginDetails().is_certified)
    }
}

/*
 * Runs a selfie capture flow in one fragment container, moving from detection to preview to a
 * thank-you screen, and records the device's last known location along the way. onCreate reads the
 * document type id and the documents JSON from the intent, shows the detection fragment, and
 * connects a location client only when a location permission is held. The camera, flash and
 * detection fields, and the location object that onConnected fills in, are read and set through
 * public accessors and aliases. On leaving the thank-you screen, a flow with a document range
 * first reports the upload step to the server and finishes only when that call answers; other
 * flows finish with RESULT_OK at once.
 */
package com.tallatia.mobile.onboardingsdk.activities

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks
import com.google.android.gms.location.LocationServices
import com.google.gson.JsonParser
import com.tallatia.mobile.R
import com.tallatia.mobile.core.AuthV3ApiManager
import com.tallatia.mobile.core.TallatiaCoreUtils
import com.tallatia.mobile.core.Log
import com.tallatia.mobile.core.listeners.OnTallatiaQueryCompleteListener
import com.tallatia.mobile.onboardingsdk.models.FilesRequestBody
import com.tallatia.mobile.onboardingsdk.utils.OnboardingConfiguration
import com.google.android.material.snackbar.Snackbar
import com.otaliastudios.cameraview.Facing
import kotlinx.android.synthetic.main.activity_selfieonly.*

class SelfieOnlyActivity : AppCompatActivity(), ConnectionCallbacks {

    private val tag : String = SelfieOnlyActivity::class.java.simpleName
    // Created once and filled in place by onConnected; its latitude and longitude are written only
    // when a last location is obtained.
    private val location : FilesRequestBody.Location  = FilesRequestBody.Location()
    lateinit var googleApiClient: GoogleApiClient

    private var selectedDocumentTypeId = ""
    private var cameraFacing: Facing = Facing.FRONT
    private var detectionEnabled = false
    // True when the first entry of the documents extra carries a min or max key. It decides
    // whether finishing goes through the upload-step call.
    private var multiDocument = false

    fun getLocation() : FilesRequestBody.Location { return location}
    fun getSelectedDocumentTypeId() : String { return selectedDocumentTypeId }
    fun getCameraFacing() : Facing { return cameraFacing }
    fun setCameraFacing(fac : Facing) { cameraFacing = fac }
    fun isDetectionEnabled() : Boolean { return detectionEnabled }
    fun setDetectionEnabled(enable:Boolean) {
        detectionEnabled = enable
    }
    fun isMultiDocument() : Boolean { return multiDocument }
    fun getFacing() = getCameraFacing()
    fun setFacing(fac : Facing) = setCameraFacing(fac)
    private var flashEnabled = false
    fun getFlashEnabled() = flashEnabled
    fun setFlash(enable: Boolean) { flashEnabled = enable }
    fun currentLocation() = getLocation()
    fun docTypeId() = getSelectedDocumentTypeId()
    fun showCameraFragment(bundle: Bundle?) = showSelfieOnlyDetection(bundle)
    fun onSelfieCaptured() = showPreview()
    fun onSelfieUploaded() = showThankyou()
    var isPreviewMode = false
    fun openPreview() = showPreview()
    // Same branching as leaving the thank-you screen in onBackPressed: with a document range the
    // step is posted to the server first, otherwise the activity finishes at once.
    fun goToNextStep() = if (multiDocument) postUploadStepComplete() else finishWithSuccess()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selfieonly)
        setSupportActionBar(toolbar)
        toolbar.visibility= View.GONE

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window = this.window
            // The colour string comes from the onboarding theme. Status bar colouring exists only
            // from Lollipop on, hence the version check.
            window.statusBarColor = Color.parseColor(OnboardingConfiguration.getInstance().theme.primary_dark_color)
        }

        if (intent.hasExtra("selfie_document_type_id")) {
            // The !! follows a hasExtra check for the same key.
            selectedDocumentTypeId = intent.getStringExtra("selfie_document_type_id")!!
        }

        if (intent.hasExtra("documents")) {
            val docJsonParamString = intent.getStringExtra("documents")!!
            // For example, a documents extra of [{"min":1}] sets multiDocument to true, while
            // [{"type":"id"}] leaves it false.
            multiDocument = hasDocumentRange(docJsonParamString)
        }

        // Start with selfie detection
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, SelfieDetectionFragment())
                .commit()

        // Runs after the first fragment is committed. Without a granted location permission
        // nothing is connected and the location object is never filled.
        connectLocationClient()
    }

    // Intercept back press
    override fun onBackPressed() {
        Log.d(tag, "BACK pressed!")
        // Only two screens react here. The thank-you screen moves on the same way goToNextStep
        // does, and the detection screen closes the activity without setting a result. On the
        // preview screen the press does nothing.
        if (isThankYouShown()) {
            if (multiDocument) {
                postUploadStepComplete()
            }
            else {
                finishWithSuccess()
            }
        }
        else if (isSelfieDetectionShown()) {
            finish()
        }
    }

    // Both checks look at whichever fragment sits in the container now, so they reflect a replace
    // transaction only once it has run.
    fun isThankYouShown() : Boolean { return supportFragmentManager.findFragmentById(R.id.fragment_container) is ThankYouFragment }
    fun isSelfieDetectionShown() : Boolean { return supportFragmentManager.findFragmentById(R.id.fragment_container) is SelfieDetectionFragment }

    fun showSelfieOnlyDetection(bundle: Bundle?) {
        Log.d(tag , "showSelfieOnlyDetection()")
        toolbar.visibility = View.GONE

        val selfieFragment = SelfieDetectionFragment()
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, selfieFragment)
                .addToBackStack(null)
                .commit()
    }

    fun showPreview() {
        Log.d(tag , "showPreview()")
        toolbar.setTitle(R.string.preview)
        toolbar.visibility = View.GONE
        // Add Preview Fragment
        val previewFragment = SelfiePreviewFragment()
        // An empty arguments bundle is attached, so the preview fragment receives no values
        // through it.
        previewFragment.arguments = Bundle()

        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, previewFragment)
                .addToBackStack(null)
                .commit()
    }

    fun showThankyou() {
        Log.e(tag, "showThankyou()")
        toolbar.visibility = View.GONE

        val thankyouFragment = ThankYouFragment()
        thankyouFragment.arguments = Bundle()


        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, thankyouFragment)
                .addToBackStack(null)
                .commit()
    }

    //region LOCATION

    override fun onConnected(bundle: Bundle?) {
        // Skip when neither location permission is granted
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED
        ) {
            // Returns only when both permissions are denied; holding either one is enough to ask
            // for the last location.
            return
        }
        val fusedLocationProviderClient =
                LocationServices.getFusedLocationProviderClient(this)
        // lastLocation can complete with a null result, for example when no fix has been recorded
        // yet, and that case is handled as a failure.
        fusedLocationProviderClient.lastLocation
                .addOnCompleteListener { task ->
                if (task.isSuccessful && task.result != null) {
                    val location = task.result
                    Log.d(tag, "LOCATION latitude:" + location?.latitude + " longitude:" + location?.longitude)
                    // Coordinates are stored as strings in the shared location object, so a
                    // latitude of 52.37 becomes "52.37".
                    this.location.latitude  = location?.latitude.toString()
                    this.location.longitude = location?.longitude.toString()
                }
                else {
                    Log.w(tag, "Failed to get location.")
                }
            }
    }

    override fun onConnectionSuspended(cause: Int) {
        Log.e(tag, "Location callback onConnectionSuspended()")
    }
    fun connectLocationClient() {
        if (TallatiaCoreUtils.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                TallatiaCoreUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            val builder = GoogleApiClient.Builder(this)
            builder.addApi(LocationServices.API)
            builder.addConnectionCallbacks(this)
            // Assigned only here, so googleApiClient stays uninitialized when no permission is
            // held; onDestroy checks for that before disconnecting.
            googleApiClient = builder.build()

            googleApiClient.connect()
        }
    }

    override fun onDestroy() {
        // The client connected in onCreate holds this activity as its callback.
        if (::googleApiClient.isInitialized) {
            googleApiClient.disconnect()
        }
        super.onDestroy()
    }
    //endregion

    fun postUploadStepComplete() {
        // Each call makes a fresh callback, so every retry started from the snackbar gets its own.
        val callback = PostUploadCallback(this)
        AuthV3ApiManager.getInstance(applicationContext).postOnboardingUploadStepComplete(callback)
    }

    fun finishWithSuccess() {
        // Report success to the caller
        setResult(Activity.RESULT_OK)
        finish()
    }

    // Used to handle feedback from postOnboardingUploadStepComplete()
    class PostUploadCallback(private val activity: SelfieOnlyActivity) : OnTallatiaQueryCompleteListener {

        override fun onComplete(rawResponse: String?) {
            // Any successful response finishes the activity; the response body is not examined.
            activity.finishWithSuccess()
        }
        override fun onError(statusCode: Int, rawResponse: String?) {
            Log.e(activity.tag, "sendPostOnboardingUploadStepComplete() ERROR $rawResponse" )
            if (statusCode == 404) {
                // A 404 is treated as a completed step
                activity.finishWithSuccess()
            }
            else {
                // Other status codes leave the activity open behind an indefinite snackbar, whose
                // retry action posts the step again.
                val snackbar= Snackbar.make(activity.toolbar,
                        activity.resources.getString(R.string.global_upload_on_error),
                        Snackbar.LENGTH_INDEFINITE)
                snackbar.setAction(activity.resources.getString(R.string.retry_allcaps), RetryOnErrorListener(this))
                snackbar.show()
            }
        }
        override fun onFailure(throwable: Throwable?) {
            Log.e(activity.tag, "sendPostOnboardingUploadStepComplete() FAILURE " + throwable?.message)
            // Transport failures get the same retry snackbar with a different message, and the
            // retry repeats the whole request.
            val snackbar= Snackbar.make(activity.toolbar,
                activity.resources.getString(R.string.global_upload_on_failure),
                Snackbar.LENGTH_INDEFINITE)
            snackbar.setAction(activity.resources.getString(R.string.retry_allcaps), RetryOnFailureListener(this))
            snackbar.show()
        }

        /**
         * Both retry listeners reach the activity through the callback they were given and start a
         * new upload-step request.
         */
        class RetryOnErrorListener(private val callback: PostUploadCallback) : View.OnClickListener {
            override fun onClick(v: View) {
                callback.activity.postUploadStepComplete()
            }
        }

        class RetryOnFailureListener(private val callback: PostUploadCallback) : View.OnClickListener {
            override fun onClick(v: View) {
                callback.activity.postUploadStepComplete()
            }
        }

    }

    private fun hasDocumentRange(docsParamString: String) : Boolean {
        // Look for min OR max
        val jsonElement = JsonParser().parse(docsParamString).asJsonArray
        // Only the first array element is examined. The presence of either key, whatever its
        // value, counts as a range.
        return (jsonElement.get(0).asJsonObject.get("min") != null
                || jsonElement.get(0).asJsonObject.get("max") != null)
    }
}

/*
 * Runs the selfie liveness flow by swapping fragments in one container: liveness detection first,
 * then preview, then a thank-you screen. onCreate reads document type IDs and a documents flag
 * from intent extras. The current location is filled in asynchronously once the Google API client
 * connects. The public one-line methods expose this state and the screen transitions. Back presses
 * drive the exit: on the thank-you screen they either report the upload step to the server or
 * finish at once, and either way the activity ends with RESULT_OK.
 */
package com.tallatia.mobile.onboardingsdk.activities

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonParser
import com.tallatia.mobile.R
import com.tallatia.mobile.core.AuthV3ApiManager
import com.tallatia.mobile.core.TallatiaCoreUtils
import com.tallatia.mobile.core.Log
import com.tallatia.mobile.core.listeners.OnTallatiaQueryCompleteListener
import com.tallatia.mobile.onboardingsdk.models.FilesRequestBody
import com.tallatia.mobile.onboardingsdk.utils.OnboardingConfiguration
import kotlinx.android.synthetic.main.activity_liveness.*

class LivenessActivity : AppCompatActivity(), GoogleApiClient.ConnectionCallbacks
{
    private val tag = LivenessActivity::class.java.simpleName

    // While true, a back press on the liveness screen does not close the activity
    var inProgress = false

    // onConnected fills this in once the last known location arrives; anything that reads it
    // before then, or without a location permission, sees the values the object starts with.
    val location = FilesRequestBody.Location()

    lateinit var googleApiClient: GoogleApiClient

    var livenessDocumentTypeId = ""
        private set

    var selfieDocumentTypeId = ""
        private set

    var hasDocuments : Boolean = false
        private set

    fun hasDocuments() = hasDocuments
    // setRecording and isCaptureInterrupted both act on inProgress, so marking a capture as
    // recording is what makes onBackPressed ignore back on the liveness screen.
    fun setRecording(recording: Boolean) { inProgress = recording }
    fun isCaptureInterrupted() = inProgress
    fun currentLocation() = location
    fun selfieDocTypeId() = selfieDocumentTypeId
    fun videoDocTypeId() = livenessDocumentTypeId
    // startCamera, onPreviewDismissed and onLivenessUploadComplete only forward to the show
    // methods below, and each of those pushes a new fragment onto the back stack.
    fun startCamera(bundle: Bundle?) = showLivenessDetection(bundle)
    fun onPreviewDismissed() = showPreview()
    fun onLivenessUploadComplete() = showThankyou()

    // Decides the documents flag from the first element of a JSON array: a "min" or "max" key
    // gives true, and anything else, including a "parts" key, gives false. For example,
    // [{"min":1}] yields true and [{"parts":[]}] yields false. The string must parse as an array
    // whose first element is an object, or this throws.
    private fun parseDocuments(documents: String) :Boolean
    {
        val array = JsonParser().parse(documents).asJsonArray
        return when
        {
            array[0].asJsonObject["min"]!=null -> true
            array[0].asJsonObject["max"]!=null -> true
            array[0].asJsonObject["parts"]!=null -> false
            else -> false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_liveness)
        setSupportActionBar(toolbar)
        toolbar.visibility = View.GONE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // statusBarColor is only available from API 21, hence the version check.
            window.statusBarColor = Color.parseColor(OnboardingConfiguration.getInstance().theme.primary_dark_color)
        }

        val decorView: View = window.decorView
        val uiOptions: Int = View.SYSTEM_UI_FLAG_FULLSCREEN
        decorView.systemUiVisibility = uiOptions

        if(intent.hasExtra("selfie_document_type_id"))
        {
            selfieDocumentTypeId = intent.getStringExtra("selfie_document_type_id")!!
        }
        if(intent.hasExtra("liveness_document_type_id"))
        {
            livenessDocumentTypeId = intent.getStringExtra("liveness_document_type_id")!!
        }

        if(intent.hasExtra("documents"))
        {
            hasDocuments = parseDocuments(intent.getStringExtra("documents")!!)
        }

        // The first fragment is not added to the back stack, unlike the ones pushed by the show
        // methods.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, LivenessDetectionFragment())
            .commit()

        connectLocationClient()
    }

    // super.onBackPressed is never called, so back never pops the fragment back stack. On the
    // thank-you screen it completes the flow. On the liveness screen it closes the activity only
    // when no capture is in progress. On any other screen, such as the preview, it does nothing.
    override fun onBackPressed()
    {
        Log.d(tag, "BACK pressed!")

        if(isFinalStepShowing())
        {
            if(hasDocuments)
            {
                uploadOnboardingStep()
            }
            else
            {
                finishWithSuccess()
            }
        }
        else if(isLivenessFragmentShowing())
        {
            if(!inProgress)
            {
                finish()
            }
        }
    }

    fun isFinalStepShowing() : Boolean
    {
        return supportFragmentManager.findFragmentById(R.id.fragment_container) is ThankYouSelfieFragment
    }

    fun isLivenessFragmentShowing() : Boolean
    {
        return supportFragmentManager.findFragmentById(R.id.fragment_container) is LivenessDetectionFragment
    }

    fun showLivenessDetection(bundle: Bundle? = null)
    {
        // Cleared so that back can close the activity again until a new recording sets it.
        inProgress = false

        Log.d(tag, "showLivenessDetection()")
        toolbar.visibility = View.GONE
        val decorView: View = window.decorView
        val uiOptions: Int = View.SYSTEM_UI_FLAG_FULLSCREEN
        decorView.systemUiVisibility = uiOptions

        supportFragmentManager.beginTransaction().apply{
            replace(R.id.fragment_container, LivenessDetectionFragment())
            addToBackStack(null)
            commit()
        }
    }

    fun showPreview()
    {
        Log.d(tag, "showPreview()")
        toolbar.visibility = View.VISIBLE
        toolbar.setTitle(R.string.preview)

        val bundle = Bundle()

        val fragobj = LivenessPreviewFragment()
        fragobj.arguments = bundle

        supportFragmentManager.beginTransaction().apply{
            replace(R.id.fragment_container, fragobj)
            addToBackStack(null)
            commit()
        }
    }

    fun showThankyou()
    {
        Log.d(tag, "showThankyou()")
        toolbar.visibility = View.GONE
        val bundle = Bundle()

        val fragobj = ThankYouSelfieFragment()
        fragobj.arguments = bundle

        supportFragmentManager.beginTransaction().apply{
            replace(R.id.fragment_container, fragobj)
            addToBackStack(null)
            commit()
        }
    }

    override fun onConnected(p0: Bundle?)
    {
        // Returns without a location only when both fine and coarse permissions are denied; either
        // one is enough to continue.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            return
        }

        val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)

        fusedLocationProviderClient.lastLocation.addOnCompleteListener(object :
            OnCompleteListener<Location> {
            override fun onComplete(task: Task<Location>) {
                // The last known location can be null even when the task succeeds, for instance
                // when the device has none cached. That case is handled as a failure, and location
                // keeps its previous values.
                if (task.isSuccessful && task.result != null) {
                    val temp = task.result
                    Log.d(tag, "LOCATION latitude:${temp?.latitude} longitude:${temp?.longitude}")
                    location.latitude = temp?.latitude.toString()
                    location.longitude = temp?.longitude.toString()
                } else {
                    Log.w(tag, "Failed to get location.")
                }
            }
        })
    }

    override fun onConnectionSuspended(p0: Int)
    {
        Log.e(tag, "Location callback onConnectionSuspended()")
    }

    fun connectLocationClient() {
        // The client is built only when at least one location permission is already granted;
        // otherwise googleApiClient stays uninitialized and no location is collected.
        if (TallatiaCoreUtils.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ||
            TallatiaCoreUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION))
        {
                googleApiClient = GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .build()

                googleApiClient.connect()
            }
        }

    override fun onDestroy()
    {
        // The client connected in onCreate holds this activity as its callback.
        if (::googleApiClient.isInitialized) {
            // googleApiClient is lateinit and is set only when connectLocationClient finds a
            // permission, so the check prevents an UninitializedPropertyAccessException here.
            googleApiClient.disconnect()
        }
        super.onDestroy()
    }

    fun uploadOnboardingStep()
    {
        AuthV3ApiManager.getInstance(applicationContext).postOnboardingUploadStepComplete(object: OnTallatiaQueryCompleteListener {
            override fun onComplete(rawResponse: String?)
            {
                finishWithSuccess()
            }

            override fun onError(statusCode: Int, rawResponse: String?)
            {
                Log.e(tag, "sendPostOnboardingUploadStepComplete() ERROR $rawResponse")
                // A 404 is handled the same as success, so the flow still completes.
                if (statusCode == 404) {
                    finishWithSuccess()
                }
                else
                {
                    // An indefinite snackbar anchored to the toolbar; tapping retry calls this
                    // method again with a new listener. The activity stays open until an attempt
                    // succeeds or returns 404.
                    Snackbar.make(toolbar, resources.getString(R.string.global_upload_on_error), Snackbar.LENGTH_INDEFINITE).setAction(resources.getString(R.string.retry_allcaps)) {
                        uploadOnboardingStep()
                    }.show()
                }
            }

            override fun onFailure(throwable: Throwable?)
            {
                Log.e(tag, "sendPostOnboardingUploadStepComplete() FAILURE ${throwable?.message}")
                Snackbar.make(toolbar, resources.getString(R.string.global_upload_on_failure), Snackbar.LENGTH_INDEFINITE).setAction(resources.getString(R.string.retry_allcaps)) {
                    uploadOnboardingStep()
                }.show()
            }
        })
    }

    // Every completion path ends here, so the caller sees RESULT_OK whether or not the upload step
    // was posted.
    fun finishWithSuccess()
    {
        setResult(Activity.RESULT_OK)
        this@LivenessActivity.finish()
    }
}

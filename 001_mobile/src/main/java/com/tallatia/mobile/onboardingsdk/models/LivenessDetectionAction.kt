/*
 * A named liveness action with prompt, audio and timing, where data-class equality and copy
 * consider only action_name.
 */
package com.tallatia.mobile.onboardingsdk.models

import android.media.MediaPlayer

data class LivenessDetectionAction(
    var action_name: String
    ) {
    var caption: String = ""
    var audio_filename: String = ""
    var duration_ms: Int = 0
    var mediaPlayer: MediaPlayer = MediaPlayer()
}

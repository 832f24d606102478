/*
 * Stand-in for the CameraView 1.x library (not served): the members the screens call. The camera
 * is a device, so a picture comes from the image file named by the system property
 * "cameraview.picture", or is a plain light frame when none is set; a video is a file of such
 * frames, written while recording and handed on after the video's maximum duration.
 */
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {

    /** Frames a second written to a video. */
    static final int VIDEO_FPS = 10;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<CameraListener> listeners = new ArrayList<>();
    private boolean started;
    private boolean playSounds = true;
    private Facing facing = Facing.BACK;
    private Flash flash = Flash.OFF;
    private int jpegQuality = 100;
    private Audio audio = Audio.ON;
    private SessionType sessionType = SessionType.PICTURE;
    private VideoCodec videoCodec = VideoCodec.H_264;
    private VideoQuality videoQuality = VideoQuality.MAX_QVGA;
    private int videoMaxDuration;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Only sets the flag, with no preview drawn; the library's start opens the camera device.
     */
    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    /** Opens the camera while the owner is resumed and closes it when it pauses. */
    public void setLifecycleOwner(LifecycleOwner owner) {
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_RESUME) {
                start();
            } else if (event == Lifecycle.Event.ON_PAUSE) {
                stop();
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                handler.removeCallbacksAndMessages(null);
            }
        });
    }

    public Facing getFacing() {
        return facing;
    }

    public void setFacing(Facing facing) {
        this.facing = facing;
    }

    public Facing toggleFacing() {
        facing = facing == Facing.BACK ? Facing.FRONT : Facing.BACK;
        return facing;
    }

    public void setFlash(Flash flash) {
        this.flash = flash;
    }

    public void setPlaySounds(boolean playSounds) {
        this.playSounds = playSounds;
    }

    public int getJpegQuality() {
        return jpegQuality;
    }

    public void setJpegQuality(int jpegQuality) {
        this.jpegQuality = jpegQuality;
    }

    public Audio getAudio() {
        return audio;
    }

    public void setAudio(Audio audio) {
        this.audio = audio;
    }

    public SessionType getSessionType() {
        return sessionType;
    }

    public void setSessionType(SessionType sessionType) {
        this.sessionType = sessionType;
    }

    public VideoCodec getVideoCodec() {
        return videoCodec;
    }

    public void setVideoCodec(VideoCodec videoCodec) {
        this.videoCodec = videoCodec;
    }

    public VideoQuality getVideoQuality() {
        return videoQuality;
    }

    public void setVideoQuality(VideoQuality videoQuality) {
        this.videoQuality = videoQuality;
    }

    public int getVideoMaxDuration() {
        return videoMaxDuration;
    }

    public void setVideoMaxDuration(int videoMaxDuration) {
        this.videoMaxDuration = videoMaxDuration;
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    public void capturePicture() {
        takePicture();
    }

    /**
     * Gives the same frame as capturePicture, whereas the library takes a snapshot from the
     * preview stream.
     */
    public void captureSnapshot() {
        takePicture();
    }

    private void takePicture() {
        try {
            byte[] jpeg = frame();
            handler.post(() -> {
                for (CameraListener listener : listeners) {
                    listener.onPictureTaken(jpeg);
                }
            });
        } catch (IOException e) {
            error(e);
        }
    }

    /** Writes a frame for every tenth of a second of the video's maximum duration, then hands it on. */
    public void startCapturingVideo(File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] jpeg = frame();
            // Unlike the library, which records until stopped or the limit, the whole file is
            // written at once, e.g. a 3000 ms limit gives 30 copies of one frame, and onVideoTaken
            // follows after the limit, immediately at 0, which the library treats as no limit.
            for (int i = 0; i < Math.max(1, videoMaxDuration * VIDEO_FPS / 1000); i++) {
                out.write(jpeg);
            }
        } catch (IOException e) {
            error(e);
            return;
        }
        handler.postDelayed(() -> {
            for (CameraListener listener : listeners) {
                listener.onVideoTaken(file);
            }
        }, videoMaxDuration);
    }

    private byte[] frame() throws IOException {
        String picture = System.getProperty("cameraview.picture");
        if (picture != null && !picture.isEmpty()) {
            return Files.readAllBytes(new File(picture).toPath());
        }
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 200, 200));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, jpeg);
        return jpeg.toByteArray();
    }

    private void error(IOException e) {
        CameraException exception = new CameraException(e.getMessage(), CameraException.REASON_DISCONNECTED);
        handler.post(() -> {
            for (CameraListener listener : listeners) {
                listener.onCameraError(exception);
            }
        });
    }
}

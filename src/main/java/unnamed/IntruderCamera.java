package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.eldedex.applock.engine.lock.engine3.snapshot.SnapshotActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Takes one photo with the front camera, without a preview on screen, of someone who failed to
 * unlock {@code packageName}. The photo is saved as a JPEG under files/intruders/ (see
 * {@link #getPhotoDir}). Needs the CAMERA permission and the intruder selfie setting; otherwise,
 * and on any camera error or after 6 s, the capture fails. Asked from the background (behind the
 * lock service's overlay), it first brings up the invisible SnapshotActivity (see openInFront).
 */
public final class IntruderCamera {
    private static final long TIMEOUT_MS = 6000L;
    // Preview frames let auto-exposure settle before the still photo.
    private static final long EXPOSURE_SETTLE_MS = 600L;
    private static final int MIN_WIDTH = 640;
    private static final int DISPLAY_MAX_SIDE = 480;

    private final Context context;
    private final String packageName;
    private final IntruderPictureListener listener;
    // The wrong attempts that made the lock ask for this photo, kept with its record.
    private final int attemptCount = LockEvents.getWrongAttempts();
    private final List<Runnable> doneActions = new ArrayList<>();
    private HandlerThread thread;
    private Handler handler;
    private CameraDevice camera;
    private CameraCaptureSession session;
    private ImageReader reader;
    private SurfaceTexture previewTexture;
    private Surface previewSurface;
    private volatile boolean capturing;
    private volatile boolean finished;

    IntruderCamera(@NonNull Context context, @NonNull String packageName, @NonNull IntruderPictureListener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.packageName = packageName;
        this.listener = listener;
    }

    /** The folder that holds the intruder photos. */
    @NonNull
    public static File getPhotoDir(@NonNull Context context) {
        return new File(context.getFilesDir(), "intruders");
    }

    public boolean isCapturing() {
        return capturing;
    }

    /** Runs {@code action} on the main thread once the capture ended, or at once if none runs. */
    public void awaitCapture(@NonNull Runnable action) {
        synchronized (doneActions) {
            if (capturing) {
                doneActions.add(action);
                return;
            }
        }
        CommonUtils.runOnMainThread(action);
    }

    /** Takes the photo (see start). */
    public void capture() {
        start();
    }

    /** Starts the capture; a camera is good for one start. */
    public synchronized void start() {
        if (capturing || finished) {
            return;
        }
        if (!AppSettings.isIntruderSelfieEnabled()
                || ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            finish(null);
            return;
        }
        capturing = true;
        thread = new HandlerThread("AppLocker-intruder-camera");
        thread.start();
        handler = new Handler(thread.getLooper());
        openInFront();
        handler.postDelayed(() -> finish(null), TIMEOUT_MS);
    }

    /** Stops the camera; a capture still running fails. */
    public void onDestroy() {
        Handler h = handler;
        if (h != null) {
            h.post(() -> finish(null));
        } else {
            finish(null);
        }
    }

    @SuppressLint("MissingPermission")
    private void open() {
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            String cameraId = manager != null ? frontCameraId(manager) : null;
            if (cameraId == null) {
                finish(null);
                return;
            }
            Size size = pictureSize(manager.getCameraCharacteristics(cameraId));
            reader = ImageReader.newInstance(size.getWidth(), size.getHeight(), ImageFormat.JPEG, 1);
            reader.setOnImageAvailableListener(this::onImage, handler);
            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(@NonNull CameraDevice device) {
                    camera = device;
                    startSession();
                }

                @Override
                public void onDisconnected(@NonNull CameraDevice device) {
                    device.close();
                    finish(null);
                }

                @Override
                public void onError(@NonNull CameraDevice device, int error) {
                    device.close();
                    finish(null);
                }
            }, handler);
        } catch (CameraAccessException | RuntimeException e) {
            CrashLogger.recordException(e);
            finish(null);
        }
    }

    @Nullable
    private static String frontCameraId(CameraManager manager) throws CameraAccessException {
        for (String id : manager.getCameraIdList()) {
            Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                return id;
            }
        }
        return null;
    }

    // The smallest JPEG size at least MIN_WIDTH wide, else the largest there is.
    private static Size pictureSize(CameraCharacteristics characteristics) {
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] sizes = map != null ? map.getOutputSizes(ImageFormat.JPEG) : null;
        if (sizes == null || sizes.length == 0) {
            return new Size(MIN_WIDTH, MIN_WIDTH * 3 / 4);
        }
        Size best = null;
        Size largest = sizes[0];
        for (Size size : sizes) {
            long area = (long) size.getWidth() * size.getHeight();
            if (area > (long) largest.getWidth() * largest.getHeight()) {
                largest = size;
            }
            if (size.getWidth() >= MIN_WIDTH
                    && (best == null || area < (long) best.getWidth() * best.getHeight())) {
                best = size;
            }
        }
        return best != null ? best : largest;
    }

    private void startSession() {
        try {
            previewTexture = new SurfaceTexture(0);
            previewTexture.setDefaultBufferSize(reader.getWidth(), reader.getHeight());
            previewSurface = new Surface(previewTexture);
            camera.createCaptureSession(Arrays.asList(previewSurface, reader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(@NonNull CameraCaptureSession configured) {
                            session = configured;
                            try {
                                CaptureRequest.Builder preview = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                                preview.addTarget(previewSurface);
                                preview.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                                session.setRepeatingRequest(preview.build(), null, handler);
                                handler.postDelayed(IntruderCamera.this::takePicture, EXPOSURE_SETTLE_MS);
                            } catch (CameraAccessException | RuntimeException e) {
                                CrashLogger.recordException(e);
                                finish(null);
                            }
                        }

                        @Override
                        public void onConfigureFailed(@NonNull CameraCaptureSession failed) {
                            finish(null);
                        }
                    }, handler);
        } catch (CameraAccessException | RuntimeException e) {
            CrashLogger.recordException(e);
            finish(null);
        }
    }

    private void takePicture() {
        if (finished || session == null) {
            return;
        }
        try {
            CaptureRequest.Builder still = camera.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            still.addTarget(reader.getSurface());
            still.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            session.stopRepeating();
            session.capture(still.build(), null, handler);
        } catch (CameraAccessException | RuntimeException e) {
            CrashLogger.recordException(e);
            finish(null);
        }
    }

    private void onImage(ImageReader imageReader) {
        byte[] jpeg;
        try (Image image = imageReader.acquireLatestImage()) {
            if (image == null) {
                return;
            }
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            jpeg = new byte[buffer.remaining()];
            buffer.get(jpeg);
        }
        File dir = getPhotoDir(context);
        File file = new File(dir, packageName + "_" + System.currentTimeMillis() + ".jpg");
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(jpeg);
            }
        } catch (IOException e) {
            CrashLogger.recordException(e);
            finish(null);
            return;
        }
        onPhotoSaved(file);
    }

    /**
     * The photo of this capture is written to {@code file} (from the camera's picture): its
     * intruder record is kept and the listener gets the photo at display size.
     */
    public void onPhotoSaved(@NonNull File file) {
        AppSettings.recordIntruder(packageName, file.getPath(), attemptCount);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= DISPLAY_MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        finish(BitmapFactory.decodeFile(file.getPath(), options));
    }

    // Ends the capture once: releases the camera, tells the listener and runs the waiting actions.
    private void finish(@Nullable Bitmap picture) {
        List<Runnable> actions;
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
        }
        release();
        synchronized (doneActions) {
            capturing = false;
            actions = new ArrayList<>(doneActions);
            doneActions.clear();
        }
        CommonUtils.runOnMainThread(() -> {
            if (picture != null) {
                listener.onPictureTaken(picture);
            } else {
                listener.onCaptureFailed();
            }
            for (Runnable action : actions) {
                action.run();
            }
        });
    }

    private void release() {
        try {
            if (session != null) session.close();
            if (camera != null) camera.close();
            if (reader != null) reader.close();
            if (previewSurface != null) previewSurface.release();
            if (previewTexture != null) previewTexture.release();
        } catch (RuntimeException ignored) {
        }
        session = null;
        camera = null;
        reader = null;
        previewSurface = null;
        previewTexture = null;
        if (thread != null) {
            thread.quitSafely();
        }
    }

    // ---- The photo from the background ----------------------------------------------
    // From Android 9 the camera serves only an app in front. Behind the lock service's overlay the
    // app is not, so the photo waits for the invisible SnapshotActivity: once resumed it asks for
    // the picture (COMMAND_TAKE_PICTURE) and it closes when told the capture ended.
    private static final String COMMAND_TAKE_PICTURE = "COMMAND_TAKE_PICTURE";
    private static final String COMMAND_FINISH_SNAPSHOT = "COMMAND_FINISH_SNAPSHOT_ACTIVITY";

    /** Opens the camera on the camera thread, first bringing up SnapshotActivity if the app is not in front. */
    private void openInFront() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || isAppInFront()) {
            handler.post(this::open);
            return;
        }
        AtomicBoolean asked = new AtomicBoolean(false);
        CommandBus bus = new CommandBus(context);
        bus.on(COMMAND_TAKE_PICTURE, () -> {
            if (finished) {
                // The screen came up after the capture ended (e.g. timed out): close it again.
                CommandBus.send(context, COMMAND_FINISH_SNAPSHOT);
                bus.unregister();
            } else if (asked.compareAndSet(false, true)) {
                handler.post(this::open);
            }
        });
        bus.register();
        synchronized (doneActions) {
            doneActions.add(() -> {
                CommandBus.send(context, COMMAND_FINISH_SNAPSHOT);
                if (asked.get()) {
                    bus.unregister();
                } else {
                    // The screen may still come up: keep answering it for a while.
                    CommonUtils.runDelayed(TIMEOUT_MS, bus::unregister);
                }
            });
        }
        try {
            context.startActivity(new Intent(context, SnapshotActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION));
        } catch (RuntimeException e) {
            CrashLogger.recordException(e);
            handler.post(() -> finish(null));
        }
    }

    /** Whether a screen of the app is in front (a foreground service or overlay alone is not). */
    private static boolean isAppInFront() {
        ActivityManager.RunningAppProcessInfo state = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(state);
        return state.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}

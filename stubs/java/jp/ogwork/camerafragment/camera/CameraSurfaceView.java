package jp.ogwork.camerafragment.camera;

import android.hardware.Camera;

import java.util.List;

/** Stand-in for the camera library's preview view; only its listener interfaces are used. */
public final class CameraSurfaceView {
    private CameraSurfaceView() {
    }

    public interface OnPreviewSizeChangeListener {
        Camera.Size onPreviewSizeChange(List<Camera.Size> supportedPreviewSizeList);

        void onPreviewSizeChanged(Camera.Size previewSize);
    }

    public interface OnPictureSizeChangeListener {
        Camera.Size onPictureSizeChange(List<Camera.Size> supportedPictureSizeList);
    }
}

package jp.ogwork.camerafragment.camera;

import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Stand-in for the camera library's fragment (the device camera can't be had here): shows a blank preview and
 * asks the listeners for the preview and picture sizes among those the host's camera ("cameraFacing") reports.
 */
public class CameraFragment extends Fragment {
    private OnPreviewListener previewListener = new OnPreviewListener();
    private CameraSurfaceView.OnPreviewSizeChangeListener onPreviewSizeChangeListener;
    private CameraSurfaceView.OnPictureSizeChangeListener onPictureSizeChangeListener;
    private View preview;

    public void setOnPreviewSizeChangeListener(CameraSurfaceView.OnPreviewSizeChangeListener listener) {
        onPreviewSizeChangeListener = listener;
    }

    public void setOnPictureSizeChangeListener(CameraSurfaceView.OnPictureSizeChangeListener listener) {
        onPictureSizeChangeListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preview = new View(getActivity());
        preview.setBackgroundColor(Color.BLACK);
        FrameLayout frame = new FrameLayout(getActivity());
        frame.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }

    @Override
    public void onResume() {
        super.onResume();
        previewListener.run();
    }

    /** Sizes the preview view. */
    public void setLayoutBounds(int width, int height) {
        if (preview != null) {
            preview.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        }
    }

    /** The largest size that fits between the minimum and maximum (either way round), else the smallest. */
    public Camera.Size choosePreviewSize(List<Camera.Size> sizes, int minWidth, int minHeight, int maxWidth, int maxHeight) {
        Camera.Size best = null;
        Camera.Size smallest = null;
        for (Camera.Size size : sizes) {
            boolean fits = (size.width >= minWidth && size.height >= minHeight && size.width <= maxWidth && size.height <= maxHeight)
                    || (size.height >= minWidth && size.width >= minHeight && size.height <= maxWidth && size.width <= maxHeight);
            if (fits && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
            if (smallest == null || size.width * size.height < smallest.width * smallest.height) {
                smallest = size;
            }
        }
        return best != null ? best : smallest;
    }

    public Camera.Size choosePictureSize(List<Camera.Size> sizes, int minWidth, int minHeight, int maxWidth, int maxHeight) {
        return choosePreviewSize(sizes, minWidth, minHeight, maxWidth, maxHeight);
    }

    /** Opens the host's camera just long enough to read the sizes it supports. */
    private class OnPreviewListener implements Runnable {
        @Override
        public void run() {
            int facing = getArguments() == null ? Camera.CameraInfo.CAMERA_FACING_BACK
                    : getArguments().getInt("cameraFacing", Camera.CameraInfo.CAMERA_FACING_BACK);
            Camera camera = null;
            try {
                camera = Camera.open(cameraId(facing));
                Camera.Parameters parameters = camera.getParameters();
                if (onPreviewSizeChangeListener != null) {
                    Camera.Size size = onPreviewSizeChangeListener.onPreviewSizeChange(parameters.getSupportedPreviewSizes());
                    if (size != null) {
                        onPreviewSizeChangeListener.onPreviewSizeChanged(size);
                    }
                }
                if (onPictureSizeChangeListener != null) {
                    // The size this returns is not applied, since the camera is released at once;
                    // the real fragment sets the chosen picture size on its open camera.
                    onPictureSizeChangeListener.onPictureSizeChange(parameters.getSupportedPictureSizes());
                }
            } catch (RuntimeException e) {
                // no camera on the host: the preview stays blank
            } finally {
                if (camera != null) {
                    // Releasing here means no frames ever reach the black preview; the real
                    // fragment keeps the camera open to draw a live one.
                    camera.release();
                }
            }
        }

        private int cameraId(int facing) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    return i;
                }
            }
            return 0;
        }
    }
}

/*
 * Turns a tap on the camera preview into focus and metering areas and starts an autofocus.
 * configure copies the camera's capabilities and preview size, then builds focusMatrix as the
 * inverse of the preview transform from CameraUtils.prepareMatrix. applyFocus centres the areas on
 * the tap, keeps them inside the preview, maps them through that matrix, sets them on the camera
 * parameters and calls autoFocus. Until configure runs with a nonzero preview size, the matrix
 * stays identity, so the areas pass through in preview pixels.
 */
package com.velvitra.camera;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import com.velvitra.utils.Analytics;

import java.util.ArrayList;
import java.util.List;

public class CameraFocusManager {

  private List<Camera.Area> focusAreas;
  private List<Camera.Area> meteringAreas;
  public boolean autoFocusSupported;
  public boolean focusAreaSupported;
  public boolean meteringAreaSupported;
  public int previewWidth;
  public int previewHeight;
  private boolean mirrored;
  private int displayOrientation;
  private Matrix focusMatrix = new Matrix();

  public void configure(CameraConfig config) {
    autoFocusSupported = config.autoFocusSupported;
    focusAreaSupported = config.focusAreaSupported;
    meteringAreaSupported = config.meteringAreaSupported;
    previewWidth = config.previewWidth;
    previewHeight = config.previewHeight;
    mirrored = config.frontFacing;
    displayOrientation = CameraUtils.calculateDisplayOrientation(config);
    updateMatrix();
  }

  private void fillFocusArea(int focusWidth, int focusHeight, int x, int y, int previewWidth,
      int previewHeight) {
    // A single area of weight 1 is created once; later calls rewrite its Rect in place.
    if (focusAreas == null) {
      focusAreas = new ArrayList<>();
      focusAreas.add(new Camera.Area(new Rect(), 1));
    }
    mapToRect(focusWidth, focusHeight, 1, x, y, previewWidth, previewHeight, focusAreas.get(0).rect);
  }

  private void fillMeteringArea(int focusWidth, int focusHeight, int x, int y, int previewWidth, int previewHeight) {
    if (meteringAreas == null) {
      meteringAreas = new ArrayList<>();
      meteringAreas.add(new Camera.Area(new Rect(), 1));
    }
    // The metering area is 1.5 times the size of the focus area and is centred on the same tap.
    mapToRect(focusWidth, focusHeight,1.5F, x, y, previewWidth, previewHeight, meteringAreas.get(0).rect);
    Analytics.logDebug("CameraFocusManager", "[initializeMeteringAreas] focusWidth : "
        + focusWidth
        + " focusHeight : "
        + focusHeight
        + " x : "
        + x
        + " y : "
        + y
        + " previewWidth : "
        + previewWidth
        + " previewHeight : "
        + previewHeight);
  }

  // Centers a scaled area on (x, y), keeps it inside the preview and maps it to camera coordinates
  private void mapToRect(int focusWidth, int focusHeight, float scale, int x, int y, int previewWidth, int previewHeight, Rect rect) {
    // Example: focusWidth 200, scale 1.5 and x 100 give areaWidth 300. x becomes 100 − 150 = −50
    // and is clamped to 0, so the area spans 0 to 300.
    int areaWidth = (int) (focusWidth * scale);
    int areaHeight = (int) (focusHeight * scale);
    x -= areaWidth /2;
    y -= areaHeight /2;
    x = CameraUtils.clamp(x, 0, previewWidth - areaWidth);
    y = CameraUtils.clamp(y, 0, previewHeight - areaHeight);
    RectF rectF = new RectF(x, y, x + areaWidth, y + areaHeight);
    // mapRect rewrites rectF in place, and rectFToRect then copies the result into the area's
    // Rect.
    focusMatrix.mapRect(rectF);
    CameraUtils.rectFToRect(rectF, rect);
  }

  public void applyFocus(Camera camera, int focusWidth, int focusHeight, int x, int y,
                         int previewWidth, int previewHeight) {

    Analytics.logDebug(
        "CameraFocusManager",
        "isAutoFocusSupported : "
            + autoFocusSupported
            + " isFocusAreaSupported : "
            + focusAreaSupported
            + " isMeteringAreaSupported: "
            + meteringAreaSupported);
    // Without autofocus support, nothing is set on the camera, not even the metering area.
    if (!autoFocusSupported) {
      Analytics.logDebug("CameraFocusManager", "can not support auto focus .");
      return;
    }


    if (camera != null) {
      Camera.Parameters params = camera.getParameters();
      if (params != null) {
        // Clamping uses the preview size passed to this call, while the matrix was built from the
        // size given to configure.
        if (focusAreaSupported) {
          fillFocusArea(focusWidth,focusHeight, x, y, previewWidth, previewHeight);
          params.setFocusAreas(focusAreas);
          Analytics.logDebug("CameraFocusManager", "mFocusArea is : " +
              focusAreas.get(0).rect.toString());
        } else {
          Analytics.logDebug("CameraFocusManager", "can not support set focus area .");
        }
        if (meteringAreaSupported) {
          fillMeteringArea(focusWidth, focusHeight,x, y, previewWidth, previewHeight);
          params.setMeteringAreas(meteringAreas);
        } else {
          Analytics.logDebug("CameraFocusManager", "can not support set metering areas .");
        }
        // Failures from setParameters or autoFocus are logged rather than thrown, and the focus
        // result passed to the callback is ignored.
        try {
          camera.setParameters(params);
          camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {

            }
          });
        } catch (Exception e) {
          Analytics.logError("CameraFocusManager", " camera auto focus failed. ", e);
        }
      }
    }
  }

  private void updateMatrix() {
    // A zero width or height leaves the previous matrix in place, identity on first use, since
    // prepareMatrix needs a preview size.
    if (previewWidth == 0 || previewHeight == 0) {
      return;
    }
    Matrix matrix = new Matrix();
    CameraUtils.prepareMatrix(matrix, mirrored, displayOrientation, previewWidth, previewHeight);
    matrix.invert(focusMatrix);
  }

}

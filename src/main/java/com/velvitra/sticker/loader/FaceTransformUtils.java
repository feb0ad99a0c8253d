package com.velvitra.sticker.loader;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.camera.detection.DeviceOrientationListener;

/**
 * Turns one face's landmarks and head pose into the rotation, matrix and scales that sticker
 * layers use to position themselves.
 */
public class FaceTransformUtils {

    // 变换时使用的共用摄像机对象
    private static Camera camera = new Camera();

    public static class TransformResult {
        public float rotation; // 旋转角
        public Matrix matrix; // 旋转矩阵
        public FaceScale scale; // 贴纸图片缩放
    }

    /**
     * The faceInfo argument is ignored. The result depends only on the device's raw orientation
     * (true while it is turned, 45..316), so it is the same for every face in a frame.
     */
    public static boolean isDeviceTurned(FaceInfo faceInfo) {
        int orientation = DeviceOrientationListener.getInstance().getRawOrientation();
        return orientation <= 316 && orientation >= 45;
    }

    /**
     * 计算旋转角度、旋转矩阵、缩放比
     *
     * @param canvas  画布
     * @param face    = 人脸姿态
     * @param stickerSize 贴纸的原始大小
     */
    public static TransformResult computeTransform(Canvas canvas, FaceInfo face, int stickerSize, int referenceWidth) {
        TransformResult result = new TransformResult();

        // 将人脸的偏航角转换为二维旋转角
        result.rotation = computeRollAngle(face);

        // 构建三维空间的头部姿态变换矩阵
        result.matrix = computeHeadPoseMatrix(face);

        // 构建该贴纸对应当前图像需要进行的缩放
        result.scale = computeScales(canvas, stickerSize, face, referenceWidth);

        return result;
    }


    /**
     * 将人脸的偏航角转换为二维旋转角
     */
    private static float computeRollAngle(FaceInfo face) {
        float roll;
        if (face.landmarks.length == 144) {
            float x0 = face.landmarks[44];
            float y0 = face.landmarks[45];
            float x1 = face.landmarks[86];
            float y1 = face.landmarks[87];
            // The roll is the angle of the line between two landmarks. atan returns -90..90
            // degrees, so the direction is lost. Equal x values give division by zero, which
            // becomes ±90 or NaN.
            roll = (float) (Math.atan((y1 - y0) / (x1 - x0)) * 180 / Math.PI);
        } else {
            float x0 = face.landmarks[0];
            float y0 = face.landmarks[1];

            float x1 = face.landmarks[6];
            float y1 = face.landmarks[7];

            roll = (float) (Math.atan((y1 - y0) / (x1 - x0)) * 180 / Math.PI);
        }
        return roll;
    }

    /**
     * 构建贴纸对应当前图像需要进行的缩放
     *
     * @param canvas   画布
     * @param stickerSize  = 贴纸的原始大小（正方形）
     * @param referenceWidth  = 贴纸的原始预览宽度（像素）
     */
    private static FaceScale computeScales(Canvas canvas, int stickerSize, FaceInfo face, int referenceWidth) {
        FaceScale scale = new FaceScale();

        // 计算当前画布与视频帧的缩放比例
        scale.setLandmarkScale(computeCanvasScale(canvas, referenceWidth));

        // 计算前景图比例
        scale.setStickerScale(computeFaceScale(stickerSize, face, scale.getLandmarkScale()));

        return scale;
    }

    /**
     * 计算当前画布与视频帧的缩放比例
     *
     * @param canvas = 画布
     * @param referenceWidth = 贴纸的原始预览宽度（像素）
     */
    protected static float computeCanvasScale(Canvas canvas, int referenceWidth) {
        // For example, a 720-pixel canvas with referenceWidth 360 gives 2.0, which doubles the
        // landmark coordinates.
        return 1f * canvas.getWidth() / referenceWidth;
    }

    /**
     * 计算前景图比例
     */
    private static float computeFaceScale(int stickerSize, FaceInfo face, float videoScale) {
        float stickerScale;
        if (face.landmarks.length == 144) {
            // For 144-value landmarks, the face box width and height are measured and the larger
            // one sets the scale.
            int left = (int) (face.landmarks[0] * videoScale);
            int top = (int) (face.landmarks[47] * videoScale);
            int right = (int) (face.landmarks[24] * videoScale);
            int bottom = (int) (face.landmarks[13] * videoScale);
            int w = right - left;
            int h = bottom - top;

            int fw = Math.max(w, h);
            stickerScale = 1f * fw / stickerSize;
        } else {
            int leftx = (int) (face.landmarks[0] * videoScale);
            int rightx = (int) (face.landmarks[10] * videoScale);
            leftx = leftx < rightx ? leftx : rightx;
            int topy = (int) (face.landmarks[1] * videoScale);
            int downy = (int) (face.landmarks[7] * videoScale);
            topy = topy > downy ? topy : downy;
            int rightx2 = (int) (face.landmarks[6] * videoScale);
            int leftx2 = (int) (face.landmarks[12] * videoScale);
            rightx2 = rightx2 > leftx2 ? rightx2 : leftx2;
            int downy2 = (int) (face.landmarks[13] * videoScale);
            // Both values come from the same landmark, so the min is a no-op.
            int topy2 = (int) (face.landmarks[13] * videoScale);
            downy2 = downy2 < topy2 ? downy2 : topy2;
            // Dividing by 0.7 and 0.6 enlarges the landmark span to a full face size. For example,
            // a span of 140 pixels gives 200, and with stickerSize 100 the scale is 2.0.
            int horizontal = (int) ((rightx2 - leftx) / 0.7f);
            int vertical = (int) ((downy2 - topy) / 0.6f);
            horizontal = horizontal > vertical ? horizontal : vertical;
            stickerScale = 1f * horizontal / stickerSize;
        }
        return stickerScale;
    }

    /**
     * 构建三维空间的头部姿态变换矩阵
     *
     * @param face = 视频帧人脸关键点位置
     */
    private static Matrix computeHeadPoseMatrix(FaceInfo face) {
        Matrix matrix = null;
        if (face != null) {

            float rotationAxisX = face.landmarks[8];
            float rotationAxisY = face.landmarks[9];

            matrix = new Matrix();
            camera.save();
            // Negating the pitch and yaw angles turns the image against the head pose.
            camera.rotateX(-face.headPose[0]);
            camera.rotateY(-face.headPose[1]);
            camera.getMatrix(matrix); // 摄像机变换

            // 点移动到原点
            matrix.preTranslate(-rotationAxisX, -rotationAxisY);
            // 再移回原位置
            matrix.postTranslate(rotationAxisX, rotationAxisY);

            camera.restore();
        }
        return matrix;
    }
}

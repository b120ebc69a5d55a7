/*
 * Wraps a native 3D face reconstruction engine behind a Java object that holds an opaque native
 * handle. The static initializer loads the JNI library, and the constructor creates the native
 * instance from the context. Models must be loaded from file paths, byte arrays or assets before
 * the query methods are used. Every public method checks the handle first and returns false, 0 or
 * empty data when it is zero. release frees the handle, and finalize calls it as a fallback.
 */
package com.renvozo.libmt3dface;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.getkeepsafe.relinker.ReLinker;
import com.renvozo.core.MteApplication;
import com.renvozo.libmt3dface.data.MTFace3DFitParam;
import com.renvozo.libmt3dface.data.MTFace3DLandmarkInfo;
import com.renvozo.libmt3dface.data.MTFace3DMesh;
import com.renvozo.libmt3dface.data.MTFace3DPosture;
import com.renvozo.libmt3dface.data.MTFace3DReconstructData;
import com.renvozo.libmt3dface.data.MTFaceInfo;
import com.renvozo.libmt3dface.utils.MTFace3DUtils;

import java.io.IOException;
import java.io.InputStream;

public class MTFace3DInterface {
    private static final String TAG = MTFace3DInterface.class.getSimpleName();
    /**
     * Zero means there is no native object, either because creation failed or because release
     * already ran; every wrapper checks this before calling into native code.
     */
    private long nativeInstance = 0L;

    static {
        // Runs once when the class is loaded. A failure is only logged, so the first native call
        // then throws UnsatisfiedLinkError instead.
        loadLibary();
    }

    /**
     * Catches Throwable, so a missing library or a missing application instance is logged and
     * never stops class initialization.
     */
    static void loadLibary() {
        try {
            ReLinker.loadLibrary(MteApplication.getInstance().getContext(), "MT3DFaceJNI");
        } catch (Throwable e) {
            Log.w(TAG, "Load error : " + e);
        }
    }

    /**
     * If nativeCreate is not linked, the handle stays 0 and this instance stays unusable. Loading
     * is retried so that an instance created later can succeed.
     */
    public MTFace3DInterface(Context context) {
        try {
            this.nativeInstance = this.nativeCreate(context);
        } catch (UnsatisfiedLinkError e) {
            loadLibary();
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        try {
            // Errors from release are logged here so that finalization does not propagate them.
            this.release();
        } catch (Throwable e) {
            Log.e(TAG, e.getMessage());
        }

    }

    public void release() {
        // The reset to 0 makes release idempotent, so a finalize after an explicit release does
        // not free the same native object twice.
        if(this.nativeInstance != 0L) {
            this.nativeRelease(this.nativeInstance);
            this.nativeInstance = 0L;
        }

    }

    public boolean LoadModelFromFile(String strModelCoreFilePath, String strContourVertexFilePath, String strLanmarkFilePath, String strUVmapFilePath, String strExpressMatFilePath) {
        // Returns false without calling native code when no instance exists.
        return this.nativeInstance != 0L?this.nativeLoadModelFromFile(this.nativeInstance, strModelCoreFilePath, strContourVertexFilePath, strLanmarkFilePath, strUVmapFilePath, strExpressMatFilePath):false;
    }

    public boolean LoadModelFromBytes(byte[] arrModelCoreBytes, byte[] arrContourVertexBytes, byte[] arrLanmarkBytes, byte[] arrUVmapbytes, byte[] arrExpressMatBytes) {
        return this.nativeInstance != 0L?this.nativeLoadModelFromBytes(this.nativeInstance, arrModelCoreBytes, arrContourVertexBytes, arrLanmarkBytes, arrUVmapbytes, arrExpressMatBytes):false;
    }

    /**
     * Reads all five assets fully into memory and passes them to LoadModelFromBytes. Any
     * IOException while opening or reading leaves the result false, and the finally block closes
     * whatever streams were opened.
     */
    public boolean loadModelFromAssets(AssetManager assetManager, String strModelCoreFilePath, String strContourVertexFilePath, String strLanmarkFilePath, String strUVmapFilePath, String strExpressMatFilePath) {
        boolean result = false;
        InputStream is2 = null;
        InputStream is3 = null;
        InputStream is4 = null;
        InputStream is5 = null;

        try {
            // Opened outside the inner try, so a failure here skips straight to the outer catch
            // while nothing else is open.
            InputStream is1 = assetManager.open(strModelCoreFilePath);

            try {
                // The streams open in order, so a failure partway leaves the later ones null. For
                // example, if opening is3 throws, is1 and is2 are closed and is3, is4 and is5 are
                // skipped.
                is2 = assetManager.open(strContourVertexFilePath);
                is3 = assetManager.open(strLanmarkFilePath);
                is4 = assetManager.open(strUVmapFilePath);
                is5 = assetManager.open(strExpressMatFilePath);
                // Every stream is opened before any is read, so a missing asset fails before any
                // bytes are copied.
                byte[] arrModelCoreBytes = MTFace3DUtils.toByteArray(is1);
                byte[] arrContourVertexBytes = MTFace3DUtils.toByteArray(is2);
                byte[] arrLanmarkBytes = MTFace3DUtils.toByteArray(is3);
                byte[] arrUVmapbytes = MTFace3DUtils.toByteArray(is4);
                byte[] arrExpressMatBytes = MTFace3DUtils.toByteArray(is5);
                Log.d(TAG, "Model : ModelCore Size : " + arrModelCoreBytes.length);
                Log.d(TAG, "Model : ContourVertex Size : " + arrContourVertexBytes.length);
                Log.d(TAG, "Model : Lanmark Size : " + arrLanmarkBytes.length);
                Log.d(TAG, "Model : UVmap_3DObj Size : " + arrUVmapbytes.length);
                Log.d(TAG, "Model : ExpressMat_InitParam Size : " + arrExpressMatBytes.length);
                result = this.LoadModelFromBytes(arrModelCoreBytes, arrContourVertexBytes, arrLanmarkBytes, arrUVmapbytes, arrExpressMatBytes);
            } catch (IOException e) {
                Log.w(TAG, e);
            } finally {
                // Each close has its own try, so one failing close does not stop the remaining
                // streams from being closed.
                if(is2 != null) {
                    try {
                        is2.close();
                    } catch (IOException e) {
                        Log.w(TAG, e);
                    }
                }

                if(is5 != null) {
                    try {
                        is5.close();
                    } catch (IOException e) {
                        Log.w(TAG, e);
                    }
                }

                if(is3 != null) {
                    try {
                        is3.close();
                    } catch (IOException e) {
                        Log.w(TAG, e);
                    }
                }

                if(is1 != null) {
                    try {
                        is1.close();
                    } catch (IOException e) {
                        Log.w(TAG, e);
                    }
                }

                if(is4 != null) {
                    try {
                        is4.close();
                    } catch (IOException e) {
                        Log.w(TAG, e);
                    }
                }

            }
        } catch (IOException e) {
            // Opening the first model failed, nothing else is open yet
            Log.w(TAG, e);
        }

        return result;
    }

    public boolean loadModelFromAssetsWithMavenAuto(AssetManager assetManager) {
        // Uses fixed asset paths under models/mt3dface/ with the same five parts, in the same
        // order, as loadModelFromAssets.
        return this.loadModelFromAssets(assetManager, "models/mt3dface/ModelCore.bin", "models/mt3dface/ContourVertex.bin", "models/mt3dface/Lanmark.bin", "models/mt3dface/UVmap_3DObj.bin", "models/mt3dface/ExpressMat_InitParam.bin");
    }

    public long GetMeanFace() {
        // Returns the native value as an opaque long, or 0 when there is no instance.
        return this.nativeInstance != 0L?this.nativeGetMeanFace(this.nativeInstance):0L;
    }

    public long GetNeuFace(int nExpressIndex) {
        return this.nativeInstance != 0L?this.nativeGetNeuFace(this.nativeInstance, nExpressIndex):0L;
    }

    /**
     * isProduceVP is passed to native code as an int, not a boolean.
     */
    public long GetPerspectMVP(int nFaceIndex, float nfov, int isProduceVP) {
        return this.nativeInstance != 0L?this.nativeGetPerspectMVP(this.nativeInstance, nFaceIndex, nfov, isProduceVP):0L;
    }

    public boolean FillFADataByFrame(MTFaceInfo[] pFaceInfos, int nWidth, int nHeight, boolean checkValid) {
        // Returns false without touching pFaceInfos when there is no instance.
        return this.nativeInstance != 0L?this.nativeFillFADataByFrame(this.nativeInstance, pFaceInfos, nWidth, nHeight, checkValid):false;
    }

    public MTFace3DReconstructData Get3DRecontrctData(int FaceIndex, int nAlgoPointUnits, int bVertexBufRefine, long pFatureDataHandler, boolean bSupport2D, boolean bSupport3D) {
        // The containers are allocated here so that native code can fill them in place. The method
        // always returns a non-null object, with empty sub-objects when there is no instance.
        MTFace3DReconstructData reconData = new MTFace3DReconstructData();
        reconData.Mesh3D = new MTFace3DMesh();
        reconData.Posture = new MTFace3DPosture();
        reconData.FitParam = new MTFace3DFitParam();
        reconData.LandMarkInfo = new MTFace3DLandmarkInfo();
        if(this.nativeInstance != 0L) {
            this.nativeGet3DRecontrctData(this.nativeInstance, FaceIndex, nAlgoPointUnits, bVertexBufRefine, pFatureDataHandler, bSupport2D, bSupport3D, reconData);
        }

        return reconData;
    }

    /**
     * Every native method except this one takes the handle returned here as its first argument.
     */
    private native long nativeCreate(Context context);

    private native void nativeRelease(long instance);

    private native boolean nativeLoadModelFromFile(long instance, String modelCorePath, String contourVertexPath, String lanmarkPath, String uvmapPath, String expressMatPath);

    private native boolean nativeLoadModelFromBytes(long instance, byte[] modelCoreBytes, byte[] contourVertexBytes, byte[] lanmarkBytes, byte[] uvmapBytes, byte[] expressMatBytes);

    private native long nativeGetMeanFace(long instance);

    private native long nativeGetNeuFace(long instance, int expressIndex);

    private native long nativeGetPerspectMVP(long instance, int faceIndex, float fov, int produceVP);

    private native boolean nativeFillFADataByFrame(long instance, MTFaceInfo[] faceInfos, int width, int height, boolean checkValid);

    /**
     * Returns nothing; its results are written into the reconData object it is given.
     */
    private native void nativeGet3DRecontrctData(long instance, int faceIndex, int algoPointUnits, int vertexBufRefine, long featureDataHandler, boolean support2D, boolean support3D, MTFace3DReconstructData reconData);
}

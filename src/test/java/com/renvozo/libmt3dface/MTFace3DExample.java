/*
 * Runs the library end to end under Robolectric. It calls MteApplication.init, builds an
 * MTFace3DInterface and loads the model from assets. It then fills one face's points for a 640 by
 * 480 frame, reads that face's landmarks back and releases the engine.
 */
package com.renvozo.libmt3dface;

import android.content.Context;

import com.renvozo.core.MteApplication;
import com.renvozo.libmt3dface.data.MTFace3DReconstructData;
import com.renvozo.libmt3dface.data.MTFaceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The example: what an app does with the library, run under Robolectric as its Android host.
 * Start it with mvn -q test -Dtest=MTFace3DExample.
 */
@RunWith(RobolectricTestRunner.class)
public class MTFace3DExample {
    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        MteApplication.getInstance().init(context);
        MTFace3DInterface face3D = new MTFace3DInterface(context);
        System.out.println("Model loaded: " + face3D.loadModelFromAssetsWithMavenAuto(context.getAssets()));
        System.out.println("Mean face handle: " + face3D.GetMeanFace());
        MTFaceInfo face = new MTFaceInfo();
        // Three x, y pairs. Face index 0 in Get3DRecontrctData selects this face, so the printed
        // landmarks are these six values.
        face.FacePoints = new float[]{120f, 200f, 180f, 200f, 150f, 260f};
        System.out.println("Frame filled: " + face3D.FillFADataByFrame(new MTFaceInfo[]{face}, 640, 480, true));
        MTFace3DReconstructData data = face3D.Get3DRecontrctData(0, 0, 0, 0L, true, true);
        System.out.println("Face points: " + Arrays.toString(data.LandMarkInfo.Landmark2D));
        // After release, later calls answer false, 0 or an empty landmark array, as
        // MTFace3DInterfaceTest shows.
        face3D.release();
    }
}

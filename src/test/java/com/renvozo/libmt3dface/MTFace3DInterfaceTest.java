/*
 * Checks MTFace3DInterface under Robolectric, with a fresh interface built after
 * MteApplication.init for each test. A model load must receive all five parts, whether from bytes,
 * files or assets, before GetMeanFace and GetNeuFace return nonzero handles. Faces filled from one
 * frame map by index to reconstructed landmarks and MVP handles. After release, every call answers
 * false, zero or a null landmark array.
 */
package com.renvozo.libmt3dface;

import static org.junit.Assert.*;

import android.content.Context;

import com.renvozo.core.MteApplication;
import com.renvozo.libmt3dface.data.MTFace3DReconstructData;
import com.renvozo.libmt3dface.data.MTFaceInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MTFace3DInterfaceTest {
    /**
     * TemporaryFolder gives each test its own directory for model files and deletes it afterward.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Context context;
    private MTFace3DInterface face3D;

    @Before
    public void setUp() {
        this.context = RuntimeEnvironment.getApplication();
        MteApplication.getInstance().init(this.context);
        this.face3D = new MTFace3DInterface(this.context);
    }

    /**
     * Varargs helper: face(1f, 2f) returns an info whose FacePoints array is exactly {1f, 2f}.
     */
    private static MTFaceInfo face(float... points) {
        MTFaceInfo info = new MTFaceInfo();
        info.FacePoints = points;
        return info;
    }

    @Test
    public void loadModelFromBytesGivesFaceHandles() {
        byte[] model = {1, 2};
        // Before any model has loaded, both handles are 0.
        assertEquals(0L, this.face3D.GetMeanFace());
        assertEquals(0L, this.face3D.GetNeuFace(0));
        // An empty third part makes the whole load fail, even though the other four parts are
        // filled.
        assertFalse(this.face3D.LoadModelFromBytes(model, model, new byte[0], model, model));
        assertTrue(this.face3D.LoadModelFromBytes(model, model, model, model, model));
        assertNotEquals(0L, this.face3D.GetMeanFace());
        assertNotEquals(0L, this.face3D.GetNeuFace(0));
    }

    @Test
    public void loadModelFromFileNeedsAllFiles() throws Exception {
        // Five files, each holding one byte, one for each model part.
        String[] paths = new String[5];
        for(int i = 0; i < paths.length; i++) {
            File file = this.folder.newFile();
            Files.write(file.toPath(), new byte[]{1});
            paths[i] = file.getPath();
        }

        assertTrue(this.face3D.LoadModelFromFile(paths[0], paths[1], paths[2], paths[3], paths[4]));
        String missing = new File(this.folder.getRoot(), "missing.bin").getPath();
        // Swapping only the third path for a file that does not exist makes the load fail.
        assertFalse(this.face3D.LoadModelFromFile(paths[0], paths[1], missing, paths[3], paths[4]));
    }

    @Test
    public void loadModelFromAssetsNeedsAllAssets() {
        // Asset names resolve under models/mt3dface/. Replacing only the third asset with
        // Missing.bin makes the load fail.
        assertTrue(this.face3D.loadModelFromAssetsWithMavenAuto(this.context.getAssets()));
        assertNotEquals(0L, this.face3D.GetMeanFace());
        String dir = "models/mt3dface/";
        assertFalse(this.face3D.loadModelFromAssets(this.context.getAssets(), dir + "ModelCore.bin", dir + "ContourVertex.bin", dir + "Missing.bin", dir + "UVmap_3DObj.bin", dir + "ExpressMat_InitParam.bin"));
    }

    @Test
    public void frameGivesEachFaceItsLandmarks() {
        MTFaceInfo[] faces = {face(1f, 2f), face(3f, 4f, 5f, 6f)};
        assertTrue(this.face3D.FillFADataByFrame(faces, 640, 480, true));
        // Face index 1 selects the second face, so Landmark2D holds its four values: 3, 4, 5, 6.
        MTFace3DReconstructData data = this.face3D.Get3DRecontrctData(1, 0, 0, 0L, true, false);
        assertArrayEquals(new float[]{3f, 4f, 5f, 6f}, data.LandMarkInfo.Landmark2D, 0f);
        // Two faces are filled, so index 1 gets an MVP handle and index 2, past the end, gets 0.
        assertNotEquals(0L, this.face3D.GetPerspectMVP(1, 60f, 1));
        assertEquals(0L, this.face3D.GetPerspectMVP(2, 60f, 1));
        // An empty face array is rejected.
        assertFalse(this.face3D.FillFADataByFrame(new MTFaceInfo[0], 640, 480, true));
    }

    @Test
    public void releasedEngineAnswersNothing() {
        byte[] model = {1};
        this.face3D.release();
        assertFalse(this.face3D.LoadModelFromBytes(model, model, model, model, model));
        assertEquals(0L, this.face3D.GetMeanFace());
        assertFalse(this.face3D.FillFADataByFrame(new MTFaceInfo[]{face(1f, 2f)}, 640, 480, true));
        // After release, the mesh, posture and fit-parameter objects are still created, but
        // Landmark2D is null.
        MTFace3DReconstructData data = this.face3D.Get3DRecontrctData(0, 0, 0, 0L, true, true);
        assertNotNull(data.Mesh3D);
        assertNotNull(data.Posture);
        assertNotNull(data.FitParam);
        assertNull(data.LandMarkInfo.Landmark2D);
        // A second release must not throw.
        this.face3D.release();
    }
}

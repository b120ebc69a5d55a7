/*
 * Groups the mesh, posture, fit parameters and landmark info of one reconstruction result.
 */
package com.renvozo.libmt3dface.data;

public class MTFace3DReconstructData {
    public MTFace3DMesh Mesh3D;
    public MTFace3DPosture Posture;
    public MTFace3DFitParam FitParam;
    public MTFace3DLandmarkInfo LandMarkInfo;
}

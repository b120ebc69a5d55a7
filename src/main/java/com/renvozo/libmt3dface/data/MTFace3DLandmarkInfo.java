/*
 * Carries 2D landmark coordinates as a flat float array, which may be null.
 */
package com.renvozo.libmt3dface.data;

public class MTFace3DLandmarkInfo {
    public float[] Landmark2D;
}

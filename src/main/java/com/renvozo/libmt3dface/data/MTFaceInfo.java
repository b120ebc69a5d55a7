/*
 * One face's input to FillFADataByFrame, as a flat array of points.
 */
package com.renvozo.libmt3dface.data;

public class MTFaceInfo {
    /** x, y of each landmark, in frame pixels. */
    public float[] FacePoints;
}

package com.renvozo.libmt3dface.data;

public class MTFaceInfo {
}

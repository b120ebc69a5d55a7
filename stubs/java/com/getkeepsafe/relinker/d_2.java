/*
 * Stand-in: ReLinker's entry point under the name that MTFace3DInterface calls, which the served
 * package (com.getkeepsafe.relinker:relinker) does not have. It only hands on to ReLinker.
 */
package com.getkeepsafe.relinker;

import android.content.Context;

public class d_2 {
    private static final d_2 INSTANCE = new d_2();

    public static d_2 g() {
        return INSTANCE;
    }

    public void f(Context context, String library) {
        ReLinker.loadLibrary(context, library);
    }
}

package com.dorravan.tf;

public class TensorflowUtils {

    static {
        // Both native libraries load once, when this class is first used, before any native method
        // can run.
        System.loadLibrary("native-lib");
        System.loadLibrary("opencv_java3");
    }
    /**
     * open tensorflow session
     */
    public native int openSession(String model);

    /**
     * close tensorflow session
     */
    public native int closeSession();

    /**
     * run tensorflow session
     */
    public native String runSession(String path,int netType);

}

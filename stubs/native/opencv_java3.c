/* Stand-in for opencv_java3, which TensorflowUtils loads: empty (the OpenCV natives come from org.openpnp:opencv). */
int opencv_java3_stand_in;

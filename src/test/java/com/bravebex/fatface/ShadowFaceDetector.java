package com.bravebex.fatface;

import static org.robolectric.util.ReflectionHelpers.setField;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test shadow of the face detector: it reports the faces a test placed in {@link #faces}.
 */
@Implements(FaceDetector.class)
public class ShadowFaceDetector {
    /** Faces to report, each {mid x, mid y, eye distance}; set by the test before detecting. */
    public static float[][] faces = {};

    @RealObject
    private FaceDetector detector;

    @Implementation
    protected int findFaces(Bitmap bitmap, FaceDetector.Face[] found) {
        // found needs a slot for each face in faces, or this throws
        // ArrayIndexOutOfBoundsException; extra slots stay untouched.
        for (int i = 0; i < faces.length; i++) {
            // Face is an inner class of FaceDetector, so its constructor takes the real detector
            // as its outer object.
            found[i] = ReflectionHelpers.callConstructor(FaceDetector.Face.class,
                    ClassParameter.from(FaceDetector.class, detector));
            setField(found[i], "mMidPointX", faces[i][0]);
            setField(found[i], "mMidPointY", faces[i][1]);
            setField(found[i], "mEyesDist", faces[i][2]);
            setField(found[i], "mConfidence", 1f);
        }
        return faces.length;
    }
}

/*
 * Checks that FaceAligner's licence check refuses here, on a second call too, and that create
 * returns one shared aligner per align method type and a different one for another type.
 */
package com.velvitra.camera.detection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.baidu.idl.facesdk.FaceSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaceAlignerTest {

    /** FaceAligner.track ends the process when this is false, so no test reaches it. */
    @Test
    public void licenceRefuses() {
        assertFalse(FaceAligner.isAuthorized());
        assertFalse(FaceAligner.isAuthorized());
    }

    @Test
    public void createKeepsOneAlignerPerMethod() {
        Context context = RuntimeEnvironment.getApplication();
        FaceAligner sdm = FaceAligner.create(context, FaceSDK.AlignMethodType.SDM_7PTS);
        assertSame(sdm, FaceAligner.create(context, FaceSDK.AlignMethodType.SDM_7PTS));
        // A different method type must give a different instance.
        assertNotSame(sdm, FaceAligner.create(context, FaceSDK.AlignMethodType.CDNN));
    }
}

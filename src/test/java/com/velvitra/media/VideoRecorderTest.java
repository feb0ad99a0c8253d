/*
 * Tests VideoRecorder with a VideoEncoder and an AudioEncoder attached. The output is a tmpN.mp4
 * in the video directory; prepare creates it, start starts both encoders in order, and stop
 * returns only once both have stopped and the file holds data. cancel must also stop both
 * encoders, and it must delete the file. The listener's methods are synchronized on the listener,
 * so events is never appended to by two callers at once.
 */
package com.velvitra.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvitra.app.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoRecorderTest {
    private final List<String> events = new ArrayList<>();
    private final MediaEncoder.MediaEncoderListener listener = new MediaEncoder.MediaEncoderListener() {
        @Override
        public synchronized void onEncoderStarted(MediaEncoder encoder) {
            events.add("started " + encoder.getClass().getSimpleName());
        }

        @Override
        public synchronized void onEncoderStopped(MediaEncoder encoder) {
            events.add("stopped " + encoder.getClass().getSimpleName());
        }
    };

    /** As MainActivity.onRecordStart makes it: the encoders join the recorder they are made for. */
    private VideoRecorder newRecorder() {
        VideoRecorder recorder = new VideoRecorder();
        new VideoEncoder(recorder, listener, 720, 1280, 30);
        new AudioEncoder(recorder, listener);
        return recorder;
    }

    @Test
    public void recordsIntoANewFileOfTheVideoDirectoryAndClosesItOnStop() throws Exception {
        VideoRecorder recorder = newRecorder();
        File file = new File(recorder.getOutputPath());
        assertEquals(new File(StoragePaths.getVideoDir()), file.getParentFile());
        // tmp then digits, such as tmp123.mp4; the path is known before prepare.
        assertTrue(file.getName().matches("tmp\\d+\\.mp4"));

        recorder.prepare();
        assertTrue(file.exists());
        recorder.start();
        assertTrue(recorder.isRecording());
        assertEquals(Arrays.asList("started VideoEncoder", "started AudioEncoder"), events);
        // Half a second of recording so the encoders produce output before stop.
        Thread.sleep(500);
        recorder.stop();

        // stop returns once both encoders have ended and the muxer has written the sound track.
        assertFalse(recorder.isRecording());
        // The two stops may come in either order, so events are compared as a set, and the size
        // check rules out duplicates.
        assertEquals(new HashSet<>(Arrays.asList("started VideoEncoder", "started AudioEncoder",
                "stopped VideoEncoder", "stopped AudioEncoder")), new HashSet<>(events));
        assertEquals(4, events.size());
        assertTrue(file.length() > 0);
    }

    @Test
    public void cancelStopsAndDeletesTheFile() throws Exception {
        VideoRecorder recorder = newRecorder();
        recorder.prepare();
        recorder.start();
        // cancel comes straight after start; both stop callbacks must still arrive before it
        // returns, giving four events.
        recorder.cancel();

        assertFalse(recorder.isRecording());
        assertEquals(4, events.size());
        assertFalse(new File(recorder.getOutputPath()).exists());
    }
}

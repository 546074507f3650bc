/*
 * Checks two pieces in turn. The classifier, fed frames of one colour, must rank its four results
 * by confidence, build confidence up over repeated frames, let it fade slowly, and answer null
 * once closed. The string list store must keep a named list across store instances and reject a
 * null name.
 */
package cc.teltedor.rps;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The classifier that reads the hand (job 4), and the sentence store (job 6). */
public class ImageClassifierTest extends AppCase {

    /**
     * Every pixel has the same colour, so a given colour gives the classifier identical 160 by 160
     * input on every call.
     */
    private static Bitmap frame(int color) {
        Bitmap frame = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
        frame.eraseColor(color);
        return frame;
    }

    @Test
    public void resultsAreRankedAndSmoothedOverFrames() throws Exception {
        ImageClassifier classifier = new ImageClassifier(Robolectric.buildActivity(Activity.class).get(), false);
        List<RecognitionTypes.Recognition> first = classifier.recognizeImage(frame(ShadowCameraPreview.PAPER));
        assertEquals(4, first.size());
        assertEquals("2", first.get(0).getLabel());
        // three smoothing stages of 0.4 from zero: 0.4^3 of a near-certain answer
        assertEquals(0.064f, first.get(0).getConfidence(), 0.001f);
        for (int i = 1; i < first.size(); i++) {
            assertTrue(first.get(i - 1).getConfidence() >= first.get(i).getConfidence());
        }
        // Twenty more paper frames must lift the smoothed top confidence past 0.75.
        List<RecognitionTypes.Recognition> later = first;
        for (int i = 0; i < 20; i++) later = classifier.recognizeImage(frame(ShadowCameraPreview.PAPER));
        assertTrue(later.get(0).getConfidence() > 0.75f);
        // Three scissors frames are not enough to overturn the built-up paper answer, so label 2
        // stays on top.
        for (int i = 0; i < 3; i++) later = classifier.recognizeImage(frame(ShadowCameraPreview.SCISSORS));
        assertEquals("the old answer fades slowly", "2", later.get(0).getLabel());
        classifier.close();
        assertNull(classifier.recognizeImage(frame(ShadowCameraPreview.PAPER)));
    }

    @Test
    public void sentenceListsRoundTripThroughThePreferences() {
        StringListStore store = new StringListStore(app);
        assertTrue(store.getList("WinSentences").isEmpty());
        ArrayList<String> sentences = new ArrayList<>(Arrays.asList("Too easy, isn't it?", "Again, and again."));
        store.putList("WinSentences", sentences);
        // A fresh store reads the list back, so putList must reach the preferences and not only
        // the first instance.
        assertEquals(sentences, new StringListStore(app).getList("WinSentences"));
        assertThrows(NullPointerException.class, () -> store.putList(null, sentences));
    }
}

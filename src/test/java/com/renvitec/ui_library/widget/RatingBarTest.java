/*
 * Checks RatingBar with 20px stars, built with scoring off or on. Scores set in code are rounded
 * to half stars and clamped to 0..5. Drawing fills star paths up to that score, and touches change
 * the score only when the scoreAvailable attribute is true.
 */
package com.renvitec.ui_library.widget;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.support.v7.app.AppCompatActivity;
import android.view.*;

import com.renvitec.doctor.testing.TestKit;
import com.renvitec.ui_library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class RatingBarTest {
    private final AppCompatActivity activity = TestKit.activity();

    private RatingBar bar(boolean scoreAvailable) {
        RatingBar bar = new RatingBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.starHeight, "20px")
                .addAttribute(R.attr.scoreAvailable, String.valueOf(scoreAvailable)).build());
        return TestKit.show(activity, bar, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private float score(RatingBar bar, float value) {
        bar.setCurrentScore(value);
        return bar.getCurrentScore();
    }

    /** MyEvaluationActivity sets the patient's star value, e.g. "4.3". */
    @Test
    public void scoreRoundsToHalfStepsWithinRange() {
        RatingBar bar = bar(false);
        assertEquals(3f, score(bar, 3.27f), 0f);
        // Fractions below .3 round down, fractions from .3 up to below .8 become a half, and .8
        // and over round up. So 3.27 gives 3, 3.3 and 3.79 give 3.5, and 3.8 gives 4.
        assertEquals(3.5f, score(bar, 3.3f), 0f);
        assertEquals(3.5f, score(bar, 3.79f), 0f);
        assertEquals(4f, score(bar, 3.8f), 0f);
        // Out-of-range values clamp to the ends of the range.
        assertEquals(5f, score(bar, 7f), 0f);
        assertEquals(0f, score(bar, -1f), 0f);
        // 2.999 has a fraction of .999, past .8, so it rounds up to 3.
        assertEquals(3f, score(bar, 2.999f), 0f);
    }

    @Test
    public void starsAreFilledUpToTheScore() {
        RatingBar bar = bar(false);
        // Five 20px stars side by side with no gaps make 100px.
        assertEquals(100, bar.getWidth());
        assertEquals(20, bar.getHeight());
        bar.setCurrentScore(3.5f);
        TestKit.Recorder canvas = TestKit.draw(bar);
        // Three full stars, a half star (left filled, right grey) and a grey star.
        assertEquals(asList("path ffffbc00", "path ffffbc00", "path ffffbc00", "path ffffbc00",
                "path ffdbdbdb", "path ffdbdbdb"), canvas.ops);
    }

    @Test
    public void touchSetsScoreOnlyWhenScoringIsOn() {
        RatingBar shown = bar(false);
        TestKit.touch(shown, MotionEvent.ACTION_DOWN, 72, 10);
        // With scoring off, a touch leaves the score alone.
        assertEquals(0f, shown.getCurrentScore(), 0f);
        // Making the view clickable does not turn scoring on.
        shown.setClickable(true);
        TestKit.touch(shown, MotionEvent.ACTION_DOWN, 72, 10);
        TestKit.touch(shown, MotionEvent.ACTION_MOVE, 90, 10);
        assertEquals(0f, shown.getCurrentScore(), 0f);

        RatingBar scoring = bar(true);
        TestKit.touch(scoring, MotionEvent.ACTION_DOWN, 72, 10);
        // x 72 is 3.6 stars across; the fraction .6 falls in the half band, giving 3.5.
        assertEquals(3.5f, scoring.getCurrentScore(), 0f);
    }
}

/*
 * Drives MainActivity under Robolectric by clicking views and advancing the shadow system clock
 * between taps. Each test then checks the shown text, view visibility, the resource behind the
 * animation image, public activity fields and the "data" SharedPreferences. Some tests call setpct
 * and lose directly instead of playing a game. launch runs before each test, and a test can call
 * it again to show that saved state carries over to a new activity.
 */
package weldavan.wobblingsimulator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "weldavan.wobblingsimulator")
public class MainActivityTest {
    /**
     * Replaced whenever launch runs, including a second launch within one test.
     */
    MainActivity app;

    @Before
    public void launch() {
        app = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    String text(int id) {
        return ((TextView) app.findViewById(id)).getText().toString();
    }

    boolean shown(int id) {
        return app.findViewById(id).getVisibility() == View.VISIBLE;
    }

    void click(int id) {
        app.findViewById(id).performClick();
    }

    /**
     * Moving the clock first means the activity sees exactly ms between this tap and the previous
     * one.
     */
    void tapAfter(long ms) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        click(R.id.abutton);
    }

    /** Starts a game and taps in rhythm until percent reaches at least pct. */
    void wobbleTo(double pct) {
        click(R.id.startgame);
        // 300 ms lies inside the accepted 272 to 333 ms gap, so every tap keeps the game going.
        // The do-while taps at least once even if pct is already reached.
        do {
            tapAfter(300);
        } while (app.percent < pct);
    }

    int picture() {
        // The shadow records which drawable resource the image was loaded from.
        return shadowOf(((ImageView) app.findViewById(R.id.wobbleanim)).getDrawable()).getCreatedFromResId();
    }

    int saved(String key) {
        // Returns 0 when the key has never been saved.
        return app.getSharedPreferences("data", 0).getInt(key, 0);
    }

    @Test
    public void homeShowsGoalAndWins() {
        assertEquals("Goal: Win a Stock", text(R.id.GoalText));
        assertEquals("(Wobble to 20%)", text(R.id.GoalPct));
        assertEquals("Tournament Wins: 0", text(R.id.Wins));
    }

    @Test
    public void startShowsTheGame() {
        click(R.id.startgame);
        assertEquals("0%", text(R.id.percent));
        assertEquals(true, shown(R.id.abutton) && shown(R.id.percent) && shown(R.id.wobbleanim));
        assertEquals(false, shown(R.id.startgame) || shown(R.id.css) || shown(R.id.GoalText) || shown(R.id.Instructions));
        assertEquals(R.drawable.icsgrab, picture());
    }

    @Test
    public void tapsInRhythmAlternateGains() {
        click(R.id.startgame);
        int[] pictures = {R.drawable.icspopo, R.drawable.icsnana, R.drawable.icspopo, R.drawable.icsnana};
        // Each pair of taps adds up to 7 points, and the first tap of a pair reads 3 of them. The
        // second pair is scaled by .92, so the values run 3, 7, then 7+2.76=9.76, then 13.44.
        double[] percents = {3, 7, 7 + 3 * .92, 7 + 7 * .92};
        for (int i = 0; i < 4; i++) {
            tapAfter(300);
            assertEquals(percents[i], app.percent, 1e-9);
            assertEquals(pictures[i], picture());
        }
        // 13.44 is shown as "13%".
        assertEquals("13%", text(R.id.percent));
    }

    @Test
    public void tapOutOfRhythmShowsTheResult() {
        // wobbleTo stops at exactly 7 after two taps. The 400 ms gap is outside the window and
        // ends the game.
        wobbleTo(7);
        tapAfter(400);
        assertEquals("You wobbled to 7%", text(R.id.EGICsPct));
        assertEquals("Not an ICs main", text(R.id.EGICsPlayer));
        assertEquals("You failed to win a Stock!", text(R.id.GoalText));
        assertEquals("Try to win a Stock next week", text(R.id.GoalPct));
        assertEquals(true, shown(R.id.EGICsText) && shown(R.id.gohome) && shown(R.id.GoalText));
        assertEquals(false, shown(R.id.abutton) || shown(R.id.percent));
    }

    @Test
    public void homeReturnsToTheNextGoal() {
        wobbleTo(1);
        // A gap of 100 ms is below the window's lower bound and also ends the game.
        tapAfter(100);
        click(R.id.gohome);
        assertEquals("Goal: Win a Stock", text(R.id.GoalText));
        assertEquals("(Wobble to 20%)", text(R.id.GoalPct));
        assertEquals(true, shown(R.id.startgame) && shown(R.id.css) && shown(R.id.Wins) && shown(R.id.Instructions));
        assertEquals(false, shown(R.id.EGICsText) || shown(R.id.EGICsPct) || shown(R.id.gohome));
    }

    @Test
    public void wonGoalsAreKeptBetweenLaunches() {
        // Playing at goal 4 with achieve also at 4 is what makes a win count. The relaunch then
        // reads achieve as 5 and one win back from preferences.
        app.achieve = app.level = 4;
        wobbleTo(300);
        tapAfter(1000);
        assertEquals("You won a Local!", text(R.id.GoalText));
        launch();
        assertEquals(5, app.achieve);
        assertEquals("Tournament Wins: 1", text(R.id.Wins));
    }

    @Test
    public void rhythmWindowIs272To333Ms() {
        click(R.id.startgame);
        // The first tap after start is accepted even after 60 s, so it is not timed. Both edges,
        // 272 and 333, still count as hits.
        tapAfter(60000);
        tapAfter(272);
        tapAfter(333);
        assertEquals(3, app.hits);
        tapAfter(271);
        assertEquals(true, shown(R.id.gohome));
        click(R.id.gohome);
        click(R.id.startgame);
        tapAfter(300);
        tapAfter(334);
        assertEquals(true, shown(R.id.gohome));
    }

    @Test
    public void stalenessHoldsFromTheTenthHit() {
        click(R.id.startgame);
        for (int i = 0; i < 11; i++) {
            tapAfter(300);
        }
        // Five full pairs of 7 are scaled by 1, .92, .86, .82 and .8. The eleventh tap adds 3
        // times .8, showing the factor stays at .8.
        assertEquals(7 * (1 + .92 + .86 + .82 + .8) + 3 * .8, app.percent, 1e-9);
    }

    @Test
    public void tierIsTheHighestThresholdReached() {
        double[] percents = {210, 900};
        String[] tiers = {"Drunksloth", "DizzKidBoogie"};
        for (int i = 0; i < 2; i++) {
            // Calls setpct and lose directly, skipping the taps. 210 yields "Drunksloth" and 900
            // yields "DizzKidBoogie".
            app.setpct(percents[i]);
            app.lose();
            assertEquals(tiers[i], text(R.id.EGICsPlayer));
        }
    }

    @Test
    public void unlocksOnlyFromTheHighestGoalAndWinsOnlyFromLocal() {
        // With level below achieve, not even 999% saves anything. Level 3 unlocks goal 4 but adds
        // no win. At level 7 the unlock stays at 4 and one win is saved, and setpct(1000) is
        // displayed as "999%".
        app.achieve = 2;
        app.level = 1;
        app.setpct(999);
        app.lose();
        assertEquals(0, saved("achieve"));
        app.achieve = app.level = 3;
        app.lose();
        assertEquals(4, saved("achieve"));
        assertEquals(0, saved("wins"));
        app.achieve = app.level = 7;
        app.setpct(1000);
        app.lose();
        assertEquals(4, saved("achieve"));
        assertEquals(1, saved("wins"));
        assertEquals("999%", text(R.id.percent));
    }
}

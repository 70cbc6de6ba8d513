/*
 * A rhythm-tapping game on a single screen. newgame resets the round, then each tap adds
 * stale-scaled percent if it lands within a fixed interval of the previous tap. A mistimed tap
 * calls lose, which scores the result, updates the unlocked tier and win count in
 * SharedPreferences, and picks the next goal. home returns to the start screen, and setpct is the
 * single place percent and its display are updated.
 */
package weldavan.wobblingsimulator;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Random;

public class MainActivity extends AppCompatActivity {
    /**
     * Current score, always kept below 1000 by setpct.
     */
    double percent;
    /**
     * Selects which of the two gains and sprites the next tap uses; it is flipped after every
     * scored tap, so a round starts with ppwp and then alternates.
     */
    boolean climber=false;

    double ppwp=3;
    double ppwn=4;
    /**
     * Time in milliseconds of the last scored tap; 0 marks that no tap has happened yet this
     * round, so the next tap skips the timing check.
     */
    long lasthit;
    int hits;
    /**
     * Tempo bounds turned into the allowed gap in tap: 60000/220 gives 272 ms as the earliest and
     * 60000/180 gives 333 ms as the latest.
     */
    int bpmmin=180;
    int bpmmax=220;
    /**
     * Gain multipliers indexed by hits/2, so each pair of taps shares one factor, and the last
     * factor applies from the tenth tap on.
     */
    double stale[] = {1.0,.92,.86,.82,.8};
    String players[] =  {"Not an ICs main", "Fly Amanita", "Bananas", "Wobbles", "Drunksloth", "ChuDat", "Boyd", "Flipsy", "Nintendude", "ARMY", "DizzKidBoogie"};
    /**
     * Parallel to players: ascending minimum percents, and lose shows the last entry whose value
     * does not exceed the final percent.
     */
    int PlayersPct[] =  {0, 20, 50, 100, 200, 300, 400, 500, 625, 750, 900};
    String Achievements[] =  {"Stock", "Game", "Set", "Pool", "Local", "Regional", "Major", "Super Major"};
    /**
     * Parallel to Achievements: the percent needed to win each goal tier.
     */
    int AchievementsPct[] =  {20, 50, 100, 200, 300, 500, 750, 999};
    boolean selected=false;
    SharedPreferences sharedpreferences;
    /**
     * Highest tier index unlocked, persisted under "achieve"; level is drawn from 0..achieve.
     */
    int achieve;
    int level;
    int wins;

    //for sound
    private SoundPool soundPool;
    int popoa ;
    int nanaa ;
    int graba ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sound();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sharedpreferences = getSharedPreferences("data", Context.MODE_PRIVATE);

        achieve = sharedpreferences.getInt("achieve", 0);
        wins = sharedpreferences.getInt("wins", 0);
        Random ran = new Random();
        // nextInt(achieve+1) makes the upper bound inclusive, so a new save with achieve 0 always
        // gets tier 0.
        level=ran.nextInt(achieve+1);
        ((TextView)findViewById(R.id.GoalText)).setText("Goal: Win a "+Achievements[level]);
        ((TextView)findViewById(R.id.GoalPct)).setText("(Wobble to "+AchievementsPct[level]+"%)");
        ((TextView)findViewById(R.id.Wins)).setText("Tournament Wins: "+wins);
    }
    @Override
    protected void onDestroy() {
        soundPool.release();
        super.onDestroy();
    }
    public void newgame(View v){
        findViewById(R.id.startgame).setVisibility(View.INVISIBLE);
        findViewById(R.id.css).setVisibility(View.INVISIBLE);
        findViewById(R.id.GoalText).setVisibility(View.INVISIBLE);
        findViewById(R.id.GoalPct).setVisibility(View.INVISIBLE);
        findViewById(R.id.Wins).setVisibility(View.INVISIBLE);
        findViewById(R.id.Instructions).setVisibility(View.INVISIBLE);
        findViewById(R.id.percent).setVisibility(View.VISIBLE);
        findViewById(R.id.wobbleanim).setVisibility(View.VISIBLE);
        findViewById(R.id.abutton).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.wobbleanim)).setImageResource(R.drawable.icsgrab);
        // These resets plus lasthit=0 below put tap into its untimed first-tap branch.
        setpct(0);
        hits=0;
        climber=false;
        soundPool.play(graba, 1, 1, 0, 0, 1);
        lasthit=0;
    }
    public void tap(View v){
        if (lasthit!=0) {
            double ppwgain;
            long tapstart = System.currentTimeMillis();
            // Integer truncation makes the window inclusive from 272 to 333 ms after lasthit; any
            // tap outside it ends the round.
            if (tapstart >= lasthit + (int) ((1 / (double)bpmmax) * 60 * 1000) && tapstart <= lasthit + (int) ((1 / (double)bpmmin) * 60 * 1000)) {

                if (climber) {
                    ppwgain = ppwn;
                    ((ImageView) findViewById(R.id.wobbleanim)).setImageResource(R.drawable.icsnana);
                    soundPool.play(nanaa, 1, 1, 0, 0, 1);
                } else {
                    ppwgain = ppwp;
                    ((ImageView) findViewById(R.id.wobbleanim)).setImageResource(R.drawable.icspopo);
                    soundPool.play(popoa, 1, 1, 0, 0, 1);
                }
                if(hits<10) {
                    // Example: the first two taps score 3*1.0 and 4*1.0, giving 7, and the third
                    // scores 3*0.92=2.76.
                    ppwgain = ppwgain * stale[hits / 2];
                }
                else{
                    ppwgain = ppwgain * stale[4];
                }
                setpct(percent + ppwgain);

                hits++;
                // The timestamp is taken after scoring, so the next window is measured from this
                // moment.
                lasthit = System.currentTimeMillis();

                climber = !climber;
            } else {
                lose();
            }

        } else {
            double ppwgain;
            if (climber) {
                ppwgain = ppwn;
                ((ImageView) findViewById(R.id.wobbleanim)).setImageResource(R.drawable.icsnana);
                soundPool.play(nanaa, 1, 1, 0, 0, 1);
            } else {
                ppwgain = ppwp;
                ((ImageView) findViewById(R.id.wobbleanim)).setImageResource(R.drawable.icspopo);
                soundPool.play(popoa, 1, 1, 0, 0, 1);
            }
            if(hits<10) {
                ppwgain = ppwgain * stale[hits / 2];
            }
            else{
                ppwgain = ppwgain * stale[4];
            }
            setpct(percent + ppwgain);

            hits++;
            lasthit = System.currentTimeMillis();

            climber = !climber;

        }
    }
    public void lose(){
        int i;
        // Stops at the first threshold above percent and steps back one. Example: at 120, index 4
        // (200) is above it, so i becomes 3. percent never drops below 0 and PlayersPct[0] is 0,
        // so i never goes negative.
        for(i = 0; i<players.length; i++){
            if(percent<PlayersPct[i]){
                i--;
                break;
            }
        }
        // The loop ran to the end without breaking, meaning percent reaches the top threshold, so
        // the last player is used.
        if(i>=players.length){
            i=players.length-1;
        }
        ((TextView)findViewById(R.id.EGICsPct)).setText("You wobbled to "+(int)percent+"%");
        ((TextView)findViewById(R.id.EGICsPlayer)).setText(players[i]);
        // The tier rises only when the goal was the highest unlocked one, its threshold was
        // reached, and a higher tier exists, so achieve stays within 0..7.
        if(level==achieve&&level<Achievements.length-1&&percent>=AchievementsPct[achieve]){
            achieve++;
            SharedPreferences.Editor editor = sharedpreferences.edit();

            editor.putInt("achieve", achieve);
            editor.commit();
        }
        if(percent>=AchievementsPct[level]){
            ((TextView)findViewById(R.id.GoalText)).setText("You won a "+Achievements[level]+"!");
            // Only tiers at index 4 or above count toward the stored tournament wins.
            if(level>=4) {
                wins++;
                SharedPreferences.Editor editor = sharedpreferences.edit();

                editor.putInt("wins", wins);
                editor.commit();
            }
        }
        else {
            ((TextView) findViewById(R.id.GoalText)).setText("You failed to win a " + Achievements[level] + "!");
        }
        Random ran = new Random();
        // The next goal is drawn after achieve may have grown, so a newly unlocked tier can come
        // up immediately.
        level=ran.nextInt(achieve+1);
        ((TextView)findViewById(R.id.GoalPct)).setText("Try to win a "+Achievements[level]+" next week");

        ((ImageView) findViewById(R.id.css)).setImageResource(R.drawable.icssel);

        findViewById(R.id.GoalText).setVisibility(View.VISIBLE);
        findViewById(R.id.GoalPct).setVisibility(View.VISIBLE);
        findViewById(R.id.EGICsText).setVisibility(View.VISIBLE);
        findViewById(R.id.EGICsPct).setVisibility(View.VISIBLE);
        findViewById(R.id.EGICsPlayer).setVisibility(View.VISIBLE);
        findViewById(R.id.gohome).setVisibility(View.VISIBLE);
        findViewById(R.id.percent).setVisibility(View.INVISIBLE);
        findViewById(R.id.wobbleanim).setVisibility(View.INVISIBLE);
        findViewById(R.id.abutton).setVisibility(View.INVISIBLE);
    }
    public void home(View v){
        ((TextView)findViewById(R.id.GoalText)).setText("Goal: Win a "+Achievements[level]);
        ((TextView)findViewById(R.id.GoalPct)).setText("(Wobble to "+AchievementsPct[level]+"%)");
        ((ImageView)findViewById(R.id.css)).setImageResource(R.drawable.icssel);
        findViewById(R.id.EGICsText).setVisibility(View.INVISIBLE);
        findViewById(R.id.EGICsPct).setVisibility(View.INVISIBLE);
        findViewById(R.id.EGICsPlayer).setVisibility(View.INVISIBLE);
        findViewById(R.id.gohome).setVisibility(View.INVISIBLE);
        findViewById(R.id.startgame).setVisibility(View.VISIBLE);
        findViewById(R.id.css).setVisibility(View.VISIBLE);
        findViewById(R.id.GoalText).setVisibility(View.VISIBLE);
        findViewById(R.id.GoalPct).setVisibility(View.VISIBLE);
        findViewById(R.id.Wins).setVisibility(View.VISIBLE);
        findViewById(R.id.Instructions).setVisibility(View.VISIBLE);
    }
    public void setpct(double p){
        // Caps at 999.99 so the text never reaches four digits.
        if(p>=1000){
            percent=999.99;
        }
        else {
            percent = p;
        }
        ((TextView)findViewById(R.id.percent)).setText((int)percent+"%");
        if(percent<300) {
            ((TextView) findViewById(R.id.percent)).setTextColor(Color.rgb((int)(255 - .51 * percent), (int)(255 - .85 * percent),(int) (255 - .85 * percent)));
        }
        else if(percent<310) {
            ((TextView) findViewById(R.id.percent)).setTextColor(Color.rgb(102,0, 0));
        }
    }


    @TargetApi(21)
    void sound(){
        // At most three of the grab, Popo and Nana clips play at once.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(3)
                .build();
        // load returns the sound IDs that newgame and tap later pass to play.
        graba = soundPool.load(this, R.raw.graba, 1);
        popoa = soundPool.load(this, R.raw.popoa, 1);
        nanaa = soundPool.load(this, R.raw.nanaa, 1);
    }
}

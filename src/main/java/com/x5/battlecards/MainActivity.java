package com.x5.battlecards;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

/**
 * The activity owns every view, timer, sound and fragment of the game, but passes state between
 * its own methods and the fragments mostly through preference keys rather than fields, so a value
 * written by one method is usually read back from "PREFS" by the next one in the chain.
 */
public class MainActivity extends AppCompatActivity {


    /**
     * Many methods reassign this field from getSharedPreferences("PREFS", MODE_PRIVATE) before
     * use; it always points at the same "PREFS" store that the step listener is registered on.
     */
    SharedPreferences preferences;


    /// Initialize variables ///

    private ImageButton ButtonHome, ButtonHelp, ButtonAttack, ButtonShield, ButtonLeft, ButtonRight, ButtonHighScore;
    /**
     * TextViewHide carries no game text: it is the view that the dealing slide animation runs on
     * and the text-size reference for adjustTextFonts. TextViewCards1, 2 and 3 show this device's
     * pile, the opponent's pile and the draw pile.
     */
    private TextView TextViewHide, TextViewCards1, TextViewCards2, TextViewCards3, TextViewTime, TextViewAttacks, TextViewShields;

    // Multi-language support
    String language = "";

    // Values of every card on each of the four fields
    int[] Field1 = {1, 1, 1, 1, 5, 5, 7, 8, 9, 10, 10, 10, 10, 14, 15, 15, 17, 18, 19, 20, 21, 22, 22, 24, 25, 25, 25, 28, 28, 30};
    /**
     * Card number n has the value FieldK[n - 1] on field K, which is how cardValue reads these
     * tables; each table has 30 entries, one per card number 1 to 30, so card 9 is worth 10 on
     * Field1 and 2 on Field2.
     */
    int[] Field2 = {8, 14, 26, 18, 7, 26, 18, 11, 2, 4, 6, 10, 26, 16, 26, 23, 8, 18, 14, 11, 18, 23, 5, 18, 3, 23, 13, 26, 16, 1};
    int[] Field3 = {17, 21, 28, 4, 16, 28, 10, 10, 2, 5, 5, 9, 17, 21, 28, 17, 17, 21, 10, 21, 8, 10, 3, 21, 15, 10, 5, 21, 21, 1};
    int[] Field4 = {4, 10, 29, 19, 5, 29, 9, 17, 1, 8, 10, 19, 23, 19, 23, 27, 12, 14, 3, 2, 14, 24, 12, 17, 24, 14, 7, 27, 22, 5};

    /**
     * Half of this, 15, is each player's starting hand; giveCards, dealCard and readCards all work
     * with MaxCards / 2 rather than a literal.
     */
    int MaxCards = 30;
    /**
     * Help pages run from 1 to this value and wrap around in both directions in the arrow button
     * handlers.
     */
    int HelpPagesMax = 35;
    /**
     * Statistics pages run from 1 to 3: page 1 shows the personal statistics, pages 2 and 3 the
     * high-score fragment.
     */
    int TopPagesMax = 3;

    /**
     * Phase flag used by OpenStart and step 1: 0 before the first window focus, 1 once the logo
     * start has been requested, 2 once the main menu has been reached.
     */
    int gameStarted = 0;
    /**
     * dealtCard is the card number shown while dealing; cardsDealt counts dealt cards from 0 up to
     * 15 and is reset at step 10.
     */
    int dealtCard = 0, cardsDealt = 0;
    /**
     * Counts finished runs of the dealing slide animation; a card is dealt on every fourth run and
     * dealCard sets it back to 0.
     */
    int AnimationFinished = 0;
    /**
     * Counts how often the resolution timer of startTimer2 expired without a decision in this
     * round; startTimer resets it to 0 for each new round.
     */
    int RepeatValue = 0;
    private final int FinishValue = 1;

    /**
     * Root of every database path the game uses ("Games", "Player", "UsersWait", "Settings" below
     * it).
     */
    DatabaseReference myRef;

    /**
     * adRequest is used for the rewarded ad and adRequest2 for the interstitial ad.
     */
    AdRequest adRequest, adRequest2;

    // Online / offline mode
    int OnlineStarted = 0;
    /**
     * Local copies of the "onlineStarted" and "offlineStarted" preferences, refreshed by
     * OpenStart.
     */
    int OfflineStarted = 0;
    // FCM registration token of this device
    String fireBaseID = "";

    /**
     * x1 and x2 hold the card numbers of the current round as text, x1 for this device's card and
     * x2 for the opponent's; checkWinner parses both, so they must stay numeric.
     */
    String x1 = "1", x2 = "2", version = "1.3";

    /**
     * Null whenever no interstitial ad is loaded or the loaded one has been shown;
     * loadInterstitialAd and its callbacks keep it that way.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Null whenever no rewarded ad is ready; set by the load callback and cleared on failure or
     * after the ad is dismissed.
     */
    private RewardedAd mRewardedAd;


    /**
     * Today's date as day.month.year text; removeLogo compares it with the stored "SaveDate" to
     * detect the first start of a new day.
     */
    String currentDate;

    // Declare sound
    private SoundPool soundPool;
    /**
     * Each sound field holds the sample id returned by soundPool.load, which soundPool.play needs
     * later.
     */
    private int sound_card;
    private int sound_shield;
    private int sound_sword;
    private int sound_click;
    private int sound_start;
    private int sound_loose;
    private int sound_win;
    private int sound_notification;
    /**
     * Left and right volume passed to every soundPool.play call.
     */
    float sound = 1;

    /**
     * Display size in pixels, filled by getScreenResolution.
     */
    int width,height;
    /**
     * screenfact is the long side divided by the short side; screenfact2 is 1080 divided by the
     * short side, the factor adjustTextFonts divides by.
     */
    float screenfact, screenfact2;

    // Animation
    Animation animation1,animation2,animation3;

    // FRAGMENTS
    private FragmentA fragmentA;
    /**
     * Fragment references are replaced by new instances on almost every screen change; the stored
     * reference is what the remove calls in the step listener use.
     */
    private FragmentA2 fragmentA2;
    private FragmentB fragmentB;
    private FragmentB2 fragmentB2;
    private FragmentFinish fragmentFinish;
    private FragmentStart fragmentStart;
    private FragmentSettings fragmentSettings;
    private FragmentHelpA fragmentHelpA;
    private FragmentHelpB fragmentHelpB;
    private FragmentSearch fragmentSearch;
    private FragmentOnline fragmentOnline;
    private FragmentOffline fragmentOffline;
    private FragmentStatistic fragmentStatistic;
    private FragmentHighScoreA fragmentHighScoreA;
    private FragmentHighScoreB fragmentHighScoreB;
    private ImageView ImageViewLogo;

    ////// TIMER Initialization //////
    //////////////////////////////////////
    CountDownTimer cTimer = null;
    /**
     * cTimer is the ten-second turn timer, cTimer2 the three-second resolution poll, cTimer3 the
     * five-second result display, cTimer4 the delay before the end-of-game ad and cTimer5 the logo
     * delay.
     */
    CountDownTimer cTimer2 = null;
    CountDownTimer cTimer3 = null;
    CountDownTimer cTimer4 = null;
    CountDownTimer cTimer5 = null;
    ////// TIMER Initialization END //////
    //////////////////////////////////////

    private final int[] sort = new int[5];
    /**
     * Index 0 of both arrays stays unused: slots 1 to 4 hold the four field numbers ranked for the
     * computer player and the matching card values.
     */
    private final int[] sortV = new int[5];
    /**
     * AttackSet and ShieldSet hold the values read from the game's database node; FieldSelect
     * holds the chosen field as text, which checkWinner parses and switches on.
     */
    String AttackSet, ShieldSet, FieldSelect;


    ////////// START OF PROGRAM //////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The step flow is started later by onWindowFocusChanged, so everything the step listener
        // and OpenStart use must be set up here first: views, sounds, animations, preferences and
        // the listener itself.
        super.onCreate(savedInstanceState);
        //Make FullScreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The layout must be set before any findViewById call below, or every view lookup would
        // return null.
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Added for SoundPool
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
        // Up to six sound effects can overlap; a further play request beyond that stops the
        // lowest-priority stream.
        soundPool = new SoundPool.Builder().setMaxStreams(6).setAudioAttributes(audioAttributes).build();
        // Keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Ads initialization
        MobileAds.initialize(this, new OnInitializationCompleteListener()  {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        // Built once and reused for every later load call of the rewarded ad.
        adRequest = new AdRequest.Builder().build();

        adRequest2 = new AdRequest.Builder().build();

        // Loading starts at launch so that a rewarded ad may already be ready when step 4 asks for
        // it.
        loadRewardedAd();

        // The "PREFS" store is the shared state of the whole game; the fragments read the same
        // keys.
        preferences = getSharedPreferences("PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // Set current language
        language = preferences.getString("language", "en");

        // The saved language code, "en" by default, replaces the resource locale before any text
        // is fetched with getText, so toasts and fragments use the chosen language.
        Locale locale = new Locale(language);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);

        // Day, month and year only, so the value changes once per calendar day.
        currentDate = new SimpleDateFormat("dd.MM.yyyy").format(new Date());

        // Get text views
        TextViewHide = findViewById(R.id.textView_hide);
        TextViewCards1 = findViewById(R.id.textView_cards1);
        TextViewCards2 = findViewById(R.id.textView_cards2);
        TextViewCards3 = findViewById(R.id.textView_cards3);
        TextViewTime = findViewById(R.id.textView_time);
        TextViewAttacks = findViewById(R.id.textView_attack);
        TextViewShields = findViewById(R.id.textView_shield);

        // Must run before adjustTextFonts, which does nothing while screenfact2 is still 0.
        getScreenResolution();

        // The game flow is driven by changes of the preferences
        preferences.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);

        // Per-session values are reset on every launch, so a game interrupted by closing the app
        // is not resumed: no field, no timer state, no player names, help and statistics at page
        // 1.
        editor.putInt("FieldSelect",0);
        editor.putInt("TimerFinished",0);
        editor.putString("PlayerAName","");
        editor.putString("PlayerBName","");
        editor.putInt("HelpPage",1);
        editor.putInt("TopPage",1);
        editor.putInt("HomePressed",0);
        editor.putString("Version",version);
        editor.putString("Date", currentDate);
        // Starting credits at first start
        if(preferences.getInt("FirstStart", 0) == 0) {
            // Only the very first launch grants 3 shields and 3 attacks; FirstStart then stays 1,
            // so later launches keep the stored totals.
            editor.putInt("AttacksTotal", 3);
            editor.putInt("ShieldsTotal", 3);
            editor.putInt("FirstStart", 1);
            editor.putString("GameKey","No");
        }
        // After how many games should ads been shown?
        editor.putInt("AdCountWhen", 3);
        // One apply for all the resets; the listener sees these changes but acts only if
        // "stepChanged" is already 1.
        editor.apply();

        // readFireBaseID assigns the same reference again before its queries.
        myRef = FirebaseDatabase.getInstance().getReference().child("BattleCards");

        // Get the FCM token and the server settings
        readFireBaseID();

        // Load the sounds
        sound_card = soundPool.load(this, R.raw.sound_card, 1);
        // Loading is asynchronous; a play call made before a sample has finished loading produces
        // no sound.
        sound_notification = soundPool.load(this, R.raw.sound_notification, 1);
        sound_start = soundPool.load(this, R.raw.sound_start, 1);
        sound_win = soundPool.load(this, R.raw.sound_win, 1);
        sound_loose = soundPool.load(this, R.raw.sound_loose, 1);
        sound_shield = soundPool.load(this, R.raw.sound_shield, 1);
        sound_sword = soundPool.load(this, R.raw.sound_sword, 1);
        sound_click = soundPool.load(this, R.raw.sound_click, 1);


        // Initialize buttons
        ButtonHome = findViewById(R.id.button_home);
        ButtonHelp = findViewById(R.id.button_help);
        ButtonAttack = findViewById(R.id.button_attack);
        ButtonShield = findViewById(R.id.button_shield);
        ButtonLeft = findViewById(R.id.button_left);
        ButtonRight = findViewById(R.id.button_right);
        ButtonHighScore = findViewById(R.id.button_highscore);


        // Logo image for first screen
        ImageViewLogo = findViewById(R.id.imageViewLogo);

        // Scales the counters to the screen; OpenStart repeats this on every return to the start
        // flow.
        adjustTextFonts();

        // Animation
        //-------------
        animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left);
        // animation2 is loaded here but the dealing loop uses animation1 and the logo fade uses
        // animation3.
        animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left_long);
        animation3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        //--------------

        ///////////////////////////////////////////////////
        // Button listeners
        ///////////////////////////////////////////////////

        ButtonHome.setOnClickListener((view) -> {
            // During a game the first press only shows a warning
            if (preferences.getInt("HomePressed", 0) == 0 && (preferences.getInt("step", 0) == 20 || preferences.getInt("step", 0) == 30)) {
                // Steps 20 and 30 are the in-game screens; the first press there only warns and
                // counts, so leaving a running game needs a second press.
                Toast.makeText(MainActivity.this, "" + getText(R.string.homeButton), Toast.LENGTH_SHORT).show();
                SharedPreferences.Editor editor1;
                editor1 = preferences.edit();
                editor1.putInt("HomePressed", preferences.getInt("HomePressed", 0) + 1);
                editor1.apply();
            } else {


                // Leaving a running game counts towards the interstitial ad the same way a
                // finished game does.
                if (preferences.getInt("step", 0) == 20 || preferences.getInt("step", 0) == 30) {
                    SharedPreferences.Editor editor1;
                    editor1 = preferences.edit();
                    editor1.putInt("AdCount", preferences.getInt("AdCount", 0) + 1);
                    editor1.apply();
                    // With AdCountWhen 3, the fourth counted game or abandoned game shows an ad
                    // and starts the count again at 0.
                    if (preferences.getInt("AdCount", 0) > preferences.getInt("AdCountWhen", 0)) {
                        showInterstitialAd();
                        editor1.putInt("AdCount", 0);
                        editor1.apply();
                    }
                }

                // Every running round timer is stopped before the menu is opened, or a timer
                // finishing later would jump back into the abandoned game; cTimer4 is not part of
                // this list.
                cancelTimer();
                cancelTimer2();
                cancelTimer3();
                cancelTimer5();
                TextViewCards1.setText("");
                TextViewCards2.setText("");
                TextViewCards3.setText("");
                TextViewTime.setText("");

                // The preference holds "on" when sounds are enabled; any other value, including
                // none stored, keeps the game silent.
                if (preferences.getString("sound", "").equals("on")) {
                    soundPool.play(sound_click, sound, sound, 0, 0, 1);
                }

                // Restores the plain icons, since the pressed ones may still be showing from the
                // abandoned round.
                ButtonAttack.setImageResource(R.drawable.ic_baseline_attack_24);
                ButtonShield.setImageResource(R.drawable.ic_baseline_shield_24);

                // gameStarted is no longer 0 here, so OpenStart sets step 1 and the main menu
                // opens.
                OpenStart();
                SharedPreferences.Editor editor1;
                editor1 = preferences.edit();
                // Reset so that the next game again needs two presses to be left.
                editor1.putInt("HomePressed", 0);
                editor1.apply();
            }
        });


        ButtonAttack.setOnClickListener((view) -> {
            // An attack is possible only while the game allows one ("Attacks" above 0) and none is
            // set for this round; the per-game count and the overall "AttacksTotal" credit both
            // drop at once, and "AttackSet" marks it for checkWinner.
            if (preferences.getInt("Attacks", 0) > 0 & preferences.getInt("AttackSet", 0) == 0) {
                SharedPreferences.Editor editor1;
                editor1 = preferences.edit();
                editor1.putInt("Attacks", preferences.getInt("Attacks", 0) - 1);
                editor1.putInt("AttacksTotal", preferences.getInt("AttacksTotal", 0) - 1);
                editor1.putInt("AttackSet", 1);
                editor1.apply();
                // The darker icon shows the attack is armed; startTimer restores the plain icon
                // next round.
                ButtonAttack.setImageResource(R.drawable.ic_baseline_attack2_24);
            }
        });

        ButtonShield.setOnClickListener((view) -> {
            // Mirrors the attack button for shields: one per round, taken from both the per-game
            // count and the "ShieldsTotal" credit.
            if ((preferences.getInt("Shields", 0) > 0 & preferences.getInt("ShieldSet", 0) == 0)) {
                SharedPreferences.Editor editor1;
                editor1 = preferences.edit();
                editor1.putInt("Shields", preferences.getInt("Shields", 0) - 1);
                editor1.putInt("ShieldsTotal", preferences.getInt("ShieldsTotal", 0) - 1);
                editor1.putInt("ShieldSet", 1);
                editor1.apply();
                ButtonShield.setImageResource(R.drawable.ic_baseline_shield2_24);
            }
        });

        // Step 12 with stepChanged 1 makes the listener open the help screen; HelpPage keeps its
        // current value.
        ButtonHelp.setOnClickListener((view) -> {
            SharedPreferences.Editor editor1;
            editor1 = preferences.edit();
            editor1.putInt("step", 12);
            editor1.putInt("stepChanged", 1);
            editor1.apply();
            // The page indicator reads like "1/35", using the localised slash string.
            TextViewTime.setText(preferences.getInt("HelpPage", 0) + "" + getText(R.string.slash) + "" + HelpPagesMax);

        });

        ButtonRight.setOnClickListener((view) -> {
            SharedPreferences.Editor editor1;
            editor1 = preferences.edit();
            // In help
            if (preferences.getInt("step", 0) == 12) {
                // Pages wrap: stepping right from 35 returns to page 1.
                if (preferences.getInt("HelpPage", 0) < HelpPagesMax) {
                    editor1.putInt("HelpPage", preferences.getInt("HelpPage", 0) + 1);
                } else {
                    editor1.putInt("HelpPage", 1);
                }
                editor1.apply();
                // Pages 1, 2 and 33 to 35 use the help fragment on the left; pages 3 to 32 show a
                // card fragment there instead. Example: from page 2 the right arrow goes to page
                // 3, which opens FragmentA.
                if (preferences.getInt("HelpPage", 0) < 3 || preferences.getInt("HelpPage", 0) > 32) {
                    fragmentHelpA = new FragmentHelpA();
                    openFragment(R.id.fragment1, fragmentHelpA, 0, 0, "fragmentHelpA");
                } else {
                    fragmentA = new FragmentA();

                    openFragment(R.id.fragment1, fragmentA, 0, 0, "fragmentA");
                }
                // The right-hand help fragment is always recreated so it shows the text of the new
                // page.
                fragmentHelpB = new FragmentHelpB();
                openFragment(R.id.fragment2, fragmentHelpB, 0, 0, "fragmentHelpB");
                TextViewTime.setText(preferences.getInt("HelpPage", 0) + "" + getText(R.string.slash) + "" + HelpPagesMax);
            }

            // In statistics
            if (preferences.getInt("step", 0) == 13) {

                // Statistics pages wrap the same way: 3 steps right back to 1.
                if (preferences.getInt("TopPage", 0) < TopPagesMax) {
                    editor1.putInt("TopPage", preferences.getInt("TopPage", 0) + 1);
                } else {
                    editor1.putInt("TopPage", 1);
                }

                editor1.apply();

                // Page 1 shows personal statistics; pages 2 and 3 show the high-score fragment.
                if (preferences.getInt("TopPage", 0) < 2) {
                    fragmentStatistic = new FragmentStatistic();
                    openFragment(R.id.fragment1, fragmentStatistic, 0, 0, "fragmentStatistic");
                } else {
                    fragmentHighScoreA = new FragmentHighScoreA();
                    openFragment(R.id.fragment1, fragmentHighScoreA, 0, 0, "fragmentHighScoreA");
                }

                fragmentHighScoreB = new FragmentHighScoreB();
                openFragment(R.id.fragment2, fragmentHighScoreB, 0, 0, "fragmentHighScoreB");

                TextViewTime.setText(preferences.getInt("TopPage", 0) + "" + getText(R.string.slash) + "" + TopPagesMax);
            }
        });

            // Mirror of the right arrow: stepping left from page 1 goes to the last page, 35 for
            // help or 3 for statistics.
            ButtonLeft.setOnClickListener((view) -> {
                SharedPreferences.Editor editor1;
                editor1 = preferences.edit();
                // In help
                if (preferences.getInt("step", 0) == 12) {
                    if (preferences.getInt("HelpPage", 0) > 1) {
                        editor1.putInt("HelpPage", preferences.getInt("HelpPage", 0) - 1);
                    } else {
                        editor1.putInt("HelpPage", HelpPagesMax);
                    }
                    editor1.apply();

                    // Same page-to-fragment rule as the right arrow, so both directions show
                    // identical screens for the same page.
                    if (preferences.getInt("HelpPage", 0) < 3 || preferences.getInt("HelpPage", 0) > 32) {
                        fragmentHelpA = new FragmentHelpA();
                        openFragment(R.id.fragment1, fragmentHelpA, 0, 0, "fragmentHelpA");
                    } else {
                        fragmentA = new FragmentA();

                        openFragment(R.id.fragment1, fragmentA, 0, 0, "fragmentA");
                    }
                    fragmentHelpB = new FragmentHelpB();
                    openFragment(R.id.fragment2, fragmentHelpB, 0, 0, "fragmentHelpB");
                    TextViewTime.setText(preferences.getInt("HelpPage", 0) + "" + getText(R.string.slash) + "" + HelpPagesMax);
                }

                // In statistics
                if (preferences.getInt("step", 0) == 13) {
                    if (preferences.getInt("TopPage", 0) > 1) {
                        editor1.putInt("TopPage", preferences.getInt("TopPage", 0) - 1);
                    } else {
                        editor1.putInt("TopPage", TopPagesMax);
                    }

                    editor1.apply();

                    if (preferences.getInt("TopPage", 0) < 2) {
                        fragmentStatistic = new FragmentStatistic();
                        openFragment(R.id.fragment1, fragmentStatistic, 0, 0, "fragmentStatistic");
                    } else {
                        fragmentHighScoreA = new FragmentHighScoreA();
                        openFragment(R.id.fragment1, fragmentHighScoreA, 0, 0, "fragmentHighScoreA");
                    }

                    fragmentHighScoreB = new FragmentHighScoreB();
                    openFragment(R.id.fragment2, fragmentHighScoreB, 0, 0, "fragmentHighScoreB");
                    TextViewTime.setText(preferences.getInt("TopPage", 0) + "" + getText(R.string.slash) + "" + TopPagesMax);
                }
            });


        // Five independent one-shot queries fill five high-score lists; each answers on its own,
        // and they may return in any order.
        ButtonHighScore.setOnClickListener((view) -> {
            // Get the high score lists (top 10 of each category)

            // Highscore alltime
            myRef.child("Player").orderByChild("iPlayedWin").limitToLast(10).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    StringBuilder wins = new StringBuilder();
                    StringBuilder names = new StringBuilder();
                    StringBuilder rates = new StringBuilder();

                    // insert(0, ...) prepends each entry, turning the ascending result into a
                    // descending list: with wins 3, 7 and 12 the stored text reads 12, 7, 3, one
                    // per line.
                    for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                        names.insert(0, childSnapshot.child("iPlayerName").getValue(String.class) + "\n");
                        wins.insert(0, childSnapshot.child("iPlayedWin").getValue(Integer.class) + "\n");
                        // The rate gets a percent sign so the fragment can show the three lists
                        // side by side line by line.
                        rates.insert(0, childSnapshot.child("iPlayedRate").getValue(Integer.class) + "%\n");
                    }
                    SharedPreferences.Editor editor;
                    editor = preferences.edit();
                    // The three texts are stored under matching keys for the high-score fragments
                    // to read; the same pattern repeats below for online and the three offline
                    // difficulties.
                    editor.putString("hPlayedWinName", names.toString());
                    editor.putString("hPlayedWin", wins.toString());
                    editor.putString("hPlayedWinRate", rates.toString());
                    editor.apply();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
            // Highscore Online
            myRef.child("Player").orderByChild("iOnlineWin").limitToLast(10).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    StringBuilder wins = new StringBuilder();
                    StringBuilder names = new StringBuilder();
                    StringBuilder rates = new StringBuilder();

                    for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                        names.insert(0, childSnapshot.child("iPlayerName").getValue(String.class) + "\n");
                        wins.insert(0, childSnapshot.child("iOnlineWin").getValue(Integer.class) + "\n");
                        rates.insert(0, childSnapshot.child("iOnlineRate").getValue(Integer.class) + "%\n");
                    }
                    SharedPreferences.Editor editor;
                    editor = preferences.edit();
                    editor.putString("hOnlineWinName", names.toString());
                    editor.putString("hOnlineWin", wins.toString());
                    editor.putString("hOnlineWinRate", rates.toString());
                    editor.apply();

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
            // Highscore Offline 1
            myRef.child("Player").orderByChild("iOffline1Win").limitToLast(10).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    StringBuilder wins = new StringBuilder();
                    StringBuilder names = new StringBuilder();
                    StringBuilder rates = new StringBuilder();

                    for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                        names.insert(0, childSnapshot.child("iPlayerName").getValue(String.class) + "\n");
                        wins.insert(0, childSnapshot.child("iOffline1Win").getValue(Integer.class) + "\n");
                        rates.insert(0, childSnapshot.child("iOffline1Rate").getValue(Integer.class) + "%\n");
                    }
                    SharedPreferences.Editor editor;
                    editor = preferences.edit();
                    editor.putString("hOffline1WinName", names.toString());
                    editor.putString("hOffline1Win", wins.toString());
                    editor.putString("hOffline1WinRate", rates.toString());
                    editor.apply();

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
            // Highscore Offline 2
            myRef.child("Player").orderByChild("iOffline2Win").limitToLast(10).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    StringBuilder wins = new StringBuilder();
                    StringBuilder names = new StringBuilder();
                    StringBuilder rates = new StringBuilder();

                    for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                        names.insert(0, childSnapshot.child("iPlayerName").getValue(String.class) + "\n");
                        wins.insert(0, childSnapshot.child("iOffline2Win").getValue(Integer.class) + "\n");
                        rates.insert(0, childSnapshot.child("iOffline2Rate").getValue(Integer.class) + "%\n");
                    }
                    SharedPreferences.Editor editor;
                    editor = preferences.edit();
                    editor.putString("hOffline2WinName", names.toString());
                    editor.putString("hOffline2Win", wins.toString());
                    editor.putString("hOffline2WinRate", rates.toString());
                    editor.apply();

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
            // Highscore Offline 3
            myRef.child("Player").orderByChild("iOffline3Win").limitToLast(10).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    StringBuilder wins = new StringBuilder();
                    StringBuilder names = new StringBuilder();
                    StringBuilder rates = new StringBuilder();

                    for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                        names.insert(0, childSnapshot.child("iPlayerName").getValue(String.class) + "\n");
                        wins.insert(0, childSnapshot.child("iOffline3Win").getValue(Integer.class) + "\n");
                        rates.insert(0, childSnapshot.child("iOffline3Rate").getValue(Integer.class) + "%\n");
                    }
                    SharedPreferences.Editor editor;
                    editor = preferences.edit();
                    editor.putString("hOffline3WinName", names.toString());
                    editor.putString("hOffline3Win", wins.toString());
                    editor.putString("hOffline3WinRate", rates.toString());
                    editor.apply();

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });

            // The statistics screen is opened right away, before the five queries have answered;
            // their results reach it only through the stored preference texts.
            SharedPreferences.Editor editor1;
            editor1 = preferences.edit();
            editor1.putInt("step", 13);
            editor1.putInt("stepChanged", 1);
            editor1.apply();
            TextViewTime.setText(preferences.getInt("TopPage", 0) + "" + getText(R.string.slash) + "" + TopPagesMax);
        });

    }
    ///////// END OF PROGRAM START ////////

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Start the game flow once the window is shown
        if (hasFocus && gameStarted == 0) {
            // Runs once: OpenStart sets gameStarted to 1, so later focus changes do not restart
            // the logo screen.
            OpenStart();
        }
    }




    ///////////////////////////////////////////
    /// Open Fragment                       ///
    ///////////////////////////////////////////

    public void openFragment(int containerId, Fragment selected, int enter, int exit, String tag) {
        // commitAllowingStateLoss lets transactions run even after the state has been saved, as
        // can happen from timer callbacks; passing 0 for enter and exit means no animation.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(enter, exit)
                .replace(containerId, selected, tag).commitAllowingStateLoss();
    }



    ///////////////////////////////////////////
    /// Give cards                          ///
    ///////////////////////////////////////////


    public void giveCards() {

        // Each call runs the slide animation once and counts the run; four runs make one dealt
        // card.
        TextViewHide.startAnimation(animation1);
        AnimationFinished = AnimationFinished + 1;

        // Repeat method after animation finished
        animation1.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation a) {
            }

            public void onAnimationRepeat(Animation a) {
            }

            public void onAnimationEnd(Animation a) {
                // The slide animation runs four times per dealt card. Only the fourth run deals,
                // and dealCard resets the counter to 0.
                if (AnimationFinished == 4) {
                    dealCard();
                }

                // Re-triggers itself until cardsDealt reaches 15 (MaxCards/2). The listener is replaced
                // on each call, so only one is active.
                if (cardsDealt < MaxCards / 2) {
                    giveCards();
                }
            }
        });
    }



    ///////////////////////////////////////////
    /// Deal a card                         ///
    ///////////////////////////////////////////

    public void dealCard() {
        // New fragment instances are needed so the left and right panels rebuild with the card
        // just stored under "x".
        fragmentA = new FragmentA();
        fragmentB2 = new FragmentB2();
        cardsDealt++;

        // Cards are dealt from the last one to the first one
        dealtCard = preferences.getInt("Player1Card" + (MaxCards / 2 + 1 - cardsDealt), 0);

        // Restarts the count of four slide runs for the next card.
        AnimationFinished = 0;

        preferences = getSharedPreferences("PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = preferences.edit();
        // "x" is the card the fragments show while dealing.
        editor.putInt("x", dealtCard);

        // Both piles grow together during dealing, from 1 to 15, and the draw pile stays empty.
        editor.putInt("Player1Cards", cardsDealt);
        editor.putInt("Player2Cards", cardsDealt);
        editor.putInt("Player0Cards", 0);

        TextViewCards1.setText(cardsDealt + "");
        TextViewCards2.setText(cardsDealt + "");

        // loadStep 0 lets the fragments know they are shown during dealing rather than in a round
        // result (20) or next round (30).
        editor.putInt("loadStep", 0);
        editor.apply();

        // Play card flip sound
        if (preferences.getString("sound", "").equals("on")) {
            soundPool.play(sound_card, sound, sound, 0, 0, 1);
        }

        // Left card slides in from the left, right panel from the right.
        openFragment(R.id.fragment1, fragmentA, R.anim.slide_in_left, 0, "fragmentA");

        openFragment(R.id.fragment2, fragmentB2, R.anim.slide_in_right, 0, "fragmentB2");

        // start playing
        if (cardsDealt == MaxCards / 2) {
            // The deal ends when both piles hold 15 cards; writeData uploads the counters that
            // countGame raised at step 10, then the first turn timer starts.
            writeData();
            // When "PlayerNext" equals "WhichPlayer", this device moves first and its own name is
            // announced; otherwise the opponent's.
            if (preferences.getInt("PlayerNext", 0) == preferences.getInt("WhichPlayer", 0)) {
                Toast.makeText(MainActivity.this, preferences.getString("PlayerAName", "") + " " + getText(R.string.begins), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MainActivity.this, preferences.getString("PlayerBName", "")+ " " + getText(R.string.begins), Toast.LENGTH_SHORT).show();
            }
            // startTimer begins round play; the round key "GameRound" is not changed here.
            startTimer();
        }
    }



    ///////////////////////////////////////////
    /// On stop                             ///
    /// Kill timer                          ///
    ///////////////////////////////////////////

    @Override
    public void onStop() {
        // Round timers are stopped so no callback changes the game while the activity is not
        // visible.
        cancelTimer();
        cancelTimer2();
        cancelTimer3();
        cancelTimer5();

        // Without a token the path would point at the whole "UsersWait" node, so nothing is
        // written then; the status write is followed by removing this device's entry.
        if (!fireBaseID.equals("")) {
            myRef.child("UsersWait").child(fireBaseID).child("Status").setValue("onStop");
            myRef.child("UsersWait").child(fireBaseID).removeValue();
        }
        super.onStop();
    }



    ///////////////////////////////////////////
    /// onRestart                           ///
    /// In case of minimizing etc           ///
    ///////////////////////////////////////////

    @Override
    protected void onRestart() {
        // Returning from the background always goes to the main menu, since gameStarted is no
        // longer 0 and OpenStart then sets step 1.
        OpenStart();

        super.onRestart();

    }



    ///////////////////////////////////////////
    /// On destroy                          ///
    /// Kill timer                          ///
    ///////////////////////////////////////////

    @Override
    public void onDestroy() {
        // Same waiting-room cleanup as onStop, guarded by the token for the same reason.
        if (!fireBaseID.equals("")) {
            myRef.child("UsersWait").child(fireBaseID).child("Status").setValue("onDestroy");
            myRef.child("UsersWait").child(fireBaseID).removeValue();
        }
        preferences = getSharedPreferences("PREFS", MODE_PRIVATE);
        // The listener must be removed here, or the preference store would keep calling a
        // destroyed activity.
        preferences.unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
        cancelTimer();
        cancelTimer2();
        cancelTimer3();
        cancelTimer5();
        // Allow the screen to turn off again
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onDestroy();

    }

    ///////////////////////////////////////////
    /// Open GameStart  - Procedure steps   ///
    /// Step 0 will start 1st-time          ///
    /// any other screen recreated          ///
    ///////////////////////////////////////////

    public void OpenStart() {

        // Font scaling is redone because the configuration may have changed while the activity was
        // away.
        adjustTextFonts();

        preferences = getSharedPreferences("PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // Store ID for settings menu
        if (!fireBaseID.equals("")) {
            // The settings fragment reads the token from this key; an empty token is never stored.
            editor.putString("FireBaseID", fireBaseID);
        }


        // Procedure steps
        if (gameStarted == 0) {
            // Step 0 shows the logo once per launch; every later call, from the home button or
            // onRestart, goes straight to the menu at step 1.
            editor.putInt("step", 0);
            gameStarted = 1;
        } else {
            editor.putInt("step", 1);
            gameStarted = 2;
        }

        // Without this flag the step listener ignores the step change.
        editor.putInt("stepChanged", 1);
        editor.apply();

        // Offline / Online mode -- What's active?
        OnlineStarted = preferences.getInt("onlineStarted", 0);
        OfflineStarted = preferences.getInt("offlineStarted", 0);

    }


    ///////////////////////////////////////////
    /// Start Timer                         ///
    ///////////////////////////////////////////

    void startTimer() {

        // Dim the button that can't be used in this round
        if (preferences.getInt("PlayerNext", 0) == preferences.getInt("WhichPlayer", 0)) {
            // Only one of the two buttons is usable per round: the attacker may attack, the
            // defender may shield, and the other button is dimmed from the start.
            ButtonShield.setImageAlpha(50);
        }

        if (preferences.getInt("PlayerNext", 0) != preferences.getInt("WhichPlayer", 0)) {
            ButtonAttack.setImageAlpha(50);
        }


        // Restores the unpressed icons left over from the previous round.
        ButtonAttack.setImageResource(R.drawable.ic_baseline_attack_24);
        ButtonShield.setImageResource(R.drawable.ic_baseline_shield_24);

        ButtonShield.setVisibility(View.VISIBLE);
        ButtonAttack.setVisibility(View.VISIBLE);

        // Help and high scores are hidden during a round so their steps cannot interrupt the timer
        // chain.
        ButtonHelp.setVisibility(View.GONE);
        ButtonHighScore.setVisibility(View.GONE);
        TextViewShields.setVisibility(View.VISIBLE);
        TextViewAttacks.setVisibility(View.VISIBLE);

        // A new round starts a new count of expired resolution polls.
        RepeatValue = 0;

        // Stops the previous round's poll and result timers before the new turn timer starts.
        cancelTimer2();
        cancelTimer3();


        ////////////////////
        ///// TIMER   //////
        ////////////////////
        preferences = getSharedPreferences("PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // FieldSelect 0 means no field chosen yet; TimerFinished 0 allows the attack and shield
        // buttons again.
        editor.putInt("FieldSelect", 0);

        editor.putInt("TimerFinished",0);
        editor.apply();

        // Ten seconds with a tick each second; the buttons and counters are refreshed on every
        // tick, since they depend on preferences changed by the fragments and the buttons.
        cTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                preferences = getSharedPreferences("PREFS", MODE_PRIVATE);
                // The display shows one less than the whole seconds left: with 9500 ms left it
                // shows 8, and in the last second the value is -1 and is shown as 0.
                long value = millisUntilFinished / 1000 - 1;
                int remainingTime = (int) value;

                if (remainingTime < 0) {
                    remainingTime = 0;
                }

                TextViewTime.setText(String.valueOf(remainingTime));
                TextViewAttacks.setText(String.valueOf(preferences.getInt("Attacks", 0)));
                TextViewShields.setText(String.valueOf(preferences.getInt("Shields", 0)));

                // Online-Mode: send the selected field as soon as it is chosen
                if(preferences.getInt("FieldSelect", 0) != 0 && preferences.getInt("onlineStarted", 0) == 1){
                    // In online mode, once a field is chosen locally, the round number and field
                    // are resent on each tick until the timer ends, so the other device can pick
                    // them up early.
                    myRef.child("Games").child(preferences.getString("GameKey", "")).child("Data").child("RoundFinishedSet").setValue(preferences.getInt("GameRound", 0));
                    myRef.child("Games").child(preferences.getString("GameKey", "")).child("Data").child("FieldSelect").setValue(preferences.getInt("FieldSelect", 0));
                }

                // play sound
                if (preferences.getString("sound", "").equals("on") && value == 3) {
                    // only if it's this player's turn and no field is chosen yet
                    if (preferences.getInt("PlayerNext", 0) == preferences.getInt("WhichPlayer", 0)) {
                        if(preferences.getInt("FieldSelect", 0)==0){
                            soundPool.play(sound_notification, sound, sound, 0, 0, 1);
                        }
                    }
                }

                //Attack enable
                if (preferences.getInt("TimerFinished", 0) == 0 && (preferences.getInt("Attacks", 0) > 0 && (preferences.getInt("PlayerNext", 0) == preferences.getInt("WhichPlayer", 0)))){
                    // The attack button works only for the attacker, with attacks left, before the
                    // timer has finished.
                    ButtonAttack.setEnabled(true);
                    ButtonAttack.setImageAlpha(255);
                    TextViewAttacks.setAlpha(1);
                } else {
                    // An armed attack keeps full opacity so the player still sees it is set;
                    // otherwise the disabled button is dimmed.
                    ButtonAttack.setEnabled(false);
                    if (preferences.getInt("AttackSet", 0) != 1) {
                        ButtonAttack.setImageAlpha(50);
                    }
                    TextViewAttacks.setAlpha(0.3f);
                }
                //Shield enable
                if (preferences.getInt("TimerFinished", 0) == 0 && (preferences.getInt("Shields", 0) > 0 && (preferences.getInt("PlayerNext", 0) != preferences.getInt("WhichPlayer", 0)))) {
                    // Shields are the defender's counterpart: enabled only when this device is not
                    // the one moving.
                    ButtonShield.setEnabled(true);
                    ButtonShield.setImageAlpha(255);
                    TextViewShields.setAlpha(1);
                } else {
                    ButtonShield.setEnabled(false);
                    if (preferences.getInt("ShieldSet", 0) != 1) {
                        ButtonShield.setImageAlpha(50);
                    }
                    TextViewShields.setAlpha(0.3f);
                }
            }

            @Override
            public void onFinish() {
                preferences = getSharedPreferences("PREFS", MODE_PRIVATE);

                // The moment for attack and shield has passed, so both buttons are locked before
                // the results are sent.
                ButtonAttack.setEnabled(false);
                ButtonShield.setEnabled(false);

                // Synchronize the selected field among players
                if(preferences.getInt("FieldSelect", 0) != 0 && preferences.getInt("TimerFinished", 0) == 0 && preferences.getInt("PlayerNext", 0) == preferences.getInt("WhichPlayer", 0) && preferences.getInt("onlineStarted", 0) == 1){
                    // Repeats the field write one last time when the attacker chose a field,
                    // guarded by TimerFinished so it happens once per round.
                    myRef.child("Games").child(preferences.getString("GameKey", "")).child("Data").child("RoundFinishedSet").setValue(preferences.getInt("GameRound", 0));
                    myRef.child("Games").child(preferences.getString("GameKey", "")).child("Data").child("FieldSelect").setValue(preferences.getInt("FieldSelect", 0));
                }

                // Send the shield state of the defending player
                if(preferences.getInt("TimerFinished", 0) == 0 && preferences.getInt("PlayerNext", 0) != preferences.getInt("WhichPlayer", 0) && preferences.getInt("onlineStarted", 0) == 1){
                    // Only the defender writes ShieldSet and only the attacker writes AttackSet,
                    // so the two devices never overwrite each other's choice.
                    myRef.child("Games").child(preferences.getString("GameKey", "")).child("Data").child("ShieldSet").setValue(preferences.getInt("ShieldSet", 0));
                }

                // Send the attack state of the active player
                if(preferences.getInt("TimerFinished", 0) == 0 && preferences.getInt("PlayerNext", 0) == preferences.getInt("WhichPlayer", 0) && preferences.getInt("onlineStarted", 0) == 1) {
                    myRef.child("Games").child(preferences.getString("GameKey", "")).child("Data").child("AttackSet").setValue(preferences.getInt("AttackSet", 0));
                }

                // Online: the active player didn't choose a field, so pick a random one
                if(preferences.getInt("TimerFinished", 0) == 0 && preferences.getInt("PlayerNext", 0) == preferences.getInt("WhichPlayer", 0) && preferences.getInt("onlineStarted", 0) == 1 && preferences.getInt("FieldSelect", 0) == 0) {
                    // nextInt(4) + 1 gives a field from 1 to 4 with equal chance.
                    int field = new Random().nextInt(4)+1;
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("FieldSelect",field);
                    editor.apply();
                    myRef.child("Games").child(preferences.getString("GameKey", "")).child("Data").child("RoundFinishedSet").setValue(preferences.getInt("GameRound", 0));
                    myRef.child("Games").child(preferences.getString("GameKey", "")).child("Data").child("FieldSelect").setValue(preferences.getInt("FieldSelect", 0));
                }

                // Offline-Mode: choose the field if none is selected
                if(preferences.getInt("TimerFinished", 0) == 0 && preferences.getInt("offlineStarted", 0) == 1) {

                    // In offline mode the computer needs a field whenever nobody picked one; an
                    // existing choice is just copied into the FieldSelect text.
                    if (preferences.getInt("FieldSelect", 0) == 0) {

                        if (preferences.getInt("PlayerNext", 0) == preferences.getInt("WhichPlayer", 0)){
                            // When this device is the attacker and let the time run out, a random
                            // field is taken for it.
                            int field = new Random().nextInt(4) + 1;
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putInt("FieldSelect", field);
                            FieldSelect = "" + field;
                            editor.apply();
                        } else {
                            // The computer is the attacker here: values are reset so the four
                            // fields can be ranked again from scratch for this round.
                            sortV[1] = 0;
                            sortV[2] = 0;
                            sortV[3] = 0;
                            sortV[4] = 0;
                            // x2 is the opponent's card, which is the computer's card in offline
                            // mode, so the ranking is by the value of the computer's own card on
                            // each field.
                            x2 = "" + preferences.getInt("Player2Card" + preferences.getInt("GameRound", 0), 0);

                            // sort[1]-sort[4]: fields ordered by the value of the enemy card
                            // sortV[1]-sortV[4]: corresponding values

                            if (cardValue(Field1, x2) >= sortV[1]) {
                                // A value at least as high as the current top moves every ranked
                                // field down one slot and takes slot 1; the lower branches insert
                                // further down in the same way.
                                sort[4] = sort[3];
                                sort[3] = sort[2];
                                sort[2] = sort[1];
                                sort[1] = 1;
                                sortV[4] = sortV[3];
                                sortV[3] = sortV[2];
                                sortV[2] = sortV[1];
                                sortV[1] = cardValue(Field1, x2);
                            } else if (cardValue(Field1, x2) >= sortV[2]) {
                                sort[4] = sort[3];
                                sort[3] = sort[2];
                                sort[2] = 1;
                                sortV[4] = sortV[3];
                                sortV[3] = sortV[2];
                                sortV[2] = cardValue(Field1, x2);
                            } else if (cardValue(Field1, x2) >= sortV[3]) {
                                sort[4] = sort[3];
                                sort[3] = 1;
                                sortV[4] = sortV[3];
                                sortV[3] = cardValue(Field1, x2);
                            } else if (cardValue(Field1, x2) < sortV[3]) {
                                sort[4] = 1;
                            }
                            // Fields 2, 3 and 4 are inserted with the same rules, so higher card
                            // values end up in the lower slot numbers and slot 4 receives the
                            // lowest values.
                            if (cardValue(Field2, x2) >= sortV[1]) {
                                sort[4] = sort[3];
                                sort[3] = sort[2];
                                sort[2] = sort[1];
                                sort[1] = 2;
                                sortV[4] = sortV[3];
                                sortV[3] = sortV[2];
                                sortV[2] = sortV[1];
                                sortV[1] = cardValue(Field2, x2);
                            } else if (cardValue(Field2, x2) >= sortV[2]) {
                                sort[4] = sort[3];
                                sort[3] = sort[2];
                                sort[2] = 2;
                                sortV[4] = sortV[3];
                                sortV[3] = sortV[2];
                                sortV[2] = cardValue(Field2, x2);
                            } else if (cardValue(Field2, x2) >= sortV[3]) {
                                sort[4] = sort[3];
                                sort[3] = 2;
                                sortV[4] = sortV[3];
                                sortV[3] = cardValue(Field2, x2);
                            } else if (cardValue(Field2, x2) < sortV[3]) {
                                sort[4] = 2;
                            }
                            if (cardValue(Field3, x2) >= sortV[1]) {
                                sort[4] = sort[3];
                                sort[3] = sort[2];
                                sort[2] = sort[1];
                                sort[1] = 3;
                                sortV[4] = sortV[3];
                                sortV[3] = sortV[2];
                                sortV[2] = sortV[1];
                                sortV[1] = cardValue(Field3, x2);
                            } else if (cardValue(Field3, x2) >= sortV[2]) {
                                sort[4] = sort[3];
                                sort[3] = sort[2];
                                sort[2] = 3;
                                sortV[4] = sortV[3];
                                sortV[3] = sortV[2];
                                sortV[2] = cardValue(Field3, x2);
                            } else if (cardValue(Field3, x2) >= sortV[3]) {
                                sort[4] = sort[3];
                                sort[3] = 3;
                                sortV[4] = sortV[3];
                                sortV[3] = cardValue(Field3, x2);
                            } else if (cardValue(Field3, x2) < sortV[3]) {
                                sort[4] = 3;
                            }
                            if (cardValue(Field4, x2) >= sortV[1]) {
                                sort[4] = sort[3];
                                sort[3] = sort[2];
                                sort[2] = sort[1];
                                sort[1] = 4;
                                sortV[4] = sortV[3];
                                sortV[3] = sortV[2];
                                sortV[2] = sortV[1];
                                sortV[1] = cardValue(Field4, x2);
                            } else if (cardValue(Field4, x2) >= sortV[2]) {
                                sort[4] = sort[3];
                                sort[3] = sort[2];
                                sort[2] = 4;
                                sortV[4] = sortV[3];
                                sortV[3] = sortV[2];
                                sortV[2] = cardValue(Field4, x2);
                            } else if (cardValue(Field4, x2) >= sortV[3]) {
                                sort[4] = sort[3];
                                sort[3] = 4;
                                sortV[4] = sortV[3];
                                sortV[3] = cardValue(Field4, x2);
                            } else if (cardValue(Field4, x2) < sortV[3]) {
                                sort[4] = 4;
                            }


                            // The computer player chooses a field depending on the difficulty mode
                            int field = 1;

                            // field stays 1 if "mode" is not 1, 2 or 3.
                            Random random = new Random();

                            // Train
                            if (preferences.getInt("mode", 0) == 1) {
                                // Train picks slot 2, 3 or 4 at random: nextInt(3) + 1 is 1 to 3,
                                // plus 1 gives the slot.
                                field = random.nextInt(3) + 1;
                                field = sort[field + 1];
                            }

                            // Normal
                            if (preferences.getInt("mode", 0) == 2) {
                                // Normal picks slot 3 or 4 at random.
                                field = random.nextInt(2) + 1;
                                field = sort[field + 2];

                            }
                            // Expert
                            if (preferences.getInt("mode", 0) == 3) {
                                // nextInt(1) always returns 0, so Expert always takes slot 4, the
                                // field where the computer's card ranks lowest; a lower value wins
                                // in checkWinner.
                                field = random.nextInt(1) + 1;
                                field = sort[field + 3];

                            }
                            SharedPreferences.Editor editor = preferences.edit();

                            // The chosen field is written to the preferences for the fragments and
                            // to the FieldSelect text for checkWinner.
                            editor.putInt("FieldSelect", field);

                            FieldSelect = "" + field;
                            editor.apply();


                        }
                    }
                    else {
                        // The offline choice made by the player is copied so checkWinner sees it.
                        FieldSelect = "" + preferences.getInt("FieldSelect", 0);
                    }


                }


                SharedPreferences.Editor editor = preferences.edit();
                // mark timer finished

                editor.putInt("TimerFinished",1);
                // TimerFinished 1 keeps the later ticks and any late button press from enabling
                // attack or shield again and blocks repeated writes for this round.
                editor.apply();

                // Rebuilding both panels shows the final choice of the round before the resolution
                // starts.
                fragmentA = new FragmentA();
                fragmentB2 = new FragmentB2();
                openFragment(R.id.fragment1, fragmentA, 0, 0, "fragmentA");
                openFragment(R.id.fragment2, fragmentB2, 0, 0, "fragmentB2");
                // The turn ends here and the decision phase begins.
                startTimer2();
            }
        }.start();
    }
    ///////////////////////////////////////////
    /// Start Timer2                        ///
    ///////////////////////////////////////////
    // Timer-2 = Set1 vs. Set2 and check winner
    void startTimer2() {
        // The turn timer and an earlier result timer must not run while the round is being
        // decided.
        cancelTimer();
        cancelTimer3();
        preferences = getSharedPreferences("PREFS", MODE_PRIVATE);

        // Polls three times per three-second run; onFinish restarts it, so it keeps polling until
        // checkWinner cancels it.
        cTimer2 = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                preferences = getSharedPreferences("PREFS", MODE_PRIVATE);

                // One dot marks the waiting phase; startTimer3 shows two.
                TextViewTime.setText(".");
                // ONLINE-MODE
                if (preferences.getInt("onlineStarted", 0) == 1 && isInternetAvailable()) {

                    // Receive the round data from FireBase
                    myRef.child("Games").child(preferences.getString("GameKey", "")).child("Data").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                            // Without the node nothing happens this tick and the next tick asks
                            // again.
                            if (dataSnapshot.exists()) {
                                String RoundFinishedSet, Round, RoundFinishedSetP1, RoundFinishedSetP2;
                                SharedPreferences.Editor editor1;

                                // Each value becomes text so numbers and text compare alike: a
                                // round stored as the number 3 and one stored as the text "3" both
                                // give "3". A missing child makes requireNonNull throw inside the
                                // callback.
                                RoundFinishedSet = String.valueOf(Objects.requireNonNull(dataSnapshot.child("RoundFinishedSet").getValue()));
                                Round = String.valueOf(Objects.requireNonNull(dataSnapshot.child("Round").getValue()));
                                RoundFinishedSetP1 = String.valueOf(Objects.requireNonNull(dataSnapshot.child("RoundFinishedSetP1").getValue()));
                                RoundFinishedSetP2 = String.valueOf(Objects.requireNonNull(dataSnapshot.child("RoundFinishedSetP2").getValue()));
                                ShieldSet = String.valueOf(Objects.requireNonNull(dataSnapshot.child("ShieldSet").getValue()));
                                AttackSet = String.valueOf(Objects.requireNonNull(dataSnapshot.child("AttackSet").getValue()));
                                FieldSelect = String.valueOf(Objects.requireNonNull(dataSnapshot.child("FieldSelect").getValue()));

                                // The active player writes the round and field until the server has them
                                if (preferences.getInt("PlayerNext", 0) == preferences.getInt("WhichPlayer", 0) && !RoundFinishedSet.equals(Round) && !RoundFinishedSetP1.equals(Round)) {
                                    // The attacker resends round and field as long as neither the
                                    // server round marker nor player 1's confirmation has reached
                                    // the current round.
                                    myRef.child("Games").child(preferences.getString("GameKey", "")).child("Data").child("RoundFinishedSet").setValue(preferences.getInt("GameRound", 0));
                                    myRef.child("Games").child(preferences.getString("GameKey", "")).child("Data").child("FieldSelect").setValue(preferences.getInt("FieldSelect", 0));
                                }


                                // Round finished: each player confirms it and reads the cards of the round
                                if (RoundFinishedSet.equals(Round)) {
                                    // Once the server marks the round as finished, each device
                                    // confirms under its own key, P1 or P2, and loads both cards
                                    // of that round from its local card keys.
                                    if (preferences.getInt("WhichPlayer", 0) == 1) {
                                        myRef.child("Games").child(preferences.getString("GameKey", "")).child("Data").child("RoundFinishedSetP1").setValue(preferences.getInt("GameRound", 0));

                                        x1 = "" + preferences.getInt("Player1Card" + Round, 0);
                                        x2 = "" + preferences.getInt("Player2Card" + Round, 0);
                                    }
                                    if (preferences.getInt("WhichPlayer", 0) == 2) {
                                        myRef.child("Games").child(preferences.getString("GameKey", "")).child("Data").child("RoundFinishedSetP2").setValue(preferences.getInt("GameRound", 0));
                                        x1 = "" + preferences.getInt("Player1Card" + Round, 0);
                                        x2 = "" + preferences.getInt("Player2Card" + Round, 0);
                                    }
                                }
                                // Both players confirmed the round
                                if (RoundFinishedSetP1.equals(RoundFinishedSetP2) & RoundFinishedSetP1.equals(Round)) {
                                    // Both confirmations match the round: the server's attack and
                                    // shield flags replace the local ones, so both devices decide
                                    // the round with the same values.
                                    editor1 = preferences.edit();
                                    editor1.putInt("ShieldSet", Integer.parseInt(ShieldSet));
                                    editor1.putInt("AttackSet", Integer.parseInt(AttackSet));
                                    editor1.apply();

                                    // checkWinner cancels this timer, which ends the polling for
                                    // the round.
                                    checkWinner();
                                }
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                        }
                    });

                }

                // OFFLINE-MODE
                // The computer player may use a shield or an attack
                if(preferences.getInt("offlineStarted",0)==1){
                    // In offline mode both cards come straight from the local card keys of the
                    // current round.
                    x1 = "" + preferences.getInt("Player1Card" + preferences.getInt("GameRound", 0), 0);
                    x2 = "" + preferences.getInt("Player2Card" + preferences.getInt("GameRound", 0), 0);
                    SharedPreferences.Editor editor1;
                    editor1 = preferences.edit();

                    // One roll of 0 to 99 per tick decides the computer's reaction: with KiShield
                    // 2 a shield is used when the roll is below 6, a chance of 6 in 100 per tick.
                    int roll = new Random().nextInt(100);
                    // The computer defends with a shield only when this device is the attacker;
                    // each use lowers its stock by one.
                    if (preferences.getInt("PlayerNext", 0) == preferences.getInt("WhichPlayer", 0) && preferences.getInt("KiShield", 0) > 0 && roll < preferences.getInt("KiShield",0)*3){
                        editor1.putInt("ShieldSet",1);
                        editor1.putInt("KiShield",preferences.getInt("KiShield",0)-1);
                        editor1.apply();
                    }

                    // When this device defends, the computer may attack instead; the two
                    // conditions exclude each other, so at most one of them fires per tick.
                    if (preferences.getInt("PlayerNext", 0) != preferences.getInt("WhichPlayer", 0) && preferences.getInt("KiAttack", 0) > 0 && roll < preferences.getInt("KiAttack",0)*3){
                        editor1.putInt("AttackSet",1);
                        editor1.putInt("KiAttack",preferences.getInt("KiAttack",0)-1);
                        editor1.apply();
                    }
                    // Offline rounds are decided on the first tick, since checkWinner cancels this
                    // timer.
                    checkWinner();


                }


            }

            @Override
            public void onFinish() {
                // Reaching onFinish means the round was not decided in three seconds.
                RepeatValue++;

                // After five expiries, about fifteen seconds, the player is warned once that the
                // opponent is not answering.
                if(RepeatValue == 5) {
                    Toast.makeText(MainActivity.this, getText(R.string.connectionLost) + " " + preferences.getString("PlayerBName", "Player B") , Toast.LENGTH_SHORT).show();
                }

                // The game continues against the Expert computer (mode 3) under the offline name.
                // "onlineLost" makes a later win count as an online win in countWin.
                if(RepeatValue > 10){
                    // Fall back to offline mode
                    SharedPreferences.Editor editor = preferences.edit();
                    // "onlineLost" lets a later win still count as an online win; countWin also
                    // leaves the offline win counters alone then.
                    if(preferences.getInt("onlineStarted", 0) == 1) {
                        editor.putInt("onlineLost", 1);
                    }

                    // Switches the game to offline mode, so the next tick decides the round
                    // locally.
                    editor.putInt("offlineStarted", 1);
                    editor.putInt("onlineStarted", 0);
                    Toast.makeText(MainActivity.this, getText(R.string.connectionLost) + " " + preferences.getString("PlayerBName", "Player B") + "\n" + getText(R.string.connectionLost2), Toast.LENGTH_SHORT).show();
                    editor.putInt("mode", 3);
                    // The opponent's name changes to the mode 3 computer name, both for display
                    // and for the saved name.
                    editor.putString("PlayerBName", getText(R.string.offlineName3) + "");
                    editor.putString("PlayerBNameSave", getText(R.string.offlineName3) + "");
                    editor.apply();

                }


                // Restarting keeps the poll running until a decision cancels it.
                startTimer2();
            }
        }.start();
    }


    /**
     * Decides one round from x1, x2, FieldSelect and the attack and shield flags, stores "Winner"
     * (0 draw, 1 this device, 2 the opponent) and sets step 20, which makes the step listener show
     * the result and start startTimer3.
     */
    void checkWinner(){
        preferences = getSharedPreferences("PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = preferences.edit();
        editor.putInt("step", 20);
        editor.putInt("stepChanged", 1);
        // FieldSelect must hold a number here; text such as "null" would make parseInt throw.
        editor.putInt("FieldSelect", Integer.parseInt(FieldSelect));
        //////// SHIELD and SWORD CALCULATIONS /////////////
        // SwordPlus is subtracted from card x1, ShieldPlus from card x2
        int ShieldPlus = 0;
        int SwordPlus = 0;

        // Attack and shield always lower a card's value by 10, and the lower value wins the round:
        // this device's attack lowers its own card, an opponent's shield lowers the opponent's
        // card.
        if (preferences.getInt("PlayerNext", 0) == preferences.getInt("WhichPlayer", 0)) {
            if (preferences.getInt("AttackSet", 0) == 1) {
                SwordPlus = 10;

            }
            if (preferences.getInt("ShieldSet", 0) == 1) {
                // The third icon shows that the opponent's shield was used in this round.
                ButtonShield.setImageResource(R.drawable.ic_baseline_shield3_24);
                ButtonShield.setImageAlpha(255);
                if (preferences.getString("sound", "").equals("on")) {
                    soundPool.play(sound_shield, sound, sound, 0, 0, 1); // Play shield sound
                }
                // Show Toast of shield-protection
                Toast.makeText(MainActivity.this, preferences.getString("PlayerBName", "") + " " + getText(R.string.usedShield), Toast.LENGTH_SHORT).show();
                // The shield lowers the opponent's card x2, which helps the opponent.
                ShieldPlus = 10;
            }
        } else {
            if (preferences.getInt("AttackSet", 0) == 1) {
                // When this device defends, the opponent's attack lowers the opponent's own card
                // x2, and this device's shield lowers its card x1.
                ButtonAttack.setImageResource(R.drawable.ic_baseline_attack3_24);
                ButtonAttack.setImageAlpha(255);
                if (preferences.getString("sound", "").equals("on")) {
                    soundPool.play(sound_sword, sound, sound, 0, 0, 1); // Play sword sound
                }
                // Show Toast of the enemy attack
                Toast.makeText(MainActivity.this, preferences.getString("PlayerBName", "") + " " + getText(R.string.usedSword), Toast.LENGTH_SHORT).show();
                ShieldPlus = 10;
            }
            if (preferences.getInt("ShieldSet", 0) == 1) {
                SwordPlus = 10;
            }
        }
        // Field 0 means no field was chosen and the round counts as a draw.
        switch (Integer.parseInt(FieldSelect)) {

            case 0:
                editor.putInt("Winner", 0);
                break;

            case 1:
                // Example on field 1: x1 "3" is worth 1 and x2 "9" is worth 9, so Winner becomes 1
                // for this device; if the opponent had shielded, 9 - 10 = -1 is below 1 and Winner
                // becomes 2.
                if (cardValue(Field1, x1) - SwordPlus > cardValue(Field1, x2) - ShieldPlus) {
                    editor.putInt("Winner", 2);
                }
                if (cardValue(Field1, x2) - ShieldPlus > cardValue(Field1, x1) - SwordPlus) {
                    editor.putInt("Winner", 1);
                }
                // Equal adjusted values give a draw, whatever any earlier check set.
                if (cardValue(Field1, x1) - SwordPlus == cardValue(Field1, x2) - ShieldPlus) {
                    editor.putInt("Winner", 0);
                }
                break;
            case 2:
                if (cardValue(Field2, x1) - SwordPlus > cardValue(Field2, x2) - ShieldPlus) {
                    editor.putInt("Winner", 2);
                }
                if (cardValue(Field2, x2) - ShieldPlus > cardValue(Field2, x1) - SwordPlus) {
                    editor.putInt("Winner", 1);
                }
                if (cardValue(Field2, x1) - SwordPlus == cardValue(Field2, x2) - ShieldPlus) {
                    editor.putInt("Winner", 0);
                }
                break;
            case 3:
                if (cardValue(Field3, x1) - SwordPlus > cardValue(Field3, x2) - ShieldPlus) {
                    editor.putInt("Winner", 2);
                }
                if (cardValue(Field3, x2) - ShieldPlus > cardValue(Field3, x1) - SwordPlus) {
                    editor.putInt("Winner", 1);
                }
                if (cardValue(Field3, x1) - SwordPlus == cardValue(Field3, x2) - ShieldPlus) {
                    editor.putInt("Winner", 0);
                }
                break;
            case 4:
                if (cardValue(Field4, x1) - SwordPlus > cardValue(Field4, x2) - ShieldPlus) {
                    editor.putInt("Winner", 2);
                }
                if (cardValue(Field4, x2) - ShieldPlus > cardValue(Field4, x1) - SwordPlus) {
                    editor.putInt("Winner", 1);
                }
                if (cardValue(Field4, x1) - SwordPlus == cardValue(Field4, x2) - ShieldPlus) {
                    editor.putInt("Winner", 0);
                }
        }

        // Stores the round's cards for the result screen that step 20 opens.
        editor.putInt("x", Integer.parseInt(x1));
        editor.putInt("x2", Integer.parseInt(x2));

        // Reset shield and attack for the next round
        editor.putInt("ShieldSet", 0);
        editor.putInt("AttackSet", 0);
        editor.apply();

        // Stops the resolution poll that called this method.
        cancelTimer2();

    }

    // Value of a card on the given field, 0 for a card number outside the deck
    private int cardValue(int[] field, String card) {
        // Example: card "1" reads index 0 and card "30" index 29; "0" or "31" fall outside and
        // give 0. Non-numeric text makes parseInt throw.
        int index = Integer.parseInt(card) - 1;
        if (index < 0 || index >= field.length) {
            return 0;
        }
        return field[index];
    }

    ///////////////////////////////////////////
    /// Start Timer3 - End Screen           ///
    ///////////////////////////////////////////

    void startTimer3() {
        // The turn and poll timers must be stopped so they cannot run over the result screen.
        cancelTimer();
        cancelTimer2();

        preferences = getSharedPreferences("PREFS", MODE_PRIVATE);

        // Five seconds of result display before the cards move and the next step is set.
        cTimer3 = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                preferences = getSharedPreferences("PREFS", MODE_PRIVATE);

                TextViewTime.setText("..");
            }

            @Override
            public void onFinish() {
                // Reset shield and attack in Firebase

                if (preferences.getInt("onlineStarted", 0) == 1 && isInternetAvailable()) {
                    // Clears the online flags after the round so neither device reuses them next
                    // round.
                    myRef.child("Games").child(preferences.getString("GameKey", "")).child("Data").child("ShieldSet").setValue(0);
                    myRef.child("Games").child(preferences.getString("GameKey", "")).child("Data").child("AttackSet").setValue(0);
                }

                ////////// YOU WON SOME CARDS ///////////////
                if (preferences.getInt("Winner", 0) == 1) {
                    // Winner 1: this device takes both cards of the round plus the whole draw
                    // pile.
                    preferences = getSharedPreferences("PREFS", MODE_PRIVATE);
                    SharedPreferences.Editor editor;
                    editor = preferences.edit();

                    // First the cards of previous draws
                    if (preferences.getInt("Player0Cards", 0) != 0) {
                        // The draw pile holds two cards per drawn round, taken from rounds
                        // GameRound - 1, GameRound - 2, and so on; with Player0Cards 2 at round 5
                        // and 10 own cards, both cards of round 4 go to positions 15 and 16.
                        for (int i = 1; i <= preferences.getInt("Player0Cards", 0) / 2; i++) {
                            editor.putInt("Player1Card" + ((preferences.getInt("GameRound", 0) + preferences.getInt("Player1Cards", 0)) + (i * 2) - 2), preferences.getInt("Player1Card" + (preferences.getInt("GameRound", 0) - i), 0));

                            editor.putInt("Player1Card" + (preferences.getInt("GameRound", 0) + preferences.getInt("Player1Cards", 0) + (i * 2) - 2 + 1), preferences.getInt("Player2Card" + (preferences.getInt("GameRound", 0) - i), 0));
                        }
                    }
                    // The current round's two cards follow the draw cards. Example without draws
                    // at round 1 with 15 cards: own card 1 goes to position 16 and the won card to
                    // 17, and with the round now 2, positions 2 to 17 hold 16 cards.
                    editor.putInt("Player1Card" + (preferences.getInt("GameRound", 0) + preferences.getInt("Player1Cards", 0) + preferences.getInt("Player0Cards", 0)), preferences.getInt("Player1Card" + preferences.getInt("GameRound", 0), 0));
                    editor.putInt("Player1Card" + (preferences.getInt("GameRound", 0) + preferences.getInt("Player1Cards", 0) + 1 + preferences.getInt("Player0Cards", 0)), preferences.getInt("Player2Card" + preferences.getInt("GameRound", 0), 0));

                    // The pile grows by the one won card plus the draw pile; the opponent loses
                    // one card, and the draw pile is emptied.
                    editor.putInt("Player1Cards", preferences.getInt("Player1Cards", 0) + 1 + preferences.getInt("Player0Cards", 0));
                    editor.putInt("Player2Cards", preferences.getInt("Player2Cards", 0) - 1);
                    editor.putInt("Player0Cards", 0);
                    // The round's winner moves next.
                    editor.putInt("PlayerNext", preferences.getInt("WhichPlayer", 0));

                    // Write next round to Online mode
                    if (preferences.getInt("onlineStarted", 0) == 1) {
                        // Online, the winner announces the next mover and the next round number to
                        // the server.
                        myRef.child("Games").child(preferences.getString("GameKey", "")).child("Data").child("PlayerNext").setValue("" + preferences.getInt("WhichPlayer", 0));
                        myRef.child("Games").child(preferences.getString("GameKey", "")).child("Data").child("Round").setValue("" + (preferences.getInt("GameRound", 0) + 1));
                    }

                    // Winner 4 marks the round as handled, so the loss and draw checks below skip
                    // it.
                    editor.putInt("GameRound", preferences.getInt("GameRound", 0) + 1);
                    // Mark winner as handled
                    editor.putInt("Winner", 4);

                    editor.apply();
                }

                ////////// YOU LOST SOME CARDS ///////////////
                if (preferences.getInt("Winner", 0) == 2) {

                    // Winner 2: the same card transfer as above, into the opponent's pile, with
                    // the roles of the two piles swapped.
                    preferences = getSharedPreferences("PREFS", MODE_PRIVATE);
                    SharedPreferences.Editor editor;
                    editor = preferences.edit();

                    // First the cards of previous draws
                    if (preferences.getInt("Player0Cards", 0) != 0) {
                        for (int i = 1; i <= preferences.getInt("Player0Cards", 0) / 2; i++) {
                            editor.putInt("Player2Card" + ((preferences.getInt("GameRound", 0) + preferences.getInt("Player2Cards", 0)) + (i * 2) - 2), preferences.getInt("Player2Card" + (preferences.getInt("GameRound", 0) - i), 0));
                            editor.putInt("Player2Card" + (preferences.getInt("GameRound", 0) + preferences.getInt("Player2Cards", 0) + (i * 2) - 2 + 1), preferences.getInt("Player1Card" + (preferences.getInt("GameRound", 0) - i), 0));
                        }
                    }
                    editor.putInt("Player2Card" + (preferences.getInt("GameRound", 0) + preferences.getInt("Player2Cards", 0) + preferences.getInt("Player0Cards", 0)), preferences.getInt("Player2Card" + preferences.getInt("GameRound", 0), 0));
                    editor.putInt("Player2Card" + (preferences.getInt("GameRound", 0) + preferences.getInt("Player2Cards", 0) + 1 + preferences.getInt("Player0Cards", 0)), preferences.getInt("Player1Card" + preferences.getInt("GameRound", 0), 0));

                    editor.putInt("Player1Cards", preferences.getInt("Player1Cards", 0) - 1);
                    editor.putInt("Player2Cards", preferences.getInt("Player2Cards", 0) + 1 + preferences.getInt("Player0Cards", 0));
                    editor.putInt("Player0Cards", 0);
                    // The opponent moves next, written locally and, online, to the server; player
                    // numbers are 1 and 2.
                    if (preferences.getInt("WhichPlayer", 0) == 1) {
                        editor.putInt("PlayerNext", 2);

                        // Write next round to Online mode
                        if (preferences.getInt("onlineStarted", 0) == 1) {
                            myRef.child("Games").child(preferences.getString("GameKey", "")).child("Data").child("PlayerNext").setValue("2");
                        }

                    } else {
                        editor.putInt("PlayerNext", 1);

                        if (preferences.getInt("onlineStarted", 0) == 1) {
                            myRef.child("Games").child(preferences.getString("GameKey", "")).child("Data").child("PlayerNext").setValue("1");
                        }

                    }
                    if (preferences.getInt("onlineStarted", 0) == 1) {
                        myRef.child("Games").child(preferences.getString("GameKey", "")).child("Data").child("Round").setValue("" + (preferences.getInt("GameRound", 0) + 1));
                    }

                    editor.putInt("GameRound", preferences.getInt("GameRound", 0) + 1);
                    // Mark winner as handled
                    editor.putInt("Winner", 4);

                    editor.apply();
                }

                ////////// DRAW ///////////////
                // Both cards go to the draw pile
                if (preferences.getInt("Winner", 4) == 0) {

                    // Draw: each pile gives up its card, and both go to the draw pile, which the
                    // next round's winner collects.
                    preferences = getSharedPreferences("PREFS", MODE_PRIVATE);
                    SharedPreferences.Editor editor;
                    editor = preferences.edit();

                    editor.putInt("Player1Cards", preferences.getInt("Player1Cards", 0) - 1);
                    editor.putInt("Player2Cards", preferences.getInt("Player2Cards", 0) - 1);

                    editor.putInt("Player0Cards", preferences.getInt("Player0Cards", 0) + 2);

                    if (preferences.getInt("onlineStarted", 0) == 1) {
                        //Write Round to server
                        myRef.child("Games").child(preferences.getString("GameKey", "")).child("Data").child("Round").setValue("" + (preferences.getInt("GameRound", 0) + 1));
                    }

                    // The round advances even on a draw; the draw cards stay stored under the old
                    // round numbers, which the collecting loops read back.
                    editor.putInt("GameRound", preferences.getInt("GameRound", 0) + 1);

                    // Mark winner as handled
                    editor.putInt("Winner", 4);

                    editor.apply();
                }

                // Refreshes the three pile counters; an empty draw pile shows nothing.
                TextViewCards1.setText(String.valueOf(preferences.getInt("Player1Cards", 0)));
                TextViewCards2.setText(String.valueOf(preferences.getInt("Player2Cards", 0)));

                if (preferences.getInt("Player0Cards", 0) == 0) {
                    TextViewCards3.setText("");
                } else {
                    TextViewCards3.setText(String.valueOf(preferences.getInt("Player0Cards", 0)));
                }

                // Check and finish this round
                preferences = getSharedPreferences("PREFS", MODE_PRIVATE);
                SharedPreferences.Editor editor;
                editor = preferences.edit();

                // The game continues while both piles hold at least one card.
                if (preferences.getInt("Player1Cards", 0) >= 1 && preferences.getInt("Player2Cards", 0) >= 1) {
                    editor.putInt("step", 30);

                } else {
                    // Only a player-2 pile that runs out counts as a win for this device.
                    // countWin also recomputes the rates, and updateRates then runs a second time.
                    if (preferences.getInt("Player2Cards", 0) < 1) {
                        // Player won the game
                        countWin();
                    }
                    // Rates are recomputed for every ended game, win or loss.
                    updateRates();

                    // Write data at the end of the game
                    writeData();

                    // Step 40 shows the end screen; AdCount rises by one per ended game.
                    editor.putInt("step", 40);
                    editor.putInt("AdCount", preferences.getInt("AdCount", 0) + 1);

                }
                // Step 30 or 40 is acted on only with this flag.
                editor.putInt("stepChanged", 1);
                editor.apply();
            }
        }.start();
    }


    /////////////////////////////////
    /// Cancel Timer             ////
    /////////////////////////////////

    void cancelTimer() {
        // Safe to call before the timer exists; a cancelled or finished timer can be cancelled
        // again without effect.
        if (cTimer != null) {
            cTimer.cancel();
        }
    }

    void cancelTimer2() {
        if (cTimer2 != null) {
            cTimer2.cancel();
        }
    }

    void cancelTimer3() {
        if (cTimer3 != null) {
            cTimer3.cancel();
        }
    }

    void cancelTimer5() {
        if (cTimer5 != null) {
            cTimer5.cancel();
        }
    }



    /////////////////////////////////
    /// Read cards from server       ////
    /// Start of game                ////
    /////////////////////////////////

    void readCards() {

        // Loads this device's and the opponent's 15 starting cards from the game's "Info" node;
        // online only.
        preferences = getSharedPreferences("PREFS", MODE_PRIVATE);

        if (preferences.getInt("onlineStarted", 0) == 1 && isInternetAvailable()) {

            myRef.child("Games").child(preferences.getString("GameKey", "")).child("Info").addListenerForSingleValueEvent(new ValueEventListener() {

                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Cards are taken only while the activity is in front and the node already
                    // holds player data; otherwise the read is repeated at once, which keeps
                    // querying until both hold.
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED) & dataSnapshot.hasChild("Player1")) {

                        // Each device reads its own view of the deal: player 1 from "Player1",
                        // player 2 from "Player2", so locally "Player1Card" always means this
                        // device's cards.
                        if (preferences.getInt("WhichPlayer", 0) == 1) {
                            for (int i = 1; i < MaxCards / 2 + 1; i++) {
                                SharedPreferences.Editor editor1;
                                editor1 = preferences.edit();
                                // A missing card entry makes requireNonNull throw inside the
                                // callback.
                                editor1.putInt("Player1Card" + i, Integer.parseInt(String.valueOf(Objects.requireNonNull(dataSnapshot.child("Player1").child("1_Cards").child("" + i).getValue()))));
                                editor1.putInt("Player2Card" + i, Integer.parseInt(String.valueOf(Objects.requireNonNull(dataSnapshot.child("Player1").child("2_Cards").child("" + i).getValue()))));
                                editor1.apply();
                            }

                            SharedPreferences.Editor editor1;
                            editor1 = preferences.edit();
                            // The first cards of both players are shown as "x" and "x2".
                            editor1.putInt("x", preferences.getInt("Player1Card1", 0));
                            editor1.putInt("x2", preferences.getInt("Player2Card1", 0));
                            editor1.apply();
                        }
                        if (preferences.getInt("WhichPlayer", 0) == 2) {
                            for (int i = 1; i < MaxCards / 2 + 1; i++) {
                                SharedPreferences.Editor editor1;
                                editor1 = preferences.edit();
                                editor1.putInt("Player1Card" + i, Integer.parseInt(String.valueOf(Objects.requireNonNull(dataSnapshot.child("Player2").child("1_Cards").child("" + i).getValue()))));
                                editor1.putInt("Player2Card" + i, Integer.parseInt(String.valueOf(Objects.requireNonNull(dataSnapshot.child("Player2").child("2_Cards").child("" + i).getValue()))));
                                editor1.apply();
                            }

                            SharedPreferences.Editor editor1;
                            editor1 = preferences.edit();
                            editor1.putInt("x", preferences.getInt("Player1Card1", 0));
                            editor1.putInt("x2", preferences.getInt("Player2Card1", 0));
                            editor1.apply();
                        }
                    } else {
                        // Cards not available yet, read again
                        readCards();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
        }
    }

    /////////////////////////////////
    /// Read cards of this round     ////
    /////////////////////////////////

    void readCard() {
        // Loads the two cards of the current round into x1, x2 and into the "x" and "x2" keys for
        // the fragments; called at the start of every next round.
        preferences = getSharedPreferences("PREFS", MODE_PRIVATE);

        x1 = "" + preferences.getInt("Player1Card" + preferences.getInt("GameRound", 0), 0);
        x2 = "" + preferences.getInt("Player2Card" + preferences.getInt("GameRound", 0), 0);
        SharedPreferences.Editor editor1;
        editor1 = preferences.edit();
        editor1.putInt("x", Integer.parseInt(x1));
        editor1.putInt("x2", Integer.parseInt(x2));
        editor1.apply();
    }


    /////////////////////////////////
    /// Count the game               ////
    /// Start of game                ////
    /////////////////////////////////

    void countGame() {
        // Called at game start: counts one played game in total and one in the current mode before
        // anything is uploaded.
        preferences = getSharedPreferences("PREFS",
                MODE_PRIVATE);
        SharedPreferences.Editor editor1;
        editor1 = preferences.edit();

        // The display name is copied into the key that writeData uploads.
        editor1.putString("iPlayerName",preferences.getString("name","")); // Player Name
        editor1.putInt("iPlayedGames", preferences.getInt("iPlayedGames", 0) + 1);

        if(preferences.getInt("onlineStarted", 0) == 1) {
            editor1.putInt("iOnlinePlayed", preferences.getInt("iOnlinePlayed", 0) + 1);
        }

        if(preferences.getInt("offlineStarted", 0) == 1) {
            // The three offline modes keep separate counters, 1 to 3.
            if (preferences.getInt("mode", 0) == 1) {
                editor1.putInt("iOffline1Played", preferences.getInt("iOffline1Played", 0) + 1);
            }
            if (preferences.getInt("mode", 0) == 2) {
                editor1.putInt("iOffline2Played", preferences.getInt("iOffline2Played", 0) + 1);
            }
            if (preferences.getInt("mode", 0) == 3) {
                editor1.putInt("iOffline3Played", preferences.getInt("iOffline3Played", 0) + 1);
            }
        }



        // Rates are whole percentages, truncated: 7 wins in 9 games give 700 / 9 = 77.8, stored as
        // 77. A zero count skips the rate, avoiding a division by zero.
        if (preferences.getInt("iPlayedGames", 0) > 0) {
            editor1.putInt("iPlayedRate", (int) ((float) (preferences.getInt("iPlayedWin", 0) * 100) / preferences.getInt("iPlayedGames", 0)));
        }

        if (preferences.getInt("iOnlinePlayed", 0) > 0) {
            editor1.putInt("iOnlineRate", (int) ((float) (preferences.getInt("iOnlineWin", 0) * 100) / preferences.getInt("iOnlinePlayed", 0)));
        }

        if (preferences.getInt("iOffline1Played", 0) > 0) {
            editor1.putInt("iOffline1Rate", (int) ((float) (preferences.getInt("iOffline1Win", 0) * 100) / preferences.getInt("iOffline1Played", 0)));
        }

        if (preferences.getInt("iOffline2Played", 0) > 0) {
            editor1.putInt("iOffline2Rate", (int) ((float) (preferences.getInt("iOffline2Win", 0) * 100) / preferences.getInt("iOffline2Played", 0)));
        }

        if (preferences.getInt("iOffline3Played", 0) > 0) {
            editor1.putInt("iOffline3Rate", (int) ((float) (preferences.getInt("iOffline3Win", 0) * 100) / preferences.getInt("iOffline3Played", 0)));
        }

        editor1.apply();
    }

    /////////////////////////////////
    /// Count the win                ////
    /// End game screen -- Win       ////
    /////////////////////////////////

    void countWin() {
        // Called only when the opponent's pile ran out; counts one win in total and one in the
        // matching mode.
        preferences = getSharedPreferences("PREFS",
                MODE_PRIVATE);
        SharedPreferences.Editor editor1;
        editor1 = preferences.edit();

        // WINNER
        editor1.putInt("iPlayedWin", preferences.getInt("iPlayedWin", 0) + 1);

        // A game that fell back to offline still counts as an online win.
        if(preferences.getInt("onlineStarted", 0) == 1 || preferences.getInt("onlineLost", 0) == 1) {
            editor1.putInt("iOnlineWin", preferences.getInt("iOnlineWin", 0) + 1);
        }

        // Offline mode counters are skipped after an online fallback, so one win is never counted
        // in two modes.
        if(preferences.getInt("offlineStarted", 0) == 1 && preferences.getInt("onlineLost", 0) == 0) {
            if (preferences.getInt("mode", 0) == 1) {
                editor1.putInt("iOffline1Win", preferences.getInt("iOffline1Win", 0) + 1);
            }
            if (preferences.getInt("mode", 0) == 2) {
                editor1.putInt("iOffline2Win", preferences.getInt("iOffline2Win", 0) + 1);
            }
            if (preferences.getInt("mode", 0) == 3) {
                editor1.putInt("iOffline3Win", preferences.getInt("iOffline3Win", 0) + 1);
            }
        }

        editor1.apply();
        // Runs after apply so the rates include the win just counted.
        updateRates();
    }

    /**
     * Recomputes all five win rates as truncated whole percentages from the stored counters; a
     * counter of zero games leaves that rate unchanged.
     */
    void updateRates() {

        preferences = getSharedPreferences("PREFS",
                MODE_PRIVATE);
        SharedPreferences.Editor editor1;
        editor1 = preferences.edit();

        if (preferences.getInt("iPlayedGames", 0) > 0) {
            editor1.putInt("iPlayedRate", (int) ((float) (preferences.getInt("iPlayedWin", 0) * 100) / preferences.getInt("iPlayedGames", 0)));
        }

        if (preferences.getInt("iOnlinePlayed", 0) > 0) {
            editor1.putInt("iOnlineRate", (int) ((float) (preferences.getInt("iOnlineWin", 0) * 100) / preferences.getInt("iOnlinePlayed", 0)));
        }

        if (preferences.getInt("iOffline1Played", 0) > 0) {
            editor1.putInt("iOffline1Rate", (int) ((float) (preferences.getInt("iOffline1Win", 0) * 100) / preferences.getInt("iOffline1Played", 0)));
        }

        if (preferences.getInt("iOffline2Played", 0) > 0) {
            editor1.putInt("iOffline2Rate", (int) ((float) (preferences.getInt("iOffline2Win", 0) * 100) / preferences.getInt("iOffline2Played", 0)));
        }

        if (preferences.getInt("iOffline3Played", 0) > 0) {
            editor1.putInt("iOffline3Rate", (int) ((float) (preferences.getInt("iOffline3Win", 0) * 100) / preferences.getInt("iOffline3Played", 0)));
        }

        editor1.apply();
    }

    ///////////////////////////////////////////
    /// Write player statistics to server   ///
    ///////////////////////////////////////////

    void writeData() {
        // Uploads all statistics under the token as player key; without a token nothing is
        // written.
        if (!preferences.getString("FireBaseID", "").equals("")) {

            // The high-score queries sort these player entries by their win fields, so the keys
            // here must match the ones ordered there.
            myRef.child("Player").child(preferences.getString("FireBaseID", "")).child("iPlayerName").setValue(preferences.getString("iPlayerName", ""));
            myRef.child("Player").child(preferences.getString("FireBaseID", "")).child("iPlayerID").setValue(preferences.getString("FireBaseID", ""));

            myRef.child("Player").child(preferences.getString("FireBaseID", "")).child("iPlayedGames").setValue(preferences.getInt("iPlayedGames", 0));
            myRef.child("Player").child(preferences.getString("FireBaseID", "")).child("iOnlinePlayed").setValue(preferences.getInt("iOnlinePlayed", 0));
            myRef.child("Player").child(preferences.getString("FireBaseID", "")).child("iOffline1Played").setValue(preferences.getInt("iOffline1Played", 0));

            myRef.child("Player").child(preferences.getString("FireBaseID", "")).child("iOffline2Played").setValue(preferences.getInt("iOffline2Played", 0));
            myRef.child("Player").child(preferences.getString("FireBaseID", "")).child("iOffline3Played").setValue(preferences.getInt("iOffline3Played", 0));
            myRef.child("Player").child(preferences.getString("FireBaseID", "")).child("iPlayedWin").setValue(preferences.getInt("iPlayedWin", 0));
            myRef.child("Player").child(preferences.getString("FireBaseID", "")).child("iOnlineWin").setValue(preferences.getInt("iOnlineWin", 0));
            myRef.child("Player").child(preferences.getString("FireBaseID", "")).child("iOffline1Win").setValue(preferences.getInt("iOffline1Win", 0));
            myRef.child("Player").child(preferences.getString("FireBaseID", "")).child("iOffline2Win").setValue(preferences.getInt("iOffline2Win", 0));
            myRef.child("Player").child(preferences.getString("FireBaseID", "")).child("iOffline3Win").setValue(preferences.getInt("iOffline3Win", 0));

            myRef.child("Player").child(preferences.getString("FireBaseID", "")).child("iOnlineRate").setValue(preferences.getInt("iOnlineRate", 0));
            myRef.child("Player").child(preferences.getString("FireBaseID", "")).child("iOffline1Rate").setValue(preferences.getInt("iOffline1Rate", 0));
            myRef.child("Player").child(preferences.getString("FireBaseID", "")).child("iOffline2Rate").setValue(preferences.getInt("iOffline2Rate", 0));
            myRef.child("Player").child(preferences.getString("FireBaseID", "")).child("iOffline3Rate").setValue(preferences.getInt("iOffline3Rate", 0));

            myRef.child("Player").child(preferences.getString("FireBaseID", "")).child("iPlayedRate").setValue(preferences.getInt("iPlayedRate", 0));
            // Stores the date of the last upload.
            myRef.child("Player").child(preferences.getString("FireBaseID", "")).child("iLastDate").setValue(preferences.getString("Date", ""));

            // Counts of watched rewarded (Ads1) and interstitial (Ads2) ads.
            myRef.child("Player").child(preferences.getString("FireBaseID", "")).child("iAd1").setValue(preferences.getInt("Ads1", 0));
            myRef.child("Player").child(preferences.getString("FireBaseID", "")).child("iAd2").setValue(preferences.getInt("Ads2", 0));

            // Current credits of shields and attacks.
            myRef.child("Player").child(preferences.getString("FireBaseID", "")).child("iShields").setValue(preferences.getInt("ShieldsTotal", 0));
            myRef.child("Player").child(preferences.getString("FireBaseID", "")).child("iSwords").setValue(preferences.getInt("AttacksTotal", 0));

        }
    }


    ///////////////////////////////////////////
    /// Check Internet connection           ///
    ///////////////////////////////////////////

    public boolean isInternetAvailable() {
        // Any failure to run the command counts as no connection.
        try {
            // Send a single ping packet and wait at most 1 s for its reply, as this runs on the
            // main thread
            Process ipProcess = Runtime.getRuntime().exec("ping -c 1 -W 1 " + preferences.getString("PingHost", "google.com"));

            // Exit code 0 means the reply arrived; any other code means no connection.
            int exitValue = ipProcess.waitFor();
            ipProcess.destroy();
            return (exitValue == 0);
        } catch (Exception e) {
            return false;
        }
    }


    ///////////////////////////////////////////
    /// Read FireBaseID and server settings
    ///////////////////////////////////////////

    void readFireBaseID() {
        // The reference is set again here, so the queries below work on their own.
        myRef = FirebaseDatabase.getInstance().getReference().child("BattleCards");

        // The token is not available immediately
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // On failure fireBaseID stays empty, and nothing is then written under
                        // UsersWait or Player.
                        if (!task.isSuccessful()) {
                            // On failure the token stays empty and the guarded writes under
                            // "UsersWait" and "Player" are skipped.
                            return;
                        }

                        // Get new FCM registration token
                        fireBaseID = task.getResult();

                    }
                });

        // Server settings are read once per launch and kept in the preferences for the fragments
        // and removeLogo.
        myRef.child("Settings").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                SharedPreferences.Editor editor;

                editor = preferences.edit();
                // All six settings must exist: a missing one throws before apply, and none of them
                // are stored.
                editor.putInt("WriteOffline", Integer.parseInt(String.valueOf(Objects.requireNonNull(dataSnapshot.child("WriteOffline").getValue()))));
                editor.putInt("DisableOnline", Integer.parseInt(String.valueOf(Objects.requireNonNull(dataSnapshot.child("DisableOnline").getValue()))));
                editor.putInt("TextEnable", Integer.parseInt(String.valueOf(Objects.requireNonNull(dataSnapshot.child("TextEnable").getValue()))));
                editor.putString("TextSearch", String.valueOf(Objects.requireNonNull(dataSnapshot.child("TextSearch").getValue())));
                editor.putInt("ToastEnable", Integer.parseInt(String.valueOf(Objects.requireNonNull(dataSnapshot.child("ToastEnable").getValue()))));
                editor.putString("ToastMessage", String.valueOf(Objects.requireNonNull(dataSnapshot.child("ToastMessage").getValue())));

                editor.apply();

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    ///////////////////////////////////////////
    /// Listen to Shared Preferences        ///
    /// The game flow is driven by "step"   ///
    ///////////////////////////////////////////

    SharedPreferences.OnSharedPreferenceChangeListener sharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        // Called for every single changed key, including the changes made inside this method, so
        // the "stepChanged" flag is what stops a step from running more than once.
        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            // The parameter shadows the activity's field, but both refer to the same "PREFS"
            // store.
            SharedPreferences.Editor editor = preferences.edit();

            // With the flag at 0 every change is ignored; the steps below clear it once their
            // screen is set up.
            if (preferences.getInt("stepChanged", 0) == 1) {
                switch (preferences.getInt("step", 0)) {

                    // Start screen with logo
                    case 0:

                        // The start sound plays on each pass through step 0 while the flag is
                        // still 1.
                        if (preferences.getString("sound", "").equals("on")) {
                            soundPool.play(sound_start, sound, sound, 0, 0, 1);
                        }

                        // The logo stays 3 s. removeLogo then moves to step 1 after its fade.
                        // Each changed key comes here while stepChanged is 1: one timer only.
                        cancelTimer5();
                        cTimer5 = new CountDownTimer(3000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                fragmentStart = new FragmentStart();
                                fragmentSettings = new FragmentSettings();

                                openFragment(R.id.fragment1, fragmentStart, 0, 0, "fragmentStart");
                                openFragment(R.id.fragment2, fragmentSettings, 0, 0, "fragmentSettings");

                                removeLogo();
                                editor.putInt("stepChanged", 0);
                                editor.apply();
                            }
                        };
                        cTimer5.start();

                        break;

                    // Main menu
                    case 1:

                        // Ad loading
                        if (mRewardedAd == null) {
                            // Menus reload any missing ads, so one is ready when a later step
                            // needs it.
                            loadRewardedAd();
                        }
                        if (mInterstitialAd == null) {
                            loadInterstitialAd();
                        }

                        // Help and card fragments left from an earlier screen are removed by tag
                        // before the menu opens.
                        if (getSupportFragmentManager().findFragmentByTag("fragmentHelpA") != null) {
                            //if fragment exists, remove it.
                            getSupportFragmentManager().beginTransaction().remove(fragmentHelpA).commitAllowingStateLoss();
                        }

                        if (getSupportFragmentManager().findFragmentByTag("fragmentHelpB") != null) {
                            //if fragment exists, remove it.
                            getSupportFragmentManager().beginTransaction().remove(fragmentHelpB).commitAllowingStateLoss();
                        }

                        if (getSupportFragmentManager().findFragmentByTag("fragmentA") != null) {
                            //if fragment exists, remove it.
                            getSupportFragmentManager().beginTransaction().remove(fragmentA).commitAllowingStateLoss();
                        }

                        // Arrows are only for help and statistics; the menu shows help and
                        // high-score buttons.
                        ButtonLeft.setVisibility(View.GONE);
                        ButtonRight.setVisibility(View.GONE);
                        ButtonHelp.setVisibility(View.VISIBLE);
                        ButtonHighScore.setVisibility(View.VISIBLE);

                        ButtonShield.setVisibility(View.VISIBLE);
                        ButtonAttack.setVisibility(View.VISIBLE);
                        TextViewShields.setVisibility(View.VISIBLE);
                        TextViewAttacks.setVisibility(View.VISIBLE);

                        TextViewCards1.setText("");
                        TextViewCards2.setText("");
                        TextViewCards3.setText("");
                        TextViewTime.setText("");

                        // In the menu the attack and shield buttons only show the overall credits
                        // and cannot be pressed.
                        ButtonAttack.setEnabled(false);
                        ButtonShield.setEnabled(false);
                        ButtonAttack.setImageAlpha(50);
                        ButtonShield.setImageAlpha(50);
                        TextViewAttacks.setAlpha(0.3f);
                        TextViewShields.setAlpha(0.3f);

                        TextViewAttacks.setText("" + preferences.getInt("AttacksTotal", 0));
                        TextViewShields.setText("" + preferences.getInt("ShieldsTotal", 0));

                        fragmentStart = new FragmentStart();
                        fragmentSettings = new FragmentSettings();
                        ImageViewLogo.setVisibility(View.GONE);


                        // Open Fragment without reload
                        if (gameStarted != 1) {
                            // When coming from the logo, cTimer5 has already opened these
                            // fragments, and gameStarted is 1 only then, so they are not opened a
                            // second time.
                            openFragment(R.id.fragment1, fragmentStart, R.anim.slide_in_left, 0, "fragmentStart");
                            openFragment(R.id.fragment2, fragmentSettings, R.anim.slide_in_right, 0, "fragmentSettings");
                        }

                        // From here on OpenStart always leads to the menu.
                        gameStarted = 2;



                        editor.putInt("stepChanged", 0);
                        // Start help menu
                        editor.putInt("HelpPage", 1);
                        // Help and statistics will start at their first page.
                        editor.putInt("TopPage", 1);

                        editor.apply();

                        // A waiting online fragment is removed when returning to the menu.
                        if (getSupportFragmentManager().findFragmentByTag("fragmentOnline") != null) {
                            //if fragment exists, remove it.
                            getSupportFragmentManager().beginTransaction().remove(fragmentOnline).commitAllowingStateLoss();
                        }

                        break;

                    // Select Online/Offline
                    case 2:

                        // Same ad preloading as in the menu.
                        if (mRewardedAd == null) {
                            loadRewardedAd();
                        }

                        if (mInterstitialAd == null) {
                            loadInterstitialAd();
                        }

                        ButtonShield.setVisibility(View.VISIBLE);
                        ButtonAttack.setVisibility(View.VISIBLE);
                        TextViewShields.setVisibility(View.VISIBLE);
                        TextViewAttacks.setVisibility(View.VISIBLE);
                        ButtonHelp.setVisibility(View.VISIBLE);

                        ButtonHighScore.setVisibility(View.VISIBLE);

                        ButtonAttack.setEnabled(false);
                        ButtonShield.setEnabled(false);
                        ButtonAttack.setImageAlpha(50);
                        ButtonShield.setImageAlpha(50);
                        TextViewAttacks.setAlpha(0.3f);
                        TextViewShields.setAlpha(0.3f);

                        TextViewAttacks.setText("" + preferences.getInt("AttacksTotal", 0));
                        TextViewShields.setText("" + preferences.getInt("ShieldsTotal", 0));

                        // Online and offline choices are shown side by side.
                        fragmentOnline = new FragmentOnline();
                        fragmentOffline = new FragmentOffline();
                        openFragment(R.id.fragment1, fragmentOnline, R.anim.slide_in_left, R.anim.slide_out_right, "fragmentOnline");
                        openFragment(R.id.fragment2, fragmentOffline, R.anim.slide_in_right, R.anim.slide_out_left, "fragmentOffline");
                        // AdFinished 0 clears the reward flag that showRewardedAd sets after a
                        // watched ad.
                        editor.putInt("AdFinished", 0);
                        editor.putInt("stepChanged", 0);

                        editor.apply();

                        break;

                    // Searching an online player
                    case 3:

                        // Only the right panel changes to the search view; the online panel stays.
                        fragmentSearch = new FragmentSearch();
                        openFragment(R.id.fragment2, fragmentSearch, R.anim.slide_in_right, R.anim.slide_out_left, "fragmentSearch");

                        editor.putInt("stepChanged", 0);

                        editor.apply();

                        break;


                    // Show rewarded video ad
                    case 4:

                        // Loading is asynchronous, so a load started here cannot complete before
                        // the show call just below.
                        if (mRewardedAd == null) {
                            loadRewardedAd();
                        }

                        showRewardedAd();

                        editor.putInt("stepChanged", 0);

                        editor.apply();


                        break;

                    // Game start: deal the cards
                    case 10:
                        // The deal counter restarts for each game. dealCard compares it with
                        // 15.
                        cardsDealt = 0;

                        // Home is disabled during dealing and enabled again at the first round
                        // result.
                        ButtonHome.setEnabled(false);
                        ButtonHome.setImageAlpha(50);

                        fragmentB = new FragmentB();
                        fragmentB2 = new FragmentB2();
                        openFragment(R.id.fragment1, fragmentB, R.anim.slide_in_left, R.anim.slide_out_right, "fragmentB");
                        openFragment(R.id.fragment2, fragmentB2, R.anim.slide_in_right, R.anim.slide_out_left, "fragmentB2");

                        // Remove from waiting room; without an id the path would be the whole room
                        if (!fireBaseID.equals("")) {
                            // The device is removed from the waiting room once the game has begun.
                            myRef.child("UsersWait").child(fireBaseID).removeValue();
                        }
                        // Cleared before the writes below, so those writes do not run this step a
                        // second time.
                        editor.putInt("stepChanged", 0);
                        editor.apply();

                        fragmentA = new FragmentA();
                        fragmentB2 = new FragmentB2();
                        // countGame must run before dealing ends, since dealCard's writeData
                        // uploads the raised counters; readCards then fetches the online deal.
                        countGame();
                        readCards();


                        // At most 3 shields and attacks per game
                        if (preferences.getInt("ShieldsTotal", 0) > 2) {
                            // Each game may use at most 3 shields and 3 attacks: with ShieldsTotal
                            // 5 the game gets 3, with 2 it gets 2.
                            editor.putInt("Shields", 3);
                        } else {
                            editor.putInt("Shields", preferences.getInt("ShieldsTotal", 0));
                        }

                        if (preferences.getInt("AttacksTotal", 0) > 2) {
                            editor.putInt("Attacks", 3);
                        } else {
                            editor.putInt("Attacks", preferences.getInt("AttacksTotal", 0));
                        }

                        editor.apply();

                        TextViewAttacks.setText("" + preferences.getInt("Attacks", 0));
                        TextViewShields.setText("" + preferences.getInt("Shields", 0));

                        // Starts the dealing loop of four slides per card.
                        giveCards();

                        ButtonShield.setVisibility(View.VISIBLE);
                        ButtonAttack.setVisibility(View.VISIBLE);
                        ButtonHelp.setVisibility(View.GONE);
                        ButtonHighScore.setVisibility(View.GONE);
                        TextViewShields.setVisibility(View.VISIBLE);
                        TextViewAttacks.setVisibility(View.VISIBLE);

                        break;


                    ///// Reload start screen and language /////
                    case 11:

                        // Rebuilds the menu panels after a settings change and applies the new
                        // language to the resources.
                        fragmentStart = new FragmentStart();
                        fragmentSettings = new FragmentSettings();
                        openFragment(R.id.fragment1, fragmentStart, 0, 0, "fragmentStart");
                        openFragment(R.id.fragment2, fragmentSettings, 0, 0, "fragmentSettings");
                        editor.putInt("stepChanged", 0);
                        editor.apply();

                        // The new locale affects texts fetched from here on.
                        language = preferences.getString("language", "en");
                        Locale locale = new Locale(language);
                        Resources res = getResources();
                        DisplayMetrics dm = res.getDisplayMetrics();
                        Configuration conf = res.getConfiguration();
                        conf.locale = locale;
                        res.updateConfiguration(conf, dm);
                        break;

                    ///// HELP /////
                    case 12:

                        // Help uses the arrows; all game buttons and counters are hidden.
                        ButtonLeft.setVisibility(View.VISIBLE);
                        ButtonRight.setVisibility(View.VISIBLE);
                        ButtonHelp.setVisibility(View.GONE);
                        ButtonHighScore.setVisibility(View.GONE);
                        ButtonShield.setVisibility(View.GONE);
                        ButtonAttack.setVisibility(View.GONE);
                        TextViewShields.setVisibility(View.GONE);
                        TextViewAttacks.setVisibility(View.GONE);

                        fragmentHelpB = new FragmentHelpB();
                        fragmentHelpA = new FragmentHelpA();
                        openFragment(R.id.fragment1, fragmentHelpA, 0, 0, "fragmentHelpA");
                        openFragment(R.id.fragment2, fragmentHelpB, 0, 0, "fragmentHelpB");
                        editor.putInt("stepChanged", 0);
                        editor.apply();

                        break;

                    ///// HIGHSCORE /////
                    case 13:

                        // Statistics screen: arrows shown, game buttons and counters hidden.
                        ButtonLeft.setVisibility(View.VISIBLE);
                        ButtonRight.setVisibility(View.VISIBLE);
                        ButtonHelp.setVisibility(View.GONE);
                        ButtonHighScore.setVisibility(View.GONE);
                        TextViewShields.setVisibility(View.GONE);
                        TextViewAttacks.setVisibility(View.GONE);


                        ButtonShield.setVisibility(View.GONE);
                        ButtonAttack.setVisibility(View.GONE);


                        // Rates are refreshed before the statistics fragment reads them.
                        updateRates();

                        fragmentHighScoreB = new FragmentHighScoreB();

                        fragmentStatistic = new FragmentStatistic();
                        openFragment(R.id.fragment1, fragmentStatistic, 0, 0, "fragmentStatistic");
                        openFragment(R.id.fragment2, fragmentHighScoreB, 0, 0, "fragmentHighScoreB");

                        editor.putInt("stepChanged", 0);

                        editor.apply();

                        break;

                    // Show the result of the round
                    case 20:

                        // Home is usable again once a round result is shown.
                        ButtonHome.setEnabled(true);
                        ButtonHome.setImageAlpha(255);

                        cancelTimer2();

                        // The opponent's card panel is replaced by the round result panel.
                        if (getSupportFragmentManager().findFragmentByTag("fragmentB2") != null) {
                            //if fragment exists, remove it.
                            getSupportFragmentManager().beginTransaction().remove(fragmentB2).commitAllowingStateLoss();
                        }

                        fragmentA = new FragmentA();
                        fragmentA2 = new FragmentA2();
                        openFragment(R.id.fragment1, fragmentA, 0, 0, "fragmentA");
                        openFragment(R.id.fragment2, fragmentA2, R.anim.slide_in_right, R.anim.slide_out_left, "fragmentA2");

                        // Starts the five-second result display, which later sets step 30 or 40.
                        startTimer3();
                        editor.putInt("stepChanged", 0);
                        // loadStep 20 lets the fragments know they show a round result.
                        editor.putInt("loadStep", 20);

                        editor.apply();


                        break;

                    // Next round
                    case 30:

                        // The pile counts come from the transfer done in startTimer3.
                        TextViewCards1.setText(String.valueOf(preferences.getInt("Player1Cards", 0)));
                        TextViewCards2.setText(String.valueOf(preferences.getInt("Player2Cards", 0)));
                        cancelTimer3();
                        // When the card fragment exists, the result panel is removed together with
                        // it.
                        if (getSupportFragmentManager().findFragmentByTag("fragmentA") != null) {
                            //if fragment exists, remove it.
                            getSupportFragmentManager().beginTransaction().remove(fragmentA).commitAllowingStateLoss();
                            getSupportFragmentManager().beginTransaction().remove(fragmentA2).commitAllowingStateLoss();
                        }

                        fragmentB = new FragmentB();
                        fragmentB2 = new FragmentB2();
                        openFragment(R.id.fragment1, fragmentB, R.anim.slide_in_left, R.anim.slide_out_right, "fragmentB");
                        openFragment(R.id.fragment2, fragmentB2, R.anim.slide_in_right, R.anim.slide_out_left, "fragmentB2");

                        editor.putInt("stepChanged", 0);
                        editor.putInt("loadStep", 30);

                        editor.apply();

                        // readCard must run before the new fragments open, since they show the "x"
                        // and "x2" keys it writes.
                        readCard();
                        fragmentA = new FragmentA();
                        fragmentB2 = new FragmentB2();

                        if (preferences.getString("sound", "").equals("on")) {
                            soundPool.play(sound_card, sound, sound, 0, 0, 1);
                        }

                        openFragment(R.id.fragment1, fragmentA, R.anim.slide_in_left, 0, "fragmentA");
                        openFragment(R.id.fragment2, fragmentB2, R.anim.slide_in_right, 0, "fragmentB2");
                        // Starts the next round's ten-second turn.
                        startTimer();

                        break;

                    // Game finished: show result and statistics
                    case 40:

                        cancelTimer3();
                        if (getSupportFragmentManager().findFragmentByTag("fragmentA") != null) {
                            //if fragment exists, remove it.
                            getSupportFragmentManager().beginTransaction().remove(fragmentA).commitAllowingStateLoss();
                            getSupportFragmentManager().beginTransaction().remove(fragmentA2).commitAllowingStateLoss();
                        }


                        // An empty own pile means a lost game; any other end is a win.
                        if (preferences.getInt("Player1Cards", 0) < 1) {

                            // YOU LOSE
                            if (preferences.getString("sound", "").equals("on")) {
                                soundPool.play(sound_loose, sound, sound, 0, 0, 1);
                            }
                        } else {
                            // YOU WIN
                            if (preferences.getString("sound", "").equals("on")) {
                                soundPool.play(sound_win, sound, sound, 0, 0, 1);
                            }
                            Toast.makeText(MainActivity.this, getText(R.string.Congratulation), Toast.LENGTH_SHORT).show();
                            // Add one shield and one attack for a win
                            editor.putInt("ShieldsTotal", preferences.getInt("ShieldsTotal", 0) + 1);
                            // Each won game also adds one shield and one attack credit.
                            editor.putInt("AttacksTotal", preferences.getInt("AttacksTotal", 0) + 1);
                        }


                        ButtonHelp.setVisibility(View.VISIBLE);
                        ButtonHighScore.setVisibility(View.VISIBLE);

                        // The end screen pairs the result fragment with the statistics.
                        fragmentFinish = new FragmentFinish();
                        fragmentStatistic = new FragmentStatistic();
                        openFragment(R.id.fragment1, fragmentFinish, R.anim.slide_in_left, R.anim.slide_out_right, "fragmentFinish");
                        openFragment(R.id.fragment2, fragmentStatistic, R.anim.slide_in_right, R.anim.slide_out_left, "fragmentStatistic");

                        TextViewCards1.setText("");
                        TextViewCards2.setText("");
                        TextViewCards3.setText("");
                        TextViewTime.setText("");

                        // Show an interstitial ad after a couple of games
                        cTimer4 = new CountDownTimer(3000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {

                                // With AdCountWhen 3 the ad comes when AdCount is 4 or more, then
                                // the count restarts at 0.
                                if (preferences.getInt("AdCount", 0) > preferences.getInt("AdCountWhen", 0)) {
                                    showInterstitialAd();
                                    SharedPreferences.Editor editor;
                                    editor = preferences.edit();
                                    editor.putInt("AdCount", 0);
                                    editor.apply();
                                }

                            }
                        };
                        cTimer4.start();

                        editor.putInt("stepChanged", 0);

                        // Clears the round values so a later game starts with no field chosen and
                        // fragments in dealing mode.
                        editor.putInt("FieldSelect", 0);
                        editor.putInt("loadStep", 0);
                        editor.apply();

                        break;

                }
            }

        }
    };

    ///////////////////////////////////////////
    /// Load ad  -- rewarded video          ///
    ///////////////////////////////////////////


    private void loadRewardedAd() {

        // On failure the field stays null, and the menu steps retry the load later.
        RewardedAd.load(this, "REWARDED_AD_UNIT_ID",
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mRewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        // The callback is attached as soon as the ad arrives so dismissal always
                        // clears it.
                        mRewardedAd = rewardedAd;

                        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Don't show the same ad a second time
                                mRewardedAd = null;
                            }
                        });

                    }
                });
    }



    private void showRewardedAd(){

        // Shows only a ready ad; with no ad loaded the player gets nothing and a new load starts.
        if (mRewardedAd != null) {
            mRewardedAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // Handle the reward.
                    preferences = getSharedPreferences("PREFS", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();

                    // AdFinished 1 marks a watched ad; Ads1 counts watched rewarded ads for
                    // upload.
                    editor.putInt("AdFinished", 1);
                    editor.putInt("Ads1", preferences.getInt("Ads1", 0) + 1);

                    // Reward: 3 shields and 3 attacks
                    editor.putInt("ShieldsTotal", preferences.getInt("ShieldsTotal", 0) + 3);
                    editor.putInt("AttacksTotal", preferences.getInt("AttacksTotal", 0) + 3);
                    // After the reward the mode choice at step 2 opens with the new credits.
                    editor.putInt("step", 2);

                    editor.putInt("stepChanged", 1);
                    editor.apply();
                }
            });
        }

        if (mRewardedAd == null) {
            // Load a new ad for the next time
            loadRewardedAd();
        }
    }

    ///////////////////////////////////////////
    /// Load ad  -- interstitial            ///
    ///////////////////////////////////////////


    private void loadInterstitialAd() {
        // Loaded from the menu steps; null again after showing or on failure.
        InterstitialAd.load(this, "INTERSTITIAL_AD_UNIT_ID", adRequest2,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The callback clears the field as soon as the ad appears.
                        mInterstitialAd = interstitialAd;

                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Cleared as soon as it is shown, so a second showInterstitialAd cannot show
                                // the same ad.
                                mInterstitialAd = null;
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {

                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // A failed load leaves the field null so the next menu visit tries again.
                        mInterstitialAd = null;
                    }
                });
    }


    ///////////////////////////////////////////
    /// Show ad  -- interstitial            ///
    ///////////////////////////////////////////

    private void showInterstitialAd() {

        // Does nothing without a loaded ad; Ads2 then is not counted.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
            preferences = getSharedPreferences("PREFS", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putInt("Ads2", preferences.getInt("Ads2", 0) + 1);
            editor.apply();
        }
    }


    ///////////////////////////////////////////
    /// Adjust Font Scale                   ///
    ///////////////////////////////////////////

    public void adjustFontScale(Configuration configuration, float fontScale) {
        // Applies the font scale to both the configuration and the scaled density, so text sized
        // in sp changes accordingly.
        configuration.fontScale = fontScale;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        // Example: fontScale 0.8 on a display of density 2.0 gives scaledDensity 1.6.
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }



    ///////////////////////////////////////////
    /// Get Screen resolution             ///
    ///////////////////////////////////////////

    private void getScreenResolution() {
        // Uses the default display in pixels; width and height swap with orientation.
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;

        // Example: 2400 × 1080 gives screenfact 2400 / 1080 ≈ 2.22 and screenfact2 = 1.0; 1280 ×
        // 720 gives screenfact2 = 1080 / 720 = 1.5.
        if (width > height) {
            screenfact = (float) width / height;
            screenfact2 = 1080 / (float) height;
        } else {
            screenfact = (float) height / width;
            screenfact2 = 1080 / (float) width;
        }

    }



    ///////////////////////////////////////////
    /// Remove Logo                         ///
    ///////////////////////////////////////////

    private void removeLogo(){
        // setFillBefore keeps the start of the fade applied before the animation begins.
        animation3.setFillBefore(true);
        ImageViewLogo.startAnimation(animation3);

        // The listener replaces any earlier one on the shared animation3 instance.
        animation3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                preferences = getSharedPreferences("PREFS", MODE_PRIVATE);
                SharedPreferences.Editor editor2 = preferences.edit();
                // Message sent by the server
                if (preferences.getInt("ToastEnable", 0) == 1) {
                    // The server message is shown once per logo if enabled in the settings.
                    Toast.makeText(MainActivity.this, "" + preferences.getString("ToastMessage", ""), Toast.LENGTH_SHORT).show();
                }

                // First start of a new day: one shield and one attack as a gift
                if (!preferences.getString("Date", "").equals(preferences.getString("SaveDate", "")) && !preferences.getString("SaveDate", "").equals("")) {
                    // The gift needs a stored earlier date, so the very first launch gets none,
                    // and comparing against today's date gives it once per day.
                    Toast.makeText(MainActivity.this, getText(R.string.Welcome), Toast.LENGTH_SHORT).show();

                    editor2.putInt("ShieldsTotal", preferences.getInt("ShieldsTotal", 0) + 1);
                    editor2.putInt("AttacksTotal", preferences.getInt("AttacksTotal", 0) + 1);
                }
                // Today's date is saved, so later starts today find equal dates and give no gift.
                editor2.putString("SaveDate", preferences.getString("Date", ""));

                // Step 1 moves to the main menu once the fade has ended.
                editor2.putInt("step", 1);

                editor2.putInt("stepChanged", 1);
                editor2.apply();

            }
        });
    }


    ///////////////////////////////////////////
    /// Adjust all fonts                  ///
    ///////////////////////////////////////////

    private void adjustTextFonts() {
        // The scale is 42 divided by the reference text size times screenfact2: a 28 px text on a
        // 720 px tall screen gives 42 / (28 × 1.5) = 1.0; the check skips scaling before
        // getScreenResolution or with no text size.
        if ((TextViewHide.getTextSize() > 1) && (screenfact2 > 0)) {
            adjustFontScale(getResources().getConfiguration(), 42 / (TextViewHide.getTextSize() * screenfact2));
            TextViewCards1.setScaleX(42 / (TextViewHide.getTextSize() * screenfact2));
            TextViewCards1.setScaleY(42 / (TextViewHide.getTextSize() * screenfact2));
            TextViewCards2.setScaleX(42 / (TextViewHide.getTextSize() * screenfact2));
            TextViewCards2.setScaleY(42 / (TextViewHide.getTextSize() * screenfact2));
            TextViewCards3.setScaleX(42 / (TextViewHide.getTextSize() * screenfact2));
            TextViewCards3.setScaleY(42 / (TextViewHide.getTextSize() * screenfact2));
            TextViewTime.setScaleX(42 / (TextViewHide.getTextSize() * screenfact2));
            TextViewTime.setScaleY(42 / (TextViewHide.getTextSize() * screenfact2));
            TextViewAttacks.setScaleX(42 / (TextViewHide.getTextSize() * screenfact2));
            TextViewAttacks.setScaleY(42 / (TextViewHide.getTextSize() * screenfact2));
            TextViewShields.setScaleX(42 / (TextViewHide.getTextSize() * screenfact2));
            TextViewShields.setScaleY(42 / (TextViewHide.getTextSize() * screenfact2));
        }

    }
}

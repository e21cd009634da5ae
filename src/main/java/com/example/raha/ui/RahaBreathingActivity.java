/*
 * Runs a timed 4-7-8 breathing exercise: four cycles of inhale (4 s), hold (7 s) and exhale (8 s),
 * while a circle view grows and shrinks. A main-thread Handler posts one-second ticks, and each
 * tick lowers secondsLeft. It then either refreshes the UI and posts the next tick, or calls
 * advancePhase, which picks the next phase through setPhase or ends the session after cycle 4. The
 * running flag is checked at every step. Stop, pause and destroy clear it and remove pending
 * callbacks, which ends the tick chain; startBreathing must set it before setPhase does anything.
 */
package com.example.raha.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galrino.cimodrama.R;

public class RahaBreathingActivity extends AppCompatActivity {

    private TextView phaseText;
    private TextView counterText;
    private TextView cycleInfoText;
    private View circleView;
    private Button startButton;
    private Button stopButton;

    /**
     * Bound to the main looper so tick runnables can touch views directly, and
     * removeCallbacksAndMessages(null) on it drops every pending tick at once.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private int cycleCount = 0;
    /**
     * Phase 4 is set only by finishCycles; stopBreathing returns to 0.
     */
    private int phase = 0; // 0=idle, 1=inhale, 2=hold, 3=exhale, 4=done
    private int secondsLeft = 0;
    /**
     * Gate read by setPhase, scheduleTick, the tick runnable and advancePhase, so clearing it
     * stops the chain even if a tick is already queued.
     */
    private boolean running = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raha_breathing);

        Toolbar toolbar = (Toolbar) findViewById(R.id.raha_breathing_toolbar);
        toolbar.setTitle("تنفس 4-7-8");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        phaseText = findViewById(R.id.raha_breathing_phase);
        counterText = findViewById(R.id.raha_breathing_counter);
        cycleInfoText = findViewById(R.id.raha_breathing_cycle_info);
        circleView = findViewById(R.id.raha_breathing_circle);
        startButton = findViewById(R.id.raha_breathing_btn_start);
        stopButton = findViewById(R.id.raha_breathing_btn_stop);

        // With phase 0 this shows the idle label, an empty counter and the session summary line.
        updateUi();

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBreathing();
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopBreathing();
            }
        });
    }

    private void startBreathing() {
        running = true;
        // Starts at 1 because advancePhase increments only after an exhale, so the displayed cycle
        // runs 1 to 4.
        cycleCount = 1;
        startButton.setEnabled(false);
        stopButton.setEnabled(true);
        // running is already true here, otherwise setPhase would return without doing anything.
        setPhase(1); // inhale
    }

    private void stopBreathing() {
        running = false;
        // Drops the queued tick so the countdown does not resume after a later start.
        handler.removeCallbacksAndMessages(null);
        phase = 0;
        cycleCount = 0;
        startButton.setEnabled(true);
        stopButton.setEnabled(false);
        resetCircle();
        updateUi();
    }

    /**
     * Sets the phase length, starts the matching circle animation, refreshes the UI and begins
     * exactly one tick chain. Hold has no animation, so the circle stays at the inhale scale of
     * 1.4.
     */
    private void setPhase(int newPhase) {
        if (!running) return;
        phase = newPhase;
        switch (phase) {
            case 1: // inhale
                secondsLeft = 4;
                animateInhale();
                break;
            case 2: // hold
                secondsLeft = 7;
                break;
            case 3: // exhale
                secondsLeft = 8;
                animateExhale();
                break;
        }
        updateUi();
        scheduleTick();
    }

    /**
     * Posts a one-shot runnable that re-posts itself. Example for inhale with secondsLeft 4: the
     * first three ticks show 3, 2 and 1, and the fourth reaches 0 and advances, so 0 is never
     * displayed and the phase lasts about 4 seconds.
     */
    private void scheduleTick() {
        if (!running) return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A tick that is already queued may still run after a stop, so it checks the flag
                // again.
                if (!running) return;
                secondsLeft--;
                if (secondsLeft <= 0) {
                    advancePhase();
                } else {
                    updateUi();
                    scheduleTick();
                }
            }
        }, 1000);
    }

    private void advancePhase() {
        if (!running) return;
        if (phase == 1) {
            setPhase(2);
        } else if (phase == 2) {
            setPhase(3);
        } else if (phase == 3) {
            // After the fourth exhale cycleCount is 4 and the session ends; a full run is 4 × (4 +
            // 7 + 8) = 76 seconds of ticks.
            if (cycleCount < 4) {
                cycleCount++;
                setPhase(1);
            } else {
                finishCycles();
            }
        }
    }

    /**
     * Writes the done texts directly instead of calling updateUi, and clears running first so no
     * further tick or phase change can overwrite them.
     */
    private void finishCycles() {
        running = false;
        phase = 4;
        handler.removeCallbacksAndMessages(null);
        phaseText.setText("أحسنت 🌿");
        counterText.setText("");
        cycleInfoText.setText("اكتملت 4 دورات");
        startButton.setEnabled(true);
        stopButton.setEnabled(false);
        resetCircle();
    }

    private void animateInhale() {
        if (circleView == null) return;
        // The 4000 ms duration matches the 4-second inhale countdown.
        circleView.animate()
                .scaleX(1.4f)
                .scaleY(1.4f)
                .setDuration(4000)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }

    private void animateExhale() {
        if (circleView == null) return;
        // The 8000 ms duration matches the 8-second exhale, bringing the circle back to normal
        // size.
        circleView.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(8000)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }

    private void resetCircle() {
        if (circleView == null) return;
        // Cancels first so an animation still in progress cannot overwrite the reset scale.
        circleView.animate().cancel();
        circleView.setScaleX(1.0f);
        circleView.setScaleY(1.0f);
    }

    private void updateUi() {
        String phaseLabel;
        switch (phase) {
            case 1:
                phaseLabel = "شهيق من الأنف";
                break;
            case 2:
                phaseLabel = "احبس النفس";
                break;
            case 3:
                phaseLabel = "زفير من الفم";
                break;
            case 4:
                phaseLabel = "أحسنت 🌿";
                break;
            default:
                phaseLabel = "اضغط ابدأ";
                break;
        }
        phaseText.setText(phaseLabel);

        // The counter is blank in the idle and done states.
        if (phase == 0 || phase == 4) {
            counterText.setText("");
        } else {
            counterText.setText(String.valueOf(secondsLeft));
        }

        // When phase is 4 neither branch runs, which keeps the completion text that finishCycles
        // set.
        if (cycleCount > 0 && phase != 4) {
            cycleInfoText.setText("الدورة " + cycleCount + " من 4");
        } else if (phase == 0) {
            cycleInfoText.setText("4 دورات • مدة التمرين دقيقتان تقريباً");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        running = false;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends the session and returns it to idle, so the user has to press
        // start again.
        if (running) {
            stopBreathing();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}

/*
 * Runs a race stopwatch through a Handler: a Runnable re-posts itself every 60 ms, shows elapsed
 * time as minutes, seconds and hundredths, reads the current speed from a text view and adds the
 * distance covered since the previous tick. startTimer3 must be called first, since it sets the
 * start instants each tick measures from. Each tick then checks the unit, mode and checkbox
 * controls and stops the loop once the matching goal is met: 200 km/h, 120 mph, 1000 metres or 1
 * mile. The static distance formula is shared with Runnable4.
 */
package com.telteno.acceleration.runnable;

import android.os.Handler;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.Switch;
import android.widget.TextView;

public class Runnable3 {

    //Timer 3
    private Handler handler3;
    private Chronometer txtSettings3_race_time;
    private TextView txtSpeed;
    private Switch switch_kmh, switch_mph, switch_distance, switch_acceleration;
    private CheckBox checkBox3;
    private Button  btnRace;

    /**
     * dStart is the instant the last distance interval ended, and dMilliSec is that interval's
     * length in ms.
     */
    private long dStart, dMilliSec;
    private boolean distanceTimerStarted;


    private boolean timer3_running = false;
    private long tStart, tBuff, tUpdate = 0L, tMilliSec;
    int speed;
    double distance;
    private int sec = 0, min = 0, milliSec = 0;

    public Runnable3(Handler handler3, Chronometer txtSettings3_race_time, TextView txtSpeed, Switch switch_kmh, Switch switch_mph,
                     Switch switch_distance, Switch switch_acceleration, CheckBox checkBox3, Button  btnRace){
        this.handler3 = handler3;
        this.txtSettings3_race_time = txtSettings3_race_time;
        this.txtSpeed = txtSpeed;
        this.switch_kmh = switch_kmh;
        this.switch_mph = switch_mph;
        this.switch_distance = switch_distance;
        this.switch_acceleration = switch_acceleration;
        this.checkBox3 = checkBox3;
        this.btnRace = btnRace;
    }


    //stopwatch
    public Runnable runnable = new Runnable() {
        public void run() {

                // Elapsed ms since startTimer3 set tStart, plus tBuff, so the clock restarts from
                // zero on each startTimer3 call.
                tMilliSec = (SystemClock.uptimeMillis() - tStart);
                tUpdate = tBuff + tMilliSec;
                sec = (int) (tUpdate / 1000);
                min = sec / 60;
                sec = sec % 60;
                // The last field is the hundredths of a second. For tUpdate = 61234 the display
                // is "01:01:23".
                milliSec = (int) (tUpdate % 1000 / 10);
                txtSettings3_race_time.setText(String.format("%02d", min) + ":" + String.format("%02d", sec) + ":" + String.format("%02d", milliSec));



            System.out.println("MIN "+min+" SEC "+sec+" MSEC "+milliSec);

            System.out.println("Rychlost " + txtSpeed.getText());

            timer3_running = true;
            // The next tick is queued before the stop checks so that removeCallbacks in any check
            // below cancels this very post; in the other order the loop would keep running after a
            // stop.
            handler3.postDelayed(this, 60);


            // Keeps only the digits of the speed text, so "85 km/h" gives 85; text with no digits
            // makes parseInt throw a NumberFormatException.
            speedValue = (Integer.parseInt(txtSpeed.getText().toString().replaceAll("[^0-9]", "")));
            calculateDistance();

            //STOP RACE BASED ON KM/H
            if (switch_kmh.isChecked() && switch_acceleration.isChecked() && checkBox3.isChecked() && speedValue >= 200) {
                System.out.println("STOP");
                handler3.removeCallbacks(runnable);
                txtSettings3_race_time.stop();
                timer3_running = false;

                // The chronometer already holds this tick's time from above, so the goal label is
                // put in front of the final time.
                txtSettings3_race_time.setText("200 km/h : " + txtSettings3_race_time.getText().toString());
            }

            //STOP RACE BASED on 1 KM
            if (switch_kmh.isChecked() && switch_distance.isChecked() && checkBox3.isChecked() && distance >= 1000) {
                System.out.println("STOP");
                handler3.removeCallbacks(runnable);
                txtSettings3_race_time.stop();
                timer3_running = false;

                txtSettings3_race_time.setText("1000 m : " + txtSettings3_race_time.getText().toString());
            }

            //STOP RACE BASED ON 1 M
            if (switch_mph.isChecked() && switch_distance.isChecked() && checkBox3.isChecked() && distance >= 1) {
                System.out.println("STOP");
                handler3.removeCallbacks(runnable);
                txtSettings3_race_time.stop();
                timer3_running = false;

                txtSettings3_race_time.setText("1 m : " + txtSettings3_race_time.getText().toString());
            }


            //STOP RACE BASED ON MPH
            if (switch_mph.isChecked() && switch_acceleration.isChecked() && checkBox3.isChecked() && speedValue >= 120) {
                System.out.println("STOP");
                handler3.removeCallbacks(runnable);
                txtSettings3_race_time.stop();
                timer3_running = false;

                txtSettings3_race_time.setText("120 mp/h : " + txtSettings3_race_time.getText().toString());
            }

        }
    };

    private int speedValue;


    /**
     * tStart and dStart get the same instant so the clock and the distance intervals begin
     * together; a zero delay runs the first tick as soon as the handler reaches it.
     */
    public void startTimer3() {
        tStart = SystemClock.uptimeMillis();
        dStart = tStart;
        handler3.postDelayed(runnable, 0);

        distanceTimerStarted = false;

    }







    //TIMER FOR DISTANCE: adds what the speed read this tick covers since the previous tick
    private void calculateDistance() {
        // Moving dStart forward by the interval makes the next call measure only the time since
        // this one, so no stretch of time is counted twice.
        dMilliSec = (SystemClock.uptimeMillis() - dStart);
        dStart += dMilliSec;
        distance += calculateDistance(speedValue, dMilliSec, switch_kmh.isChecked());
        System.out.println("DRAHA " + distance);
    }

    /** Metres at a speed in km/h, or miles at a speed in mph, covered in dMilliSec. */
    public static double calculateDistance(int speedValue, long dMilliSec, boolean kmh) {
        // Speed times ms over 3600 gives metres for km/h, and over 3600000 gives miles for mph:
        // 100 km/h for 60 ms gives 100*60/3600 ≈ 1.67 m, and 60 mph for 60 ms gives 0.001 mile.
        return speedValue * dMilliSec / (kmh ? 3600.0 : 3600000.0);
    }

    public Runnable getRunnable() {
        return runnable;
    }
}

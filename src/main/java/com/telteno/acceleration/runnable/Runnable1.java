/*
 * Runs a race clock that reposts one Runnable to the given Handler every 60 ms after startTimer1
 * records the start time. Each tick writes the elapsed time as minutes, seconds and hundredths to
 * the Chronometer, reads the speed as digits from the speed TextView, and adds the distance
 * covered since the last tick through Runnable3.calculateDistance. When checkBox1 is checked and
 * the switches select a target (60 km/h, 50 mph, 400 m or a quarter mile), reaching it stops the
 * loop and prefixes the final time with that target.
 */
package com.telteno.acceleration.runnable;

import android.os.Handler;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.Switch;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Runnable1 {

    private Handler handler1;

    private Chronometer txtSettings1_race_time;

    private TextView txtSpeed;
    int speed;
    double distance;
    /**
     * Elapsed time at the previous tick, so each tick adds distance only for its own interval;
     * ticks at 120 ms and 180 ms add 60 ms of travel.
     */
    private long tPrevious;

    private Switch switch_kmh;
    private Switch switch_mph;
    private Switch switch_distance;
    private Switch switch_acceleration;
    private CheckBox checkBox1;
    private Button btnRace;

    private boolean timer1_running;

    /**
     * tBuff is never assigned here, so tUpdate always equals tMilliSec.
     */
    private long tMilliSec, tStart, tBuff, tUpdate = 0L;

    private int sec = 0;
    private int min = 0;
    private int milliSec= 0;


    /** CONSTRUCTOR **/
    public Runnable1(Handler handler1, Chronometer txtSettings1_race_time, TextView txtSpeed, Switch switch_kmh, Switch switch_mph, Switch switch_distance, Switch switch_acceleration, CheckBox checkBox1, Button btnRace){

        this.handler1 = handler1;
        this.txtSettings1_race_time = txtSettings1_race_time;
        this.txtSpeed = txtSpeed;
        this.switch_kmh = switch_kmh;
        this.switch_mph = switch_mph;
        this.switch_distance = switch_distance;
        this.switch_acceleration = switch_acceleration;
        this.checkBox1 = checkBox1;
        this.btnRace = btnRace;
    }


    /** METHODS **/
    public void startTimer1(){

        // The tick measures from tStart, so it must be set before the first post.
        tStart = SystemClock.uptimeMillis();
        handler1.postDelayed(runnable,0);
    }



    public Runnable runnable = new Runnable() {

        @Override
        public void run() {

            tMilliSec = SystemClock.uptimeMillis() - tStart;
            tUpdate = tBuff + tMilliSec;
            sec = (int) (tUpdate / 1000);
            min = sec / 60;
            sec = sec % 60;
            // Example: tUpdate = 75430 gives sec 75, then min 1 and sec 15, and the last field the
            // hundredths 43, shown as "01:15:43".
            milliSec = (int) (tUpdate % 1000 / 10);

            txtSettings1_race_time.setText(String.format("%02d", min) + ":" + String.format("%02d", sec) + ":" + String.format("%02d", milliSec));

            timer1_running = true;

            // The next tick is queued before the stop checks, so a reached target's
            // removeCallbacks cancels this very post; queued after them, the loop would keep
            // running.
            handler1.postDelayed(this, 60);

            String stringSpeed = txtSpeed.getText().toString();
            String stringNotDigit = "[^0-9]"; // Regular expression

            // Creating pattern with the regular expression
            Pattern pattern = Pattern.compile(stringNotDigit);

            // Match the regular expression against the speed text
            Matcher matcher = pattern.matcher(stringSpeed);

            // Keep only the digits of the speed text
            String intSpeed = matcher.replaceAll("");

            // Throws NumberFormatException when the speed text has no digits, since the empty
            // string is parsed; "45 km/h" gives 45.
            int speed = Integer.parseInt(intSpeed);
            System.out.println("SS "+speed);

            // Distance since the clock started: metres at km/h, miles at mph
            distance += Runnable3.calculateDistance(speed, tMilliSec - tPrevious, switch_kmh.isChecked());
            tPrevious = tMilliSec;
            System.out.println("DRAHA "+distance);


            // Each target check also requires checkBox1, so with it unchecked the clock runs on
            // until removed from outside.
            if (switch_kmh.isChecked() && switch_acceleration.isChecked() && checkBox1.isChecked()) {

                if (speed >= 60 ){
                    System.out.println("STOP");

                    handler1.removeCallbacks(runnable);
                    txtSettings1_race_time.stop();
                    timer1_running = false;

                    // Showing the race time when the driver achieved the speed
                    txtSettings1_race_time.setText("60 km/h : " + txtSettings1_race_time.getText().toString());
                }
            }

            if(switch_kmh.isChecked() && switch_distance.isChecked() && checkBox1.isChecked()){

                // Distance is in metres here because calculateDistance was told km/h is on.
                if(distance >= 400){

                    System.out.println("STOP");

                    handler1.removeCallbacks(runnable);
                    txtSettings1_race_time.stop();
                    timer1_running = false;

                    // Showing the race time when the driver achieved the distance
                    txtSettings1_race_time.setText("400 m : " + txtSettings1_race_time.getText().toString());

                }
            }

            if(switch_mph.isChecked() && switch_distance.isChecked() && checkBox1.isChecked()){

                // With km/h off, distance is in miles, so 0.25 is a quarter mile.
                if(distance >= 0.25){

                    System.out.println("STOP");

                    handler1.removeCallbacks(runnable);
                    txtSettings1_race_time.stop();
                    timer1_running = false;

                    // Showing the race time when the driver achieved the distance
                    txtSettings1_race_time.setText("1/4 m : " + txtSettings1_race_time.getText().toString());
                }
            }


            if (switch_mph.isChecked() && switch_acceleration.isChecked() && checkBox1.isChecked()) {

                if (speed >= 50 ){
                    System.out.println("STOP");

                    handler1.removeCallbacks(runnable);
                    txtSettings1_race_time.stop();
                    timer1_running = false;

                    // Showing the race time when the driver achieved the speed
                    txtSettings1_race_time.setText("50 mp/h : " + txtSettings1_race_time.getText().toString());
                }
            }
        }
    };


    public Runnable getRunnable() {
        // Returned so a caller can remove the pending tick from the same Handler.
        return runnable;
    }

    public boolean isTimer1_running() {
        // True from the first tick on, and false only after a target stops the clock.
        return timer1_running;
    }
}

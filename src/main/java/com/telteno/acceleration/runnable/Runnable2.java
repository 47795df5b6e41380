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

/**
 * Second race timer, same scheme as Runnable1 with targets 100 km/h, 80 mph, 800 m and 1/2 mile,
 * gated by checkBox2.
 */
public class Runnable2 {

    private Handler handler2;

    private Chronometer txtSettings2_race_time;
    private TextView txtSpeed;
    int speed;
    double distance;
    private long tPrevious;

    private Switch switch_kmh;
    private Switch switch_mph;
    private Switch switch_distance;
    private Switch switch_acceleration;
    private CheckBox checkBox2;
    private Button btnRace;

    private boolean timer2_running;

    private long tMilliSec, tStart, tBuff, tUpdate = 0L;

    private int sec = 0;
    private int min = 0;
    private int milliSec= 0;


    /** CONSTRUCTOR **/
    public Runnable2(Handler handler2, Chronometer txtSettings2_race_time, TextView txtSpeed, Switch switch_kmh, Switch switch_mph, Switch switch_distance, Switch switch_acceleration, CheckBox checkBox2, Button btnRace){

        this.handler2 = handler2;
        this.txtSettings2_race_time = txtSettings2_race_time;
        this.txtSpeed = txtSpeed;
        this.switch_kmh = switch_kmh;
        this.switch_mph = switch_mph;
        this.switch_distance = switch_distance;
        this.switch_acceleration = switch_acceleration;
        this.checkBox2 = checkBox2;
        this.btnRace = btnRace;
    }


    /** METHODS **/
    public void startTimer2(){

        // A second call resets tStart, so the shown time counts from the new call.
        tStart = SystemClock.uptimeMillis();
        handler2.postDelayed(runnable,0);
    }


    public Runnable runnable = new Runnable() {

        @Override
        public void run() {

            tMilliSec = SystemClock.uptimeMillis() - tStart;
            tUpdate = tBuff + tMilliSec;
            sec = (int) (tUpdate / 1000);
            min = sec / 60;
            sec = sec % 60;
            // Example: tUpdate = 125070 gives sec 125, then min 2 and sec 5, and the last field
            // the hundredths 07, shown as "02:05:07".
            milliSec = (int) (tUpdate % 1000 / 10);

            txtSettings2_race_time.setText(String.format("%02d", min) + ":" + String.format("%02d", sec) + ":" + String.format("%02d", milliSec));

            System.out.println("MIN "+min+" SEC "+sec+" MSEC "+milliSec);

            timer2_running = true;

            // Scheduled before the stop checks so removeCallbacks(runnable) below can cancel it;
            // moving it after them would keep the timer running after a stop.
            handler2.postDelayed(this, 60);


            String stringSpeed = txtSpeed.getText().toString();
            String stringNotDigit = "[^0-9]"; // Regular expression

            // Creating pattern with the regular expression
            Pattern pattern = Pattern.compile(stringNotDigit);

            // Match the regular expression against the speed text
            Matcher matcher = pattern.matcher(stringSpeed);

            // Keep only the digits of the speed text
            String intSpeed = matcher.replaceAll("");

            // Digits only: "97 km/h" parses as 97, and text with no digits throws
            // NumberFormatException.
            int speed = Integer.parseInt(intSpeed);

            // Distance since the clock started: metres at km/h, miles at mph
            distance += Runnable3.calculateDistance(speed, tMilliSec - tPrevious, switch_kmh.isChecked());
            tPrevious = tMilliSec;



            // The thresholds use >=, so a reading that jumps past the target between 60 ms ticks
            // still stops the timer.
            if (switch_kmh.isChecked() && switch_acceleration.isChecked() && checkBox2.isChecked()) {
                if (speed >= 100 ){
                    System.out.println("STOP");

                    handler2.removeCallbacks(runnable);
                    txtSettings2_race_time.stop();
                    timer2_running = false;

                    // Showing the race time when the driver achieved the speed
                    txtSettings2_race_time.setText("100 km/h : " + txtSettings2_race_time.getText().toString());
                }
            }

            if(switch_kmh.isChecked() && switch_distance.isChecked() && checkBox2.isChecked()){

                if(distance >= 800){

                    System.out.println("STOP");

                    handler2.removeCallbacks(runnable);
                    txtSettings2_race_time.stop();
                    timer2_running = false;

                    // Showing the race time when the driver achieved the distance
                    txtSettings2_race_time.setText("800 m : " + txtSettings2_race_time.getText().toString());
                }
            }

            if(switch_mph.isChecked() && switch_distance.isChecked() && checkBox2.isChecked()){

                if(distance >= 0.5){

                    System.out.println("STOP");

                    handler2.removeCallbacks(runnable);
                    txtSettings2_race_time.stop();
                    timer2_running = false;

                    // Showing the race time when the driver achieved the distance
                    txtSettings2_race_time.setText("1/2 m : " + txtSettings2_race_time.getText().toString());
                }
            }


            if (switch_mph.isChecked() && switch_acceleration.isChecked() && checkBox2.isChecked()) {

                if (speed >= 80 ){
                    System.out.println("STOP");

                    handler2.removeCallbacks(runnable);
                    txtSettings2_race_time.stop();
                    timer2_running = false;

                    // Showing the race time when the driver achieved the speed
                    txtSettings2_race_time.setText("80 mp/h : " + txtSettings2_race_time.getText().toString());
                }
            }
        }

    };


    public Runnable getRunnable() {
        return runnable;
    }

}

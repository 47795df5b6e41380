/*
 * Times a run between two entered speeds or over an entered distance, polling a speed text view
 * every 60 ms through a self-posting Runnable on a Handler. Each tick reads the current speed and
 * the From and To values; the clock starts on the first tick whose speed reaches From, and from
 * then on each tick at or above From updates the shown time and adds distance with Runnable3's
 * formula. The switches and checkbox choose whether the run stops when speed or distance reaches
 * To. startTimer4 only queues the first tick, and the From and To fields must hold digits when it
 * runs.
 */
package com.telteno.acceleration.runnable;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.sanojpunchihewa.glowbutton.GlowButton;

public class Runnable4 {


    private TextView txtSpeed, txtInfo;
    private Switch switch_kmh, switch_mph, switch_distance, switch_acceleration;
    private CheckBox checkBox4;
    private Button  btnRace;

    //Timer 4
    private Handler handler4;
    private Chronometer txtSettings4_race_time;
    private EditText customValueTo, customValueFrom;

    private boolean timer4_running = false;
    private long tStart, tBuff, tUpdate = 0L, tMilliSec;
    private int sec = 0, min = 0, milliSec = 0;

    private boolean distanceTimerStarted;
    private int speedValue;
    private double distance;
    /**
     * Elapsed ms at the last tick that added distance, so the next tick adds only the time since
     * then.
     */
    private long tPrevious;
    /**
     * False until the first tick with speed at or above From; after that it keeps tStart from
     * being set again.
     */
    boolean startTimer = false;

    public Runnable4(Handler handler4, Chronometer txtSettings4_race_time, TextView txtSpeed, Switch switch_kmh,
                     Switch switch_mph, Switch switch_distance, Switch switch_acceleration, CheckBox checkBox4,
                     GlowButton  btnRace, EditText customValueFrom, EditText customValueTo, TextView txtInfo){
        this.handler4 = handler4;
        this.txtSettings4_race_time = txtSettings4_race_time;
        this.txtSpeed = txtSpeed;
        this.switch_kmh = switch_kmh;
        this.switch_mph = switch_mph;
        this.switch_distance = switch_distance;
        this.switch_acceleration = switch_acceleration;
        this.checkBox4 = checkBox4;
        this.btnRace = btnRace;
        this.customValueFrom = customValueFrom;
        this.customValueTo = customValueTo;
        this.txtInfo = txtInfo;
    }

    //stopwatch
    public Runnable runnable = new Runnable() {
        public void run() {
            // Speed, From and To are read again each tick, so edits to From and To take effect
            // while running; non-digits are dropped, so "50 km/h" reads as 50.
            int speed = (Integer.parseInt(txtSpeed.getText().toString().replaceAll("[^0-9]", "")));
            int valueFromCustomFrom = Integer.valueOf(customValueFrom.getText().toString().replaceAll("\\D+",""));
            int confirmedValueTo = Integer.valueOf(customValueTo.getText().toString().replaceAll("\\D+",""));

            // Below From nothing advances and the shown time holds; tStart is kept, so if speed
            // drops and comes back the clock jumps by the gap.
            if(speed >= valueFromCustomFrom) {
                if (!startTimer) {
                    //WHEN ACTUAL SPEED REACHES THE CUSTOM FROM VALUE, HIDE "SET VALUES TEXTVIEW"
                    txtInfo.setVisibility(View.INVISIBLE);

                    tStart = SystemClock.uptimeMillis();

                    startTimer = true;
                }


                tMilliSec = (SystemClock.uptimeMillis() - tStart);
                tUpdate = tBuff + tMilliSec;
                sec = (int) (tUpdate / 1000);
                min = sec / 60;
                sec = sec % 60;
                // For tUpdate = 61234 the display is "01:01:23". The last field is the hundredths
                // of a second.
                milliSec = (int) (tUpdate % 1000 / 10);
                // Distance since the clock started: metres at km/h, miles at mph
                distance += Runnable3.calculateDistance(speed, tMilliSec - tPrevious, switch_kmh.isChecked());
                // At 100 km/h, ticks at 0, 60 and 120 ms of clock time add 0, about 1.67 and about
                // 1.67 m; since tPrevious moves only on counted ticks, time spent below From is
                // added in full on the next counted tick.
                tPrevious = tMilliSec;
                txtSettings4_race_time.setText(String.format("%02d", min) + ":" + String.format("%02d", sec) + ":" + String.format("%02d", milliSec));

                timer4_running = true;
            }

            System.out.println("MIN "+min+" SEC "+sec+" MSEC "+milliSec);

            // Queued before the stop checks so that removeCallbacks below cancels it; the checks
            // also run on ticks before the clock has started.
            handler4.postDelayed(this, 60);


            System.out.println("hhhh " + confirmedValueTo);

            System.out.println("xxxxx " + speed);

            //vypocita km h
            if (switch_kmh.isChecked() && switch_acceleration.isChecked() && checkBox4.isChecked() && speed >= confirmedValueTo) {
                System.out.println("STOP");
                handler4.removeCallbacks(runnable);
                txtSettings4_race_time.stop();
                timer4_running = false;

                txtSettings4_race_time.setText(txtSettings4_race_time.getText().toString());
            }

            //vypocita m
            if (switch_kmh.isChecked() && switch_distance.isChecked() && checkBox4.isChecked() && distance >= confirmedValueTo) {
                System.out.println("STOP");
                handler4.removeCallbacks(runnable);
                txtSettings4_race_time.stop();
                timer4_running = false;

                txtSettings4_race_time.setText(confirmedValueTo + " m : " + txtSettings4_race_time.getText().toString());
            }

            //vypocita metry
            if (switch_mph.isChecked() && switch_distance.isChecked() && checkBox4.isChecked() && distance >= confirmedValueTo) {
                System.out.println("STOP");
                handler4.removeCallbacks(runnable);
                txtSettings4_race_time.stop();
                timer4_running = false;

                txtSettings4_race_time.setText(confirmedValueTo + " m : " + txtSettings4_race_time.getText().toString());
            }


            //vypocita mph
            if (switch_mph.isChecked() && switch_acceleration.isChecked() && checkBox4.isChecked() && speed >= confirmedValueTo) {
                System.out.println("STOP");
                handler4.removeCallbacks(runnable);
                txtSettings4_race_time.stop();
                timer4_running = false;

                txtSettings4_race_time.setText(txtSettings4_race_time.getText().toString());
            }

        }
    };




    /**
     * Nothing here resets startTimer, tPrevious or distance, so they keep their values from an
     * earlier run.
     */
    public void startTimer4() {
           handler4.postDelayed(runnable, 0);

    }


    public Runnable getRunnable() {
        return runnable;
    }
}

/*
 * Times acceleration and distance runs from a standstill using GPS speed, on a single Android
 * screen. GPS fixes reach onLocationChanged, and updateSpeed turns each fix into an integer speed
 * string in currentSpeed and the speed label. The race button and the countdown both read
 * currentSpeed to refuse or abort a start while the vehicle moves. The settings switches pick a
 * unit (km/h or mph) and a mode (distance or acceleration), which set the labels of three preset
 * checkboxes or a custom From-To range. A valid start runs resetVariables, startSound and
 * startLights in that order; a countdown left without movement calls setVisibility and startTimer,
 * which hands each checked option to its own Runnable class on its own Handler. The reset button
 * and onDestroy clear those handlers again.
 */
package com.telteno.acceleration;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.telteno.acceleration.runnable.Runnable1;
import com.telteno.acceleration.runnable.Runnable2;
import com.telteno.acceleration.runnable.Runnable3;
import com.telteno.acceleration.runnable.Runnable4;
import com.sanojpunchihewa.glowbutton.GlowButton;

import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Registered as the GPS listener in startLocationUpdates, so it receives fixes through
 * onLocationChanged on the thread that made the request.
 */
public class RaceActivity extends AppCompatActivity implements LocationListener {

    /**
     * handler1 to handler4 each carry the callbacks of one timer, and lightsHandler carries only
     * the countdown. Keeping them apart lets stopTimers clear the timers without touching the
     * countdown, and lets onDestroy clear both groups.
     */
    private Handler handler1, handler2, handler3, handler4, lightsHandler;
    /**
     * The runnable fields are assigned only in startTimer, and only for a checked option. Until
     * then they are null, which is why the countdown wraps its removeCallbacks calls in try
     * blocks.
     */
    private Runnable1 runnable1;
    private Runnable2 runnable2;
    private Runnable3 runnable3;
    private Runnable4 runnable4;

    private View layoutRace, layoutSettings, layout_row1, layout_row2, layout_row3, layout_row4;
    private GlowButton btnRace, btnReset, btnSettings;
    /**
     * txt321go shows the countdown digit. txtSpedFromTo shows the custom range with its unit while
     * a custom run is active.
     */
    private TextView txtDrivesLeft, txtSpeed, txt321go, txtInfo, txtSpedFromTo;
    /**
     * One chronometer per option row. resetVariables and setVisibility decide which of them are
     * visible.
     */
    private Chronometer txtSettings1_race_time, txtSettings2_race_time, txtSettings3_race_time, txtSettings4_race_time;


    private Animation scaleUp, scaleDown, bottomUp, bottomDown, pulse;
    /**
     * km/h and mph choose the unit, and distance and acceleration choose the mode. While one
     * switch of a pair is checked, its listener hides the other switch, so only one of each pair
     * can be turned on from the screen.
     */
    private Switch switch_kmh, switch_mph, switch_distance, switch_acceleration;
    /**
     * checkBox1 to checkBox3 are presets whose labels depend on the unit and the mode. checkBox4
     * is the custom range, and the listeners make it exclusive with the three presets.
     */
    private CheckBox checkBox1, checkBox2, checkBox3, checkBox4;
    /**
     * These fields are visible only while checkBox4 is checked. The race button checks that
     * neither is empty and parses them with Integer.valueOf.
     */
    private EditText customSpeedFrom, customSpeedTo;


    /**
     * A new player is created for every start in resetVariables, and onPause releases it.
     */
    private MediaPlayer song;
    /**
     * currentSpeed stays null until the first GPS fix. Every replaceAll on it sits in a try block
     * whose catch replaces the null with "0", so a start is judged as standing still before any
     * fix arrives.
     */
    private String currentSpeed, txtAlertInformation;
    /**
     * moved is set true by an illegal start during the countdown and cleared by resetVariables.
     * setCheckbox_distance and setCheckbox_acceleration write the two unit flags to match the unit
     * switch.
     */
    private boolean moved, speedMetricsKmh, speedMetricsMph;
    /**
     * Titles passed to showAlert for the standing-still check and for an illegal start.
     */
    private String stopVehlice, illegalStart;


    /**
     * Seeded in onCreate with the last known fix, which may be null. Only updateLocation replaces
     * it.
     */
    Location oldLocation;
    private Location location;


    double distance = 0;
    private CLocation prevLocation;

    /**
     * Written by updateLocation from the fix it receives.
     */
    double lat_new, lon_new;

    /**
     * setActivity runs first so that every view is bound before a location callback can reach
     * updateSpeed, which writes txtSpeed. Updates start either right away or after the permission
     * answer arrives in onRequestPermissionsResult.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.race_activity);
        setActivity();

        // Both fields get the same last known fix, or null when there is no fix, no permission or
        // an error.
        this.oldLocation = location = getLocation();

        // Before Android M, permissions are granted at install, so only M and later need the
        // runtime request. Request code 1000 is the value that onRequestPermissionsResult matches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]
                    {Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
        } else {
            startLocationUpdates();
        }

    }

    /**
     * Looks for a last known fix from the GPS provider first and then from the passive provider.
     * It returns null when there is no LocationManager or neither location permission is granted,
     * and the catch turns any exception into null.
     */
    public Location getLocation() {

        try {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Location location = null;
            if (lm != null) {


                // Either fine or coarse permission is enough to go on. Without both, the method
                // returns the still-null local.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                    return location;
                }



                // Returns at once if the GPS provider has a cached fix.
                location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                if (location != null) {



                    return location;

                } else {



                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                                    != PackageManager.PERMISSION_GRANTED) {
                        return location;
                    }



                    // Falls back to the passive provider. If that fix is null, the getLatitude
                    // print throws, and the catch below returns null.
                    location = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                    System.out.println("1::" + location);
                    System.out.println("2::" + location.getLatitude());
                    return location;

                }
            } else {
                return null;
            }


        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only the single fine-location permission asked for in onCreate is checked, at index 0. A
     * denial closes the screen, since speed can only come from GPS.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1000) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                finish();
            }
        }
    }

    /**
     * A minimum time and minimum distance of 0 ask for every GPS fix, so the speed label updates
     * as often as the provider reports. The toast shows even when no LocationManager was found.
     */
    private void startLocationUpdates() {
        LocationManager lManager = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);

        if (lManager != null) {
            lManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    0, 0, this);
        }

        Toast.makeText(this, "Waiting FOR GPS CONNECTION", Toast.LENGTH_SHORT).show();
    }


    /**
     * A null location leaves the speed at 0. Otherwise the speed is read from the wrapped fix
     * after its unit flag is set from the switches.
     */
    private void updateSpeed(CLocation location) {

        float nCurrentSpeed = 0;

        if (location != null) {
            location.setUserMetricUnits(useMetricsUnit());
            nCurrentSpeed = location.getSpeed();
        }

        // The speed is cut to whole numbers, not rounded up. For example 12.76 formats as " 12.8",
        // the cut leaves " 12", and whitespace removal gives "12"; 0.94 gives "0", which the start
        // checks treat as standing still.
        Formatter fmt = new Formatter(new StringBuilder());
        // Locale.US guarantees a "." decimal separator for the indexOf below. With a locale that
        // writes a comma, indexOf would return -1 and substring would throw.
        fmt.format(Locale.US, "%5.1f", nCurrentSpeed);
        String strCurrentSpeed = fmt.toString();
        // keep only the integer part of the formatted speed
        strCurrentSpeed = strCurrentSpeed.substring(0, strCurrentSpeed.indexOf("."));

        currentSpeed = strCurrentSpeed;

        try {
            // Removes the left padding that the width of 5 in "%5.1f" adds to short numbers.
            currentSpeed = currentSpeed.replaceAll("\\s+", "");
        } catch (Exception e) {
            currentSpeed = "0";
            e.printStackTrace();
        }

        // The label unit follows useMetricsUnit, so with neither unit switch on the label shows
        // km/h.
        if (!useMetricsUnit()) {
            txtSpeed.setText(currentSpeed + " mp/h");
        } else {
            txtSpeed.setText(currentSpeed + " km/h");
        }

    }

    /**
     * The order matters: setVariables binds the views and animations that the listeners in
     * setButtonListeners use.
     */
    private void setActivity() {

        setNavigationBarColor();
        setVariables();
        setButtonListeners();
    }

    private void setNavigationBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Setting the navigation bar color needs Lollipop or later, so older versions keep the
            // default.
            getWindow().setNavigationBarColor(getResources().getColor(R.color.dark_blue));
        }
    }

    /**
     * Handlers built with no arguments here use the main looper, because onCreate runs on the UI
     * thread. The callbacks they run may therefore change views.
     */
    private void setVariables() {

        handler1 = new Handler();
        handler2 = new Handler();
        handler3 = new Handler();
        handler4 = new Handler();
        lightsHandler = new Handler();

        btnRace = findViewById(R.id.btnRace);
        btnReset = findViewById(R.id.btnReset);
        btnSettings = findViewById(R.id.btnSettings);

        layoutRace = findViewById(R.id.layoutRace);
        layoutSettings = findViewById(R.id.layoutSettings);
        layout_row1 = findViewById(R.id.layout_row1);
        layout_row2 = findViewById(R.id.layout_row2);
        layout_row3 = findViewById(R.id.layout_row3);
        layout_row4 = findViewById(R.id.layout_row4);


        scaleUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_up);
        scaleDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_down);
        pulse = AnimationUtils.loadAnimation(this, R.anim.pulse);


        txtDrivesLeft = findViewById(R.id.txtDrivesLeft);
        txtSpeed = findViewById(R.id.txtSpeed);
        txt321go = findViewById(R.id.txt321go);
        txtSettings1_race_time = findViewById(R.id.txtSettings1_race_time);
        txtSettings2_race_time = findViewById(R.id.txtSettings2_race_time);
        txtSettings3_race_time = findViewById(R.id.txtSettings3_race_time);
        txtSettings4_race_time = findViewById(R.id.txtSettings4_race_time);


        switch_kmh = findViewById(R.id.switch_kmh);
        switch_mph = findViewById(R.id.switch_mph);
        switch_distance = findViewById(R.id.switch_distance);
        switch_acceleration = findViewById(R.id.switch_acceleration);

        checkBox1 = findViewById(R.id.checkBox1);
        checkBox2 = findViewById(R.id.checkBox2);
        checkBox3 = findViewById(R.id.checkBox3);
        checkBox4 = findViewById(R.id.checkBox4);
        customSpeedFrom = findViewById(R.id.customSpeedFrom);
        customSpeedTo = findViewById(R.id.customSpeedTo);

        // Clearing the transformation method removes any masking set by the layout, so the typed
        // digits show as they are.
        customSpeedTo.setTransformationMethod(null);
        customSpeedFrom.setTransformationMethod(null);
        stopVehlice = "Stop your vehlice";
        illegalStart = "Illegal start";


        bottomUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_bottom);
        bottomDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_bottom_off);
        txtInfo = findViewById(R.id.txtInfo);
        txtSpedFromTo = findViewById(R.id.txtSpeed_from_to);

    }

    private void setButtonListeners() {

        btnRaceListener();
        btnResetListener();
        btnSettingsListener();
        switchListeners();
        layoutRaceListener();


    }

    /**
     * The touch listener only plays the press and release animations. It returns false so the
     * click listener below still receives the click.
     */
    private void btnRaceListener() {

        btnRace.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    btnRace.startAnimation(scaleUp);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    btnRace.startAnimation(scaleDown);
                }
                return false;
            }
        });

        // Opens the settings panel whenever a unit, a mode or an option is missing, and disables
        // the race button until the panel closes. Otherwise the branch for the chosen unit and
        // mode validates the inputs and either shows an alert or starts the countdown.
        btnRace.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {

                // Normalises currentSpeed before it is parsed below; before the first fix this
                // sets it to "0".
                try {
                    currentSpeed = currentSpeed.replaceAll("\\s+", "");
                } catch (Exception e) {
                    currentSpeed = "0";
                    e.printStackTrace();
                }


                // No unit switch is on, so the settings panel opens instead of a start.
                if (!switch_kmh.isChecked() && !switch_mph.isChecked()) {
                    slideUpAnimation(layoutSettings);
                    layoutSettings.setVisibility(View.VISIBLE);
                    btnRace.setEnabled(false);

                } else if (!switch_distance.isChecked() && !switch_acceleration.isChecked()) {
                    slideUpAnimation(layoutSettings);
                    layoutSettings.setVisibility(View.VISIBLE);
                    btnRace.setEnabled(false);

                } else if (!switch_kmh.isChecked() && !switch_mph.isChecked() &&
                        !switch_distance.isChecked() && !switch_acceleration.isChecked()) {
                    slideUpAnimation(layoutSettings);
                    layoutSettings.setVisibility(View.VISIBLE);
                    btnRace.setEnabled(false);

                } else if (switch_kmh.isChecked() && switch_distance.isChecked()) {

                    if (!checkBox1.isChecked() &&
                            !checkBox2.isChecked() &&
                            !checkBox3.isChecked() &&
                            !checkBox4.isChecked()) {
                        slideUpAnimation(layoutSettings);
                        layoutSettings.setVisibility(View.VISIBLE);
                        btnRace.setEnabled(false);
                    } else {
                        btnRace.setEnabled(true);

                        // The custom range's timer reads both fields, so neither may be empty.
                        if (checkBox4.isChecked() && (customSpeedFrom.getText().toString().equals("") ||
                                customSpeedTo.getText().toString().equals(""))) {
                            txtAlertInformation = "Incorrect inputs !" + "\n\n" +
                                    "Please fill all fields in settings";
                            showAlert("Incorrect inputs", txtAlertInformation);

                        } else if (Integer.valueOf(currentSpeed) > 0) {
                            txtAlertInformation = "You are moving !" + "\n\n" +
                                    "Please stop your vehlice";
                            showAlert(stopVehlice, txtAlertInformation);

                        } else {
                            // resetVariables must come first because it creates the player that
                            // startSound plays. Hiding the race button keeps a second start out
                            // while the countdown runs.
                            resetVariables();
                            startSound();
                            startLights();
                            btnRace.setVisibility(View.INVISIBLE);

                        }
                    }
                } else if (switch_kmh.isChecked() && switch_acceleration.isChecked()) {

                    if (!checkBox1.isChecked() &&
                            !checkBox2.isChecked() &&
                            !checkBox3.isChecked() &&
                            !checkBox4.isChecked()) {
                        slideUpAnimation(layoutSettings);
                        layoutSettings.setVisibility(View.VISIBLE);
                        btnRace.setEnabled(false);
                    } else {
                        btnRace.setEnabled(true);

                        // Acceleration mode with the custom range: both fields must be filled, To
                        // must not be 0, and From must not be above To.
                        if ((checkBox4.isChecked())) {

                            String numFrom = customSpeedFrom.getText().toString();
                            String numTo = customSpeedTo.getText().toString();


                            if ((!numFrom.equals("") && !numTo.equals(""))) {
                                int getValueFrom = Integer.valueOf(customSpeedFrom.getText().toString());
                                int getValueTo = Integer.valueOf(customSpeedTo.getText().toString());

                                // The getValueTo != 0 test sends a To of 0 to its own message. For
                                // example From 50, To 0 gets "is 0", From 100, To 60 gets "higher
                                // than 'To'", and From 0, To 100 starts the run.
                                if (getValueFrom > getValueTo && getValueTo != 0) {
                                    txtAlertInformation = "Incorrect inputs !" + "\n\n" +
                                            "Number 'From'" + "\n" + " is higher than 'To'";
                                    showAlert("Incorrect inputs", txtAlertInformation);

                                } else if (getValueTo == 0) {
                                    txtAlertInformation = "Incorrect inputs !" + "\n\n" +
                                            "Number 'To'" + "\n" + " is 0";
                                    showAlert("Incorrect inputs", txtAlertInformation);

                                } else {
                                    // This start path has no speed check, but each countdown tick
                                    // still aborts the run on movement.
                                    resetVariables();
                                    startSound();
                                    startLights();
                                    btnRace.setVisibility(View.INVISIBLE);

                                }
                            } else {


                                if (!numFrom.equals("") && !numTo.equals("")) {

                                    resetVariables();
                                    startSound();
                                    startLights();
                                    btnRace.setVisibility(View.INVISIBLE);

                                } else {

                                    // Reached when the From field or the To field is empty.
                                    txtAlertInformation = "Incorrect inputs !" + "\n\n" +
                                            "Please fill all fields in settings";
                                    showAlert("Incorrect inputs", txtAlertInformation);
                                }

                            }
                        } else {

                            // Preset acceleration options require the vehicle to be standing still
                            // before the countdown starts.
                            if (Integer.valueOf(currentSpeed) > 0) {
                                txtAlertInformation = "You are moving !" + "\n\n" +
                                        "Please stop your vehlice";
                                showAlert(stopVehlice, txtAlertInformation);

                            } else {
                                resetVariables();
                                startSound();
                                startLights();
                                btnRace.setVisibility(View.INVISIBLE);


                            }
                        }
                    }
                } else if (switch_mph.isChecked() && switch_distance.isChecked()) {

                    if (!checkBox1.isChecked() &&
                            !checkBox2.isChecked() &&
                            !checkBox3.isChecked() &&
                            !checkBox4.isChecked()) {
                        slideUpAnimation(layoutSettings);
                        layoutSettings.setVisibility(View.VISIBLE);
                        btnRace.setEnabled(false);
                    } else {
                        btnRace.setEnabled(true);

                        if (checkBox4.isChecked() && (customSpeedFrom.getText().toString().equals("") ||
                                customSpeedTo.getText().toString().equals(""))) {
                            txtAlertInformation = "Incorrect inputs !" + "\n\n" +
                                    "Please fill all fields in settings";
                            showAlert("Incorrect inputs", txtAlertInformation);

                        } else if (Integer.valueOf(currentSpeed) > 0) {
                            txtAlertInformation = "You are moving !" + "\n\n" +
                                    "Please stop your vehlice";
                            showAlert(stopVehlice, txtAlertInformation);

                        } else {
                            resetVariables();
                            startSound();
                            startLights();
                            btnRace.setVisibility(View.INVISIBLE);


                        }
                    }

                } else if (switch_mph.isChecked() && switch_acceleration.isChecked()) {

                    if (!checkBox1.isChecked() &&
                            !checkBox2.isChecked() &&
                            !checkBox3.isChecked() &&
                            !checkBox4.isChecked()) {
                        slideUpAnimation(layoutSettings);
                        layoutSettings.setVisibility(View.VISIBLE);
                        btnRace.setEnabled(false);
                    } else {
                        btnRace.setEnabled(true);

                        if ((checkBox4.isChecked())) {

                            String numFrom = customSpeedFrom.getText().toString();
                            String numTo = customSpeedTo.getText().toString();

                            if ((!numFrom.equals("") && !numTo.equals(""))) {
                                int getValueFrom = Integer.valueOf(customSpeedFrom.getText().toString());
                                int getValueTo = Integer.valueOf(customSpeedTo.getText().toString());


                                if (getValueFrom > getValueTo && getValueTo != 0) {
                                    txtAlertInformation = "Incorrect inputs !" + "\n\n" +
                                            "Number 'From'" + "\n" + " is higher than 'To'";
                                    showAlert("Incorrect inputs", txtAlertInformation);

                                } else if (getValueTo == 0) {
                                    txtAlertInformation = "Incorrect inputs !" + "\n\n" +
                                            "Number 'To'" + "\n" + " is 0";
                                    showAlert("Incorrect inputs", txtAlertInformation);

                                } else {
                                    resetVariables();
                                    startSound();
                                    startLights();
                                    btnRace.setVisibility(View.INVISIBLE);

                                }
                            } else {


                                if (!numFrom.equals("") && !numTo.equals("")) {

                                    resetVariables();
                                    startSound();
                                    startLights();
                                    btnRace.setVisibility(View.INVISIBLE);

                                } else {

                                    txtAlertInformation = "Incorrect inputs !" + "\n\n" +
                                            "Please fill all fields in settings";
                                    showAlert("Incorrect inputs", txtAlertInformation);
                                }


                            }


                        } else {

                            if (Integer.valueOf(currentSpeed) > 0) {
                                txtAlertInformation = "You are moving !" + "\n\n" +
                                        "Please stop your vehlice";
                                showAlert(stopVehlice, txtAlertInformation);

                            } else {
                                resetVariables();
                                startSound();
                                startLights();
                                btnRace.setVisibility(View.INVISIBLE);


                            }
                        }
                    }
                } else {
                    btnRace.setEnabled(true);

                    if (Integer.valueOf(currentSpeed) > 0) {

                        Toast.makeText(getApplicationContext(), "DDDDDDDDD", Toast.LENGTH_LONG).show();

                    } else {
                        resetVariables();
                        startSound();
                        startLights();
                        btnRace.setVisibility(View.INVISIBLE);


                    }
                }
            }

        });
    }

    /**
     * Returns the screen to the ready state after a run or an illegal start, and swaps the reset
     * button back for the race button.
     */
    private void btnResetListener() {

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Clearing the timer handlers first means no queued timer callback runs after
                // resetVariables hides the rows.
                stopTimers();


                btnSettings.setEnabled(true);

                resetVariables();
                btnReset.setVisibility(View.INVISIBLE);
                btnRace.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Clears moved so the next countdown can run, and hides every light row, chronometer and
     * custom-range label. startLights and setVisibility then show them again step by step.
     */
    private void resetVariables() {
        moved = false;
        // Each start gets a fresh player, since onPause releases the old one and a released
        // MediaPlayer cannot be started again. The old one is released here in case no pause did.
        if (song != null) {
            song.release();
        }
        song = MediaPlayer.create(RaceActivity.this, R.raw.sound);
        // A Chronometer format with no "%s" makes it display that literal text instead of its
        // elapsed value.
        txtSettings1_race_time.setFormat("00:00:00");
        txtSettings2_race_time.setFormat("00:00:00");
        txtSettings3_race_time.setFormat("00:00:00");
        txtSettings4_race_time.setFormat("00:00:00");

        txtSettings1_race_time.setVisibility(View.INVISIBLE);
        txtSettings2_race_time.setVisibility(View.INVISIBLE);
        txtSettings3_race_time.setVisibility(View.INVISIBLE);
        txtSettings4_race_time.setVisibility(View.INVISIBLE);
        txtInfo.setVisibility(View.INVISIBLE);
        txtSpedFromTo.setVisibility(View.INVISIBLE);
        layout_row1.setVisibility(View.INVISIBLE);
        layout_row2.setVisibility(View.INVISIBLE);
        layout_row3.setVisibility(View.INVISIBLE);
        layout_row4.setVisibility(View.INVISIBLE);


    }

    /**
     * Runs after a clean countdown. It shows the speed and only the chronometers of checked
     * options. With no option checked, it reopens the settings panel and disables the race button.
     */
    private void setVisibility() {
        txtSpeed.setVisibility(View.VISIBLE);

        if (checkBox1.isChecked() ||
                checkBox2.isChecked() ||
                checkBox3.isChecked() ||
                checkBox4.isChecked()) {

            btnRace.setEnabled(true);


        } else {
            slideUpAnimation(layoutSettings);
            layoutSettings.setVisibility(View.VISIBLE);
            btnRace.setEnabled(false);
        }


        if (!checkBox1.isChecked()) {
            txtSettings1_race_time.setVisibility(View.INVISIBLE);
        } else {
            txtSettings1_race_time.setVisibility(View.VISIBLE);
        }

        if (!checkBox2.isChecked()) {
            txtSettings2_race_time.setVisibility(View.INVISIBLE);
        } else {
            txtSettings2_race_time.setVisibility(View.VISIBLE);
        }

        if (!checkBox3.isChecked()) {
            txtSettings3_race_time.setVisibility(View.INVISIBLE);
        } else {
            txtSettings3_race_time.setVisibility(View.VISIBLE);
        }

        if (!checkBox4.isChecked()) {
            txtSettings4_race_time.setVisibility(View.INVISIBLE);
        } else {
            txtSettings4_race_time.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Plays the player that resetVariables created; every start path calls resetVariables just
     * before this.
     */
    private void startSound() {
        song.start();
    }

    private void stopSound() {
        // onPause may have released the player while the countdown ran on.
        try {
            song.stop();
            // reset returns the player to its idle state, where it cannot start again without a
            // new data source. This is one reason resetVariables builds a new player for each
            // start.
            song.reset();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * The player is released each time the screen leaves the foreground. Before the first start
     * song is still null, and the catch absorbs the resulting exception.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            song.release();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onDestroy() {
        // The GPS updates, the countdown and the timers end with the screen.
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        // Clearing the countdown handler keeps a pending tick from touching the views of a
        // finished screen.
        lightsHandler.removeCallbacksAndMessages(null);
        stopTimers();
        super.onDestroy();
    }

    // Each timer runs alone on its own handler, so clearing the handler stops it, started or not.
    private void stopTimers() {
        handler1.removeCallbacksAndMessages(null);
        handler2.removeCallbacksAndMessages(null);
        handler3.removeCallbacksAndMessages(null);
        handler4.removeCallbacksAndMessages(null);
    }

    // 3-2-1 countdown with start lights; moving before the last light aborts the start
    private void startLights() {

        // The countdown text is hidden at the end of the last countdown or an illegal start.
        txt321go.setVisibility(View.VISIBLE);
        // An AtomicInteger serves as a mutable counter that the anonymous Runnable can capture,
        // since captured locals must be effectively final. It counts 3, 2, 1, 0 across the ticks.
        final AtomicInteger counter = new AtomicInteger(3);

        // The first tick comes after 1000 ms and each later tick 1000 ms after the previous one,
        // so a full countdown takes four ticks. The ticks show rows 1 to 3 and the digits 3, 2, 1,
        // then row 4, the reset button and 0. The last tick starts the timers.
        lightsHandler.postDelayed(new Runnable() {

            @Override
            public void run() {


                try {
                    // Normalises the latest speed before each tick's check; a null before any fix
                    // becomes "0".
                    currentSpeed = currentSpeed.replaceAll("\\s+", "");
                } catch (Exception e) {
                    currentSpeed = "0";
                    e.printStackTrace();
                }


                // On the first tick, any speed above 0 is an illegal start. The sound stops, the
                // digit hides and the reset button appears, and moved makes every later tick skip
                // its light and the timer start.
                if (counter.get() == 3) {
                    layout_row1.setVisibility(View.VISIBLE);
                    if (Integer.valueOf(currentSpeed) > 0) {
                        txtAlertInformation = "Illegal start !" + "\n\n" +
                                "You went through red light";
                        showAlert(illegalStart, txtAlertInformation);
                        moved = true;
                        stopSound();
                        txt321go.setVisibility(View.INVISIBLE);
                        btnReset.setVisibility(View.VISIBLE);

                        try {
                            // Removes any callbacks of timers from an earlier run. A failure here,
                            // such as a field still null before the first timer start, is caught.
                            handler1.removeCallbacks(runnable1.getRunnable());
                            handler2.removeCallbacks(runnable2.getRunnable());
                            handler3.removeCallbacks(runnable3.getRunnable());
                            handler4.removeCallbacks(runnable4.getRunnable());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The second light is shown and checked only if the first tick found no movement.
                if (counter.get() == 2) {
                    if (!moved) {
                        layout_row2.setVisibility(View.VISIBLE);

                        if (Integer.valueOf(currentSpeed) > 0) {
                            txtAlertInformation = "Illegal start !" + "\n\n" +
                                    "You went through red light";
                            showAlert(illegalStart, txtAlertInformation);
                            moved = true;
                            stopSound();
                            txt321go.setVisibility(View.INVISIBLE);
                            btnReset.setVisibility(View.VISIBLE);

                            try {
                                handler1.removeCallbacks(runnable1.getRunnable());
                                handler2.removeCallbacks(runnable2.getRunnable());
                                handler3.removeCallbacks(runnable3.getRunnable());
                                handler4.removeCallbacks(runnable4.getRunnable());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
                // The third light follows the same rule. Once moved is true, the remaining ticks
                // still run but change nothing except the digit.
                if (counter.get() == 1) {
                    if (!moved) {

                        layout_row3.setVisibility(View.VISIBLE);

                        if (Integer.valueOf(currentSpeed) > 0) {
                            txtAlertInformation = "Illegal start !" + "\n\n" +
                                    "You went through red light";
                            showAlert(illegalStart, txtAlertInformation);
                            moved = true;
                            stopSound();
                            txt321go.setVisibility(View.INVISIBLE);
                            btnReset.setVisibility(View.VISIBLE);

                            try {
                                handler1.removeCallbacks(runnable1.getRunnable());
                                handler2.removeCallbacks(runnable2.getRunnable());
                                handler3.removeCallbacks(runnable3.getRunnable());
                                handler4.removeCallbacks(runnable4.getRunnable());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }


                    }
                }


                // The last light and the reset button appear together, so the reset button can
                // stop the timers that start below.
                if (counter.get() == 0 && !moved) {
                    layout_row4.setVisibility(View.VISIBLE);
                    btnReset.setVisibility(View.VISIBLE);

                }


                // The digit is read before the decrement, so the sequence shows 3, 2, 1 and then
                // 0.
                txt321go.setText(Integer.toString(counter.get()));

                // getAndDecrement returns the old value. Values 3, 2 and 1 repost the tick, and 0
                // ends the countdown and leaves the counter at -1.
                if (counter.getAndDecrement() >= 1) {
                    lightsHandler.postDelayed(this, 1000);


                } else {
                    // After an illegal start nothing happens here; the reset button shown at the
                    // abort is the way back.
                    if (!moved) {
                        txt321go.setVisibility(View.INVISIBLE);
                        setVisibility();
                        startTimer();
                    }


                }
            }
        }, 1000);
    }

    /**
     * Each checked option gets its own Runnable class, handler and chronometer, along with the
     * switches and the speed label. The checkbox listeners make checkBox4 exclusive, so either up
     * to three presets run at once or only the custom range runs.
     */
    private void startTimer() {
        if (checkBox1.isChecked()) {
            runnable1 = new Runnable1(handler1, txtSettings1_race_time, txtSpeed,
                    switch_kmh, switch_mph, switch_distance, switch_acceleration, checkBox1, btnRace);
            runnable1.startTimer1();
        }


        if (checkBox2.isChecked()) {
            runnable2 = new Runnable2(handler2, txtSettings2_race_time, txtSpeed,
                    switch_kmh, switch_mph, switch_distance, switch_acceleration, checkBox2, btnRace);
            runnable2.startTimer2();
        }

        if (checkBox3.isChecked()) {
            runnable3 = new Runnable3(handler3, txtSettings3_race_time, txtSpeed,
                    switch_kmh, switch_mph, switch_distance, switch_acceleration, checkBox3, btnRace);
            runnable3.startTimer3();
        }

        if (checkBox4.isChecked()) {
            txtInfo.setVisibility(View.VISIBLE);

            // mph is tested first, so the custom range label shows mph whenever that switch is on;
            // with no unit on, the label stays hidden.
            if (switch_mph.isChecked()) {
                txtSpedFromTo.setVisibility(View.VISIBLE);
                txtSpedFromTo.setText(customSpeedFrom.getText().toString() + " - " +
                        customSpeedTo.getText().toString() + " mp/h");
            } else if (switch_kmh.isChecked()) {
                txtSpedFromTo.setVisibility(View.VISIBLE);
                txtSpedFromTo.setText(customSpeedFrom.getText().toString() + " - " +
                        customSpeedTo.getText().toString() + " km/h");
            }
            // Only the custom timer also receives the two range fields and the info label.
            runnable4 = new Runnable4(handler4, txtSettings4_race_time, txtSpeed,
                    switch_kmh, switch_mph, switch_distance, switch_acceleration, checkBox4, btnRace, customSpeedFrom, customSpeedTo, txtInfo);
            runnable4.startTimer4();
        }
    }

    /**
     * Toggles the settings panel. The race button stays disabled while the panel is open, so
     * settings cannot change during a start.
     */
    private void btnSettingsListener() {
        btnSettings.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    btnSettings.startAnimation(scaleUp);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    btnSettings.startAnimation(scaleDown);
                }


                return false;
            }
        });

        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closing the panel is the only way here to re-enable the race button; the tap
                // handler on layoutRace does the same.
                if (layoutSettings.getVisibility() == View.VISIBLE) {
                    RaceActivity.slideDownAnimation(layoutSettings);
                    layoutSettings.setVisibility(View.INVISIBLE);
                    btnRace.setEnabled(true);

                } else {
                    slideUpAnimation(layoutSettings);
                    layoutSettings.setVisibility(View.VISIBLE);
                    btnRace.setEnabled(false);
                    switch_kmh = findViewById(R.id.switch_kmh);
                }
            }
        });

    }

    /**
     * Shows a dialog built from the alert_error layout with the given title and message. Its
     * cancel button only dismisses it, so the screen state stays as the caller left it.
     */
    private void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        View view = LayoutInflater.from(this).inflate(
                R.layout.alert_error,
                findViewById(R.id.alertLayoutContainer)
        );
        builder.setView(view);

        final AlertDialog alertDialog = builder.create();
        // The window animation is set before show() so that it applies when the dialog opens.
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
        alertDialog.show();

        ((TextView) view.findViewById(R.id.alertTextTitle)).setText(title);
        ((TextView) view.findViewById(R.id.alertTextMessage)).setText(message);
        view.findViewById(R.id.dialogCancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

            }
        });


    }

    /**
     * Wires the exclusive pairs of unit and mode switches and the rules that make the custom
     * option exclude the presets. Calls to setChecked inside these listeners fire the checkbox
     * listeners below, which change visibility as well.
     */
    private void switchListeners() {
        switch_kmh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning a unit on after a mode is already chosen rebuilds the option labels for
                // that unit.
                if (isChecked) {
                    switch_mph.setVisibility(View.INVISIBLE);
                    if (switch_distance.isChecked()) {
                        setCheckbox_distance();
                    }
                    if (switch_acceleration.isChecked()) {
                        setCheckbox_acceleration();
                    }
                } else {

                    // Turning km/h off hides the options but, unlike the other three switches,
                    // does not uncheck them.
                    switch_mph.setVisibility(View.VISIBLE);

                    checkBox1.setVisibility(View.INVISIBLE);
                    checkBox2.setVisibility(View.INVISIBLE);
                    checkBox3.setVisibility(View.INVISIBLE);
                    checkBox4.setVisibility(View.INVISIBLE);


                }


            }
        });

        switch_mph.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    switch_kmh.setVisibility(View.INVISIBLE);

                    if (switch_distance.isChecked()) {
                        setCheckbox_distance();
                    }
                    if (switch_acceleration.isChecked()) {
                        setCheckbox_acceleration();
                    }

                } else {

                    switch_kmh.setVisibility(View.VISIBLE);

                    checkBox1.setVisibility(View.INVISIBLE);
                    checkBox2.setVisibility(View.INVISIBLE);
                    checkBox3.setVisibility(View.INVISIBLE);
                    checkBox4.setVisibility(View.INVISIBLE);

                    // Unchecking here fires each checkbox's own listener, which can make some
                    // boxes visible again.
                    checkBox1.setChecked(false);
                    checkBox2.setChecked(false);
                    checkBox3.setChecked(false);
                    checkBox4.setChecked(false);

                }

            }
        });

        switch_distance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The labels only appear if a unit is also on, because setCheckbox_distance checks
                // the unit switches.
                if (isChecked) {
                    switch_acceleration.setVisibility(View.INVISIBLE);
                    setCheckbox_distance();
                } else {

                    checkBox1.setVisibility(View.INVISIBLE);
                    checkBox2.setVisibility(View.INVISIBLE);
                    checkBox3.setVisibility(View.INVISIBLE);
                    checkBox4.setVisibility(View.INVISIBLE);

                    checkBox1.setChecked(false);
                    checkBox2.setChecked(false);
                    checkBox3.setChecked(false);
                    checkBox4.setChecked(false);

                    switch_acceleration.setVisibility(View.VISIBLE);

                }
            }
        });

        switch_acceleration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Hides distance while acceleration is on and fills the acceleration labels for
                // the current unit.
                if (isChecked) {
                    switch_distance.setVisibility(View.INVISIBLE);

                    setCheckbox_acceleration();

                } else {

                    switch_distance.setVisibility(View.VISIBLE);

                    checkBox1.setVisibility(View.INVISIBLE);
                    checkBox2.setVisibility(View.INVISIBLE);
                    checkBox3.setVisibility(View.INVISIBLE);
                    checkBox4.setVisibility(View.INVISIBLE);

                    checkBox1.setChecked(false);
                    checkBox2.setChecked(false);
                    checkBox3.setChecked(false);
                    checkBox4.setChecked(false);


                }
            }
        });

        // A checked preset removes the custom option. The custom option comes back only when no
        // preset is left checked; for example, unchecking 1 while 2 is still checked keeps
        // checkBox4 hidden.
        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkBox4.setChecked(false);
                    checkBox4.setVisibility(View.INVISIBLE);
                } else {
                    if (!checkBox2.isChecked() && !checkBox3.isChecked()) {
                        checkBox4.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkBox4.setChecked(false);
                    checkBox4.setVisibility(View.INVISIBLE);
                } else {
                    if (!checkBox1.isChecked() && !checkBox3.isChecked()) {
                        checkBox4.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        checkBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkBox4.setChecked(false);
                    checkBox4.setVisibility(View.INVISIBLE);
                } else {
                    if (!checkBox1.isChecked() && !checkBox2.isChecked()) {
                        checkBox4.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Choosing the custom range unchecks and hides the three presets and shows the From and To
        // fields. Unchecking it brings the presets back and hides the fields.
        checkBox4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkBox1.setChecked(false);
                    checkBox2.setChecked(false);
                    checkBox3.setChecked(false);

                    checkBox1.setVisibility(View.INVISIBLE);
                    checkBox2.setVisibility(View.INVISIBLE);
                    checkBox3.setVisibility(View.INVISIBLE);

                    customSpeedFrom.setVisibility(View.VISIBLE);
                    customSpeedTo.setVisibility(View.VISIBLE);


                } else {
                    checkBox1.setVisibility(View.VISIBLE);
                    checkBox2.setVisibility(View.VISIBLE);
                    checkBox3.setVisibility(View.VISIBLE);
                    customSpeedFrom.setVisibility(View.INVISIBLE);
                    customSpeedTo.setVisibility(View.INVISIBLE);

                }
            }
        });
    }

    /**
     * Sets the visible distance labels for the chosen unit, metres for km/h and miles for mph, and
     * records the unit in the two flags. Only the label text changes here; the timers receive the
     * switches and checkboxes themselves.
     */
    private void setCheckbox_distance() {
        if (switch_kmh.isChecked()) {
            checkBox1.setVisibility(View.VISIBLE);
            checkBox2.setVisibility(View.VISIBLE);
            checkBox3.setVisibility(View.VISIBLE);
            checkBox4.setVisibility(View.VISIBLE);

            checkBox1.setText("400 m");
            checkBox2.setText("800 m");
            checkBox3.setText("1000 m");

            speedMetricsKmh = true;
            speedMetricsMph = false;
        }

        if (switch_mph.isChecked()) {
            checkBox1.setVisibility(View.VISIBLE);
            checkBox2.setVisibility(View.VISIBLE);
            checkBox3.setVisibility(View.VISIBLE);
            checkBox4.setVisibility(View.VISIBLE);

            checkBox1.setText("1/4 m");
            checkBox2.setText("1/2 m");
            checkBox3.setText("1 m");

            speedMetricsMph = true;
            speedMetricsKmh = false;
        }
    }

    /**
     * Same as setCheckbox_distance but with target-speed labels: 60, 100 and 200 for km/h, and 50,
     * 80 and 120 for mph.
     */
    private void setCheckbox_acceleration() {
        if (switch_kmh.isChecked()) {
            checkBox1.setVisibility(View.VISIBLE);
            checkBox2.setVisibility(View.VISIBLE);
            checkBox3.setVisibility(View.VISIBLE);
            checkBox4.setVisibility(View.VISIBLE);

            checkBox1.setText("0 - 60");
            checkBox2.setText("0 - 100");
            checkBox3.setText("0 - 200");

            speedMetricsKmh = true;
            speedMetricsMph = false;
        }
        if (switch_mph.isChecked()) {
            checkBox1.setVisibility(View.VISIBLE);
            checkBox2.setVisibility(View.VISIBLE);
            checkBox3.setVisibility(View.VISIBLE);
            checkBox4.setVisibility(View.VISIBLE);

            checkBox1.setText("0 - 50");
            checkBox2.setText("0 - 80");
            checkBox3.setText("0 - 120");

            speedMetricsMph = true;
            speedMetricsKmh = false;
        }


    }

    /**
     * A tap on the race area closes an open settings panel and re-enables the race button, just as
     * the settings button does.
     */
    private void layoutRaceListener() {
        layoutRace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layoutSettings.getVisibility() == View.VISIBLE) {
                    System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
                    RaceActivity.slideDownAnimation(layoutSettings);
                    layoutSettings.setVisibility(View.INVISIBLE);
                    btnRace.setEnabled(true);
                }
            }
        });
    }

    /**
     * Makes the view visible, then slides it up from one view height below its place over 500 ms.
     * If the view has not been laid out yet, getHeight is 0 and it appears without moving.
     */
    private void slideUpAnimation(View view) {
        view.setVisibility(View.VISIBLE);
        TranslateAnimation animate = new TranslateAnimation(
                0,
                0,
                view.getHeight(),
                0
        );
        animate.setDuration(500);
        // fillAfter keeps the view at the animation's end position after it finishes.
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }

    /**
     * Slides the view down by its own height over 500 ms. The callers set it INVISIBLE right after
     * starting the animation.
     */
    private static void slideDownAnimation(View view) {
        TranslateAnimation animate = new TranslateAnimation(
                0,
                0,
                0,
                view.getHeight()
        );
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }

    // metric units unless only mph is selected
    private boolean useMetricsUnit() {
        if (switch_kmh.isChecked()) {
            return true;
        } else if (switch_mph.isChecked()) {
            return false;
        }

        return true;
    }


    /**
     * Wraps each fix with the current unit choice and passes it to updateSpeed. The fix itself is
     * not stored.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            CLocation myLocation = new CLocation(location, this.useMetricsUnit());
            this.updateSpeed(myLocation);
        }
    }


    /**
     * Location.distanceTo gives the distance in metres from the previous fix, which is printed.
     * The current fix then becomes the previous one, so oldLocation must be non-null before this
     * is called.
     */
    private void updateLocation(CLocation location) {

        if (location != null) {

            lat_new = location.getLatitude();
            lon_new = location.getLongitude();

            double distance_covered = oldLocation.distanceTo(location);

            System.out.println("distance covered " + distance_covered);

            oldLocation = location;

        }
    }

    /**
     * These bodies are empty; of the LocationListener callbacks, only the single-fix
     * onLocationChanged acts.
     */
    @Override
    public void onFlushComplete(int i) {

    }

    @Override
    public void onLocationChanged(List<Location> list) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }
}

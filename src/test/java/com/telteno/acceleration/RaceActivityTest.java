/*
 * Drives the race screen under Robolectric with its GPS, sound player, clock and dialogs all
 * simulated, and checks what the screen shows at each step. Each test starts from setUp's screen,
 * which has fine location already granted. It then taps switches and options through the helpers
 * at the bottom, feeds GPS speeds in m/s with fix, and advances the main looper clock with idle or
 * idleUntil. Race times are read back from the "mm:ss:hh" text and compared with the time that
 * should follow from the speeds fed in.
 */
package com.telteno.acceleration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RaceActivityTest {

    /**
     * Kept as an array because the same value is granted, denied and passed back to
     * onRequestPermissionsResult.
     */
    private static final String[] FINE = {Manifest.permission.ACCESS_FINE_LOCATION};

    private Application app;
    private LocationManager locationManager;
    /**
     * Kept so that tests can drive the screen's lifecycle, as in pause().stop().destroy(), after
     * setUp has built it.
     */
    private ActivityController<RaceActivity> controller;
    private RaceActivity race;
    /**
     * Filled by the create listener with the shadow of each sound player the screen makes; the
     * last entry is the newest player.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        locationManager = app.getSystemService(LocationManager.class);
        // Registers the raw sound resource with a 100 ms duration and no preparation delay, so
        // that the shadow player can prepare and start that data source instead of failing on
        // unknown media.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + app.getPackageName() + "/" + R.raw.sound), new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Granted before the activity is built, so its permission check passes and GPS updates
        // start during setup.
        shadowOf(app).grantPermissions(FINE);
        controller = Robolectric.buildActivity(RaceActivity.class).setup();
        race = controller.get();
    }

    // Job 2
    @Test
    public void locationPermissionIsAskedForThenStartsGpsOrClosesTheScreen() {
        // A fresh screen is built after denying, so that its creation sees the missing permission
        // and asks for it with request code 1000.
        shadowOf(app).denyPermissions(FINE);
        race = Robolectric.buildActivity(RaceActivity.class).setup().get();
        assertNull(race.getLocation());
        assertEquals(1000, shadowOf(race).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(FINE);
        // The grant result is handed in directly, as the shadow does not answer the permission
        // request itself.
        race.onRequestPermissionsResult(1000, FINE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Waiting FOR GPS CONNECTION", ShadowToast.getTextOfLatestToast());
        fix(27.78f);
        assertEquals("100 km/h", text(R.id.txtSpeed));

        // A denied result closes the screen even after an earlier grant.
        race.onRequestPermissionsResult(1000, FINE, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(race.isFinishing());
    }

    @Test
    public void getLocationGivesTheGpsFixElseThePassiveOne() {
        // Neither provider has a last known fix yet, so the result is null.
        assertNull(race.getLocation());
        Location passive = new Location(LocationManager.PASSIVE_PROVIDER);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, passive);
        assertEquals(LocationManager.PASSIVE_PROVIDER, race.getLocation().getProvider());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                new Location(LocationManager.GPS_PROVIDER));
        // Once a GPS fix exists it wins over the passive one.
        assertEquals(LocationManager.GPS_PROVIDER, race.getLocation().getProvider());
    }

    // Job 3 (already granted: updates run at once)
    @Test
    public void gpsSpeedShowsInTheChosenUnit() {
        // 27.78 m/s × 3.6 = 100.008 km/h, shown as "100 km/h".
        fix(27.78f);
        assertEquals("100 km/h", text(R.id.txtSpeed));
        check(R.id.switch_mph);
        fix(26.82f);
        // 26.82 m/s × 2.2369363 = 59.99 mph, shown as "60 mp/h".
        assertEquals("60 mp/h", text(R.id.txtSpeed));
    }

    // Job 4
    @Test
    public void settingsButtonOpensAndClosesThePanelAndARaceLayoutTapClosesIt() {
        click(R.id.btnSettings);
        assertTrue(shown(R.id.layoutSettings));
        // The race button stays disabled while the settings panel is open.
        assertFalse(race.findViewById(R.id.btnRace).isEnabled());
        click(R.id.btnSettings);
        assertFalse(shown(R.id.layoutSettings));
        assertTrue(race.findViewById(R.id.btnRace).isEnabled());

        click(R.id.btnSettings);
        // A tap on the race layout also closes the panel and enables the race button again.
        click(R.id.layoutRace);
        assertFalse(shown(R.id.layoutSettings));
        assertTrue(race.findViewById(R.id.btnRace).isEnabled());
    }

    // Job 5
    @Test
    public void optionsAreRelabelledForEachUnitAndMode() {
        // Checking one unit hides the other unit, and checking one mode hides the other mode, so a
        // switch must be unchecked before its partner can be checked.
        check(R.id.switch_kmh, R.id.switch_distance);
        assertFalse(shown(R.id.switch_mph));
        assertFalse(shown(R.id.switch_acceleration));
        assertEquals("400 m 800 m 1000 m", options());
        uncheck(R.id.switch_distance);
        check(R.id.switch_acceleration);
        assertFalse(shown(R.id.switch_distance));
        assertEquals("0 - 60 0 - 100 0 - 200", options());

        uncheck(R.id.switch_kmh);
        check(R.id.switch_mph);
        assertFalse(shown(R.id.switch_kmh));
        assertEquals("0 - 50 0 - 80 0 - 120", options());
        uncheck(R.id.switch_acceleration);
        assertTrue(shown(R.id.switch_distance));
        check(R.id.switch_distance);
        assertEquals("1/4 m 1/2 m 1 m", options());
    }

    @Test
    public void customRangeExcludesTheOtherOptions() {
        // Options 1 and 2 can both be checked; with a preset checked the custom option 4 is
        // hidden.
        check(R.id.switch_kmh, R.id.switch_acceleration, R.id.checkBox1, R.id.checkBox2);
        assertTrue(checked(R.id.checkBox2));
        assertFalse(shown(R.id.checkBox4));

        // Both presets are cleared first because option 4 is hidden while they are checked.
        uncheck(R.id.checkBox1, R.id.checkBox2);
        check(R.id.checkBox4);
        assertFalse(shown(R.id.checkBox1) || shown(R.id.checkBox2) || shown(R.id.checkBox3));
        assertTrue(shown(R.id.customSpeedFrom) && shown(R.id.customSpeedTo));

        uncheck(R.id.checkBox4);
        check(R.id.checkBox3);
        assertFalse(shown(R.id.customSpeedFrom) || shown(R.id.checkBox4));
    }

    // Job 12
    @Test
    public void pauseReleasesTheSoundPlayer() {
        // Pausing before any race has made a player must not fail.
        race.onPause();
        check(R.id.switch_kmh, R.id.switch_acceleration, R.id.checkBox1);
        click(R.id.btnRace);
        ShadowMediaPlayer song = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, song.getState());
        // EMULATE makes calls in a wrong player state behave as on a device rather than throw, so
        // release can be traced to END.
        song.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        race.onPause();
        assertEquals(ShadowMediaPlayer.State.END, song.getState());
        // moving during the countdown after the pause is still an illegal start
        fix(5f);
        // 1020 ms lets one countdown step of about a second run, with a small margin.
        idle(1020);
        assertEquals("Illegal start", text(ShadowDialog.getLatestDialog(), R.id.alertTextTitle));
    }

    // Job 13
    @Test
    public void alertShowsTitleAndMessageAndCancelDismissesIt() {
        check(R.id.switch_kmh, R.id.switch_acceleration, R.id.checkBox1);
        // The car is already moving at 5 m/s when the race is asked for, so the race does not
        // start and the alert opens instead.
        fix(5f);
        click(R.id.btnRace);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Stop your vehlice", text(alert, R.id.alertTextTitle));
        assertEquals("You are moving !\n\nPlease stop your vehlice", text(alert, R.id.alertTextMessage));
        alert.findViewById(R.id.dialogCancelButton).performClick();
        assertFalse(alert.isShowing());
    }

    // Job 6
    @Test
    public void raceWithoutUnitModeOrOptionOpensTheSettings() {
        // Called three times, adding the unit and then the mode, so each missing choice alone must
        // reopen the settings.
        assertRaceOpensTheSettings();
        check(R.id.switch_kmh);
        assertRaceOpensTheSettings();
        check(R.id.switch_acceleration);
        assertRaceOpensTheSettings();
    }

    @Test
    public void customRangeNeedsBothFieldsAndFromBelowANonZeroTo() {
        check(R.id.switch_kmh, R.id.switch_acceleration, R.id.checkBox4);
        assertAlert("Incorrect inputs", "Incorrect inputs !\n\nPlease fill all fields in settings");
        // Typed values are validated when the race button is pressed, so each assertAlert below
        // sees the fields as they stand.
        type(R.id.customSpeedFrom, "100");
        type(R.id.customSpeedTo, "50");
        assertAlert("Incorrect inputs", "Incorrect inputs !\n\nNumber 'From'\n is higher than 'To'");
        type(R.id.customSpeedTo, "0");
        assertAlert("Incorrect inputs", "Incorrect inputs !\n\nNumber 'To'\n is 0");

        // a later alert keeps its own title
        check(R.id.checkBox1);
        fix(5f);
        // The checked preset passes validation, so the moving check answers instead and the dialog
        // must not keep the earlier title.
        assertAlert("Stop your vehlice", "You are moving !\n\nPlease stop your vehlice");

        // distance mode checks the fields too
        uncheck(R.id.switch_acceleration);
        check(R.id.switch_distance, R.id.checkBox4);
        // Only To is emptied, while From keeps "100"; one empty field is enough for the
        // fill-all-fields alert.
        type(R.id.customSpeedTo, "");
        assertAlert("Incorrect inputs", "Incorrect inputs !\n\nPlease fill all fields in settings");
    }

    // Job 7
    @Test
    public void countdownLightsTheRowsThenStartsTheChosenTimes() {
        check(R.id.switch_kmh, R.id.switch_acceleration, R.id.checkBox1, R.id.checkBox3);
        click(R.id.btnRace);
        // The sound starts as soon as the countdown begins.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
        assertFalse(shown(R.id.btnRace));
        int[] rows = {R.id.layout_row1, R.id.layout_row2, R.id.layout_row3};
        for (int i = 0; i < 3; i++) {
            // Each step lights one more row and counts 3, 2, 1; the green row 4 stays off until
            // the fourth step.
            idle(1020);
            assertTrue(shown(rows[i]) && shown(R.id.txt321go));
            assertEquals(String.valueOf(3 - i), text(R.id.txt321go));
            assertFalse(shown(R.id.layout_row4));
        }
        idle(1020);
        assertTrue(shown(R.id.layout_row4) && shown(R.id.btnReset));
        // Only the times of the checked options 1 and 3 run.
        assertTrue(shown(R.id.txtSettings1_race_time) && shown(R.id.txtSettings3_race_time));
        assertFalse(shown(R.id.txtSettings2_race_time));
        String time = text(R.id.txtSettings1_race_time);
        idle(500);
        assertFalse(time.equals(text(R.id.txtSettings1_race_time)));

        // After destroy the race time must stop changing.
        controller.pause().stop().destroy();
        time = text(R.id.txtSettings1_race_time);
        idle(500);
        assertEquals(time, text(R.id.txtSettings1_race_time));
    }

    // Leaving the screen during the countdown ends the countdown and the GPS updates
    @Test
    public void destroyEndsTheCountdownAndTheGpsUpdates() {
        check(R.id.switch_kmh, R.id.switch_acceleration, R.id.checkBox1);
        click(R.id.btnRace);
        idle(1020);
        controller.pause().stop().destroy();
        // 4000 ms covers the rest of the countdown, so a countdown still running would have shown
        // row 2 or a time.
        idle(4000);
        assertFalse(shown(R.id.layout_row2) || shown(R.id.txtSettings1_race_time));
        fix(5f);
        // The speed stays at its last text because the GPS updates were removed.
        assertEquals("0 km/h", text(R.id.txtSpeed));
    }

    @Test
    public void movingDuringTheRedLightsIsAnIllegalStart() {
        check(R.id.switch_kmh, R.id.switch_acceleration, R.id.checkBox1);
        click(R.id.btnRace);
        idle(1020);
        // Movement between the first and second step counts as going through a red light.
        fix(5f);
        idle(1020);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Illegal start", text(alert, R.id.alertTextTitle));
        assertEquals("Illegal start !\n\nYou went through red light", text(alert, R.id.alertTextMessage));
        // The illegal start stops the sound; the player reports IDLE.
        assertEquals(ShadowMediaPlayer.State.IDLE, players.get(players.size() - 1).getState());
        assertTrue(shown(R.id.btnReset));
        // The countdown must not go on to the later rows or start a time after the illegal start.
        idle(3000);
        assertFalse(shown(R.id.layout_row3) || shown(R.id.layout_row4) || shown(R.id.txtSettings1_race_time));
    }

    // Job 8
    @Test
    public void accelerationTimeStopsAtTheTargetSpeedInHundredths() {
        check(R.id.switch_kmh, R.id.switch_acceleration, R.id.checkBox2);
        click(R.id.btnRace);
        // The clock reading when the time first shows is taken as the race start.
        long start = idleUntil(() -> shown(R.id.txtSettings2_race_time));
        // 1240 ms gives a time that is not a whole second, so rounding to the second would fail
        // the check.
        idle(1240);
        fix(27.78f);
        long stop = idleUntil(() -> text(R.id.txtSettings2_race_time).startsWith("100 km/h : "));
        // The 0.03 s tolerance allows for the 5 ms polling steps and the hundredths the time is
        // shown in.
        assertEquals((stop - start) / 1000.0, seconds(R.id.txtSettings2_race_time), 0.03);
    }

    // Job 9: metres at km/h, miles at mph
    @Test
    public void distanceTimeStopsAtTheDistanceCovered() {
        check(R.id.switch_kmh, R.id.switch_distance, R.id.checkBox1, R.id.checkBox3);
        // 400 m at 27.78 m/s take 400 / 27.78 = 14.4 s.
        assertEquals(14.4, distanceTime(27.78f, "400 m : "), 0.15);
        // The fix keeps holding, so after 22 s more the 1000 m time has stopped at 1000 / 27.78 =
        // 36.0 s.
        idle(22000);
        assertTrue(text(R.id.txtSettings3_race_time).startsWith("1000 m : "));
        assertEquals(36.0, seconds(R.id.txtSettings3_race_time), 0.15);
        click(R.id.btnReset);
        // Reporting a stop before the next race keeps its countdown from seeing the old 27.78 m/s
        // as an illegal start.
        fix(0f);
        uncheck(R.id.checkBox3, R.id.switch_kmh);
        check(R.id.switch_mph);
        // A quarter mile is 402.3 m, which takes 402.3 / 26.82 = 15.0 s.
        assertEquals(15.0, distanceTime(26.82f, "1/4 m : "), 0.15);
    }

    // Job 10: the time starts at From and stops at the To speed, or at the To distance
    @Test
    public void customRangeTimesFromTheFromSpeedToTheToSpeedOrDistance() {
        check(R.id.switch_kmh, R.id.switch_acceleration, R.id.checkBox4);
        // 8.34 m/s is 30 km/h, below From; 15.28 m/s is 55 km/h, above it, so the time starts
        // there and runs 2 s until 27.78 m/s reaches 100 km/h.
        assertEquals(2.0, customRangeTime(), 0.1);
        assertEquals("50 - 100 km/h", text(R.id.txtSpeed_from_to));
        String time = text(R.id.txtSettings4_race_time);
        idle(1000);
        // After reaching To the time stays fixed.
        assertEquals(time, text(R.id.txtSettings4_race_time));

        click(R.id.btnReset);
        // A zero fix stops the car before the next race, as in the distance test.
        fix(0f);
        uncheck(R.id.switch_acceleration);
        check(R.id.switch_distance, R.id.checkBox4);
        // 2 s at 55 km/h cover 30.6 m, and the other 69.4 m at 100 km/h take 2.5 s
        assertEquals(4.5, customRangeTime(), 0.15);
        assertTrue(text(R.id.txtSettings4_race_time).startsWith("100 m : "));
    }

    // Job 11
    @Test
    public void resetStopsTheTimesAndTheNextRaceCountsDownAgain() {
        check(R.id.switch_kmh, R.id.switch_acceleration, R.id.checkBox2);
        click(R.id.btnRace);
        // 4500 ms goes past the four countdown steps, so the times are running when reset is
        // pressed.
        idle(4500);
        click(R.id.btnReset);
        assertFalse(shown(R.id.txtSettings2_race_time) || shown(R.id.layout_row4) || shown(R.id.btnReset));
        assertTrue(shown(R.id.btnRace) && race.findViewById(R.id.btnSettings).isEnabled());
        String time = text(R.id.txtSettings2_race_time);
        idle(1000);
        // Reset stops the time; it no longer changes.
        assertEquals(time, text(R.id.txtSettings2_race_time));

        click(R.id.btnRace);
        idle(1020);
        assertTrue(shown(R.id.txt321go));
        // A second race counts down again from 3.
        assertEquals("3", text(R.id.txt321go));
    }

    private void fix(float metresPerSecond) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setSpeed(metresPerSecond);
        shadowOf(locationManager).simulateLocation(location);
        // Idling for zero time runs the listener callbacks that simulateLocation posted to the
        // main looper, so the screen has used the fix when this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ZERO);
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the clock in small steps until the condition holds; gives the time it then reads. */
    private long idleUntil(BooleanSupplier condition) {
        // At most 10000 steps of 5 ms, so about 50 s of simulated time, before giving up.
        for (int i = 0; i < 10000 && !condition.getAsBoolean(); i++) {
            idle(5);
        }
        // Fails the test if the condition never held.
        assertTrue(condition.getAsBoolean());
        return SystemClock.uptimeMillis();
    }

    /** A race time "mm:ss:hh", after any label, in seconds. */
    private double seconds(int id) {
        // Takes the last 8 characters, so "100 km/h : 00:14:40" gives "00:14:40" and 0 × 60 + 14 +
        // 40 / 100 = 14.4 s.
        String[] time = text(id).substring(text(id).length() - 8).split(":");
        return Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]) + Integer.parseInt(time[2]) / 100.0;
    }

    /** Races option 1 at a steady speed from the start of its time; gives the time it stops at. */
    private double distanceTime(float metresPerSecond, String label) {
        click(R.id.btnRace);
        idleUntil(() -> shown(R.id.txtSettings1_race_time));
        // The speed is given only once the time is shown, so the run starts from the race start.
        fix(metresPerSecond);
        // 16 s is enough to cover 400 m (14.4 s) or a quarter mile (15.0 s) at the speeds used.
        idle(16000);
        assertTrue(text(R.id.txtSettings1_race_time).startsWith(label));
        return seconds(R.id.txtSettings1_race_time);
    }

    /** Races 50 - 100: 30 km/h, then 55 km/h for 2 s, then 100 km/h; gives the time shown. */
    private double customRangeTime() {
        type(R.id.customSpeedFrom, "50");
        type(R.id.customSpeedTo, "100");
        click(R.id.btnRace);
        idleUntil(() -> shown(R.id.txtSettings4_race_time));
        fix(8.34f);
        idle(1000);
        assertTrue(shown(R.id.txtInfo) && shown(R.id.txtSpeed_from_to));
        fix(15.28f);
        // The info text hides once the From speed is passed, which is when the time starts.
        idleUntil(() -> !shown(R.id.txtInfo));
        idle(2000);
        fix(27.78f);
        idle(4000);
        return seconds(R.id.txtSettings4_race_time);
    }

    private void assertRaceOpensTheSettings() {
        // Closes any panel left open by the previous call, so each call begins with the settings
        // closed.
        click(R.id.layoutRace);
        click(R.id.btnRace);
        assertTrue(shown(R.id.layoutSettings));
        assertFalse(race.findViewById(R.id.btnRace).isEnabled());
    }

    private void assertAlert(String title, String message) {
        click(R.id.btnRace);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(title, text(alert, R.id.alertTextTitle));
        assertEquals(message, text(alert, R.id.alertTextMessage));
    }

    private void type(int id, String text) {
        ((TextView) race.findViewById(id)).setText(text);
    }

    private void click(int id) {
        race.findViewById(id).performClick();
    }

    /**
     * setChecked fires each switch's checked-change listener, so the screen reacts as to a tap.
     */
    private void check(int... ids) {
        for (int id : ids) {
            ((CompoundButton) race.findViewById(id)).setChecked(true);
        }
    }

    private void uncheck(int... ids) {
        for (int id : ids) {
            ((CompoundButton) race.findViewById(id)).setChecked(false);
        }
    }

    private boolean checked(int id) {
        return ((CompoundButton) race.findViewById(id)).isChecked();
    }

    /**
     * Only VISIBLE counts as shown; both INVISIBLE and GONE count as hidden.
     */
    private boolean shown(int id) {
        return race.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) race.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private String options() {
        // The three preset options must be visible before their labels are read and joined with
        // spaces.
        assertTrue(shown(R.id.checkBox1) && shown(R.id.checkBox2) && shown(R.id.checkBox3));
        return text(R.id.checkBox1) + " " + text(R.id.checkBox2) + " " + text(R.id.checkBox3);
    }
}

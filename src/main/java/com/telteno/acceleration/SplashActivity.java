package com.telteno.acceleration;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;

/**
 * Shows the car animation, then after 4 s replaces itself with RaceActivity.
 */
public class SplashActivity extends AppCompatActivity {

        private LottieAnimationView animationCar;
        private RelativeLayout splashLayout;

        private ImageView img;

        // Both delays are posted here, so that leaving the splash can cancel them.
        private final Handler handler = new Handler();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.splash_activity);
                // Requires the theme to supply an action bar; getSupportActionBar() returns null
                // otherwise and this call would throw.
                getSupportActionBar().hide();

                setNavigationBarColor();  // To set the color of the navigation bar

                // Must run before animationCarRightToCenter, which uses animationCar.
                setVariables();  //Set the variables

                animationCarRightToCenter();  // Start the animation when App is opened

                startSplashScreen();  // Start the splash screen

        }

        private void setNavigationBarColor() {
                // Window.setNavigationBarColor exists only from API 21, so older devices keep the
                // default bar colour.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setNavigationBarColor(getResources().getColor(R.color.dark_blue));
                }
        }


        private void setVariables(){
                animationCar = findViewById(R.id.animationCar);
        }

        private void animationCarRightToCenter(){
                Animation anim_right_to_center = AnimationUtils.loadAnimation(this, R.anim.animation_right_to_center);
                animationCar.startAnimation(anim_right_to_center);
        }

        /**
         * Both delays count from this call in onCreate, so the slide-out at 3520 ms has 480 ms to
         * play before the switch at 4000 ms.
         */
        private void startSplashScreen(){
                animationCarCenterToLeft();  // Animation goes from center to left

                openRaceActivity();  // Open the RaceActivity
        }



        private void animationCarCenterToLeft(){

            /* Handler object delay
            when the animantionCarCenterToLeft will start
             */
                handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                        // After 3.52s animation will start
                        Animation anim_animationCarCenterToLeft = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.animation_center_to_left);
                                animationCar.startAnimation(anim_animationCarCenterToLeft);
                        }
                },3520);

        }


        private void openRaceActivity(){

            //After 4s the RaceActivity will be opened and the SplashActivity will be finished
                handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                                Intent openRaceActivity = new Intent(SplashActivity.this, RaceActivity.class);
                                startActivity(openRaceActivity);
                                // Finishing removes the splash from the back stack, so Back does
                                // not return to it.
                                finish();
                        }
                },4000);
        }

        @Override
        protected void onDestroy() {
                // A splash left before its 4 s opens no race screen.
                handler.removeCallbacksAndMessages(null);
                super.onDestroy();
        }
}

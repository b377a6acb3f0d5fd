/*
 * Runs the animated screen changes of one activity: the start menu, the play screen and the result
 * screen. It uses YoYo animations on views looked up from that activity. Each of the three public
 * transitions finishes by calling one method of the registered callback after its last animation
 * ends, so the caller knows when the screen has settled. repeatGame slides the menu back in and
 * then hides the five result buttons. finishGame bounces in the share panel, then reveals the
 * buttons one by one at 300 ms steps. startGame slides the menu out and then hides it.
 */
package com.mireza.cyclope;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

public class GameState {

    private static String TAG = "GameState";

    public interface GameStateCallback{
        void onRepeatGameEnd();
        void onFinishGameEnd();
        void onStartGameEnd();
    }

    /**
     * Null until setCallback is called, and each animation-end listener calls it without a check,
     * so setCallback must run before any transition finishes.
     */
    private GameStateCallback callback = null;
    /**
     * Same object as myActivity, cast once here so that findViewById is available everywhere in
     * the class.
     */
    public Activity activity;
    public SharedPreferences sPref;
    private Context myActivity;

    /**
     * The Context must really be an Activity, otherwise the cast throws ClassCastException.
     */
    public GameState(Context cont) {
        myActivity = cont;
        activity = (Activity) cont;
    }

    public void setCallback(GameStateCallback callback) {
        this.callback = callback;
    }

    public void repeatGame(){
        // The menu is made visible before the slide-in starts, because startGame left it
        // invisible.
        activity.findViewById(R.id.menu).setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideInLeft).duration(300).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // Resetting the result buttons to invisible lets the next finishGame reveal them
                // again from a hidden state.
                activity.findViewById(R.id.repeat).setVisibility(View.INVISIBLE);
                activity.findViewById(R.id.save).setVisibility(View.INVISIBLE);
                activity.findViewById(R.id.vk).setVisibility(View.INVISIBLE);
                activity.findViewById(R.id.in).setVisibility(View.INVISIBLE);
                activity.findViewById(R.id.share).setVisibility(View.INVISIBLE);
                callback.onRepeatGameEnd();
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }

        }).playOn(activity.findViewById(R.id.menu));
    }

    /**
     * Timeline: share_inner starts at 0 ms, then repeat at 300, save at 600, vk at 900, in at 1200
     * and share at 1500. Each runs for 300 ms, so onFinishGameEnd fires about 1800 ms after the
     * call. new Handler() binds to the calling thread's Looper, so this must be called on a thread
     * that has one.
     */
    public void finishGame(){
        YoYo.with(Techniques.BounceIn).duration(300).playOn(activity.findViewById(R.id.share_inner));
        new Handler().postDelayed(new Runnable() {
            public void run() {
                activity.findViewById(R.id.repeat).setVisibility(View.VISIBLE);
                YoYo.with(Techniques.BounceIn).duration(300).playOn(activity.findViewById(R.id.repeat));
            }
        }, 300);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                activity.findViewById(R.id.save).setVisibility(View.VISIBLE);
                YoYo.with(Techniques.BounceIn).duration(300).playOn(activity.findViewById(R.id.save));
            }
        }, 600);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                activity.findViewById(R.id.vk).setVisibility(View.VISIBLE);
                YoYo.with(Techniques.BounceIn).duration(300).playOn(activity.findViewById(R.id.vk));
            }
        }, 900);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                activity.findViewById(R.id.in).setVisibility(View.VISIBLE);
                YoYo.with(Techniques.BounceIn).duration(300).playOn(activity.findViewById(R.id.in));
            }
        }, 1200);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                activity.findViewById(R.id.share).setVisibility(View.VISIBLE);
                // Only the last button's animation has a listener, so the callback marks the end
                // of the whole staggered sequence.
                YoYo.with(Techniques.BounceIn).duration(300).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        callback.onFinishGameEnd();
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {
                    }

                }).playOn(activity.findViewById(R.id.share));
            }
        }, 1500);
    }

    public void startGame(){
        YoYo.with(Techniques.SlideOutLeft).duration(300).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    // The menu is hidden only after it has slid out. MainActivity.onBackPressed
                    // reads this visibility to tell a running game from the menu.
                    activity.findViewById(R.id.menu).setVisibility(View.INVISIBLE);
                    callback.onStartGameEnd();
                }

                @Override
                public void onAnimationCancel(Animator arg0) {
                }

            }).playOn(activity.findViewById(R.id.menu));
    }

}

/*
 * Hosts the whole game screen: a camera preview with face detection, a start menu, a shutter
 * button and a result panel with share and save buttons. It connects CameraView callbacks,
 * accelerometer events and GameState transitions. yesClick works as a lock: start and repeat clear
 * it before a GameState transition, and the GameState callbacks set it again, so taps during a
 * transition are ignored. needScan is true from start until a shot or a repeat. checkPhoto blocks
 * a second shot until OnShot delivers the image. Opening the camera and saving need runtime
 * permissions; when a request is needed, the action resumes later through resultRequest.
 */
package com.mireza.cyclope;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import org.telratro.sdk.WazzAdvertising;
import org.telratro.sdk.WazzTrackedActivity;

public class MainActivity extends AppCompatActivity implements CameraView.CameraViewCallback, SensorEventListener, GameState.GameStateCallback, WazzTrackedActivity {

    private String TAG = "MainActivity";

    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult
     * and resultRequest.
     */
    private final int REQUEST_CAMERA = 1;
    private final int REQUEST_WRITE = 2;
    private final int REQUEST_READ = 3;

    private int displayW;
    private int displayH;

    //для шейка
    private SensorManager senSensorManager;
    private Sensor senAccelerometer;

    /**
     * Holds the snapshot taken in onSaveClick, because the save itself may run later from the
     * permission callback.
     */
    private Bitmap bitmap_sh = null;
    private CameraView camera;
    /**
     * Cleared while a start or repeat transition runs and set again by the GameState callbacks;
     * every button handler checks it.
     */
    private boolean yesClick = true;
    /**
     * True only between onStartClick and the shot or a repeat; it enables the shutter and the tilt
     * hint.
     */
    private boolean needScan = false;
    /**
     * False from the moment the shutter fires until OnShot returns the picture, which blocks a
     * second shot.
     */
    private boolean checkPhoto = true;
    private GAdv adV;
    /**
     * Counts repeats so that showAd shows an ad only on even counts.
     */
    private int countGames = 0;
    private MediaPlayer end;
    private MediaPlayer cameraClick;
    private AlphaAnimation flashAnim;

    private Share shareAll;

    private String sharerText;

    private GameState gameState;

    /**
     * Static, so every onCreate of a new MainActivity replaces it.
     */
    public static SFun sFun;

    public static WazzAdvertising wazzAdvertising;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and the fullscreen flags are set before super.onCreate and
        // setContentView, because window features must be requested before content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);

        senSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        senAccelerometer = senSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        senSensorManager.registerListener(MainActivity.this, senAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);

        // The result buttons start hidden so that GameState.finishGame can reveal them one by one.
        findViewById(R.id.repeat).setVisibility(View.INVISIBLE);
        findViewById(R.id.save).setVisibility(View.INVISIBLE);
        findViewById(R.id.vk).setVisibility(View.INVISIBLE);
        findViewById(R.id.in).setVisibility(View.INVISIBLE);
        findViewById(R.id.share).setVisibility(View.INVISIBLE);

        camera = (CameraView) findViewById(R.id.camera);
        camera.setCallback(this);

        shareAll = new Share(this);
        adV = new GAdv(this);

        gameState = new GameState(this);
        gameState.setCallback(this);

        sFun = new SFun(this);

        wazzAdvertising = new WazzAdvertising(this);
        wazzAdvertising.loadAd(sFun.checkWazzAdShow());

        setSizes();

        // The flash fades from opaque to transparent over 200 ms. fillAfter keeps it transparent,
        // and the end listener then hides the view.
        flashAnim = new AlphaAnimation(1, 0);
        flashAnim.setDuration(200);
        flashAnim.setFillAfter(true);
        flashAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation arg0) {
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            public void onAnimationEnd(Animation arg0) {
                findViewById(R.id.flash).setVisibility(View.INVISIBLE);
            }
        });

        end = MediaPlayer.create(this, R.raw.ok);
        cameraClick = MediaPlayer.create(this, R.raw.camera_click);

        // An empty click listener makes the loading view consume taps, so they don't reach the
        // views underneath; the menu gets the same treatment below.
        findViewById(R.id.loading).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });

        ImageView useOtherCamera = (ImageView) findViewById(R.id.useOtherCamera);
        // With a single camera the toggle is hidden; otherwise the game starts on the front
        // camera.
        if (Camera.getNumberOfCameras() == 1) {
            Log.d(TAG, "Just one camera :((");
            // Only one camera available, hide the toggle
            useOtherCamera.setVisibility(View.INVISIBLE);
        } else {
            // Using FRONT facing camera
            camera.setFrontCamera();
        }

        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });

        // Five string resources joined with single spaces and reused as the text for every share
        // channel.
        sharerText = getString(R.string.iplay) + " " + getString(R.string.inapp) + " " + getString(R.string.app_name) + " " + getString(R.string.hash) + " " + getString(R.string.share_link);
    }

    /**
     * Example: countGames 0 shows an ad and becomes 1, 1 shows nothing and becomes 2, so ads
     * appear on the 1st, 3rd, 5th repeat and so on. If the WazzAdvertising ad is not ready, adV is
     * used instead.
     */
    private void showAd() {
        if (countGames%2==0){
            if (wazzAdvertising.isAdReady()){
                wazzAdvertising.showAd();
            } else {
                adV.showAD(0);
            }
        }
        countGames++;
    }

    private void setSizes() {
        DisplayMetrics metrics = new DisplayMetrics();
        MainActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        displayH = metrics.heightPixels;
        displayW = metrics.widthPixels;
        Log.d("display", String.valueOf(displayW) + " " + String.valueOf(displayH));
    }

    public void onToggleCam(View v) {
        camera.toggleCamera();
    }

    /**
     * Fires only when a game is running, no shot is pending and the photo button is at full alpha,
     * which OnFaceDetect sets only while a face bitmap is present. Both flags are cleared first,
     * so a double tap cannot shoot twice.
     */
    public void onStartAnalClick(View v) {
        if (needScan && checkPhoto && findViewById(R.id.photo).getAlpha() == 1.0) {
            needScan = false;
            checkPhoto = false;
            // The click sound is rewound and restarted so it always plays from the beginning.
            if (cameraClick.isPlaying()) {
                cameraClick.pause();
            }
            cameraClick.seekTo(0);
            cameraClick.start();
            ImageView flash = (ImageView) findViewById(R.id.flash);
            flash.setVisibility(View.VISIBLE);
            // Clearing first restarts the flash even if the previous fade is still running.
            flash.clearAnimation();
            flash.startAnimation(flashAnim);
            camera.shot();
        }
    }

    /**
     * Face detection is switched on before the camera opens. If camera permission is missing, the
     * request starts here and the camera opens later in onRequestPermissionsResult.
     */
    public void onStartClick(View v) {
        if (yesClick) {
            yesClick = false;
            gameState.startGame();
            needScan = true;
            camera.startFaceDetection(true);
            if (requestPermission(new String [] {Manifest.permission.CAMERA}, REQUEST_CAMERA)) {
                resultRequest(REQUEST_CAMERA);
            }
        }
    }

    public void onBackClick(View v) {
        repeat();
    }

    /**
     * Drawing cache is enabled only long enough to build a bitmap of the result panel for sharing
     * or saving.
     */
    private Bitmap createShareBitmap() {
        findViewById(R.id.share_inner).setDrawingCacheEnabled(true);
        Bitmap res = Bitmap.createBitmap(findViewById(R.id.share_inner).getDrawingCache());
        findViewById(R.id.share_inner).setDrawingCacheEnabled(false);
        return res;
    }

    /**
     * The third argument chooses the channel in Share ("vk", "share", "in" or "save"); taps are
     * ignored while a transition runs.
     */
    public void onVkClick(View v) {
        if (yesClick) {
            shareAll.shareButtons(createShareBitmap(), "vk", sharerText);
        }
    }

    public void onShareClick(View v) {
        if (yesClick) {
            shareAll.shareButtons(createShareBitmap(), "share", sharerText);
        }
    }

    public void onInstaClick(View v) {
        if (yesClick) {
            shareAll.shareButtons(createShareBitmap(), "in", sharerText);
        }
    }

    public void onSaveClick(View v) {
        if (yesClick) {
        	bitmap_sh = createShareBitmap();
            if (requestPermission(new String [] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE)) {
                resultRequest(REQUEST_WRITE);
            }
        }
    }

    public void onRepeatClick(View v) {
        repeat();
    }

    public void onMoreGamesClick(View v) {
        if (yesClick) {
            try {
                // Tries the store app scheme first and falls back to the web store page when no
                // activity handles it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=SampleDev")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=SampleDev")));
            }
        }
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    }

    /**
     * The accelerometer and the camera are released while the activity is in the background;
     * onResume registers and resumes them again.
     */
    @Override
    public void onPause() {
        Log.d(TAG, "onSPause");
        super.onPause();
        senSensorManager.unregisterListener(this);
        if (camera != null) {
            camera.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        senSensorManager.registerListener(this, senAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        if (camera != null) {
            camera.onResume();
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                camera.resumeCamera();
            }
        }, 500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the menu key so it has no effect.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onBackPressed() {
        // The menu is invisible from the end of startGame until a repeat, so back then returns to
        // the menu; otherwise the default back handling runs.
        if (findViewById(R.id.menu).getVisibility() == View.INVISIBLE) {
            repeat();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        Sensor mySensor = sensorEvent.sensor;
        if (needScan) {
            if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                float x = sensorEvent.values[0];
                float y = sensorEvent.values[1];
                float z = sensorEvent.values[2];

                // Only the x axis is tested: a reading of, say, -6.2 m/s² shows the reset hint,
                // and 3.0 hides it. The hint is always hidden when needScan is false.
                if (Math.abs(x) > 5) {
                    findViewById(R.id.reset).setVisibility(View.VISIBLE);
                } else findViewById(R.id.reset).setVisibility(View.INVISIBLE);
            }
        } else findViewById(R.id.reset).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Guarded by yesClick so repeated back or repeat taps during the slide-in start only one
     * transition.
     */
    private void repeat() {
        if (yesClick) {
            yesClick = false;
            gameState.repeatGame();
            camera.startFaceDetection(false);
            showAd();
            needScan = false;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // super receives the result only when Share.activityResultVK returns 1; any other return
        // value ends handling there.
        switch (shareAll.activityResultVK(requestCode, resultCode, data)) {
            case 1:
                super.onActivityResult(requestCode, resultCode, data);
                break;
            default:
        }
    }

    /**
     * Shows the captured image in the result panel and re-enables checkPhoto. The face overlay is
     * hidden and detection stops, then the end sound plays and the staggered result animation
     * starts.
     */
    @Override
    public void OnShot(Bitmap bm) {
        findViewById(R.id.share_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.iv).setVisibility(View.INVISIBLE);
        ((ImageView) findViewById(R.id.share_img)).setImageBitmap(bm);
        checkPhoto = true;

        camera.startFaceDetection(false);
        if (end.isPlaying()) {
            end.pause();
        }
        end.seekTo(0);
        end.start();
        gameState.finishGame();
    }

    @Override
    public void OnFaceDetect(Bitmap bm) {
        // A null bitmap means no face: the shutter is dimmed to 0.5 alpha, which onStartAnalClick
        // treats as disabled.
        if (bm != null) {
            findViewById(R.id.photo).setAlpha(1f);
            findViewById(R.id.iv).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.iv)).setImageBitmap(bm);
        } else {
            findViewById(R.id.photo).setAlpha(.5f);
            findViewById(R.id.iv).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onRepeatGameEnd() {
        yesClick=true;
        // The result panel is hidden only after the menu has slid back over it.
        findViewById(R.id.share_layout).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onFinishGameEnd() {
        yesClick=true;

    }

    @Override
    public void onStartGameEnd() {
        yesClick = true;
    }

    /**
     * Only the first permission in the array is checked. Returns true when it is already granted;
     * otherwise it starts the system request and returns false, so the caller waits for
     * onRequestPermissionsResult.
     */
    private boolean requestPermission(String [] permission, int requestID) {
        int hasPermission = ActivityCompat.checkSelfPermission(this, permission[0]);

        if (hasPermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        ActivityCompat.requestPermissions(this, permission, requestID);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case REQUEST_CAMERA:
            case REQUEST_WRITE:
            case REQUEST_READ:
                // An empty grantResults array, as when the request is interrupted, counts as
                // denied, and no action runs.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    resultRequest(requestCode);
                    Toast.makeText(this, R.string.permission_granted, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.permission_notgranted, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Performs the action that waited for a permission: REQUEST_CAMERA opens the camera, and
     * REQUEST_WRITE saves the bitmap held in bitmap_sh.
     */
    private void resultRequest(int requestCode){
        switch (requestCode){
            case REQUEST_CAMERA:
                camera.open();
                break;
            case REQUEST_WRITE:
                shareAll.shareButtons(bitmap_sh, "save", sharerText);
                break;
        }
    }

    /**
     * Required by WazzTrackedActivity; returns the TAG field, "MainActivity".
     */
    @Override
    public String getActivityName() {
        return TAG;
    }
}

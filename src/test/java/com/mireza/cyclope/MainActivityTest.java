/*
 * Robolectric tests drive MainActivity through the loading screen, the menu, the camera preview,
 * face frames, the shot and the share screen. The helpers build on each other: start sets the
 * activity up and waits out the loading, startGame grants the camera and presses start, and
 * finishedGame feeds a face frame, takes the photo and feeds another. Frames reach the activity
 * through the shadow camera's preview callback. Time only moves when idle advances the main
 * looper, so each check follows an idle long enough for the delay or animation it waits on.
 */
package com.mireza.cyclope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowYuvImage.class)
public class MainActivityTest {

    /** nineoldandroids keeps its running animations in static lists across tests: let them end. */
    @After
    public void endAnimations() {
        idle(2000);
    }

    static void idle(long millis) {
        // Runs every task on the paused main looper that falls due within the given span, which is
        // how delayed posts and animations move forward here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static MainActivity start(ActivityController<MainActivity> controller) {
        // setup drives create, start, post-create, resume and visible. The five-second idle then
        // lets the loading screen give way to the menu, as startsWithLoadingThenShowsTheMenu
        // checks.
        MainActivity activity = controller.setup().get();
        idle(5000);
        return activity;
    }

    static MainActivity startGame() {
        // Granting the camera before setup lets the start button open the preview directly instead
        // of first asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = start(Robolectric.buildActivity(MainActivity.class));
        activity.findViewById(R.id.button1_start).performClick();
        // The 400 ms idle lets the switch from menu to preview run before anything is checked.
        idle(400);
        return activity;
    }

    static Camera camera(MainActivity activity) {
        // Reads the camera view's private mCam field, which holds the Camera now open. After a
        // toggle or a resume it returns the new object.
        return ReflectionHelpers.getField(activity.findViewById(R.id.camera), "mCam");
    }

    /** An NV21 preview frame; with a face, its luma is face.jpg: astronaut.png of Debian's python3-skimage
     * (a NASA photo, public domain), cropped, grey and turned 90 degrees against the camera's turn. */
    static byte[] frame(Camera camera, boolean face) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full luma plane followed by interleaved chroma of half that size, so it
        // needs width*height*3/2 bytes; for example, 640x480 gives 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is mid grey in luma and no colour in chroma, so a frame without a face is flat grey.
        Arrays.fill(frame, (byte) 128);
        if (face) {
            // get copies the grey pixels row after row into the start of the buffer, where the
            // luma plane lies, and leaves the grey chroma as it was.
            Imgcodecs.imread(MainActivityTest.class.getResource("/face.jpg").getPath(), Imgcodecs.IMREAD_GRAYSCALE).get(0, 0, frame);
        }
        return frame;
    }

    static void sendFrame(MainActivity activity, boolean face) {
        Camera camera = camera(activity);
        // The shadow camera hands the bytes to whatever preview callback the activity registered,
        // as if the hardware had delivered a frame.
        shadowOf(camera).invokePreviewCallback(frame(camera, face));
    }

    static MainActivity finishedGame() {
        Context context = RuntimeEnvironment.getApplication();
        for (int sound : new int[] {R.raw.ok, R.raw.camera_click}) {
            // Gives the ok and camera_click sounds a 100 ms media info, because the shadow player
            // only accepts data sources it has been told about.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + sound)),
                    new ShadowMediaPlayer.MediaInfo(100, 0));
        }
        MainActivity activity = startGame();
        sendFrame(activity, true);
        // The click only asks for a shot, and the next frame delivered becomes the picture, as the
        // noFaceYet case in shotMakesTheCyclopsPicture also shows.
        activity.findViewById(R.id.photo).performClick();
        sendFrame(activity, true);
        idle(2000);
        return activity;
    }

    static int visibility(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void startsWithLoadingThenShowsTheMenu() {
        // Builds the activity without start's idle, so the loading view can be checked before its
        // delay passes.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, visibility(activity, R.id.loading));

        idle(5000);

        assertEquals(View.INVISIBLE, visibility(activity, R.id.loading));
        assertEquals(View.VISIBLE, visibility(activity, R.id.button1_start));
        assertEquals(View.VISIBLE, visibility(activity, R.id.button2_more));
        assertEquals(View.VISIBLE, visibility(activity, R.id.startscreen));
    }

    @Test
    public void startGameOpensThePreview() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = start(Robolectric.buildActivity(MainActivity.class));
        // Stopping the preview and dropping its callback first makes the later asserts prove that
        // the start click itself restarts the preview.
        camera(activity).stopPreview();
        camera(activity).setPreviewCallback(null);

        activity.findViewById(R.id.button1_start).performClick();
        idle(400);
        assertEquals(View.INVISIBLE, visibility(activity, R.id.menu));
        assertTrue(shadowOf(camera(activity)).isPreviewing());
        sendFrame(activity, false);
        // Half alpha on the photo button marks that no face is in view, and a face frame raises it
        // to 1.
        assertEquals(0.5f, activity.findViewById(R.id.photo).getAlpha(), 0f);
    }

    @Test
    public void startGameAsksForTheCameraFirst() {
        MainActivity activity = start(Robolectric.buildActivity(MainActivity.class));
        activity.findViewById(R.id.button1_start).performClick();
        // Without the camera permission the click requests it. Stopping the preview makes
        // isPreviewing afterwards reflect only the permission answer.
        camera(activity).stopPreview();

        int request = shadowOf(activity).getLastRequestedPermission().requestCode;
        String[] permissions = {Manifest.permission.CAMERA};
        // A denial must show the not-granted toast and leave the preview stopped. A grant for the
        // same request code then starts it.
        activity.onRequestPermissionsResult(request, permissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_notgranted), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(camera(activity)).isPreviewing());

        activity.onRequestPermissionsResult(request, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(activity.getString(R.string.permission_granted), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(camera(activity)).isPreviewing());
    }

    @Test
    public void faceFrameShowsTheOverlayAndAFrameWithoutFaceHidesIt() {
        MainActivity activity = startGame();
        ImageView iv = (ImageView) activity.findViewById(R.id.iv);

        sendFrame(activity, true);
        assertEquals(View.VISIBLE, iv.getVisibility());
        // A BitmapDrawable in the overlay shows it was given a bitmap, not just made visible.
        assertTrue(iv.getDrawable() instanceof BitmapDrawable);
        assertEquals(1f, activity.findViewById(R.id.photo).getAlpha(), 0f);

        sendFrame(activity, false);
        assertEquals(View.INVISIBLE, iv.getVisibility());
        assertEquals(0.5f, activity.findViewById(R.id.photo).getAlpha(), 0f);
    }

    @Test
    public void shotMakesTheCyclopsPicture() {
        MainActivity activity = finishedGame();

        View cameraView = activity.findViewById(R.id.camera);
        Bitmap picture = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.share_img)).getDrawable()).getBitmap();
        assertEquals(View.VISIBLE, visibility(activity, R.id.share_layout));
        // The picture must match the face size kept as floats in the camera view. The unboxing and
        // int cast truncate, so 211.7 would become 211.
        assertEquals((int) (float) ReflectionHelpers.getField(cameraView, "widthFace"), picture.getWidth());
        assertEquals((int) (float) ReflectionHelpers.getField(cameraView, "heightFace"), picture.getHeight());
        for (int id : new int[] {R.id.repeat, R.id.save, R.id.vk, R.id.in, R.id.share}) {
            assertEquals(View.VISIBLE, visibility(activity, id));
        }

        // A second game shot with no face in the frame must give a picture as wide as the whole
        // camera view.
        MainActivity noFaceYet = startGame();
        noFaceYet.findViewById(R.id.photo).performClick();
        sendFrame(noFaceYet, false);
        picture = ((BitmapDrawable) ((ImageView) noFaceYet.findViewById(R.id.share_img)).getDrawable()).getBitmap();
        assertEquals(noFaceYet.findViewById(R.id.camera).getWidth(), picture.getWidth());
    }

    @Test
    public void repeatBackButtonAndBackKeyBringTheMenuBack() {
        MainActivity activity = finishedGame();

        activity.findViewById(R.id.repeat).performClick();
        idle(400);
        assertEquals(View.VISIBLE, visibility(activity, R.id.menu));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.share_layout));
        for (int id : new int[] {R.id.repeat, R.id.save, R.id.vk, R.id.in, R.id.share}) {
            assertEquals(View.INVISIBLE, visibility(activity, id));
        }
        // After repeat the game is back at the menu, so a face frame must not bring the overlay
        // back.
        sendFrame(activity, true);
        assertEquals(View.INVISIBLE, visibility(activity, R.id.iv));

        activity.findViewById(R.id.button1_start).performClick();
        idle(400);
        // Both the on-screen back button and the back key leave the game for the menu. Only a back
        // press at the menu finishes the activity.
        activity.findViewById(R.id.back).performClick();
        idle(400);
        assertEquals(View.VISIBLE, visibility(activity, R.id.menu));

        activity.findViewById(R.id.button1_start).performClick();
        idle(400);
        activity.onBackPressed();
        idle(400);
        assertEquals(View.VISIBLE, visibility(activity, R.id.menu));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toggleCamOpensTheOtherCamera() {
        MainActivity activity = startGame();

        // The first toggle must open camera 1 and the second camera 0 again, each time releasing
        // the previous Camera and previewing on the new one.
        for (int id : new int[] {1, 0}) {
            Camera before = camera(activity);
            activity.findViewById(R.id.useOtherCamera).performClick();
            assertTrue(shadowOf(before).isReleased());
            assertEquals(id, ShadowCamera.getLastOpenedCameraId());
            assertTrue(shadowOf(camera(activity)).isPreviewing());
        }
    }

    @Test
    public void pauseReleasesTheCameraAndResumeStartsThePreviewAgain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = start(controller);
        Camera before = camera(activity);

        controller.pause();
        assertTrue(shadowOf(before).isReleased());

        // After resume the view must hold a new Camera object rather than the released one, and it
        // must be previewing again after 500 ms.
        controller.resume();
        idle(500);
        assertNotSame(before, camera(activity));
        assertTrue(shadowOf(camera(activity)).isPreviewing());
    }

    @Test
    public void tiltShowsTheWarningOnlyWhileScanning() {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added to the shadow manager before the activity starts, so it
        // exists by the time the activity starts listening.
        shadowOf(sensorManager).addSensor(accelerometer);
        MainActivity activity = startGame();

        // An x of 6 with z at 9 shows the reset warning and an x of -4 hides it. The same tilt
        // after leaving the game must keep it hidden.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {6, 0, 9}).build());
        assertEquals(View.VISIBLE, visibility(activity, R.id.reset));
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {-4, 0, 9}).build());
        assertEquals(View.INVISIBLE, visibility(activity, R.id.reset));

        activity.onBackPressed();
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {6, 0, 9}).build());
        assertEquals(View.INVISIBLE, visibility(activity, R.id.reset));
    }

    @Test
    public void saveWritesTheJpegOnceWritingIsGranted() throws Exception {
        MainActivity activity = finishedGame();
        View inner = activity.findViewById(R.id.share_inner);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Making the folder up front means list() returns an empty array rather than null before
        // anything is saved.
        pictures.mkdirs();

        activity.findViewById(R.id.save).performClick();
        // The first click only asks for WRITE_EXTERNAL_STORAGE, so no file exists yet.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertEquals(0, pictures.list().length);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Answering the request with a grant makes the activity save. The JPEG must match
        // share_inner in size, reach the media scanner and raise the saved toast.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        File saved = pictures.listFiles()[0];
        Bitmap picture = BitmapFactory.decodeStream(new FileInputStream(saved));
        assertEquals(inner.getWidth(), picture.getWidth());
        assertEquals(inner.getHeight(), picture.getHeight());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.saved)));

        // Robolectric's clock only moves with the looper, so without this idle the second save
        // would get the same timestamped name and replace the first file instead of adding one.
        idle(1000);
        activity.findViewById(R.id.save).performClick();
        assertEquals(2, pictures.list().length);
    }

    static void assertSendsThePicture(MainActivity activity, Intent send) throws Exception {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Every share route must carry this exact text along with the image.
        assertEquals("I play in Cyclope #cyclope https://play.google.com/store/apps/details?id=com.mireza.cyclope",
                send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading the stream back through the content resolver checks that the file-provider URI
        // opens to a decodable JPEG as wide as share_inner.
        Bitmap picture = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(stream));
        assertEquals(activity.findViewById(R.id.share_inner).getWidth(), picture.getWidth());
    }

    @Test
    public void shareVkAndInstagramSendThePictureWithTheText() throws Exception {
        MainActivity activity = finishedGame();

        // share names no app, so it goes straight to the chooser, which wraps the send intent in
        // EXTRA_INTENT.
        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertSendsThePicture(activity, (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT));

        activity.findViewById(R.id.vk).performClick();
        // Robolectric doesn't check for installed activities by default, so the VK-targeted start
        // succeeds and is recorded with its request code.
        ShadowActivity.IntentForResult vk = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.vkontakte.android", vk.intent.getPackage());
        assertSendsThePicture(activity, vk.intent);
        // activityResultVK only compares the request code with its constant, so a new Share gives
        // the same answer as the activity's.
        Share share = new Share(activity);
        assertEquals(0, share.activityResultVK(vk.requestCode, Activity.RESULT_OK, null));
        assertEquals(1, share.activityResultVK(vk.requestCode + 1, Activity.RESULT_OK, null));

        activity.findViewById(R.id.in).performClick();
        Intent in = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.instagram.android", in.getPackage());
        assertSendsThePicture(activity, in);

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), new ResolveInfo());
        // With activity checking on and only the chooser resolvable, starting the VK intent throws
        // ActivityNotFoundException, so Share falls back to the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.vk).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void moreGamesOpensTheMarketOrElseTheWebPage() {
        MainActivity activity = start(Robolectric.buildActivity(MainActivity.class));

        activity.findViewById(R.id.button2_more).performClick();
        // The market link is tried first. Once only the web page resolves and activity checking is
        // on, the click must open the web page instead.
        assertEquals(Uri.parse("market://developer?id=SampleDev"), shadowOf(activity).getNextStartedActivity().getData());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=SampleDev"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.button2_more).performClick();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }
}

/*
 * Shows a live camera preview and, on each preview frame, can run OpenCV cascade detection for a
 * face and the eyes inside it, or turn the frame into a captured bitmap. At construction, three
 * cascade XML files are copied from raw resources into private directories and loaded. The host
 * opens a camera with onResume, resumeCamera or toggleCamera before surfaceCreated or open() can
 * attach the preview, and onPause releases it. Results go to CameraViewCallback: OnFaceDetect gets
 * an overlay of eye rectangles, or null when no face is found, and OnShot gets the captured
 * bitmap. Face and eye coordinates from the last detecting frame stay in fields, and the next shot
 * uses them to crop.
 */
package com.mireza.cyclope;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;
import org.opencv.objdetect.Objdetect;

public class CameraView extends SurfaceView implements Camera.PreviewCallback, SurfaceHolder.Callback {

	/**
	 * Minimum face side for detection, recomputed on each frame as 20% of the preview height; the
	 * eye search uses 20% of this value. Example: height 480 gives 96 for faces and 19.2 for eyes.
	 */
	private int absoluteFaceSize;
	
    private static final String TAG = "CameraFaceView";
    private Camera mCam;
    /**
     * Index passed to Camera.open. Only 0 and 1 are ever assigned, and the value also picks the
     * flip applied to detection frames and captured shots.
     */
    private int currentCameraId = 0;
	private Context context;
	private Activity activity;

    private SurfaceHolder mCamSH;
    private Mat img, gray;
    private BitmapFactory.Options options = new BitmapFactory.Options();
    /**
     * Size chosen in surfaceCreated for both the surface buffer and the layout params.
     */
    private int w,h;
    private CascadeClassifier cascadeClassifier, cascadeClassifierLeftEye, cascadeClassifierRightEye;
    /**
     * Set by shot() and cleared by the next onPreviewFrame, so each request yields at most one
     * capture.
     */
    private boolean screenshot = false;
    private boolean flashEnabled=false;
    public Bitmap cam_bmp = null, eyeBitmap = null, eyesBack = null;
	private boolean faceDetection = false;
	/**
	 * The face box is in view coordinates; the eye box is relative to the face's top-left corner.
	 * widthEye is reset to 0 on each single-face frame and stays 0 when no eye is found, which
	 * tells the shot path not to crop.
	 */
	private float xFace, yFace, widthFace, heightFace, xEye, yEye, widthEye, heightEye;
    private CameraViewCallback callback = null;
    
    static {
        if (!OpenCVLoader.initDebug())
        {
        }
    }

    public CameraView(Context context) {
        super(context);
		init(context, null, 0);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }
    
    /**
     * The context is cast to Activity, so the view must be built with an Activity context or a
     * ClassCastException is thrown.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
    	
    	this.context = context;
        this.activity = (Activity) context;
			
		mCamSH = getHolder();
        mCamSH.addCallback(this);
        mCamSH.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        this.setKeepScreenOn( true );
        
        this.initializeOpenCVDependencies();
    }
    
    /**
     * Each cascade is copied to its own file and loaded from there, because CascadeClassifier
     * takes a file path. An exception stops the remaining loads and leaves those classifiers null.
     * A classifier that loads empty is also set to null, and the detection code checks for null
     * before each use.
     */
    private void initializeOpenCVDependencies() {
    	
        try{
        	// Copy the resource into a file so OpenCV can load it
        	InputStream is = context.getResources().openRawResource(R.raw.lbpcascade_frontalface);
        	File cascadeDir = context.getDir("cascade", Context.MODE_PRIVATE);
        	File mCascadeFile = new File(cascadeDir, "lbpcascade_frontalface.xml");
        	FileOutputStream os = new FileOutputStream(mCascadeFile);
        	
        	byte[] buffer = new byte[4096];
        	int bytesRead;
        	// read returns -1 at end of stream, and only bytesRead bytes are written, so the last
        	// partial buffer is not padded.
        	while ((bytesRead = is.read(buffer)) != -1) {
        		os.write(buffer, 0, bytesRead);
        	}
        	is.close();
        	os.close();
        	
        	// Load the cascade classifier
        	cascadeClassifier = new CascadeClassifier(mCascadeFile.getAbsolutePath());
        	if (cascadeClassifier.empty()) {
        		Log.e(TAG, "Failed to load cascade classifier");
        		cascadeClassifier = null;
        	} else {
        		Log.i(TAG, "Loaded cascade classifier from " + mCascadeFile.getAbsolutePath());
        	}

        	InputStream isle = context.getResources().openRawResource(R.raw.haarcascade_lefteye_2splits);
        	File cascadeDirle = context.getDir("cascadele", Context.MODE_PRIVATE);
        	File mCascadeFileLeftEye = new File(cascadeDirle, "haarcascade_lefteye_2splits.xml");
        	FileOutputStream osle = new FileOutputStream(mCascadeFileLeftEye);
        	
        	byte[] bufferle = new byte[4096];
        	int bytesReadle;
        	while ((bytesReadle = isle.read(bufferle)) != -1) {
        		osle.write(bufferle, 0, bytesReadle);
        	}
        	isle.close();
        	osle.close();
        	
        	// Load the cascade classifier
        	cascadeClassifierLeftEye = new CascadeClassifier(mCascadeFileLeftEye.getAbsolutePath());
        	if (cascadeClassifierLeftEye.empty()) {
        		Log.e(TAG, "Failed to load cascade classifier");
        		cascadeClassifierLeftEye = null;
        	} else {
        		Log.i(TAG, "Loaded cascade classifier from " + mCascadeFileLeftEye.getAbsolutePath());
           }

        	InputStream isre = context.getResources().openRawResource(R.raw.haarcascade_righteye_2splits);
        	File cascadeDirre = context.getDir("cascadere", Context.MODE_PRIVATE);
        	File mCascadeFileRightEye = new File(cascadeDirre, "haarcascade_righteye_2splits.xml");
        	FileOutputStream osre = new FileOutputStream(mCascadeFileRightEye);
        	
        	byte[] bufferre = new byte[4096];
        	int bytesReadre;
        	while ((bytesReadre = isre.read(bufferre)) != -1) {
        		osre.write(bufferre, 0, bytesReadre);
        	}
        	isre.close();
        	osre.close();
        	
        	// Load the cascade classifier
        	cascadeClassifierRightEye = new CascadeClassifier(mCascadeFileRightEye.getAbsolutePath());
        	if (cascadeClassifierRightEye.empty()) {
        		Log.e(TAG, "Failed to load cascade classifier");
        		cascadeClassifierRightEye = null;
        	} else {
        		Log.i(TAG, "Loaded cascade classifier from " + mCascadeFileRightEye.getAbsolutePath());
        	}
        	
        }catch(Exception e){
        	Log.e("OpenCVActivity", "Error loading cascade", e);
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }
    

    /**
     * Also reached through the private overload from open(), toggleCamera and resumeCamera; it
     * does nothing when no camera is open. It sizes the view to the preview's aspect ratio. In
     * portrait the preview is rotated 90°, so height is width times aspect: a 640x480 preview
     * (aspect 1.333) on a 720-wide view gives 720x960. In landscape, a 1280-wide view gives
     * 1280x960.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        
    	try {

            if (mCam != null) {
                mCam.setPreviewDisplay(mCamSH);
                mCam.setPreviewCallback(this);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    	if(mCam!=null){
	        Camera.Size previewSize = mCam.getParameters().getPreviewSize();
	        float aspect = (float) previewSize.width / previewSize.height;
	        
    	    // Flash mode is applied only here, so a change made through enableFlash takes effect
    	    // the next time the surface is attached.
    	    if(this.checkFlash()){
    	    	Camera.Parameters p = mCam.getParameters();
    	    	if(flashEnabled){
    	    		p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    	    		mCam.setParameters(p);
    	    	}else{
    	    		p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    	    		mCam.setParameters(p);
    	    	}
    	    }
	        
	        int previewSurfaceWidth = this.getWidth();
	        int previewSurfaceHeight = this.getHeight();
	
	        RelativeLayout.LayoutParams lp;
	
	        
	        if(this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
	        {
	            mCam.setDisplayOrientation(90);
	            w = previewSurfaceWidth;
	            h = (int) (previewSurfaceWidth * aspect);
	            lp = new RelativeLayout.LayoutParams(w, h);
	        } else {
	            mCam.setDisplayOrientation(0);
	            w = previewSurfaceWidth;
	            h = (int) (previewSurfaceWidth / aspect);
	            lp = new RelativeLayout.LayoutParams(w, h);
	        }
	        
	        lp.topMargin=0;
	        // A negative bottom margin equal to the overflow lets a taller view run past the
	        // bottom edge. Example: h 960 against a current height of 800 gives a margin of -160.
	        lp.bottomMargin=-(h-previewSurfaceHeight);
	        
	        // Forces the surface buffer to the computed size, so the preview is not stretched to
	        // the old view bounds.
	        this.getHolder().setFixedSize(w, h);
	        this.setLayoutParams(lp);
	
	        Log.d("eee", "set size " + w + "x" + h);
	        mCam.startPreview();
    	}
    }
    
    /**
     * Only stores the flag; onPreviewFrame reads it on each frame.
     */
    public void startFaceDetection(boolean faceDetect){
    	this.faceDetection = faceDetect;
    }
    
	public boolean checkFlash()
    {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }
	
	/**
	 * Only stores the flag; see surfaceCreated for when it is applied.
	 */
	public void enableFlash(boolean enable){
		flashEnabled = enable;
	}
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
    
    /**
     * Lets callers outside the holder callback rerun the attach and sizing steps with this view's
     * own holder.
     */
    private void surfaceCreated(){
    	this.surfaceCreated(mCamSH);
    }
    
    public void setCallback(CameraViewCallback callback){
    	this.callback = callback;
    }
    
    public void shot(){
    	screenshot = true;
    }
    
    /**
     * The preview callback is cleared before release so no frame arrives for a released camera.
     * The old camera is released before Camera.open because a camera in use cannot be opened
     * again. If open fails, mCam stays null and the following surfaceCreated does nothing.
     */
    public void toggleCamera(){
    	if(mCam!=null){
    		mCam.setPreviewCallback(null);
        mCam.stopPreview();
        mCam.release();
        mCam = null;
    	}
    	if(currentCameraId==0){
    		currentCameraId = 1;
    	}else{
    		currentCameraId = 0;
    	}
    	try {
			mCam = Camera.open(currentCameraId);
		} catch (Exception e) {}
    	this.surfaceCreated();
    }
    
    /**
     * Releases and reopens the camera with the same id, then re-attaches the preview.
     */
    public void resumeCamera(){
    	if(mCam!=null){
    		mCam.setPreviewCallback(null);
        mCam.stopPreview();
        mCam.release();
        mCam = null;
    	}
    	if(currentCameraId==0){
    		currentCameraId = 0;
    	}else{
    		currentCameraId = 1;
    	}
    	try {
			mCam = Camera.open(currentCameraId);
		} catch (Exception e) {}
    	this.surfaceCreated();
    }

    /**
     * Putting the frame bytes into a height×width single-channel Mat fills it from the start of
     * the buffer. For NV21 data that start is the luminance plane, so the Mat holds a grayscale
     * image.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
    	
    	Camera.Parameters parameters = camera.getParameters();
	     int width = parameters.getPreviewSize().width;
	     int height = parameters.getPreviewSize().height;
    	
    	if(faceDetection){
    		
    		img = new Mat(height, width, CvType.CV_8UC1);
            gray = new Mat(height, width, CvType.CV_8UC1);
            
            gray.put(0, 0, data);
            img.put(0, 0, data);
            // A transpose followed by flip code 1 turns the frame 90° clockwise into portrait. For
            // camera 1, flip code -1 also mirrors the result vertically.
            if(currentCameraId==0){
            	Core.flip(gray.t(), gray, 1);
            	Core.flip(img.t(), img, 1);
            }else{
            	Core.flip(gray.t(), gray, -1);
            	Core.flip(img.t(), img, -1);
            }
            // Scales up only when the view is larger in either dimension, so detected coordinates
            // line up with view pixels; smaller views keep the frame's own size.
            if(this.getWidth()>width || this.getHeight()>height){
                Imgproc.resize(img, img, new Size(this.getWidth(), getHeight()));
                Imgproc.resize(gray, gray, new Size(this.getWidth(), getHeight()));
            }
            MatOfRect faces = new MatOfRect();
            
            absoluteFaceSize = (int) (height * 0.2);
            
            // Scale step 1.1, at least 2 neighbours, a minimum size of absoluteFaceSize, and no
            // maximum, since an empty Size means no upper bound.
            if (cascadeClassifier != null) {
        		cascadeClassifier.detectMultiScale(gray, faces, 1.1, 2, Objdetect.CASCADE_SCALE_IMAGE,
        				new Size(absoluteFaceSize, absoluteFaceSize), new Size());
        	}
            
            Rect[] facesArray = faces.toArray();
            
            // setCallback must have been called before detection is enabled, because both
            // OnFaceDetect calls use callback directly.
            if(facesArray.length == 0){
            	callback.OnFaceDetect(null);
            }else
            for (int i = 0; i < facesArray.length; i++){
            	// Only a frame with exactly one face is processed; with two or more faces the loop
            	// body is skipped and no callback is made.
            	if(facesArray.length==1){
            		
            	xFace = (float)facesArray[i].tl().x;
            	yFace = (float)facesArray[i].tl().y;
            	widthFace = (float)(facesArray[i].br().x-facesArray[i].tl().x);
            	heightFace = (float)(facesArray[i].br().y-facesArray[i].tl().y);
            	widthEye = 0;
            	
                	Log.d(TAG, "x: "+xFace+" y: "+yFace+" w: "+widthFace+" h: "+heightFace);
                	// A transparent overlay the size of the view, so rectangles drawn in view
                	// coordinates match the preview.
                	Bitmap bmOverlay = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
                	Canvas canvas = new Canvas(bmOverlay);
                	Paint paint = new Paint();
                	paint.setColor(Color.WHITE);
                	paint.setStrokeWidth(3f);
                	paint.setStyle(Paint.Style.STROKE);
                	// OpenCV Rect takes x, y, width, height, so the submat is the face box. Eyes
                	// are searched only inside the face, and their coordinates come back relative
                	// to it.
                	Rect roi = new Rect((int) xFace, (int) yFace, (int) widthFace, (int) heightFace);
                	Mat cropped = gray.submat(roi);
                	
                	MatOfRect leftEyes = new MatOfRect();
                	if (cascadeClassifierLeftEye != null) {
                		cascadeClassifierLeftEye.detectMultiScale(cropped, leftEyes, 1.35, 2, Objdetect.CASCADE_SCALE_IMAGE,
                				new Size(absoluteFaceSize*0.2f, absoluteFaceSize*0.2f), new Size());
                	}
                	
                	Rect[] leftEyesArray = leftEyes.toArray();
                	for (int eyeIndex = 0; eyeIndex < leftEyesArray.length; eyeIndex++){
                	Log.d(TAG, "eye: "+leftEyesArray[eyeIndex].x + " "+leftEyesArray[eyeIndex].y);
                	xEye = (float)leftEyesArray[eyeIndex].tl().x;
                	yEye = (float)leftEyesArray[eyeIndex].tl().y;
                	widthEye = (float)(leftEyesArray[eyeIndex].br().x-leftEyesArray[eyeIndex].tl().x);
                	heightEye = (float)(leftEyesArray[eyeIndex].br().y-leftEyesArray[eyeIndex].tl().y);
                	
                	// The face origin is added to convert eye coordinates to view coordinates.
                	// Example: face at (100,150) with an eye at (20,30) of size 40x20 draws
                	// (120,180)-(160,200). The last eye in the array is the one left in the
                	// fields.
                	canvas.drawRect(xFace+xEye, yFace+yEye, xFace+xEye+widthEye, yFace+yEye+heightEye, paint);
                	}
                	
                    callback.OnFaceDetect(bmOverlay);
            		}
            }
    		
    	}
    	// The capture works on the full-colour NV21 frame, whether or not detection is on.
    	if(screenshot){
	    	screenshot=false;
	    	
	    	ByteArrayOutputStream outstr = new ByteArrayOutputStream();
	    	android.graphics.Rect rect = new android.graphics.Rect(0, 0, width, height); 
	    	YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21, width, height, null);
	    	// Encodes to JPEG at quality 100 so that BitmapFactory can decode it; it is decoded as
	    	// RGB_565 to halve memory per pixel against ARGB_8888.
	    	yuvimage.compressToJpeg(rect, 100, outstr);
	    	options.inPreferredConfig = Bitmap.Config.RGB_565;
	    	// Turns the frame 90° to portrait; for camera 1 it is mirrored horizontally before the
	    	// rotation.
	    	if(currentCameraId==0){
	        	cam_bmp=RotateBitmap(BitmapFactory.decodeByteArray(outstr.toByteArray(), 0, outstr.size(), options), 90.0f, false);
	        }else{
	        	cam_bmp=RotateBitmap(BitmapFactory.decodeByteArray(outstr.toByteArray(), 0, outstr.size(), options), 90.0f, true);
	        }
	    	if(this.getWidth()>width || this.getHeight()>height){
	    		cam_bmp= Bitmap.createScaledBitmap(cam_bmp, getWidth(), getHeight(), false);
	        }
	    	if(this.getWidth()>0 && this.getHeight()>0){
		    	// The face crop runs only when detection is on and an eye was found. The face box
		    	// is first clamped inside the view, and the eye box is taken from the cropped face
		    	// bitmap because eye coordinates are relative to the face. Otherwise the whole
		    	// frame is scaled to the view size.
		    	if(faceDetection && widthEye>0){
		    		if((xFace+widthFace)>getWidth())xFace=getWidth()-widthFace;
		    		if((yFace+heightFace)>getHeight())yFace=getHeight()-heightFace;
		    		if((xFace)<0)xFace=0;
		    		if((yFace)<0)yFace=0;
		    		cam_bmp=Bitmap.createBitmap(cam_bmp, (int) xFace, (int) yFace, (int) widthFace, (int) heightFace);
		    		eyeBitmap = Bitmap.createBitmap(cam_bmp, (int)xEye, (int)yEye, (int)widthEye, (int)heightEye);
		    		eyeBitmap = createEye(eyeBitmap, true);
		    		// Widened 3x but only heightened 1.5x. Example: a 40x20 eye becomes 120x30.
		    		eyeBitmap = Bitmap.createScaledBitmap(eyeBitmap, (int)(eyeBitmap.getWidth()*3f), (int)(eyeBitmap.getHeight()*1.5f), false);
		    		
		    		cam_bmp = overlay(cam_bmp, eyeBitmap, null);
		    	}else{
		    		cam_bmp=Bitmap.createScaledBitmap(cam_bmp, this.getWidth(), this.getHeight(), false);
		    	}
	    	}
	    	
	    	if(callback!=null && cam_bmp!=null)callback.OnShot(cam_bmp);
    	}
    }
    
    /**
     * Draws bmp1 unchanged, then bmp2 centred horizontally with its top at yEye minus 20% of its
     * height. Example: face 200 wide, eye image 120x30, yEye 30 places it at (40, 24).
     */
    private Bitmap overlay(Bitmap bmp1, Bitmap bmp2, Bitmap bmp3) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, (bmp1.getWidth()-bmp2.getWidth())/2, yEye-(bmp2.getHeight()*0.2f), null);
        return bmOverlay;
    }
    
    /**
     * Copies the photo and, when mirror is set, overwrites its right half with a mirrored copy of
     * its left half. DST_IN then keeps the existing pixels only where the eye mask is opaque,
     * scaling their alpha by the mask's alpha. Example: width 40 draws the flipped left 20 columns
     * at x 20.
     */
    public Bitmap createEye(Bitmap photo_bmp, boolean mirror){

        Bitmap newBitmap = Bitmap.createBitmap(photo_bmp.getWidth(),photo_bmp.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        Paint paint = new Paint();

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        Bitmap eyes = BitmapFactory.decodeResource(this.getResources(), R.mipmap.eye);
        eyes = Bitmap.createScaledBitmap(eyes, photo_bmp.getWidth(), photo_bmp.getHeight(), true);
        canvas.drawBitmap(photo_bmp,0,0,null);
        if(mirror){
        	Matrix m = new Matrix();
        	m.preScale(-1, 1);
        	// The preScale(-1,1) matrix mirrors the left-half crop horizontally as it is
        	// extracted.
        	Bitmap dst = Bitmap.createBitmap(photo_bmp, 0, 0, photo_bmp.getWidth()/2, photo_bmp.getHeight(), m, false);
        	canvas.drawBitmap(dst, photo_bmp.getWidth()/2,0, null);
        }
        canvas.drawBitmap(eyes, 0, 0, paint);
        
        // Returns a copy of the composed bitmap.
        Bitmap cropBitmap = Bitmap.createBitmap(newBitmap);
        Canvas canvas2 = new Canvas();
        canvas2.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas2.drawBitmap(cropBitmap, 0, 0, null);

        
        return cropBitmap;

    }
    
    /**
     * preScale applies the mirror before postRotate, so the image is flipped in its own frame and
     * then rotated. The final true turns on filtering for the rotated pixels.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle, boolean flip){
        Matrix matrix = new Matrix();
        if(flip)matrix.preScale(-1, 1);
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
    
    /**
     * Releases the camera so it can be opened again later; the preview callback is cleared before
     * stopping.
     */
    public void onPause(){
        if (mCam != null) {
            mCam.setPreviewCallback(null);
            mCam.stopPreview();
            mCam.release();
            mCam = null;
        }
    }
    
    /**
     * Only opens the camera; the preview starts at surfaceCreated or open(). An open failure
     * leaves mCam null.
     */
    public void onResume(){
        try {
			mCam = Camera.open(currentCameraId);
		} catch (Exception e) {}
    }
    
    public void open(){
    	this.surfaceCreated();
    }
    
    /**
     * Switches to id 1 only when the device reports more than one camera, and takes effect at the
     * next open.
     */
    public void setFrontCamera(){
		if(Camera.getNumberOfCameras()>1)
		currentCameraId = 1;
    }
    
    /**
     * Implemented by the host to receive detection overlays and captured bitmaps from
     * onPreviewFrame.
     */
    public interface CameraViewCallback {
    	public void OnFaceDetect(Bitmap bmp_face);
    	public void OnShot(Bitmap bmp_cam);
    }

}

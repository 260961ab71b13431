/*
 * Shows one saved scrap image full screen with drag, pinch zoom, double-tap zoom and fling,
 * together with its title, date and media name. onCreate reads the scrap id from the intent and
 * loads the matching row from the scrap table. It then builds a container holding a ScrapImageView
 * and a progress spinner, and starts a ScrapImageLoadTask with the local path and the URL. onTouch
 * turns touch events into a small state machine kept in touchState and updates the pivot, scale,
 * fling and redrawMode fields. It submits the image view as a task to a single-thread executor, so
 * redraws run one at a time off the UI thread. finish cancels the load and recycles the bitmap.
 */
package selronix.jp.papers.scrap;

import app.database.AppDatabaseHelper;
import app.scrap.task.ScrapImageLoadTask;
import app.scrap.task.ScrapImageView;
import app.scrap.task.ScrapShareClickListener;
import app.util.CommonUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.scrap.ScrapData;

import app.download.BaseActivity;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import selronix.jp.papers.R;

@SuppressLint("NewApi")
public class ScrapImageViewAct extends BaseActivity implements GestureDetector.OnGestureListener, View.OnTouchListener {
	public GestureDetector gestureDetector;
	/**
	 * Read from the intent with a default of 50; it is subtracted from the display height together
	 * with a further 50 pixels.
	 */
	public float statusBarHeight;
	
	public Context appContext;

	public ScrapImageView imageView;
	public ProgressBar progressBar;
	public  boolean 	 imageLoaded;
	
	public Bitmap bitmap;
	
	public int screenWidth;
	public int screenHeight;
	public int imageWidth;
	public int imageHeight;
	
	public boolean canZoom;
	public boolean canDrag;
	public int 	   rawX;
	public int 	   rawY;
	
	public ScrapImageLoadTask loadTask;
	public String     		   scrapId;
	public ScrapData  		   scrapData;
	
	public Paint 				paint;
	public Paint				overlayPaint;
	public final boolean 		enableZoom = true;	
	/**
	 * Together with the factor 4 in onFling, this sets the fling step: a velocity of 1000 px/s
	 * gives 1000 / 200 * 4 = 20.
	 */
	public final int			velocityDivisor = 200;
	public int 				keyboardState;
	public FrameLayout			container;	
	
	public float 				scale = 1.0f;
	public float				pivotX = 0.0f;
	public float				pivotY = 0.0f;
	public float				lastSpan = 1.0f;
	
	/* redrawMode
	 * 1 = double tap
	 * 2 = touch release
	 */
	public  byte 				redrawMode;
	/**
	 * Counts quick taps made within 300 ms of each other; reaching 2 triggers a double-tap zoom
	 * and resets the count to 0.
	 */
	public  int 				tapCount = 0;
	public float 				lastX;
	public float 				lastY;
	public long 				downTime;
	public long 				lastTapTime;
	public float 				downX;
	public float 				downY;
	public float 				flingX;
	public float 				flingY;
	/**
	 * One-element array holding the fit-to-screen scale from computeMinScale. Pinch zoom keeps
	 * scale between this value and eight times it. It must be computed before any pinch, because
	 * onTouch reads it without a null check.
	 */
	public float[] 			minScaleHolder;
	/**
	 * While this flag or isScaling is true, onTouch returns right after passing the event to the
	 * gesture detector.
	 */
	public  boolean 			isZooming;
	public boolean 			isScaling;
	public  boolean 			flingActive;
	public  boolean 			layoutPending;
	public final Matrix		matrix = new Matrix();
	/**
	 * A single thread, so the redraw tasks submitted by onTouch run one after another in the order
	 * they were submitted; it is shut down in onDestroy.
	 */
	public final ExecutorService executor = Executors.newSingleThreadExecutor();
	
	/**
	 * 0 means pressed but not yet moved, 1 means a second finger is down for a pinch, and 2 means
	 * dragging. 3 means the gesture is already handled, so later moves are ignored until the next
	 * press.
	 */
	public int touchState;
	
	public boolean firstLayout = true;
	
	/**
	 * Distance between the first two pointers, so the event must hold at least two of them.
	 * Example: pointers at (0,0) and (30,40) give 50.
	 */
	public static float spacing(MotionEvent event) {
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(y * y + x * x);
	}

	@Override
	public final void finish() {
		if (null != loadTask) {
			loadTask.cancel(true);
		}
		if (null != bitmap && ! bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		System.gc();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		executor.shutdown();
		super.onDestroy();
	}
	
	public boolean loaded = false;

	@Override
    public final boolean onTouch(View v, MotionEvent event) {
        // The detector sees every event, including those ignored below, so onFling still records
        // fling velocities.
        gestureDetector.onTouchEvent(event);
        if (isScaling || isZooming) {
        	return true;
        }
        
        rawX = (int) event.getRawX();
        rawY = (int) event.getRawY();
        
        switch (event.getAction()) {
        	case MotionEvent.ACTION_DOWN: {
        		// A new press resets drag tracking and clears any fling on the activity that the
        		// image view refers to.
        		downTime = System.currentTimeMillis();
        		downX = rawX;
        		downY = rawY;
        		lastX = rawX;
        		lastY = rawY;
        		touchState = 0;
        		
        		ScrapImageViewAct backref = imageView.activity;
        		backref.flingActive = false;
        		backref.flingX = 0;
        		backref.flingY = 0;
            	break;
        	}
            case MotionEvent.ACTION_POINTER_1_UP:
            case MotionEvent.ACTION_POINTER_2_UP:
            case MotionEvent.ACTION_POINTER_3_UP:
            case MotionEvent.ACTION_UP:
            	long now = System.currentTimeMillis();
            	long delta = now - downTime;
            	// A release within 200 ms of the press, with no move past 10 px, counts as a tap.
            	// Example: taps at 0 ms and 250 ms give tapCount 2 and a zoom; a tap 400 ms after
            	// the last one restarts the count at 1.
            	if (delta < 200 && touchState == 0) {
            		long timeSinceLast = now - lastTapTime;
            		if (timeSinceLast < 300) {
            			tapCount++;
            		}
            		else {
            			tapCount = 1;
            		}
		    		lastTapTime = now;
		    		if (tapCount >= 2) {
		    			touchState = 3;
		    			ScrapImageView iv = imageView;
		    			ScrapImageViewAct backref = iv.activity;
		    			backref.isZooming = true;
		    			// With no image loaded, the zoom centres on the middle of the screen
		    			// instead of the touch point.
		    			if (!backref.imageLoaded) {
		    				backref.rawX = backref.screenWidth / 2;
		    				backref.rawY = backref.screenHeight / 2;
		    			}
		    			backref.redrawMode = 1;
		    			backref.executor.execute(iv);
		    			tapCount = 0;
		    		}
		    		else {
		    			touchState = 3;
		    		}
            	}
            	// A release that was not taken as a tap, such as the end of a drag, submits a
            	// redraw in mode 2.
            	if (touchState != 3) {
            		ScrapImageView iv = imageView;
            		ScrapImageViewAct backref = iv.activity;
	    			backref.redrawMode = 2;
        			backref.executor.execute(iv);
        			touchState = 3;
        			return true;
        		}
            	break;
            case MotionEvent.ACTION_POINTER_DOWN:
            // These cases match the pointer-down action with pointer index 1 or 2 held in the
            // upper bits, so a second, third or fourth finger going down each start a pinch.
            case MotionEvent.ACTION_POINTER_DOWN | 0x00000100:
            case MotionEvent.ACTION_POINTER_DOWN | 0x00000200:
            	lastSpan = spacing(event);
            	if (touchState != 3) {
                	touchState = 1;
            	}
            	break;
            case MotionEvent.ACTION_MOVE:
            	if (touchState == 3) {
            		return true;
            	}
            	switch (touchState) {
            		case 0:
            			// Dragging begins only after the finger moves more than 10 px from where
            			// it went down; smaller movements are ignored.
            			if ((float) Math.sqrt((float) (Math.pow((rawX - downX), 2) + Math.pow((rawY - downY), 2))) > 10) {
                    		imageView.translateImage(rawX - lastX, rawY - lastY);
                    		touchState = 2;
            			}
            			break;
            		case 1:
                		float span = spacing(event);
                		PointF center = new PointF();
                		float x = (event.getX(0) + event.getX(1)) / 2;
                		float y = (event.getY(0) + event.getY(1)) / 2;
                		center.set(x, y);
                		isScaling = true;
                		// A span of 20 px or less leaves scale unchanged. Otherwise scale is
                		// multiplied by the span ratio, so a span going from 100 px to 150 px
                		// multiplies it by 1.5. It is then kept between minScale and eight times
                		// minScale.
                		if (span > 20.0f) {
                			 pivotX = center.x;
                			 pivotY = center.y;
                			 scale *= span / lastSpan;
                			 lastSpan = span;
                			 float minScale = minScaleHolder[0];
                			 float maxScale = minScale * 8;
                			 if (scale > maxScale) {
                				 scale = maxScale;
                			 }
                			 else if (scale < minScale) {
                				 scale = minScale;
                			 }
                	         imageView.translateImage(0,0);
                		}
                		isScaling = false;
                		break;
                	case 2:
                		imageView.translateImage(rawX - lastX, rawY - lastY);
                		break;
                		
            	}
            	// lastX and lastY are updated after every handled move, so each drag step is
            	// measured from the previous event rather than from the press point.
            	lastX = rawX;
                lastY = rawY;
                break;
        }
        
        return true;
    }

	@Override
	public final boolean onDown(MotionEvent e) {
		// Do not use.
		return false;
	}
	
	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { 
		// Stores the fling step for the image view to read; returning false leaves the event
		// unconsumed.
		flingX = (velocityX / velocityDivisor) * 4.0f;
		flingY = (velocityY / velocityDivisor) * 4.0f;
		return false; 
	}

	@Override
	public final void onLongPress(MotionEvent e) {
		// Do not use.
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Do not use.
		return false;
	}

	@Override
	public final void onShowPress(MotionEvent e) {
		// Do not use.
		
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * The fit scale is the smaller of the width ratio and the height ratio. Example: a 1080x1600
	 * area and a 2160x2000 image give min(0.5, 0.8) = 0.5. imageWidth and imageHeight must be set
	 * before this is called.
	 */
	public final void computeMinScale() {
		this.minScaleHolder = new float[1];
		minScaleHolder[0] = 1.0f;
		minScaleHolder[0] = Math.min((float)screenWidth / imageWidth, (float)screenHeight / imageHeight);
	}
	
	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		String model = Build.MODEL;
		// For two specific device models, the saved container is set as the content view again
		// when the hardware keyboard changes from hidden (2) to exposed (1).
		if (model.equals("IS01") || model.equals("SH-10B")) {
			if (keyboardState == 2 && newConfig.hardKeyboardHidden == 1) {
				setContentView(container);
			}
		}
		// Keeps the last keyboard state so that the next change can be compared with it.
		keyboardState = newConfig.hardKeyboardHidden;
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		appContext = getApplicationContext();

		gestureDetector = new GestureDetector(appContext, this);
		
		statusBarHeight = getIntent().getFloatExtra("statusBarHeight", 50.0f);
		
		Display display 	= getWindowManager().getDefaultDisplay();
        screenWidth 		= display.getWidth();
        // The usable height subtracts the status bar height and a further 50 px. Example: a height
        // of 1920 with the default of 50 gives 1820.
        screenHeight 		= (int) (display.getHeight() - statusBarHeight - 50);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.scrap_image_view);
        
        scrapId = getIntent().getStringExtra("scrapId");
		// A missing, non-numeric or unknown scrap id ends the activity before any image view is
		// built.
		if (null == scrapId) {
			finish();
			return;
		}
		long dataId;
		try {
			// Parsing to a long before building the query means that only a number goes into the
			// SQL string.
			dataId = Long.parseLong(scrapId.trim());
		} catch (NumberFormatException e) {
			finish();
			return;
		}
		
		AppDatabaseHelper helper = new AppDatabaseHelper(getApplicationContext(), 2);
		ArrayList datas = AppDatabaseHelper.parseScrapData(helper.querySelect("select * from tbl_scrap_data where data_id = " + dataId));
		if (datas.isEmpty()) {
			finish();
			return;
		}
		
		// Only the first matching row is used.
		scrapData 					= (ScrapData)datas.get(0);
		imageLoaded    	  			= true;
		canZoom 					= true;
		canDrag 					= true;
        LinearLayout 		mainLayout			=		(LinearLayout)		findViewById(R.id.scrapImageViewLayout);
        container = new FrameLayout(appContext);
        imageView  	 				= new ScrapImageView(this, appContext, this);
        container.addView(imageView);
        mainLayout.addView(container);
        
        // Starts the matrix at the current scale of 1.0, anchored at the top-left corner.
        matrix.setScale(scale, scale, 0, 0);
        
        ((FrameLayout) findViewById(R.id.right_span)).setOnClickListener(new ScrapShareClickListener(this, 0));
        ((FrameLayout) findViewById(R.id.left_span)).setOnClickListener(new ScrapShareClickListener(this, 1));
        ((TextView)findViewById(R.id.titleText)).setText(scrapData.title);
        ((TextView)findViewById(R.id.dateText)).setText(scrapData.publishDate);
        ((TextView)findViewById(R.id.mediaName)).setText(scrapData.mediaName);
        TextView rights = (TextView)findViewById(R.id.rights_text);
        rights.setText("©サンプル社　無断転載、複製を禁止します。");
        // Uses smaller text on screens whose shorter side is 600 or less.
        if (CommonUtils.getScreenMinSide(getApplicationContext()) <= 600) {
        	rights.setTextSize(10);
        }
        progressBar = new ProgressBar(getApplicationContext());
        progressBar.setLayoutParams(new FrameLayout.LayoutParams(50, 50, Gravity.CENTER));
        progressBar.setVisibility(View.VISIBLE);
        container.addView(progressBar);
        bitmap = null;
		imageView.translateImage(0, 0);
		loadTask = new ScrapImageLoadTask(this);
        // Passes the local image path first and the download URL second.
        loadTask.execute(new String[] { scrapData.imagePath, scrapData.imageUrl });
	}
	
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back calls finish, which also cancels loading. The method returns false for every key
		// and does not pass any key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
}

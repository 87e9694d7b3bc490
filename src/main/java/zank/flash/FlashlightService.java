/*
 * Keeps a movable, resizable colored overlay window on screen above other apps, with controls for
 * its color, window brightness and opacity. onCreate inflates the layout, builds a single
 * WindowManager.LayoutParams object, adds the view with it, and then wires touch and click
 * listeners. Each listener changes that same params object and pushes it with updateViewLayout.
 * viewWidth and viewHeight hold the size last committed, and screenWidth and screenHeight hold the
 * usable area; the rotation listener refreshes that area. onDestroy removes the overlay, stops the
 * companion service and may reopen MainActivity, depending on a stored setting.
 */
package zank.flash;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class FlashlightService extends Service {
    private WindowManager windowManager;
    RelativeLayout rootLayout;
    TextView infoText;
    Button changeSizeButton,exitButton,increaseBrightButton,decreaseBrightButton,
    increaseTransparentButton,decreaseTransparentButton,doubleButton,colorButton;
    /**
     * The 400 and 480 defaults are replaced in onCreate by the full screen width and four
     * status-bar heights. viewWidth and viewHeight are the clamp limits on drag and the base that
     * each resize drag adds its offset to.
     */
    int viewHeight =400,viewWidth =480,colorIndex=0,screenWidth,screenHeight;
    OrientationEventListener orientationListener;
    Handler handler =new Handler(Looper.getMainLooper());
    /**
     * brightness feeds params.screenBrightness and transparency feeds params.alpha, so a
     * transparency of 1 means fully opaque; both start at the same values given to the params.
     */
    float brightness=0.8f,transparency=1f;
    GradientDrawable backgroundDrawable;

    /**
     * Looks up the platform dimension by name; getIdentifier returns 0 when it is absent, and the
     * method then reports a height of 0.
     */
    public  int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Only one instance exists, so removeCallbacks in showTemporaryInfo can cancel whatever clear
     * is still pending.
     */
    final Runnable clearInfo = new Runnable() {
        @Override
        public void run(){
            infoText.setText("");
        }
    };

    /**
     * Shows the text and blanks it 1000ms later. A second call within that second cancels the
     * first call's pending clear.
     */
    void showTemporaryInfo(final String  txt){
        handler.post(new Runnable() {
            @Override
            public void run(){
                infoText.setText(txt);
            }
        });
        // Removing before posting leaves at most one pending clear, timed from the latest call.
        handler.removeCallbacks(clearInfo);
        handler.postDelayed(clearInfo, 1000);
    }

    /**
     * Posting to the main-looper handler lets this be called from any thread, since a toast has to
     * be shown from a looper thread.
     */
    void showToast(final String  txt){
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(),txt,Toast.LENGTH_SHORT).show();
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate() {
        super.onCreate();
        // Refreshes the screen size after rotation, leaving out the status bar as at start-up.
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int i) {
                // The call back when mobile's screen's orientation is changed.
                screenHeight = getResources().getDisplayMetrics().heightPixels - getStatusBarHeight();
                screenWidth = getResources().getDisplayMetrics().widthPixels;
            }
        };
        orientationListener.enable();
        // Inflated with no parent, because the window manager, not a view tree, hosts this view.
        rootLayout = (RelativeLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.flashlight, null);
        WindowManager.LayoutParams params;
        // From Android O an overlay needs TYPE_APPLICATION_OVERLAY; older releases use TYPE_PHONE.
        // FLAG_NOT_FOCUSABLE passes key input to whatever is underneath, and FLAG_LAYOUT_NO_LIMITS
        // lets the window extend past the screen edges, which the start y of -10 and the drag
        // limit of -100 depend on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSLUCENT);
        } else {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSLUCENT);
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int statusBarHeight = getStatusBarHeight();
        params.gravity = Gravity.START | Gravity.TOP;
        params.x =0;
        params.y =-10;
        // Start size: full width and four status bars tall, so a 24 px status bar gives a 96 px
        // tall window. Copying the size into viewHeight and viewWidth keeps the later clamps in
        // step with the real window.
        params.height = statusBarHeight*4;
        viewHeight= statusBarHeight*4;
        params.width = width;
        viewWidth=width;
        params.screenBrightness =0.8f;
        screenHeight = getResources().getDisplayMetrics().heightPixels - getStatusBarHeight();
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // addView throws when the overlay permission is missing; the service then toasts and stops
        // itself, and onDestroy checks getParent so it never removes a view that was never added.
        try{
            windowManager.addView(rootLayout, params);
        }catch (Exception e){
            showToast("Permission fail, please try again!");
            stopSelf();
        }
        // The window moves by the total offset from the touch-down point, not by each move's
        // delta, so int truncation never builds up over a long drag.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {

            private int startLayoutX, startLayoutY;
            private float startTouchX, startTouchY;


            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //fix height
                        if(viewHeight >screenHeight){
                            params.height= screenHeight;
                            viewHeight = screenHeight;
                            windowManager.updateViewLayout(rootLayout, params);
                        }
                        //fix width
                        if (viewWidth >screenWidth){
                            params.width= screenWidth;
                            viewWidth = screenWidth;
                            windowManager.updateViewLayout(rootLayout, params);
                        }
                        startLayoutX = params.x;
                        startLayoutY = params.y;
                        // The touch position
                        startTouchX = event.getRawX();
                        startTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        //Calculate the X and Y coordinates of the view.
                        params.x = startLayoutX + (int) (event.getRawX() - startTouchX);
                        params.y = startLayoutY + (int) (event.getRawY() - startTouchY);
                        if (params.y<-100){
                            params.y =-100;
                        }
                        //Update the layout with new X and Y coordinate
                        windowManager.updateViewLayout(rootLayout, params);
                        return true;
                    case MotionEvent.ACTION_UP:
                        //fix x
                        if(params.x <0){
                            params.x =0;
                        }
                        if(params.x > screenWidth -viewWidth){
                            params.x = screenWidth -viewWidth;
                        }
                        //fix y
                        if(params.y > screenHeight -viewHeight+150){
                            params.y = screenHeight -viewHeight+150;
                        }
                        //Update the layout with new X and Y coordinate
                        windowManager.updateViewLayout(rootLayout, params);
                        return true;
                }
                return false;
            }
        });
        infoText=rootLayout.findViewById(R.id.tvInfo);
        changeSizeButton=rootLayout.findViewById(R.id.btChangeSize);
        exitButton=rootLayout.findViewById(R.id.btExit);
        increaseBrightButton=rootLayout.findViewById(R.id.btIncreaseBright);
        decreaseBrightButton=rootLayout.findViewById(R.id.btDecreaseBright);
        increaseTransparentButton=rootLayout.findViewById(R.id.btIncreaseTransparent);
        decreaseTransparentButton=rootLayout.findViewById(R.id.btDecreaseTransparent);
        doubleButton=rootLayout.findViewById(R.id.btDouble);
        colorButton =rootLayout.findViewById(R.id.btColor);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            backgroundDrawable = (GradientDrawable) getDrawable(R.drawable.shape);
            rootLayout.setBackground(backgroundDrawable);
        }
        // Resize handle: the new size is the committed view size plus the drag offset from
        // touch-down. moveCount carries over between drags, so the throttle phase does not reset.
        changeSizeButton.setOnTouchListener(new View.OnTouchListener() {

            private int lastX,lastY,moveCount;
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // The touch position
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        //Calculate the new width and height of the view.
                        params.width = viewWidth +((int) event.getRawX() - lastX);
                        params.height = viewHeight+((int) event.getRawY() - lastY);
                        // A height under 150 is floored and the move returns without a layout
                        // update. Because of the else-if, width is not checked on that event.
                        if(params.height<150){
                            params.height=150;
                            return true;
                        }else if(params.width<150){
                            params.width=150;
                            return true;
                        }else {
                            // The window is only redrawn on every third move event, which cuts
                            // the layout updates during a drag to a third.
                            if(++moveCount%3==0){
                                //Update the layout with new width and height
                                windowManager.updateViewLayout(rootLayout, params);
                            }
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        //fix height
                        if(params.height <150){
                            params.height=150;
                            viewHeight=150;
                        }else if(params.height < screenHeight){
                            viewHeight=params.height;
                        }else{
                            params.height=screenHeight;
                            viewHeight=params.height;
                        }
                        //fix width
                        if(params.width <150){
                            params.width=150;
                            viewWidth=150;
                        }else if(params.width < screenWidth){
                            viewWidth=params.width;
                        }else{
                            params.width=screenWidth;
                            viewWidth=params.width;
                        }
                        // Both viewHeight and viewWidth are now set, so the next drag starts from
                        // the committed size.
                        windowManager.updateViewLayout(rootLayout, params);
                        return true;
                }
                return false;
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopSelf();
            }
        });
        // Cycles red, green, blue, yellow, white and wraps after index 4; the first click gives
        // red. On Lollipop and later the shape drawable is recolored so its shape stays; otherwise
        // the plain background color is set.
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(backgroundDrawable==null){
                    if(colorIndex==0) {
                        rootLayout.setBackgroundColor(Color.RED);
                    }
                    if(colorIndex==1){
                        rootLayout.setBackgroundColor(Color.GREEN);
                    }
                    if(colorIndex==2){
                        rootLayout.setBackgroundColor(Color.BLUE);
                    }
                    if(colorIndex==3){
                        rootLayout.setBackgroundColor(Color.YELLOW);
                    }
                    if(colorIndex==4){
                        rootLayout.setBackgroundColor(Color.WHITE);
                    }
                }else{
                    if(colorIndex==0) {
                        backgroundDrawable.setColor(Color.RED);
                    }
                    if(colorIndex==1){
                        backgroundDrawable.setColor(Color.GREEN);
                    }
                    if(colorIndex==2){
                        backgroundDrawable.setColor(Color.BLUE);
                    }
                    if(colorIndex==3){
                        backgroundDrawable.setColor(Color.YELLOW);
                    }
                    if(colorIndex==4){
                        backgroundDrawable.setColor(Color.WHITE);
                    }
                }
                // The wrap keeps colorIndex within 0..4, the only values the branches above
                // handle.
                colorIndex++;
                if(colorIndex==5){
                    colorIndex=0;
                }
            }
        });
        increaseBrightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At the cap the current value is only shown again. Otherwise the step is 0.1; the
                // (int) cast truncates the percentage shown, and the new brightness takes effect
                // only through updateViewLayout.
                if(brightness>=1f){
                    showTemporaryInfo("Brightness "+(int) (brightness *100)+"%");
                    return;
                }
                brightness += 0.1;
                params.screenBrightness =brightness;
                showTemporaryInfo("Brightness "+(int) (brightness *100)+"%");
                windowManager.updateViewLayout(rootLayout, params);
            }
        });
        decreaseBrightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Brightness steps down by 0.1 until it is at or below 0.3, so from the start of
                // 0.8 five presses reach the floor.
                if(brightness<=0.3){
                    showTemporaryInfo("Brightness "+(int) (brightness *100)+"%");
                    return;
                }
                brightness-= 0.1;
                params.screenBrightness =brightness;
                showTemporaryInfo("Brightness "+(int) (brightness *100)+"%");
                windowManager.updateViewLayout(rootLayout, params);
            }
        });
        increaseTransparentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opacity goes up in 0.1 steps until it reaches 1, where a press only shows the
                // value again.
                if(transparency>=1f){
                    showTemporaryInfo("Transparent "+(int) (transparency *100)+"%");
                    return;
                }
                transparency += 0.1;
                params.alpha=transparency;
                showTemporaryInfo("Transparent "+(int) (transparency *100)+"%");
                windowManager.updateViewLayout(rootLayout, params);
            }
        });
        decreaseTransparentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check is strict, so from 1 the steps are 0.9, 0.8, 0.7, 0.6, 0.5 and then
                // one more to about 0.4 before presses stop changing it.
                if(transparency<0.5f){
                    showTemporaryInfo("Transparent "+(int) (transparency *100)+"%");
                    return;
                }
                transparency -= 0.1;
                params.alpha=transparency;
                showTemporaryInfo("Transparent "+(int) (transparency *100)+"%");
                windowManager.updateViewLayout(rootLayout, params);
            }
        });
        doubleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the companion service; onDestroy stops it again, so closing this overlay
                // closes both.
                startService(new Intent(FlashlightService.this,FlashlightService2.class));
            }
        });
    }

    // Called when the service dead.
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disabling the listener stops orientation callbacks once the service is gone.
        orientationListener.disable();
        // Only remove the overlay if it was actually added to the window manager
        if (rootLayout != null && rootLayout.getParent() != null) {
            windowManager.removeView(rootLayout);
        }
        // Unless the "remote1" setting is true, MainActivity is brought back.
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
        stopService(new Intent(this,FlashlightService2.class));
        if(!getSharedPreferences("settings",Context.MODE_PRIVATE).getBoolean("remote1",false)){
            startActivity(new Intent(this,MainActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    // Called when the system bind the service
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service runs only through startService.
        return null;
    }
}

/*
 * Runs a floating overlay window that works as a movable, resizable screen light with adjustable
 * colour, brightness and transparency. onCreate inflates the layout, builds one
 * WindowManager.LayoutParams, adds the view, and wires touch and click listeners that all change
 * that same params object and then push it with updateViewLayout. windowWidth/windowHeight hold
 * the committed window size, and screenWidth/screenHeight hold the usable screen area, refreshed
 * by an orientation listener. Together these bound dragging and resizing. onDestroy stops the
 * listener and removes the overlay.
 */
package zank.flash;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FlashlightService2 extends Service {
    private WindowManager windowManager;
    RelativeLayout rootLayout;
    /**
     * Both size fields are overwritten in onCreate before the window is added: height becomes four
     * status-bar heights and width the full display width.
     */
    int windowHeight = 400;
    int windowWidth = 480;
    /**
     * Usable screen size: display height minus the status bar, and full display width; read by the
     * drag and resize clamps.
     */
    int screenHeight;
    int screenWidth;

    Button resizeButton;
    Button exitButton;
    Button brightUpButton;
    Button brightDownButton;
    TextView infoText;
    Button alphaUpButton;
    Button decreaseTransparentButton;
    Button colorButton;

    float brightness = 0.8f;
    /**
     * Window alpha, shown to the user as the "Transparent" percentage; 1 means fully opaque.
     */
    float alpha = 1f;
    /**
     * Stays null below Lollipop, and the colour button then falls back to setBackgroundColor on
     * the layout.
     */
    GradientDrawable backgroundDrawable;
    /**
     * Cycles 0 to 4 and picks the next background colour.
     */
    int colorIndex = 0;

    OrientationEventListener orientationListener;

    /**
     * Bound to the main looper so text updates posted from showInfo run on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());


    /**
     * Looks up the platform status_bar_height dimension by name; getIdentifier returns 0 when it
     * is absent, so the result is then 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * One shared instance, so that showInfo can cancel a pending clear with removeCallbacks.
     */
    final Runnable clearInfo = new Runnable() {
        @Override
        public void run() {
            infoText.setText("");
        }
    };

    /**
     * Each call schedules the clear 1000 ms ahead, cancelling an earlier call's pending clear, so
     * a newer message always gets its full second.
     */
    void showInfo(final String str) {
        // The text change is posted rather than set directly, so it runs on the main thread
        // whichever thread calls showInfo.
        handler.post(new Runnable() {
            @Override
            public void run() {
                infoText.setText(str);
            }
        });
        handler.removeCallbacks(clearInfo);
        handler.postDelayed(clearInfo, 1000);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate() {
        super.onCreate();

        // Recomputes the usable screen size on every orientation sensor callback; the window size
        // itself is only clamped to it at the next drag press.
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                screenHeight = getResources().getDisplayMetrics().heightPixels - getStatusBarHeight();
                screenWidth = getResources().getDisplayMetrics().widthPixels;
            }
        };
        orientationListener.enable();

        // Inflated with no parent, so the window's size and position come only from the
        // WindowManager params built below.
        rootLayout = (RelativeLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.flashlight, null);

        final WindowManager.LayoutParams layoutParams;
        // Android O and later require TYPE_APPLICATION_OVERLAY for overlays, while older versions
        // use TYPE_PHONE. NOT_FOCUSABLE leaves key input to the windows behind, and
        // LAYOUT_NO_LIMITS lets the window extend past the screen edges, which the drag limits
        // rely on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSLUCENT
            );
        } else {
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSLUCENT
            );
        }

        int heightPixels = getResources().getDisplayMetrics().heightPixels;
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        int statusHeight = getStatusBarHeight();
        // Top-left gravity makes x and y plain pixel offsets from the screen's top-left corner.
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.x = 0;
        // Places the window's bottom edge at the display bottom: with a 2000 px display and a 60
        // px status bar, height is 240 and y is 1760.
        layoutParams.y = heightPixels - statusHeight * 4;
        windowHeight = statusHeight * 4;
        layoutParams.height = windowHeight;
        windowWidth = widthPixels;
        layoutParams.width = windowWidth;

        screenHeight = getResources().getDisplayMetrics().heightPixels - getStatusBarHeight();
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(rootLayout, layoutParams);
        // Drag handler: moves the window by the finger's raw-screen delta. Raw coordinates are
        // needed because view-local ones shift as the window moves.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            private float touchX;
            private float touchY;
            private int startX;
            private int startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A window sized before a rotation can be larger than the new screen, so
                        // it is shrunk to fit before the drag starts.
                        if (windowHeight > screenHeight) {
                            layoutParams.height = screenHeight;
                            windowHeight = screenHeight;
                            windowManager.updateViewLayout(rootLayout, layoutParams);
                        }
                        if (windowWidth > screenWidth) {
                            layoutParams.width = screenWidth;
                            windowWidth = screenWidth;
                            windowManager.updateViewLayout(rootLayout, layoutParams);
                        }

                        // Remember the window origin and finger position at press, so each move
                        // applies the total delta from here.
                        startX = layoutParams.x;
                        startY = layoutParams.y;
                        touchX = event.getRawX();
                        touchY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        layoutParams.x = startX + (int) (event.getRawX() - touchX);
                        layoutParams.y = startY + (int) (event.getRawY() - touchY);
                        // During the drag the window may go at most 100 px above the top, and x is
                        // not limited until release.
                        if (layoutParams.y < -100)
                            layoutParams.y = -100;
                        windowManager.updateViewLayout(rootLayout, layoutParams);
                        break;
                    case MotionEvent.ACTION_UP:
                        // On release x is kept within 0 to screenWidth - windowWidth; for example,
                        // a 480 px window on a 1080 px screen ends with x between 0 and 600.
                        if (layoutParams.x < 0) {
                            layoutParams.x = 0;
                        }
                        if (layoutParams.x > screenWidth - windowWidth) {
                            layoutParams.x = screenWidth - windowWidth;
                        }

                        // The bottom may hang up to 150 px below the usable area, matching the
                        // size limits used by the resize handler.
                        if (layoutParams.y > screenHeight - windowHeight + 150) {
                            layoutParams.y = screenHeight - windowHeight + 150;
                        }

                        windowManager.updateViewLayout(rootLayout, layoutParams);
                        break;
                    default:
                        // Other actions are not consumed, so they pass on to the view.
                        return false;
                }
                return true;
            }
        });

        infoText = rootLayout.findViewById(R.id.tvInfo);

        resizeButton = rootLayout.findViewById(R.id.btChangeSize);
        exitButton = rootLayout.findViewById(R.id.btExit);
        brightUpButton = rootLayout.findViewById(R.id.btIncreaseBright);
        brightDownButton = rootLayout.findViewById(R.id.btDecreaseBright);
        alphaUpButton = rootLayout.findViewById(R.id.btIncreaseTransparent);
        decreaseTransparentButton = rootLayout.findViewById(R.id.btDecreaseTransparent);
        colorButton = rootLayout.findViewById(R.id.btColor);
        // getDrawable(int) needs Lollipop. The cast assumes the shape resource is a
        // GradientDrawable, so its colour can be changed while the shape is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            backgroundDrawable = (GradientDrawable) getDrawable(R.drawable.shape);
            rootLayout.setBackground(backgroundDrawable);
        }


        // Size is measured from windowWidth/windowHeight at the start of the gesture plus the
        // finger delta. Those two fields are committed only on release.
        resizeButton.setOnTouchListener(new View.OnTouchListener() {
            private int startX;
            private int startY;
            private int moveCount;


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // Raw start position of the finger; each move measures its offset from
                        // here against the committed size.
                        startX = (int) event.getRawX();
                        startY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: committed width 480 and finger moved 60 px right gives 540.
                        layoutParams.width = windowWidth + (((int) event.getRawX()) - startX);
                        layoutParams.height = windowHeight + (((int) event.getRawY()) - startY);

                        // Below 150 the value is raised to 150 and the move ends early without
                        // relayout. The height check runs first, so in that case the width is not
                        // clamped or applied during this event.
                        if (layoutParams.height < 150) {
                            layoutParams.height = 150;
                            break;
                        }

                        if (layoutParams.width < 150) {
                            layoutParams.width = 150;
                            break;
                        }

                        // Relayout only on every third move step to limit window updates
                        if (++moveCount % 3 == 0)
                            windowManager.updateViewLayout(rootLayout, layoutParams);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Release commits the size into windowWidth/windowHeight, limited to
                        // between 150 and the screen size. For example, a dragged height of 2100
                        // with screenHeight 1940 becomes 1940, and the next gesture starts from
                        // that.
                        if (layoutParams.height < 150) {
                            layoutParams.height = 150;
                            windowHeight = 150;
                        } else if (layoutParams.height < screenHeight) {
                            windowHeight = layoutParams.height;
                        } else {
                            layoutParams.height = screenHeight;
                            windowHeight = screenHeight;
                        }
                        
                        if (layoutParams.width < 150) {
                            layoutParams.width = 150;
                            windowWidth = 150;
                        } else if (layoutParams.width < screenWidth) {
                            windowWidth = layoutParams.width;
                        } else {
                            layoutParams.width = screenWidth;
                            windowWidth = screenWidth;
                        }

                        windowManager.updateViewLayout(rootLayout, layoutParams);
                        break;
                    default:
                        return false;
                }

                return true;
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the service runs onDestroy, which removes the overlay.
                stopSelf();
            }
        });

        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the colour for the current index and then advances it, so presses give
                // red, green, blue, yellow, white, then red again. Both branches use the same
                // order.
                if (backgroundDrawable == null) {
                    if (colorIndex == 0) {
                        rootLayout.setBackgroundColor(Color.RED);
                    }
                    if (colorIndex == 1) {
                        rootLayout.setBackgroundColor(Color.GREEN);
                    }
                    if (colorIndex == 2) {
                        rootLayout.setBackgroundColor(Color.BLUE);
                    }
                    if (colorIndex == 3) {
                        rootLayout.setBackgroundColor(Color.YELLOW);
                    }
                    if (colorIndex == 4) {
                        rootLayout.setBackgroundColor(Color.WHITE);
                    }
                } else {
                    if (colorIndex == 0) {
                        backgroundDrawable.setColor(Color.RED);
                    }
                    if (colorIndex == 1) {
                        backgroundDrawable.setColor(Color.GREEN);
                    }
                    if (colorIndex == 2) {
                        backgroundDrawable.setColor(Color.BLUE);
                    }
                    if (colorIndex == 3) {
                        backgroundDrawable.setColor(Color.YELLOW);
                    }
                    if (colorIndex == 4) {
                        backgroundDrawable.setColor(Color.WHITE);
                    }
                }

                // Wraps after white so the cycle restarts at red.
                colorIndex++;
                if (colorIndex == 5) {
                    colorIndex = 0;
                }
            }
        });

        brightUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At or above the top limit a press only shows the current value. The percentage
                // is truncated by the int cast.
                if (brightness >= 1.0) {
                    showInfo("Brightness " + (int) (100 * brightness) + "%");
                    return;
                }

                brightness += 0.1;
                // Brightness reaches the window only through its layout params, so the
                // updateViewLayout call below is needed for it to apply.
                layoutParams.screenBrightness = brightness;
                showInfo("Brightness " + (int) (100 * brightness) + "%");

                windowManager.updateViewLayout(rootLayout, layoutParams);
            }
        });

        brightDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lower stop: decreasing is refused once brightness is at or below 0.3.
                if (brightness <= 0.3) {
                    showInfo("Brightness " + (int) (100 * brightness) + "%");
                    return;
                }

                brightness -= 0.1;
                layoutParams.screenBrightness = brightness;
                showInfo("Brightness " + (int) (100 * brightness) + "%");

                windowManager.updateViewLayout(rootLayout, layoutParams);
            }
        });

        alphaUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Upper stop at full opacity; the press only repeats the current percentage.
                if (alpha >= 1.0) {
                    showInfo("Transparent " + (int) (100 * alpha) + "%");
                    return;
                }

                alpha += 0.1;
                layoutParams.alpha = alpha;
                showInfo("Transparent " + (int) (100 * alpha) + "%");

                windowManager.updateViewLayout(rootLayout, layoutParams);
            }
        });

        decreaseTransparentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decreasing is allowed while alpha is at least 0.5, so one 0.1 step below 0.5 is
                // the lowest it reaches.
                if (alpha < 0.5) {
                    showInfo("Transparent " + (int) (100 * alpha) + "%");
                    return;
                }

                alpha -= 0.1;
                layoutParams.alpha = alpha;
                showInfo("Transparent " + (int) (100 * alpha) + "%");

                windowManager.updateViewLayout(rootLayout, layoutParams);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the sensor callbacks, then removes the overlay; the view would otherwise stay
        // attached to the WindowManager after the service ends.
        orientationListener.disable();
        if (rootLayout != null) {
            windowManager.removeView(rootLayout);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered, so the service is used only as a started service.
        return null;
    }
}

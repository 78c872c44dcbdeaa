/*
 * Stand-in for the floating-window library's window view (no registry serves the library in the
 * form this app calls). It holds the frame "content" that a window class inflates into, a resize
 * handle in its lower right corner, and moves on a drag of its body when the class's flags allow.
 */
package wei.mark.standout.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import wei.mark.standout.R;
import wei.mark.standout.StandOutWindow;
import wei.mark.standout.StandOutWindow.StandOutLayoutParams;
import wei.mark.standout.constants.StandOutFlags;

public class Window extends FrameLayout {
    public boolean minimized;
    public int widthToRestore;
    public int heightToRestore;
    /** The name that a Notes or Paint window last saved or opened. */
    public String notes_filename = "";

    private final StandOutWindow service;
    private final int id;
    private final View handle;
    private View minimizedView;
    private float downX;
    private float downY;
    private int startX;
    private int startY;

    public Window(StandOutWindow service, int id) {
        super(service);
        this.service = service;
        this.id = id;
        FrameLayout content = new FrameLayout(service);
        content.setId(R.id.content);
        addView(content);
        handle = new View(service);
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        handle.setLayoutParams(new LayoutParams(size, size, Gravity.BOTTOM | Gravity.RIGHT));
        handle.setBackgroundColor(0x80FFFFFF);
        handle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return resize(view, event);
            }
        });
        addView(handle);
    }

    @Override
    public StandOutLayoutParams getLayoutParams() {
        return (StandOutLayoutParams) super.getLayoutParams();
    }

    public void setzeBackground(View view) {
        view.setBackgroundResource(R.drawable.background);
    }

    /** Builds the px-square icon that getMinimizedView returns. */
    public void setImageView(Context context, int iconRes, int backgroundRes, int px) {
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);
        icon.setBackgroundResource(backgroundRes);
        icon.setLayoutParams(new LayoutParams(px, px));
        minimizedView = icon;
    }

    public View getMinimizedView() {
        return minimizedView;
    }

    public Editor edit() {
        return new Editor();
    }

    public class Editor {
        /** The size never goes under the params' minimum. */
        public Editor setSize(int width, int height) {
            StandOutLayoutParams params = getLayoutParams();
            params.width = Math.max(width, params.minWidth);
            params.height = Math.max(height, params.minHeight);
            return this;
        }

        /** Applies the size; a minimized window has no resize handle. */
        public void commit() {
            handle.setVisibility(minimized ? GONE : VISIBLE);
            if (getParent() != null) {
                windowManager().updateViewLayout(Window.this, getLayoutParams());
            }
        }
    }

    private WindowManager windowManager() {
        return (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    private void remember(MotionEvent event, int x, int y) {
        downX = event.getRawX();
        downY = event.getRawY();
        startX = x;
        startY = y;
    }

    private boolean resize(View handle, MotionEvent event) {
        StandOutLayoutParams params = getLayoutParams();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            remember(event, params.width, params.height);
        } else {
            edit().setSize(startX + (int) (event.getRawX() - downX), startY + (int) (event.getRawY() - downY))
                    .commit();
        }
        service.onResize(id, this, handle, event);
        return true;
    }

    private boolean movable() {
        return (service.getFlags(id) & StandOutFlags.FLAG_BODY_MOVE_ENABLE) != 0;
    }

    /** A drag that starts on a part of the body that takes no touches itself moves the window. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!movable()) {
            return false;
        }
        StandOutLayoutParams params = getLayoutParams();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            remember(event, params.x, params.y);
        } else {
            params.x = startX + (int) (event.getRawX() - downX);
            params.y = startY + (int) (event.getRawY() - downY);
            if ((service.getFlags(id) & StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE) != 0) {
                DisplayMetrics screen = getResources().getDisplayMetrics();
                params.x = Math.max(0, Math.min(params.x, screen.widthPixels - params.width));
                params.y = Math.max(0, Math.min(params.y, screen.heightPixels - params.height));
            }
            windowManager().updateViewLayout(this, params);
        }
        service.onMove(id, this, this, event);
        return true;
    }
}

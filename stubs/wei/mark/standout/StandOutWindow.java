/*
 * Stand-in for the floating-window library that the app's windows extend (no registry serves it
 * in the form this app calls). A window class is a Service: show(context, class, id) starts it,
 * and each id becomes a Window on the screen's WindowManager, with one ongoing notification per
 * class while it has windows, and one notification per hidden window that shows it again.
 */
package wei.mark.standout;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public abstract class StandOutWindow extends Service {
    public static final String ACTION_SHOW = "wei.mark.standout.SHOW";
    public static final String ACTION_CLOSE_ALL = "wei.mark.standout.CLOSE_ALL";
    private static final String EXTRA_ID = "id";

    /** The open windows, shown or hidden, of each window class by id. */
    private static final Map<Class<?>, Map<Integer, Window>> windows = new HashMap<>();

    private WindowManager windowManager;
    private NotificationManager notificationManager;
    private Handler handler;

    public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
        context.startService(getShowIntent(context, cls, id));
    }

    public static Intent getShowIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
        return new Intent(context, cls).setAction(ACTION_SHOW).putExtra(EXTRA_ID, id);
    }

    public static Intent getCloseAllIntent(Context context, Class<? extends StandOutWindow> cls) {
        return new Intent(context, cls).setAction(ACTION_CLOSE_ALL);
    }

    /** The lowest id that no open window of the class holds. */
    public static int getUniqueId(Class<? extends StandOutWindow> cls) {
        Map<Integer, Window> open = windows.get(cls);
        int id = 0;
        while (open != null && open.containsKey(id)) {
            id++;
        }
        return id;
    }

    public abstract String getAppName();

    public abstract int getAppIcon();

    public abstract void createAndAttachView(int id, FrameLayout frame);

    public abstract StandOutLayoutParams getParams(int id, Window window);

    public abstract String getPersistentNotificationMessage(int id);

    public abstract Intent getPersistentNotificationIntent(int id);

    public abstract String getHiddenNotificationMessage(int id);

    public abstract Intent getHiddenNotificationIntent(int id);

    public abstract Animation getShowAnimation(int id);

    public abstract Animation getCloseAnimation(int id);

    public abstract Class<? extends StandOutWindow> getThisClass();

    /** Returning true cancels the show. */
    public abstract boolean onShow(int id, Window window);

    /** Called with every touch event of a drag on the window's body. */
    public abstract void onMove(int id, Window window, View view, MotionEvent event);

    /** Called with every touch event of a drag on the window's resize handle. */
    public abstract void onResize(int id, Window window, View view, MotionEvent event);

    /** Returning true keeps the window open. */
    public boolean onClose(int id, Window window) {
        return false;
    }

    public int getFlags(int id) {
        return 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        handler = new Handler(Looper.getMainLooper());
        // A new service has no windows yet.
        windows.remove(getThisClass());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_SHOW.equals(intent.getAction())) {
            show(intent.getIntExtra(EXTRA_ID, 0));
        } else if (intent != null && ACTION_CLOSE_ALL.equals(intent.getAction())) {
            for (int id : new ArrayList<>(open().keySet())) {
                close(id);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        for (Map.Entry<Integer, Window> entry : open().entrySet()) {
            if (entry.getValue().getParent() != null) {
                windowManager.removeViewImmediate(entry.getValue());
            }
            notificationManager.cancel(notificationId(entry.getKey()));
        }
        open().clear();
        super.onDestroy();
    }

    private Map<Integer, Window> open() {
        Map<Integer, Window> open = windows.get(getThisClass());
        if (open == null) {
            open = new HashMap<>();
            windows.put(getThisClass(), open);
        }
        return open;
    }

    public Window getWindow(int id) {
        return open().get(id);
    }

    /** Shows a new window, or brings a hidden one back with its content. */
    public void show(int id) {
        Window window = getWindow(id);
        if (window == null) {
            window = new Window(this, id);
            createAndAttachView(id, (FrameLayout) window.findViewById(R.id.content));
            StandOutLayoutParams params = getParams(id, window);
            DisplayMetrics screen = getResources().getDisplayMetrics();
            if (params.x == StandOutLayoutParams.CENTER) {
                params.x = (screen.widthPixels - params.width) / 2;
            }
            if (params.y == StandOutLayoutParams.CENTER) {
                params.y = (screen.heightPixels - params.height) / 2;
            }
            window.setLayoutParams(params);
            if (onShow(id, window)) {
                return;
            }
            open().put(id, window);
        } else if (window.getParent() != null) {
            return;
        }
        notificationManager.cancel(notificationId(id));
        windowManager.addView(window, window.getLayoutParams());
        Animation animation = getShowAnimation(id);
        if (animation != null) {
            window.findViewById(R.id.content).startAnimation(animation);
        }
        if (open().size() == 1) {
            startForeground(notificationId(-1),
                    notification(id, getPersistentNotificationMessage(id), getPersistentNotificationIntent(id)));
        }
    }

    public void hide(int id) {
        Window window = getWindow(id);
        // A window whose flags lack FLAG_WINDOW_HIDE_ENABLE is left open and on the screen in this
        // stub, unlike the StandOut library, which closes such a window when asked to hide it.
        if (window == null || window.getParent() == null
                || (getFlags(id) & StandOutFlags.FLAG_WINDOW_HIDE_ENABLE) == 0) {
            return;
        }
        windowManager.removeViewImmediate(window);
        notificationManager.notify(notificationId(id),
                notification(id, getHiddenNotificationMessage(id), getHiddenNotificationIntent(id)));
    }

    /** Runs onClose, then takes the window off the screen once its close animation has run. */
    public void close(int id) {
        final Window window = getWindow(id);
        if (window == null || onClose(id, window)) {
            return;
        }
        open().remove(id);
        notificationManager.cancel(notificationId(id));
        Runnable remove = new Runnable() {
            @Override
            public void run() {
                if (window.getParent() != null) {
                    windowManager.removeViewImmediate(window);
                }
                if (open().isEmpty()) {
                    stopForeground(true);
                    stopSelf();
                }
            }
        };
        Animation animation = getCloseAnimation(id);
        if (animation != null && window.getParent() != null) {
            window.findViewById(R.id.content).startAnimation(animation);
            handler.postDelayed(remove, animation.getDuration());
        } else {
            remove.run();
        }
    }

    /** The hidden notification of window id; -1 gives the class's ongoing notification. */
    private int notificationId(int id) {
        return getThisClass().getName().hashCode() + id + 1;
    }

    @SuppressWarnings("deprecation")
    private Notification notification(int id, String text, Intent intent) {
        return new Notification.Builder(this).setSmallIcon(getAppIcon()).setContentTitle(getAppName())
                .setContentText(text)
                .setContentIntent(PendingIntent.getService(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
    }

    /** A window's size and place on the screen, with the smallest size a resize may give. */
    public static class StandOutLayoutParams extends WindowManager.LayoutParams {
        /** As x or y: the window is centred on the screen. */
        public static final int CENTER = Integer.MIN_VALUE;
        public int minWidth;
        public int minHeight;

        public StandOutLayoutParams(int id, int width, int height, int x, int y, int minWidth, int minHeight) {
            super(width, height, Build.VERSION.SDK_INT >= 26 ? TYPE_APPLICATION_OVERLAY : TYPE_PHONE,
                    FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
            gravity = Gravity.TOP | Gravity.LEFT;
            this.x = x;
            this.y = y;
            this.minWidth = minWidth;
            this.minHeight = minHeight;
        }
    }
}

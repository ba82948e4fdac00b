package com.elvaria.android.gameday;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.gameday.fragment.GameDaySocialFragment;
import com.elvaria.android.gameday.sync.GamedaySyncService;
import com.squareup.picasso.Picasso;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * Runs the app as its users run it, with Robolectric as the host: the stand-in server in-process,
 * GamedayApplication as Robolectric creates it from the manifest, then the launcher activity. It
 * does the part of the system that Robolectric lacks and no more: it has Play services installed
 * as a phone has, runs each sync the app requests through the app's declared sync service,
 * starts each activity the app starts, binds the app's services, ends the splash clip (no video
 * is decoded here), and lets the main looper and the app's threads run. The app's own code does
 * the rest.
 */
public final class AppRun {
    public final StandInServer server;
    private final Application app;
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    private final Set<VideoView> endedClips = new HashSet<>();
    private final List<Intent> startedActivities = new ArrayList<>();
    private int syncsRun;

    private AppRun(StandInServer server, Application app) {
        this.server = server;
        this.app = app;
    }

    /**
     * The stand-in server on the sample data, then the app's process: Robolectric creates
     * GamedayApplication from the manifest (test classes are @LazyApplication(ON), so that it is
     * created only here). The host has Play services, as a phone has: Google Play services and the
     * Play Store are installed, enabled, at the version the app's meta-data asks for and signed with
     * Google's release certificate, so the app's own check finds them. Their services don't run
     * here: the advertising-id service the Facebook SDK binds to at start-up can't be bound. A test
     * may remove them (ShadowPackageManager.removePackage) to run the app without them.
     * Tests may put their own documents into the server's store before launch().
     */
    public static AppRun serve() throws IOException {
        StandInServer server = StandInServer.start(new File(System.getProperty("standin.data")));
        Application app;
        try {
            Method unbindable = ShadowInstrumentation.class.getDeclaredMethod("declareActionUnbindable", String.class);
            unbindable.setAccessible(true);
            unbindable.invoke(Shadow.extract(InstrumentationRegistry.getInstrumentation()),
                    "com.google.android.gms.ads.identifier.service.START");
            app = RuntimeEnvironment.getApplication();
            installPlayServices(app);
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return new AppRun(server, app);
    }

    /**
     * Google Play services and the Play Store as a phone holds them. Their certificate is the
     * first of the known Google certificates in play-services-basement 8.4.0 (Google's release
     * key, "O=Google Inc."), read from the library's own table.
     */
    private static void installPlayServices(Application app)
            throws ReflectiveOperationException, PackageManager.NameNotFoundException {
        Field known = Class.forName("com.google.android.gms.common.zzd$zzd").getDeclaredField("zzafK");
        known.setAccessible(true);
        Method bytes = Class.forName("com.google.android.gms.common.zzd$zza").getDeclaredMethod("getBytes");
        bytes.setAccessible(true);
        Signature release = new Signature((byte[]) bytes.invoke(((Object[]) known.get(null))[0]));
        int version = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getInt("com.google.android.gms.version");
        for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = version;
            info.signatures = new Signature[] {release};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    /** Starts the launcher activity and runs until MainActivity shows its first section. */
    public MainActivity launch() {
        open();
        for (int i = 0; i < 600 && !(current() instanceof MainActivity && contentFragment() != null); i++) {
            run(50);
        }
        if (!(current() instanceof MainActivity)) {
            throw new IllegalStateException("The app did not reach MainActivity; it shows " + current());
        }
        run(1500);
        return (MainActivity) current();
    }

    /** Taps the app's launcher icon: the launcher activity starts, and nothing is awaited. */
    public void open() {
        // A new process of the app: no image cache, nor sync adapter (bound to its application), nor
        // stream bound, of an earlier one.
        forgetLoadedImages();
        forget(GamedaySyncService.class, "sSyncAdapter");
        forget(GameDaySocialFragment.class, "newestDate");
        bindDeclaredServices();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Drops the image loader with its memory cache, so the next images load in the background. */
    public void forgetLoadedImages() {
        forget(Picasso.class, "singleton");
    }

    /** Every activity intent the app has started so far, its own and other apps' (browser, mail, share). */
    public List<Intent> startedActivities() {
        return new ArrayList<>(startedActivities);
    }

    /** The last activity intent the app started. */
    public Intent lastStartedActivity() {
        return startedActivities.get(startedActivities.size() - 1);
    }

    /** The requests the server has had since the given count of them. */
    public List<String> requestsSince(int from) {
        List<String> requests = new ArrayList<>(server.requests());
        return new ArrayList<>(requests.subList(from, requests.size()));
    }

    /**
     * A finger's tap (down, up) on the middle of a view, as the window hands it down: lists, tab
     * bars and touch listeners on the way see it. Then the app's answer.
     */
    public void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        window.dispatchTouchEvent(down);
        window.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        run(1500);
    }

    /** The system's Back key on the activity on top, and the app's answer. */
    public void back() {
        current().onBackPressed();
        run(1500);
    }

    public Activity current() {
        ActivityController<? extends Activity> top = top();
        return top == null ? null : top.get();
    }

    public Fragment contentFragment() {
        Activity activity = current();
        return activity instanceof FragmentActivity ? ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(MainActivity.TAG_CONTENT_CONTAINER) : null;
    }

    /** Lets the app run for about the given time, doing the system's part as it goes. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            runRequestedSyncs();
            endStartedClips();
            startStartedActivities();
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Taps a view and lets the app answer. */
    public void tap(View view) {
        view.performClick();
        run(1500);
    }

    /** The texts shown in the current window, one a line. */
    public String visibleTexts() {
        StringBuilder texts = new StringBuilder();
        collectTexts(current().getWindow().getDecorView(), texts);
        return texts.toString();
    }

    /** The texts shown in one view (a row, a card), separated by "|". */
    public String visibleTextsOf(View view) {
        StringBuilder texts = new StringBuilder();
        collectTexts(view, texts);
        return texts.toString().replace('\n', '|');
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public void stop() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = controllers.get(i);
            if (!controller.get().isDestroyed()) {
                if (!stopped.contains(controller)) {
                    controller.pause().stop();
                }
                controller.destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** As the system does: the activity on top pauses, the new one comes up, the old one stops (and goes if finishing). */
    private void start(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
            return;
        }
        ActivityController<? extends Activity> previous = top();
        if (previous != null) {
            previous.pause();
        }
        try {
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            controllers.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (previous != null) {
            previous.stop();
            stopped.add(previous);
            if (previous.get().isFinishing()) {
                previous.destroy();
            }
        }
    }

    private ActivityController<? extends Activity> top() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            if (!stopped.contains(controllers.get(i)) && !controllers.get(i).get().isDestroyed()) {
                return controllers.get(i);
            }
        }
        return null;
    }

    private void startStartedActivities() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            startedActivities.add(intent);
            start(intent);
        }
        ActivityController<? extends Activity> top = top();
        if (top != null && top.get().isFinishing()) {
            top.pause().stop().destroy();
            stopped.add(top);
            // The activity below comes back to the front.
            ActivityController<? extends Activity> below = null;
            for (int i = controllers.size() - 1; i >= 0 && below == null; i--) {
                if (controllers.get(i) != top && !controllers.get(i).get().isDestroyed()) {
                    below = controllers.get(i);
                }
            }
            if (below != null && stopped.remove(below)) {
                below.restart().resume();
            }
        }
    }

    private void runRequestedSyncs() {
        Intent bind = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
        for (ResolveInfo service : app.getPackageManager().queryIntentServices(bind, 0)) {
            String authority = app.getString(R.string.sync_authority);
            for (Account account : AccountManager.get(app).getAccountsByType(app.getString(R.string.sync_account_type))) {
                ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, authority);
                if (status != null && status.syncRequests > syncsRun) {
                    syncsRun = status.syncRequests;
                    sync(service.serviceInfo, bind, account, authority, status.syncExtras);
                }
            }
        }
    }

    private void sync(ServiceInfo service, Intent bind, Account account, String authority, Bundle extras) {
        try {
            IBinder binder = createService(service.name, bind).onBind(bind);
            // The sync manager calls the adapter as the system.
            ShadowBinder.setCallingUid(Process.SYSTEM_UID);
            ISyncAdapter.Stub.asInterface(binder).startSync(new ISyncContext.Stub() {
                @Override
                public void sendHeartbeat() {
                }

                @Override
                public void onFinished(SyncResult result) {
                }
            }, authority, account, extras == null ? new Bundle() : extras);
        } catch (RemoteException e) {
            throw new IllegalStateException("The sync could not start", e);
        } finally {
            ShadowBinder.reset();
        }
    }

    /** The system ends the splash clip where a device would play it to its end. */
    private void endStartedClips() {
        Activity activity = current();
        if (activity != null) {
            endClips(activity.getWindow().getDecorView());
        }
    }

    private void endClips(View view) {
        if (view instanceof VideoView && !endedClips.contains(view)) {
            ShadowVideoView clip = shadowOf((VideoView) view);
            if (clip.getCurrentVideoState() == ShadowVideoView.START) {
                endedClips.add((VideoView) view);
                MediaPlayer player = new MediaPlayer();
                if (clip.getOnPreparedListener() != null) {
                    clip.getOnPreparedListener().onPrepared(player);
                }
                if (clip.getOnCompletionListener() != null) {
                    clip.getOnCompletionListener().onCompletion(player);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endClips(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** What Robolectric leaves to the system for bindService: each declared service answers with its own binder. */
    private void bindDeclaredServices() {
        for (ServiceInfo service : declaredServices()) {
            Intent intent = new Intent().setClassName(app, service.name);
            IBinder binder = createService(service.name, intent).onBind(intent);
            if (binder != null) {
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                        new ComponentName(app, service.name), binder);
            }
        }
    }

    private Service createService(String name, Intent intent) {
        try {
            return Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private ServiceInfo[] declaredServices() {
        try {
            ServiceInfo[] services = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
            return services == null ? new ServiceInfo[0] : services;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void forget(Class<?> type, String staticField) {
        try {
            Field singleton = type.getDeclaredField(staticField);
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

package com.galdaro.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.galdaro.visor.services.PlayMediaService;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Runs inside the Robolectric sandbox (loaded by its class loader), on its main thread: launches
 * the manifest's launcher activity (with a deep link when one is given), runs the main looper (its
 * clock at the run's real time) while the app's worker threads run, follows each activity the app starts, and prints each screen's view
 * tree and saves a PNG of it.
 */
public final class Inside implements Runnable {
  private final long seconds;
  private final String screenshots;
  private final String uri;
  private int screens;

  public Inside(long seconds, String screenshots, String uri) {
    this.seconds = seconds;
    this.screenshots = screenshots;
    this.uri = uri;
  }

  @Override
  public void run() {
    try {
      // frames run when the clock, following real time, reaches them, not one per post
      ShadowChoreographer.setPaused(true);
      android.app.Application app = RuntimeEnvironment.getApplication();
      // a bound media service, as a device gives (Robolectric's bindService hands a null binder)
      shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayMediaService.class),
          Robolectric.setupService(PlayMediaService.class).onBind(null));
      System.out.println("[run] application " + app.getClass().getName() + " package " + app.getPackageName());
      Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
      if (uri != null) {
        launch.setAction(Intent.ACTION_VIEW).setData(Uri.parse(uri));
      }
      Activity current = start(launch);
      long last = System.currentTimeMillis();
      long end = last + seconds * 1000;
      while (last < end) {
        // the main looper's clock follows the run's real time, so the app's postDelayed work runs
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
        last = now;
        // Robolectric hands the started intents back last first: take them all, oldest first
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
          if (next.getComponent() != null) started.add(0, next);
        }
        for (Intent next : started) {
          show(current);
          current = start(next);
        }
        if (started.isEmpty()) {
          Thread.sleep(100);
        }
      }
      show(current);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  private Activity start(Intent intent) throws ClassNotFoundException {
    Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
    System.out.println("[run] started " + cls.getName() + " " + intent);
    return activity;
  }

  private void show(Activity activity) throws Exception {
    shadowOf(Looper.getMainLooper()).idle();
    View decor = activity.getWindow().getDecorView();
    System.out.println("[run] screen " + activity.getClass().getSimpleName() + ", title '" + activity.getTitle() + "'"
        + (activity.isFinishing() ? " (finishing)" : ""));
    dump(decor, "  ");
    clearRemovedViews(decor);
    if (decor.getWidth() == 0 || decor.getHeight() == 0) return;
    Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(bitmap));
    File out = new File(screenshots + "-" + (++screens) + "-" + activity.getClass().getSimpleName() + ".png");
    if (out.getParentFile() != null) out.getParentFile().mkdirs();
    try (OutputStream os = new FileOutputStream(out)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
    }
    System.out.println("[run] screenshot " + out.getAbsolutePath());
  }

  /**
   * Robolectric ends the views' animations with clearAnimation() only: the views that a fragment
   * transition removed stay among their parents' disappearing children and would be drawn forever.
   */
  private static void clearRemovedViews(View v) {
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      g.clearDisappearingChildren();
      for (int i = 0; i < g.getChildCount(); i++) clearRemovedViews(g.getChildAt(i));
    }
  }

  private static void dump(View v, String indent) {
    if (v.getVisibility() != View.VISIBLE) return;
    String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
    if (!text.isEmpty() || v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 1) {
      System.out.println("[run]" + indent + v.getClass().getSimpleName() + text);
    }
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
    }
  }
}

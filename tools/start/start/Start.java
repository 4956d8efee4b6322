/*
 * main runs Session as a one-test JUnit class, so RobolectricTestRunner sets up the emulated
 * Android environment before run begins. Inside run, a deque of ActivityControllers stands for the
 * back stack. open pushes and starts an activity, and settle advances the main looper in 100 ms
 * slices, after each slice making the stack match what the top activity started or finished. Every
 * command acts only on the top activity: find searches its view tree, tap clicks what it found,
 * and show prints each shown view that has text or is a named control. After each command the loop
 * settles for one second of app time and prints the screen again.
 */
package start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import android.webkit.WebView;

import com.telletor.tydom.app.SplashActivity;
import com.telletor.tydom.site.GatewayRig;

import gateway.GatewayStandIn;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the gateway stand-in (stubs/gateway, state in tools/start/gateway.properties) and the app
 * in its host here, Robolectric: TydomApplication, then the launcher SplashActivity, with the
 * phone's Wi-Fi on loopback so that local discovery finds the stand-in; prints what the screen shows. Then reads one command a line from standard input, as a user
 * would act: "tap TEXT-OR-ID", "type ID TEXT", "back", "wait SECONDS", "show", "shot FILE.png", "quit".
 * Activities the app starts are opened in turn, and results go back to the activity that asked.
 */
public class Start {

    public static void main(String[] args) {
        // Set before runClasses, because the Robolectric runner reads its system properties when
        // it starts; false makes it instrument the Android jars itself rather than use
        // preinstrumented ones.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        for (Failure f : JUnitCore.runClasses(Session.class).getFailures()) {
            System.out.println(f.getTrace());
        }
        // The status is 0 whether the session quit normally or failed; failures show only as the
        // traces printed above.
        System.exit(0);
    }

    /**
     * NATIVE graphics makes View.draw paint real pixels into a Bitmap, which shot depends on.
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {
        /**
         * push, peek and pop all work on the head, so the head is the visible activity; current()
         * needs the deque non-empty, since peek gives null when it is empty.
         */
        private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

        @Test
        public void run() throws Exception {
            GatewayStandIn gateway = new GatewayStandIn(new File(System.getProperty("gateway.state", "tools/start/gateway.properties")));
            gateway.verbose = true;
            gateway.start();
            System.out.println("gateway stand-in: identifier " + gateway.identifier() + ", password " + gateway.password()
                    + ", at " + gateway.host() + ":8080");
            GatewayRig.phoneOnLoopback();
            open(Robolectric.buildActivity(SplashActivity.class));
            // The splash activity gets 20 looper slices (two seconds of app time) before the first
            // screen is printed, and activities it starts in that time are opened first.
            settle(2);
            show();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = in.readLine()) != null) {
                // A limit of 3 keeps spaces in the last word: "type name John Smith" gives type,
                // name and "John Smith".
                String[] w = line.trim().split(" ", 3);
                if (w[0].isEmpty()) continue;
                System.out.println("> " + line.trim());
                try {
                    switch (w[0]) {
                        // Returning ends the test without a failure; end of standard input ends
                        // the loop the same way.
                        case "quit": return;
                        case "back": current().onBackPressed(); break;
                        // Takes the rest of the line rather than w[1], so "tap Sign in" looks for
                        // "Sign in"; a bare "tap" makes substring(4) throw, which is printed
                        // below.
                        case "tap": tap(line.trim().substring(4)); break;
                        // A missing text gives ArrayIndexOutOfBoundsException, and a view that is
                        // not an EditText gives ClassCastException; both are printed below.
                        case "type": ((EditText) find(w[1])).setText(w[2]); break;
                        // Fractions work: "wait 0.5" runs 5 slices of 100 ms.
                        case "wait": settle(Double.parseDouble(w[1])); break;
                        case "shot": shot(w[1]); break;
                        // Unknown commands do nothing, yet the screen is still settled and
                        // printed.
                        default: break;
                    }
                } catch (RuntimeException e) {
                    System.out.println("! " + e);
                }
                settle(1);
                show();
            }
        }

        /** Draws the screen into a PNG file. */
        private void shot(String file) throws Exception {
            // A window that has not been laid out has width or height 0, and createBitmap then
            // throws IllegalArgumentException, which run prints.
            View root = current().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                // PNG is lossless, so Android ignores the quality argument here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + file);
        }

        private Activity current() {
            return stack.peek().get();
        }

        private void open(ActivityController<? extends Activity> c) {
            stack.push(c);
            // setup runs create, start, postCreate, resume and visible; window focus is signaled
            // separately, as the last step.
            c.setup();
            c.windowFocusChanged(true);
        }

        /** Runs the main looper for a while of app time, then follows started and finished activities. */
        private void settle(double seconds) throws Exception {
            // One slice per tenth of a second: 1.5 seconds runs 15 slices, 0.05 still runs one (0
            // < 0.5), and 0 runs none.
            for (int i = 0; i < seconds * 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                // idleFor only moves the looper's clock; this real pause lets other threads, such
                // as the gateway's socket threads, make progress between slices.
                Thread.sleep(20);
                Activity a = current();
                // The shadow hands each started intent out once, so at most one new activity is
                // followed per slice; intents without a component are skipped.
                Intent next = shadowOf(a).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    stack.peek().pause().stop();
                    while ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && !stack.isEmpty()) stack.pop().destroy();
                    open(Robolectric.buildActivity(cls, next));
                }
                // The bottom activity is never popped, even when finishing, so current() always
                // has an activity to return.
                while (stack.size() > 1 && current().isFinishing()) {
                    ActivityController<? extends Activity> done = stack.pop();
                    Activity parent = current();
                    // The result is read before destroy, while the shadow still holds it.
                    Intent result = shadowOf(done.get()).getResultIntent();
                    int code = shadowOf(done.get()).getResultCode();
                    done.pause().stop().destroy();
                    // The finished activity's own starting intent is passed so that Robolectric
                    // can match it to the parent's startActivityForResult call and deliver
                    // onActivityResult.
                    shadowOf(parent).receiveResult(done.getIntent(), code, result);
                    // The parent was paused and stopped when it started the child, so restart then
                    // resume brings it back.
                    stack.peek().restart().resume();
                    stack.peek().windowFocusChanged(true);
                }
            }
        }

        private void tap(String what) {
            View v = find(what);
            // performClick returns true only when a click listener ran; otherwise the walk up the
            // parents tries each ancestor in turn.
            if (v.performClick()) return;
            for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
                View parent = (View) p.getParent();
                if (parent instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) parent;
                    // The position belongs to the ancestor directly under the AdapterView, so a
                    // tap on text inside a list row selects that row.
                    int position = list.getPositionForView(p);
                    list.performItemClick(p, position, list.getItemIdAtPosition(position));
                    return;
                }
                if (parent.performClick()) return;
            }
            // nothing took a click (a view that reads touches itself): touch its middle
            int[] at = new int[2];
            v.getLocationInWindow(at);
            // Window coordinates of the middle: a 100 by 48 view at (40, 200) is touched at (90,
            // 224); both events are sent through the decor view as a real touch would be.
            float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
            View root = current().getWindow().getDecorView();
            long now = android.os.SystemClock.uptimeMillis();
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        }

        private View find(String what) {
            for (View v : views(current().getWindow().getDecorView())) {
                // Views are checked in the order views() lists them, so the first shown match
                // wins: an exact resource entry name, or TextView text compared ignoring case.
                if (v.isShown() && (what.equals(name(v)) || (v instanceof TextView && what.equalsIgnoreCase(((TextView) v).getText().toString())))) {
                    return v;
                }
            }
            throw new IllegalArgumentException("nothing shown is named " + what);
        }

        private static List<View> views(View root) {
            List<View> all = new ArrayList<>();
            all.add(root);
            if (root instanceof ViewGroup) {
                // Pre-order, depth first: each parent comes before its children and siblings keep
                // their child order.
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) all.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
            return all;
        }

        private String name(View v) {
            if (v.getId() == View.NO_ID) return "";
            try {
                // Ids generated at run time have no resource entry, so the lookup throws
                // Resources.NotFoundException, a RuntimeException, and the view counts as unnamed.
                return v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                return "";
            }
        }

        /** A WebView draws nothing here: show the text of the app's own page instead. */
        private String page(String url) {
            String asset = "file:///android_asset/";
            if (url == null || !url.startsWith(asset)) return "page " + url;
            try (java.util.Scanner s = new java.util.Scanner(current().getAssets().open(url.substring(asset.length())), "UTF-8")) {
                // The \A delimiter makes the whole stream one token; script and style blocks go
                // with their contents, other tags become spaces, whitespace collapses, and more
                // than 300 characters are cut to 300 plus an ellipsis.
                String text = s.useDelimiter("\\A").next().replaceAll("(?s)<(script|style).*?</\\1>|<[^>]*>", " ").replaceAll("\\s+", " ").trim();
                return "page " + url + ": " + (text.length() > 300 ? text.substring(0, 300) + "…" : text);
            } catch (java.io.IOException e) {
                return "page " + url + " (missing)";
            }
        }

        private static boolean inList(View v) {
            // True when any ancestor, not just the direct parent, is an AdapterView, so views
            // inside list rows count as controls.
            return v.getParent() instanceof View && (v.getParent() instanceof AdapterView || inList((View) v.getParent()));
        }

        private void show() {
            System.out.println("== " + current().getClass().getSimpleName());
            for (View v : views(current().getWindow().getDecorView())) {
                if (!v.isShown()) continue;
                String text = v instanceof TextView ? ((TextView) v).getText().toString().trim()
                        : v instanceof WebView ? page(((WebView) v).getUrl()) : "";
                String hint = v instanceof EditText && ((EditText) v).getHint() != null ? " hint=" + ((EditText) v).getHint() : "";
                String state = v instanceof Checkable ? (((Checkable) v).isChecked() ? " [on]" : " [off]") : "";
                boolean control = v.isClickable() || v instanceof EditText || inList(v);
                // && binds before ||: a view prints if it has text, or if it is a control with a
                // resource name, giving lines like: Button #login "Sign in" (tap).
                if (!text.isEmpty() || control && !name(v).isEmpty()) {
                    System.out.println("  " + v.getClass().getSimpleName() + (name(v).isEmpty() ? "" : " #" + name(v))
                            + (text.isEmpty() ? "" : " \"" + text + "\"") + hint + state + (control ? " (tap)" : ""));
                }
            }
        }
    }
}

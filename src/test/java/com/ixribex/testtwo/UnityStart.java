/*
 * Reads a call script line by line and turns each line into one reflective call on MainActivity,
 * made on a separate thread. After each call it runs the main looper until output goes quiet and
 * prints anything new. The only state kept between calls is two counters of toasts and dialogs
 * already printed, so each report shows only what the latest call produced. Blank lines and lines
 * starting with # are skipped; an unknown name is printed and skipped rather than failing the run.
 */
package com.ixribex.testtwo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cydevex.common.sdk.core.CommonSDKManager;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: does Unity's part and no more. Starts the server stand-in, creates MainActivity
 * (channel chosen by -Dchannel / -Dadchannel as a packager would set the meta-data), points the
 * SDK at the stand-in with setHost(activity, 0), then makes the calls of the file -Dcalls (one
 * "Method argument" a line) on a thread that is not the UI thread, as Unity does, and prints what
 * comes back: UnitySendMessage lines (printed by the Unity stand-in), toasts, dialog texts and the
 * screens started. "PickedImage 0 <path>" hands a picked image back to the activity, as the picker
 * Unity starts would.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityStart {

    /**
     * Counts of toasts and dialogs already printed; they are kept across calls.
     */
    private int toasts;
    private int dialogs;

    @Test
    public void run() throws Exception {
        TestSupport.server();
        Bundle metaData = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData;
        // The meta-data is changed before MainActivity is built below.
        setMeta(metaData, "channel", "CONSOLE_GAME_CHANNEL_ID");
        setMeta(metaData, "adchannel", "CONSOLE_GAME_AD_CHANNEL_ID");
        System.out.println("channel " + metaData.getInt("CONSOLE_GAME_CHANNEL_ID")
                + ", ad channel " + metaData.getInt("CONSOLE_GAME_AD_CHANNEL_ID"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CommonSDKManager.newInstance().setHost(activity, 0);

        // Used when -Dcalls is not set.
        String calls = System.getProperty("calls", "src/test/java/com/ixribex/testtwo/unity-calls.txt");
        for (String line : Files.readAllLines(new File(calls).toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Splits at the first space only, so a JSON argument containing spaces stays whole.
            String[] parts = line.split(" ", 2);
            call(activity, parts[0], parts.length > 1 ? parts[1] : null);
            settle(activity);
        }
    }

    /** -Dname=value replaces the manifest's meta-data value, as a packager would. */
    private static void setMeta(Bundle metaData, String property, String key) {
        String value = System.getProperty(property);
        // An unset or empty property keeps the manifest value; a value that is not a number throws
        // NumberFormatException.
        if (value != null && !value.isEmpty()) {
            metaData.putInt(key, Integer.parseInt(value));
        }
    }

    private void call(final MainActivity activity, String name, final String argument) throws Exception {
        if (name.equals("PickedImage")) {
            // The argument is the request code, then a path that may contain spaces; the path is
            // made absolute against the working directory.
            String[] parts = argument.split(" ", 2);
            Intent data = new Intent().setData(Uri.fromFile(new File(parts[1]).getAbsoluteFile()));
            activity.onActivityResult(Integer.parseInt(parts[0]), Activity.RESULT_OK, data);
            return;
        }
        Method method = null;
        // getMethods lists public methods only, inherited ones included; the declaring-class check
        // keeps MainActivity's own, and if several share the name the last one listed wins.
        for (Method m : MainActivity.class.getMethods()) {
            if (m.getName().equals(name) && m.getDeclaringClass() == MainActivity.class) {
                method = m;
            }
        }
        if (method == null) {
            System.out.println("no such call: " + name);
            return;
        }
        final Method target = method;
        final Object[] result = new Object[1];
        Thread unity = new Thread(() -> {
            try {
                Class<?>[] types = target.getParameterTypes();
                // Only the first parameter is filled: an int parameter is parsed from the
                // argument, anything else gets the text as is, so "Init 0" calls Init(0). A
                // missing argument for an int makes parseInt throw, and that exception is caught
                // below.
                Object[] args = types.length == 0 ? new Object[0]
                        : new Object[]{types[0] == int.class ? Integer.parseInt(argument) : argument};
                result[0] = target.invoke(activity, args);
            } catch (Exception e) {
                // The exception is stored and printed as if it were the result; invoke wraps the
                // call's own exceptions in InvocationTargetException.
                result[0] = e;
            }
        }, "unity");
        unity.start();
        // Joining makes the call finish before settle() starts watching.
        unity.join();
        // A void method returns null and prints nothing.
        if (result[0] != null) {
            System.out.println(name + " returned " + result[0]);
        }
    }

    /** Runs the main looper until nothing new has come for a while (answers come from the server). */
    private void settle(MainActivity activity) throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 15000;
        // Stops after 2 s with nothing new, or after 15 s in all. For example, a toast at 1.5 s
        // restarts the quiet period, so the earliest end is then 3.5 s.
        while (System.currentTimeMillis() - quietSince < 2000 && System.currentTimeMillis() < end) {
            // Checked before idle(), because idle() empties the queue.
            boolean ran = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            // The non-short-circuit | makes report() run and print even when ran is already true.
            if (report(activity) | ran) {
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }

    private boolean report(MainActivity activity) {
        boolean any = false;
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            // The toast's text is read by reflection from the shadow's "text" field.
            System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text"));
            any = true;
        }
        List<Dialog> shownDialogs = ShadowDialog.getShownDialogs();
        for (; dialogs < shownDialogs.size(); dialogs++) {
            List<String> texts = new ArrayList<>();
            texts(shownDialogs.get(dialogs).getWindow().getDecorView(), texts);
            System.out.println("dialog: " + String.join(" | ", texts));
            any = true;
        }
        Intent started;
        // Drains all started activities; an intent with no component is printed by its action.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("screen: " + (started.getComponent() != null
                    ? started.getComponent().getShortClassName() : started.getAction()));
            any = true;
        }
        return any;
    }

    private static void texts(View view, List<String> out) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            // Button labels are shown in brackets so they stand apart from plain texts.
            out.add(view instanceof Button ? "[" + text + "]" : text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

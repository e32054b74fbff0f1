/*
 * Resolves the launcher activity from the package manager's launch Intent and builds it with
 * Robolectric through a full setup. It then prints the app class, the screen's class and title,
 * and a tree of its visible views with each text view's text and hint, indenting two more spaces
 * at each level.
 */
package com.dormevan.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Not a test: launches the app from its manifest, as its host does, and prints its first screen. */
public class LaunchApp extends ServerTest {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String launcher = app.getPackageManager().resolveActivity(start, 0).activityInfo.name;
        Activity screen = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), start).setup().get();
        System.out.println(app.getClass().getSimpleName() + " started " + screen.getLocalClassName() + ", titled \"" + screen.getTitle() + "\":");
        print(screen.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped with its whole subtree, since nothing under it can show.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = "";
        if (view instanceof TextView) {
            TextView label = (TextView) view;
            // Buttons and edit texts are TextViews too, so their text and hint are printed as
            // well.
            text = " \"" + label.getText() + "\"" + (label.getHint() != null ? " (hint \"" + label.getHint() + "\")" : "");
        }
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

package com.evvirio.gd145;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: runs the app in Robolectric as a launcher would. The launcher activity
 * from the manifest (or -Dstart.activity=MainActivity, ProgramActivity, setting.SettingActivity, ...)
 * is built and resumed, the main looper runs in real time for -Dstart.seconds, each activity the
 * app starts is followed, and at the end the top activity's window is saved as -Dstart.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        String name = System.getProperty("start.activity", "");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (name.isEmpty()) {
            // The first launcher entry of the manifest, as it is written.
            Element manifest = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File("src/main/AndroidManifest.xml")).getDocumentElement();
            NodeList categories = manifest.getElementsByTagName("category");
            for (int i = 0; i < categories.getLength() && name.isEmpty(); i++) {
                Element category = (Element) categories.item(i);
                if (Intent.CATEGORY_LAUNCHER.equals(category.getAttribute("android:name"))) {
                    name = ((Element) category.getParentNode().getParentNode()).getAttribute("android:name").substring(1);
                }
            }
        }
        intent.setComponent(new ComponentName(pkg, pkg + "." + name));
        Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        stack.push(launch(intent));
        long end = System.currentTimeMillis() + (long) (Double.parseDouble(System.getProperty("start.seconds", "5")) * 1000);
        while (System.currentTimeMillis() < end) {
            // The looper's clock follows the real one.
            DronePeer.idle(0);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Only the app's own activities are followed; a system screen (such as the permission
            // request) is left out.
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(pkg)) {
                ActivityController<? extends Activity> top = stack.peek();
                if (top.get().isFinishing()) {
                    stack.pop().pause().stop().destroy();
                } else {
                    top.pause().stop();
                }
                stack.push(launch(next));
            }
            while (stack.size() > 1 && stack.peek().get().isFinishing()) {
                stack.pop().pause().stop().destroy();
                stack.peek().restart().resume();
            }
        }
        Activity top = stack.peek().get();
        View decor = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("start.png", "start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Top activity: " + top.getClass().getName());
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }
}

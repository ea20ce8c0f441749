/*
 * Runs the app's start-up once against a local server as a runnable example: the splash screen
 * with its privacy dialog, then the main screen once the T-menu and the video covers have loaded.
 * save writes each screen's visible view tree as indented text. It also writes a PNG when the
 * graphics mode is NATIVE, which the nested Runner switches on before Robolectric reads its
 * configuration.
 */
package com.sellalia;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.basenew.SplashActivity;
import com.sellalia.common.basenew.SplashSteps;
import com.sellalia.localserver.LocalServer;
import com.sellalia.main._new.activity.QLMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start example (README): {@code mvn -B test -Dtest=StartExample}. Starts the local server on the ports the
 * config names, enters behind the signature check (TestApplication), runs the launcher through its privacy dialog,
 * the cert and quote logins and the T-menu to the main screen, and saves what the two screens show under
 * target/start/: PNGs where Robolectric's native graphics ship for the machine, and always the view trees as text.
 */
@RunWith(StartExample.Runner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartExample {

    /**
     * A relative path, resolved against the working directory.
     */
    static final File OUT = new File("target/start");

    @Test
    public void startToTheMainScreen() throws Exception {
        // The result is ignored; an existing directory is fine.
        OUT.mkdirs();
        // verbose turns on the server's output; the finally block stops the server even when a
        // step fails.
        LocalServer server = new LocalServer().verbose(true).start();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            // After the idle, the privacy dialog is the latest dialog Robolectric recorded, and
            // its window's decor view is what gets saved.
            save("1-splash-privacy", ShadowDialog.getLatestDialog().getWindow().getDecorView());
            SplashSteps.agreePrivacy();
            Intent next = SplashSteps.nextScreen(splash);
            QlMobileApp app = QlMobileApp.getInstance();
            // waitFor keeps waiting while the supplier returns null, that is while the T-menu is
            // empty or its first entry's noterday is 0, and then takes the list.
            SplashSteps.waitFor("T-menu quotes", () -> app.mTMenu.menuList.isEmpty()
                    || app.mTMenu.menuList.get(0).noterday == 0 ? null : app.mTMenu.menuList);

            QLMainActivity main = Robolectric.buildActivity(QLMainActivity.class, next).setup().get();
            // Twenty rounds of idling and 50 ms sleeps give about a second for network replies to
            // reach the main screen before the covers wait.
            for (int i = 0; i < 20; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            GridView videos = main.findViewById(R.id.gridView);
            // coversLoaded requires every grid child to have an image and the child count to equal
            // the server's video count.
            TradeSession.await(() -> TradeSession.coversLoaded(videos, server));
            save("2-main", main.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    /**
     * Always writes the text dump; writes the PNG only when the graphics mode is NATIVE.
     */
    private static void save(String name, View view) throws IOException {
        StringBuilder tree = new StringBuilder();
        dump(view, "", tree);
        Files.write(new File(OUT, name + "-views.txt").toPath(), tree.toString().getBytes(StandardCharsets.UTF_8));
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            // Sized from the laid-out view, so the view must already have a size; createBitmap
            // refuses a zero width or height.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(new File(OUT, name + ".png"))) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // Names the PNG only when one was written, for example "target/start/2-main.png and
        // 2-main-views.txt".
        System.out.println("[start] saved " + new File(OUT, name).getPath() + (ConfigurationRegistry.get(
                GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE ? ".png and " : " ") + name + "-views.txt");
    }

    /**
     * Depth-first, with two spaces of indent per level; a view that is not visible is skipped
     * together with all its children. Each line reads like TextView #title [0,48 720x96] "text",
     * and the quoted part appears only for a non-empty TextView.
     */
    private static void dump(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // An id the resources cannot name falls back to its number.
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                out.append(" #").append(view.getId());
            }
        }
        out.append(" [").append(view.getLeft()).append(',').append(view.getTop()).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ", out);
            }
        }
    }

    /** Robolectric's native graphics where its runtime ships (x86_64, macOS); elsewhere the view trees only. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            // The helper runs as the super constructor's argument, so the property is set before
            // Robolectric builds its configuration.
            super(nativeGraphicsWhereShipped(testClass));
        }

        private static Class<?> nativeGraphicsWhereShipped(Class<?> testClass) {
            String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
            String arch = System.getProperty("os.arch", "");
            // A graphics mode already given as a system property is left alone; otherwise NATIVE
            // is chosen on macOS and on x86_64, which Java can report as amd64.
            if (System.getProperty("robolectric.graphicsMode") == null
                    && (os.startsWith("mac") || arch.equals("amd64") || arch.equals("x86_64"))) {
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            }
            // Returned unchanged: the method is called for its side effect.
            return testClass;
        }
    }
}

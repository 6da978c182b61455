package com.dranevia.divyadesam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dranevia.divyadesam.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: runs the app the way Android starts it (App, then the launcher
 * activity SplashScreen past its two seconds, with the services it starts) against the content
 * server stand-in, and prints which screens are then open and the text they show. Not one of the
 * tests: surefire runs it only when named.
 */
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        startServer();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        runStartedServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<Intent> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(splash).getNextStartedActivity()) != null) {
            started.add(0, intent);
        }
        MainActivity main = start(started.get(0));
        System.out.println("Open: " + main.getClass().getSimpleName() + " " + texts(main.findViewById(R.id.htab_toolbar)));
        ViewPager pager = main.findViewById(R.id.viewpager_container);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            Fragment tab = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_container + ":" + i);
            System.out.println("  tab " + pager.getAdapter().getPageTitle(i) + ": " + texts(tab.getView()));
        }
        if (started.size() > 1) {
            Activity about = start(started.get(1));
            System.out.println("Open over it: " + about.getClass().getSimpleName() + " " + texts(about.getWindow().getDecorView()));
        }
    }
}

package com.ralvivik.mobile.portal.pages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.ralvivik.mobile.portal.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashShowsVersionAndOpensFirstPage() throws Exception {
        SplashPage splash = Robolectric.buildActivity(SplashPage.class).setup().get();
        assertEquals("1.0", ((TextView) splash.findViewById(R.id.lblVersion)).getText().toString());
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(FirstPage.class.getName(), next.getComponent().getClassName());
    }
}

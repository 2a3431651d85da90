/*
 * Checks the promo views that PromoAdHelper puts into a container: which headline and buttons they
 * show, whether they replace or join what the container already held, and which store listing a
 * click opens. In these tests, passing true leaves only the promo and passing false keeps the
 * earlier child beside it. Started intents are read back from the shadow activity instead of being
 * launched.
 */
package com.dalvomex.word.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PromoAdHelperTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own activity and helper.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final PromoAdHelper helper = new PromoAdHelper(activity);

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String openedListing() {
        // Takes the next started intent off the queue, so each call sees a new one.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void nativePromoReplacesWhatTheFrameHeldAndOpensItsMarketListing() {
        FrameLayout frame = new FrameLayout(activity);
        // A placeholder child that the promo must replace.
        frame.addView(new View(activity));

        helper.inflateNativeAd(frame, true);

        assertEquals(1, frame.getChildCount());
        assertEquals(activity.getString(R.string.text_qr4), text(frame, R.id.app_headline));
        assertEquals(activity.getString(R.string.btn_install), text(frame, R.id.app_install));
        assertNotNull(((ImageView) frame.findViewById(R.id.app_icon)).getDrawable());
        // The large image stays hidden in this promo.
        assertEquals(View.GONE, frame.findViewById(R.id.app_image).getVisibility());
        frame.findViewById(R.id.app_headline).performClick();
        // Without activity checks, the market intent is recorded as started directly.
        assertEquals("market://details?id=com.example.qrcode.barcode.scanner.reader", openedListing());
    }

    @Test
    public void magnifierPromoGoesBesideEarlierViewsAndFallsBackToTheWebListing() {
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(new View(activity));
        String web = "http://play.google.com/store/apps/details?id=com.example.magnifier.microscope.telescope";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Only the web listing has a handler registered.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With activity checks on, only intents that resolve can start, so the unresolved market
        // link gives way to the web one.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        helper.inflateMagnifierNativeAd(frame, false);

        // false keeps the placeholder and adds the promo beside it.
        assertEquals(2, frame.getChildCount());
        assertEquals(activity.getString(R.string.text_zm4), text(frame, R.id.app_headline));
        assertEquals(View.GONE, frame.findViewById(R.id.app_image).getVisibility());
        ((Button) frame.findViewById(R.id.app_install)).performClick();
        assertEquals(web, openedListing());
    }

    @Test
    public void bannerPromoFillsALinearLayout() {
        LinearLayout banner = new LinearLayout(activity);

        helper.inflateBannerAd(banner, true);

        assertEquals(1, banner.getChildCount());
        assertEquals(activity.getString(R.string.text_qr4), text(banner, R.id.app_headline));
        assertNotNull(((ImageView) banner.findViewById(R.id.app_icon)).getDrawable());
        // The icon is clickable too, and opens the same listing as the native promo.
        banner.findViewById(R.id.app_icon).performClick();
        assertEquals("market://details?id=com.example.qrcode.barcode.scanner.reader", openedListing());
    }

    @Test
    public void feedbackWithNoEmailAppSaysSo() {
        // No handler is registered for mail, so nothing can take the feedback intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        // Returns false and shows the no-apps alert instead of throwing.
        assertFalse(helper.sendFeedbackEmail("feedback@mail.example", "subject", "text"));
        assertEquals("No Apps support.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}

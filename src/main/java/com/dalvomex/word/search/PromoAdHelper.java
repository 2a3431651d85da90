/*
 * Fills containers supplied by the app with built-in promotional cards and sends feedback through
 * an email intent. Each inflate method inflates a layout, fills in its headline, icon and install
 * button, hides the large image where the layout has one, and wires every clickable part to
 * openStore. openStore tries the store app first and falls back to the web store page. The
 * Activity passed to the constructor is used for inflation, strings, drawables and starting
 * intents. Exceptions raised while a card is built are swallowed, so no error reaches the caller.
 */
package com.dalvomex.word.search;

import androidx.core.content.ContextCompat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PromoAdHelper {

    /**
     * Used for all inflation, resource lookups and intents, so the helper is tied to this
     * Activity's lifetime.
     */
    Activity activity;

    public PromoAdHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * First asks for the store app's details page for the package. If no activity handles that
     * scheme, startActivity throws ActivityNotFoundException, and the same package is opened as a
     * web page instead. An exception thrown by the fallback call is not caught here.
     */
    private void openStore(String originalPackageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + originalPackageName));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + originalPackageName)));
        }
    }

    /**
     * Builds the card that links to the qrcode reader package into nativeAdView, and returns at
     * once if the container is null. Each view looked up by id is null-checked, so a layout that
     * lacks one of them still shows the others.
     */
    public void inflateNativeAd(FrameLayout nativeAdView, boolean clearOldView) {
        if (nativeAdView == null) {
            return;
        }

        try {
            View rootView = activity.getLayoutInflater()
                    .inflate(R.layout.custom_native_content, nativeAdView, false);

            TextView headline = rootView.findViewById(R.id.app_headline);
            ImageView icon = rootView.findViewById(R.id.app_icon);
            ImageView main = rootView.findViewById(R.id.app_image);
            Button btn = rootView.findViewById(R.id.app_install);

            if (headline != null) {
                headline.setText(this.activity.getString(R.string.text_qr4));
                headline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A click that arrives while the activity is finishing does nothing, so no
                        // store screen is opened over a closing activity.
                        if (activity.isFinishing()) {
                            return;
                        }

                        openStore("com.example.qrcode.barcode.scanner.reader");

                    }
                });
            }

            if (icon != null) {
                icon.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.qr4_icon));
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (activity.isFinishing()) {
                            return;
                        }

                        openStore("com.example.qrcode.barcode.scanner.reader");

                    }
                });
            }

            if (main != null) {
                // The large image slot stays hidden, so only the headline, icon and button are
                // shown.
                main.setVisibility(View.GONE);
            }

            if (btn != null) {
                btn.setText(this.activity.getString(R.string.btn_install));
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (activity.isFinishing()) {
                            return;
                        }

                        openStore("com.example.qrcode.barcode.scanner.reader");

                    }
                });
            }

            // addView throws if a view already has a parent, so any parent is detached first. A
            // view inflated with attachToRoot false normally has none.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }

            // When clearOldView is false, the new card is added after any existing children
            // instead of replacing them.
            if (clearOldView && nativeAdView.getChildCount() > 0) {
                nativeAdView.removeAllViews();
            }

            nativeAdView.addView(rootView);
        } catch (Exception e) {
        }

    }

    /**
     * Follows the same steps as inflateNativeAd, but links to the magnifier package and uses its
     * own headline string and icon.
     */
    public void inflateMagnifierNativeAd(FrameLayout nativeAdView, boolean clearOldView) {
        if (nativeAdView == null) {
            return;
        }

        try {
            View rootView = activity.getLayoutInflater()
                    .inflate(R.layout.custom_native_content, nativeAdView, false);

            TextView headline = rootView.findViewById(R.id.app_headline);
            ImageView icon = rootView.findViewById(R.id.app_icon);
            ImageView main = rootView.findViewById(R.id.app_image);
            Button btn = rootView.findViewById(R.id.app_install);

            if (headline != null) {
                headline.setText(this.activity.getString(R.string.text_zm4));
                headline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (activity.isFinishing()) {
                            return;
                        }

                        openStore("com.example.magnifier.microscope.telescope");

                    }
                });
            }

            if (icon != null) {
                icon.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.zm4_icon));
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (activity.isFinishing()) {
                            return;
                        }

                        openStore("com.example.magnifier.microscope.telescope");

                    }
                });
            }

            if (main != null) {
                main.setVisibility(View.GONE);
            }

            if (btn != null) {
                btn.setText(this.activity.getString(R.string.btn_install));
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (activity.isFinishing()) {
                            return;
                        }

                        openStore("com.example.magnifier.microscope.telescope");

                    }
                });
            }

            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }

            if (clearOldView && nativeAdView.getChildCount() > 0) {
                nativeAdView.removeAllViews();
            }

            nativeAdView.addView(rootView);
        } catch (Exception e) {
        }

    }

    /**
     * Banner variant linking to the qrcode reader package: it inflates the banner layout into a
     * LinearLayout and has no large image to hide.
     */
    public void inflateBannerAd(LinearLayout nativeAdView, boolean clearOldView) {
        if (nativeAdView == null) {
            return;
        }

        try {
            View rootView = activity.getLayoutInflater()
                    .inflate(R.layout.custom_banner_content, nativeAdView, false);

            TextView headline = rootView.findViewById(R.id.app_headline);
            ImageView icon = rootView.findViewById(R.id.app_icon);
            Button btn = rootView.findViewById(R.id.app_install);

            if (headline != null) {
                headline.setText(this.activity.getString(R.string.text_qr4));
                headline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (activity.isFinishing()) {
                            return;
                        }

                        openStore("com.example.qrcode.barcode.scanner.reader");

                    }
                });
            }

            if (icon != null) {
                icon.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.qr4_icon));
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (activity.isFinishing()) {
                            return;
                        }

                        openStore("com.example.qrcode.barcode.scanner.reader");

                    }
                });
            }


            if (btn != null) {
                btn.setText(this.activity.getString(R.string.btn_install));
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (activity.isFinishing()) {
                            return;
                        }

                        openStore("com.example.qrcode.barcode.scanner.reader");

                    }
                });
            }

            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }

            if (clearOldView && nativeAdView.getChildCount() > 0) {
                nativeAdView.removeAllViews();
            }

            nativeAdView.addView(rootView);
        } catch (Exception e) {
        }

    }

    /**
     * Opens an email composer with one recipient, a subject and a body. Returns true once the
     * intent has started. If starting it throws, an alert is shown and the method returns false.
     */
    boolean sendFeedbackEmail(String to, String subject, String text) {
        String[] recipients = {to};
        Uri uri = Uri.parse("mailto:");

        // setType below clears the mailto data set here, so which apps match depends on
        // ACTION_SEND and the text/plain type.
        Intent emailIntent = new Intent(Intent.ACTION_SEND, uri);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.setType("text/plain");

        emailIntent.putExtra(Intent.EXTRA_TEXT, text);

        try {
            this.activity.startActivity(emailIntent);
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setMessage("No Apps support.");
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            // Back presses and outside taps do not close the alert; only the Close button
            // dismisses it.
            builder.setCancelable(false);
            builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            return false;
        }
        return true;
    }

}

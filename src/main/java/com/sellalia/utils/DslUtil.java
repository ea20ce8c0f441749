/*
 * Builds a consent text by appending plain segments and 《title》 links, in order, into one
 * SpannableStringBuilder that is then set on the TextView. Each link is a ClickableSpan laid over
 * exactly its label. A tap goes through open: a target starting with "http", in any case, opens as
 * a web page via PageUtils, and any other non-empty target is taken as an asset file name for the
 * RiskWarningDialogUtils detail dialog. Taps only reach the spans when the TextView has a movement
 * method such as LinkMovementMethod.
 */
package com.sellalia.utils;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.sellalia.R;

/**
 * Privacy-consent body texts with the protocol titles as links: a title opens its web page, or
 * its asset file in the detail dialog.
 */
public final class DslUtil {

    private DslUtil() {
    }

    /**
     * text1《title》text2.
     */
    public static void privacySetSpanPA(Activity activity, TextView textView, String text1, String text2,
                                        String title, String urlOrFileName) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text1);
        appendLink(activity, builder, title, urlOrFileName);
        builder.append(text2);
        textView.setText(builder);
    }

    /**
     * text1《title1》text2《title2》text3.
     */
    public static void privacySetSpanLZ(Activity activity, TextView textView, String text1, String text2, String text3,
                                        String title1, String urlOrFileName1, String title2, String urlOrFileName2) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text1);
        appendLink(activity, builder, title1, urlOrFileName1);
        builder.append(text2);
        appendLink(activity, builder, title2, urlOrFileName2);
        builder.append(text3);
        textView.setText(builder);
    }

    private static void appendLink(Activity activity, SpannableStringBuilder builder, String title, String urlOrFileName) {
        // A null title still yields "《》", so the link keeps a two-character clickable label.
        String label = "《" + (title == null ? "" : title) + "》";
        // The offset is taken before the label is appended, so the span covers the label and
        // nothing of the surrounding text.
        int start = builder.length();
        builder.append(label);
        // The colour is resolved once per link and captured by the span, rather than looked up on
        // every redraw.
        int color = ContextCompat.getColor(activity, R.color.ql_yinsi_blue);
        // With EXCLUSIVE_EXCLUSIVE, text appended right after the label (text2, text3) does not
        // join the span.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                open(activity, title, urlOrFileName);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Replaces the default link styling: the consent blue instead of the theme link
                // colour, and no underline.
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static void open(Activity activity, String title, String urlOrFileName) {
        // A tap with no activity or an empty target does nothing.
        if (activity == null || TextUtils.isEmpty(urlOrFileName)) {
            return;
        }
        // The prefix test also matches "https" addresses.
        if (urlOrFileName.toLowerCase().startsWith("http")) {
            PageUtils.openUrlPage(activity, title, urlOrFileName, false);
        } else {
            RiskWarningDialogUtils.getInstance().showDetailDialog(activity, urlOrFileName);
        }
    }
}

// Part of the stand-in for the zhusx library, written from the app's call sites.
package com.zhusx.core.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.zhusx.core.ZsxApplicationManager;

/**
 * Builds styled text piece by piece: newSpan and append each start a piece, and the setters style
 * the piece last started.
 */
public class _Span {

    public static Builder newSpan(CharSequence text) {
        return new Builder().append(text);
    }

    public static class Builder {
        private final SpannableStringBuilder text = new SpannableStringBuilder();
        private int start;

        public Builder append(CharSequence piece) {
            start = text.length();
            text.append(piece == null ? "" : piece);
            return this;
        }

        private Builder span(Object span) {
            text.setSpan(span, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        /** Text size in sp. */
        public Builder setTextSize(int sp) {
            return span(new AbsoluteSizeSpan(sp, true));
        }

        public Builder setTextColor(int color) {
            return span(new ForegroundColorSpan(color));
        }

        /** Draws the drawable in place of the piece's text. */
        public Builder setImage(int drawableRes) {
            return span(new ImageSpan(ZsxApplicationManager.getApplication(), drawableRes));
        }

        /** Makes the piece clickable in {@code textView}; its colour stays as set. */
        public Builder setOnClickListener(TextView textView, final View.OnClickListener listener) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            return span(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                }
            });
        }

        public CharSequence build() {
            return text;
        }
    }
}

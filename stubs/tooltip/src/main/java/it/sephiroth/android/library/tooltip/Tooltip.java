/*
 * Stand-in for the tooltip library 1.x (not served): the members the screens call. A tooltip is
 * a plain text popup below its anchor, shown after its delay and closed by a touch or after its
 * close timeout.
 */
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Shows a plain popup below the anchor and ignores gravity, arrow, style, overlay, animations,
 * fade and activate delay, which the library applies.
 */
public final class Tooltip {

    public enum Gravity {
        BOTTOM
    }

    public interface TooltipView {
        void show();

        void remove();
    }

    public static final class ClosePolicy {
        private boolean closeOnTouch;

        /**
         * Inside and outside touches set one shared flag and consume is ignored, unlike the
         * library, which handles each separately.
         */
        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            closeOnTouch |= close;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            closeOnTouch |= close;
            return this;
        }
    }

    public static final class AnimationBuilder {
        public static final AnimationBuilder DEFAULT = new AnimationBuilder();
    }

    public static final class Builder {
        private View anchor;
        private ClosePolicy closePolicy = new ClosePolicy();
        private long closeTimeout;
        private long showDelay;
        private int maxWidth;
        private CharSequence text;

        /**
         * The id is ignored here, while the library keeps it to identify the tooltip.
         */
        public Builder(int id) {
        }

        public Builder anchor(View view, Gravity gravity) {
            anchor = view;
            return this;
        }

        public Builder closePolicy(ClosePolicy policy, long timeout) {
            closePolicy = policy;
            closeTimeout = timeout;
            return this;
        }

        public Builder activateDelay(long delay) {
            return this;
        }

        public Builder showDelay(long delay) {
            showDelay = delay;
            return this;
        }

        public Builder fadeDuration(long duration) {
            return this;
        }

        public Builder maxWidth(int width) {
            maxWidth = width;
            return this;
        }

        public Builder withArrow(boolean arrow) {
            return this;
        }

        public Builder withStyleId(int styleId) {
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            return this;
        }

        public Builder floatingAnimation(AnimationBuilder animation) {
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    public static TooltipView make(Context context, Builder builder) {
        TextView label = new TextView(context);
        label.setText(builder.text);
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(Color.DKGRAY);
        label.setPadding(24, 16, 24, 16);
        label.setMaxWidth(builder.maxWidth);
        PopupWindow popup = new PopupWindow(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (builder.closePolicy.closeOnTouch) {
            label.setOnClickListener(v -> popup.dismiss());
            popup.setOutsideTouchable(true);
        }
        Runnable open = () -> {
            if (builder.anchor.isAttachedToWindow()) {
                popup.showAsDropDown(builder.anchor);
            }
        };
        Runnable close = popup::dismiss;
        return new TooltipView() {
            @Override
            public void show() {
                builder.anchor.postDelayed(open, builder.showDelay);
                if (builder.closeTimeout > 0) {
                    builder.anchor.postDelayed(close, builder.showDelay + builder.closeTimeout);
                }
            }

            @Override
            public void remove() {
                builder.anchor.removeCallbacks(open);
                builder.anchor.removeCallbacks(close);
                popup.dismiss();
            }
        };
    }
}

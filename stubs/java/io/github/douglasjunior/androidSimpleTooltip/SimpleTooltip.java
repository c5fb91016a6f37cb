/*
 * Stand-in for android-simple-tooltip's SimpleTooltip (not served by any registry): a popup with the
 * given content layout and text beside the anchor view, on the side that gravity names, with an
 * arrow pointing at the anchor. When modal, an overlay in the given colour covers the window, with
 * the anchor left clear (a circle for highlight shape 0, else a rectangle) grown by overlayOffset.
 */
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SimpleTooltip {

    public interface OnDismissListener {
        void onDismiss(SimpleTooltip tooltip);
    }

    private final Builder builder;
    private PopupWindow popup;
    private PopupWindow overlay;

    private SimpleTooltip(Builder builder) {
        this.builder = builder;
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public void show() {
        final View anchor = builder.anchorView;
        Context context = builder.context;
        View root = anchor.getRootView();
        int[] anchorOnScreen = new int[2];
        anchor.getLocationOnScreen(anchorOnScreen);
        int[] rootOnScreen = new int[2];
        root.getLocationOnScreen(rootOnScreen);
        final RectF anchorRect = new RectF(anchorOnScreen[0] - rootOnScreen[0], anchorOnScreen[1] - rootOnScreen[1],
                anchorOnScreen[0] - rootOnScreen[0] + anchor.getWidth(), anchorOnScreen[1] - rootOnScreen[1] + anchor.getHeight());

        if (builder.modal) {
            View shade = new View(context) {
                private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);

                {
                    clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    setLayerType(LAYER_TYPE_SOFTWARE, null);
                }

                @Override
                protected void onDraw(Canvas canvas) {
                    canvas.drawColor(builder.transparentOverlay ? Color.TRANSPARENT : builder.overlayColor);
                    RectF hole = new RectF(anchorRect);
                    hole.inset(-builder.overlayOffset, -builder.overlayOffset);
                    if (builder.highlightShape == 0) {
                        canvas.drawCircle(hole.centerX(), hole.centerY(), Math.max(hole.width(), hole.height()) / 2, clear);
                    } else {
                        canvas.drawRect(hole, clear);
                    }
                }
            };
            if (builder.dismissOnOutsideTouch) {
                shade.setOnClickListener(v -> dismiss());
            }
            overlay = new PopupWindow(shade, root.getWidth(), root.getHeight(), false);
            overlay.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            overlay.setClippingEnabled(false);
            overlay.showAtLocation(root, Gravity.NO_GRAVITY, rootOnScreen[0], rootOnScreen[1]);
        }

        View content = LayoutInflater.from(context).inflate(builder.contentLayout, null);
        content.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((TextView) content.findViewById(builder.textViewId)).setText(builder.text);
        int side = Gravity.getAbsoluteGravity(builder.gravity, root.getLayoutDirection());
        boolean vertical = (side & Gravity.HORIZONTAL_GRAVITY_MASK) == 0
                || (side & Gravity.VERTICAL_GRAVITY_MASK) != 0;
        boolean before = vertical ? (side & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP
                : (side & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT;
        LinearLayout frame = new LinearLayout(context);
        frame.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        frame.setGravity(Gravity.CENTER);
        int arrowSize = Math.round(12 * context.getResources().getDisplayMetrics().density);
        View arrow = new Arrow(context, builder.arrowColor, vertical, before);
        if (before) {
            frame.addView(content);
            frame.addView(arrow, arrowSize, arrowSize);
        } else {
            frame.addView(arrow, arrowSize, arrowSize);
            frame.addView(content);
        }
        if (builder.dismissOnInsideTouch) {
            frame.setOnClickListener(v -> dismiss());
        }
        frame.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.AT_MOST));
        int width = frame.getMeasuredWidth();
        int height = frame.getMeasuredHeight();
        float x;
        float y;
        if (vertical) {
            x = anchorRect.centerX() - width / 2f;
            y = before ? anchorRect.top - height : anchorRect.bottom;
        } else {
            x = before ? anchorRect.left - width : anchorRect.right;
            y = anchorRect.centerY() - height / 2f;
        }
        popup = new PopupWindow(frame, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(builder.dismissOnOutsideTouch);
        if (builder.animated) {
            popup.setAnimationStyle(android.R.style.Animation_Dialog);
        }
        popup.setOnDismissListener(() -> {
            if (overlay != null) {
                overlay.dismiss();
                overlay = null;
            }
            if (builder.onDismissListener != null) {
                builder.onDismissListener.onDismiss(SimpleTooltip.this);
            }
        });
        popup.showAtLocation(root, Gravity.NO_GRAVITY, rootOnScreen[0] + Math.round(x), rootOnScreen[1] + Math.round(y));
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        } else if (overlay != null) {
            overlay.dismiss();
            overlay = null;
        }
    }

    /** A triangle pointing at the anchor. */
    private static final class Arrow extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final boolean vertical;
        private final boolean pointsForward;

        Arrow(Context context, int color, boolean vertical, boolean pointsForward) {
            super(context);
            paint.setColor(color);
            this.vertical = vertical;
            this.pointsForward = pointsForward;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            Path path = new Path();
            if (vertical) {
                float tip = pointsForward ? h : 0;
                float base = pointsForward ? 0 : h;
                path.moveTo(0, base);
                path.lineTo(w, base);
                path.lineTo(w / 2, tip);
            } else {
                float tip = pointsForward ? w : 0;
                float base = pointsForward ? 0 : w;
                path.moveTo(base, 0);
                path.lineTo(base, h);
                path.lineTo(tip, h / 2);
            }
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private int contentLayout;
        private int textViewId;
        private CharSequence text = "";
        private int gravity = Gravity.BOTTOM;
        private boolean modal;
        private boolean animated;
        private boolean transparentOverlay = true;
        private int arrowColor = Color.BLACK;
        private int overlayColor = 0x99000000;
        private boolean dismissOnOutsideTouch = true;
        private boolean dismissOnInsideTouch = true;
        private int highlightShape;
        private float overlayOffset;
        private OnDismissListener onDismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder contentView(int contentLayout, int textViewId) {
            this.contentLayout = contentLayout;
            this.textViewId = textViewId;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder modal(boolean modal) {
            this.modal = modal;
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public Builder transparentOverlay(boolean transparentOverlay) {
            this.transparentOverlay = transparentOverlay;
            return this;
        }

        public Builder arrowColor(int arrowColor) {
            this.arrowColor = arrowColor;
            return this;
        }

        public Builder overlayWindowBackgroundColor(int overlayColor) {
            this.overlayColor = overlayColor;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismiss) {
            this.dismissOnOutsideTouch = dismiss;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismiss) {
            this.dismissOnInsideTouch = dismiss;
            return this;
        }

        public Builder highlightShape(int highlightShape) {
            this.highlightShape = highlightShape;
            return this;
        }

        public Builder overlayOffset(float overlayOffset) {
            this.overlayOffset = overlayOffset;
            return this;
        }

        public Builder onDismissListener(OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}

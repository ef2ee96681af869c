/*
 * Scales, shifts and fades a view according to a float position. Outside -1 to 1 the view is
 * hidden; inside that range it shrinks toward 85% and fades toward half opacity as the absolute
 * position grows.
 */
package com.jalberia.gpstether;

import android.support.v4.view.dq;
import android.view.View;

public class DepthPageTransformer implements dq {
    private static final float MIN_SCALE = 0.85f;

    @Override
    public void a(View view, float position) {
        int width = view.getWidth();
        int height = view.getHeight();

        if (position < -1) {
            view.setAlpha(0);
        } else if (position <= 1) {
            // For position 0.1 the scale is 0.9 and the alpha is 0.5 + (0.05/0.15) × 0.5 ≈ 0.67.
            // From an absolute position of 0.15 onward, the scale stays 0.85 and the alpha stays
            // 0.5.
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float verticalMargin = height * (1 - scaleFactor) / 2;
            float horizontalMargin = width * (1 - scaleFactor) / 2;

            if (position < 0) {
                // With width 1080, height 1920 and scale 0.85, the margins are 81 and 144, giving
                // a shift of 81 − 72 = 9.
                view.setTranslationX(horizontalMargin - verticalMargin / 2);
            } else {
                view.setTranslationX(-horizontalMargin + verticalMargin / 2);
            }

            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            view.setAlpha(0.5f + (((scaleFactor - MIN_SCALE) / (1 - MIN_SCALE)) * (1 - 0.5f)));
        } else {
            view.setAlpha(0);
        }
    }
}

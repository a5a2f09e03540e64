/*
 * Gives callers one set of static setters for a view's alpha, rotation, scale and translation that
 * work across platform levels. Each setter checks ViewTransformAnimation.isLegacySdk. When the
 * flag is true, the value goes to the per-view ViewTransformAnimation returned by getFor, which
 * stores it and draws it through an attached animation. Otherwise it goes to the matching View
 * setter through the nested ViewSetterFallback. Callers pass the same values on either path, so
 * alpha 1 and scale 1 mean unchanged, and rotations are in degrees.
 */
package com.obsavel.videoeditor.animation.compat;

import android.view.View;

import com.obsavel.videoeditor.animation.compat.impl.ViewTransformAnimation;

public final class ViewPropertyCompat {

    public static void setAlpha(View view, float alpha) {
        // The flag is computed once when ViewTransformAnimation loads, so a device always takes
        // the same branch for the whole run. The legacy branch creates or reuses one animation per
        // view.
        if (ViewTransformAnimation.isLegacySdk) {
            ViewTransformAnimation.getFor(view).setAlpha(alpha);
        } else {
            ViewSetterFallback.setAlpha(view, alpha);
        }
    }

    public static void setRotation(View view, float rotation) {
        if (ViewTransformAnimation.isLegacySdk) {
            ViewTransformAnimation.getFor(view).setRotation(rotation);
        } else {
            ViewSetterFallback.setRotation(view, rotation);
        }
    }

    public static void setRotationX(View view, float rotationX) {
        if (ViewTransformAnimation.isLegacySdk) {
            ViewTransformAnimation.getFor(view).setRotationX(rotationX);
        } else {
            ViewSetterFallback.setRotationX(view, rotationX);
        }
    }

    public static void setRotationY(View view, float rotationY) {
        if (ViewTransformAnimation.isLegacySdk) {
            ViewTransformAnimation.getFor(view).setRotationY(rotationY);
        } else {
            ViewSetterFallback.setRotationY(view, rotationY);
        }
    }

    public static void setScaleX(View view, float scaleX) {
        if (ViewTransformAnimation.isLegacySdk) {
            ViewTransformAnimation.getFor(view).setScaleX(scaleX);
        } else {
            ViewSetterFallback.setScaleX(view, scaleX);
        }
    }

    public static void setScaleY(View view, float scaleY) {
        if (ViewTransformAnimation.isLegacySdk) {
            ViewTransformAnimation.getFor(view).setScaleY(scaleY);
        } else {
            ViewSetterFallback.setScaleY(view, scaleY);
        }
    }

    public static void setTranslationX(View view, float translationX) {
        if (ViewTransformAnimation.isLegacySdk) {
            ViewTransformAnimation.getFor(view).setTranslationX(translationX);
        } else {
            ViewSetterFallback.setTranslationX(view, translationX);
        }
    }

    public static void setTranslationY(View view, float translationY) {
        if (ViewTransformAnimation.isLegacySdk) {
            ViewTransformAnimation.getFor(view).setTranslationY(translationY);
        } else {
            ViewSetterFallback.setTranslationY(view, translationY);
        }
    }

    /**
     * Keeps the direct View property calls in their own class so they are reached only on the
     * non-legacy branch. Each method forwards its value to the View setter of the same name.
     */
    private static final class ViewSetterFallback {
        static void setAlpha(View view, float alpha) {
            view.setAlpha(alpha);
        }

        static void setRotation(View view, float rotation) {
            view.setRotation(rotation);
        }

        static void setRotationX(View view, float rotationX) {
            view.setRotationX(rotationX);
        }

        static void setRotationY(View view, float rotationY) {
            view.setRotationY(rotationY);
        }

        static void setScaleX(View view, float scaleX) {
            view.setScaleX(scaleX);
        }

        static void setScaleY(View view, float scaleY) {
            view.setScaleY(scaleY);
        }

        static void setTranslationX(View view, float translationX) {
            view.setTranslationX(translationX);
        }

        static void setTranslationY(View view, float translationY) {
            view.setTranslationY(translationY);
        }
    }
}

/*
 * Emulates alpha, rotation, scale and translation on old platforms by attaching a zero-length,
 * fill-after Animation to each view. The setters store values and invalidate the view. On the next
 * draw, applyTransformation writes the alpha and the matrix built by applyTransform into the
 * frame's Transformation. computeBounds runs that same matrix to find the view's area in its
 * parent, so the parent can repaint the regions covered before and after a change.
 */
package com.obsavel.videoeditor.animation.compat.impl;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * 视图转变动画
 */
public final class ViewTransformAnimation extends Animation {

    /**
     * Build.VERSION.SDK is a string, so it is parsed before the comparison.
     */
    public final static boolean isLegacySdk = (Integer.valueOf(Build.VERSION.SDK) < 11);

    /**
     * Weak keys let an entry disappear along with its view. The value refers to the view only
     * through a weak reference, so it does not keep its own key alive.
     */
    private final static WeakHashMap<View, ViewTransformAnimation> animationCache =
            new WeakHashMap<View, ViewTransformAnimation>();

    private final Camera camera = new Camera();

    private final WeakReference<View> targetRef;

    private float alpha = 1f;

    private float pivotX;

    private float pivotY;

    private boolean usePivot;

    private float rotationX;

    private float rotationY;

    private float rotationZ;

    private float scaleX = 1f;

    private float scaleY = 1f;

    private float translationX;

    private float translationY;

    private final RectF oldBounds = new RectF();

    private final RectF newBounds = new RectF();

    private final Matrix matrix = new Matrix();

    /**
     * Zero duration with fill-after makes the animation end at once while its transformation keeps
     * applying on every later draw, so the stored values persist.
     */
    private ViewTransformAnimation(final View target) {
        setDuration(0L);
        setFillAfter(true);
        target.setAnimation(this);
        targetRef = new WeakReference<View>(target);
    }

    public static ViewTransformAnimation getFor(final View target) {
        ViewTransformAnimation animation = animationCache.get(target);
        // A cached instance is reused only while it is still the view's current animation. If
        // another animation replaced or cleared it, a new one starting from identity values is
        // attached and cached.
        if (animation == null || animation != target.getAnimation()) {
            animation = new ViewTransformAnimation(target);
            animationCache.put(target, animation);
        }
        return animation;
    }

    // 应用保存的透明度和矩阵变换
    @Override
    protected void applyTransformation(final float interpolatedTime, final Transformation transformation) {
        final View target = targetRef.get();
        if (target != null) {
            transformation.setAlpha(alpha);
            applyTransform(transformation.getMatrix(), target);
        }
    }

    /**
     * Equal values are skipped. Otherwise the bounds under the old rotation are saved before the
     * new value is stored, so invalidateParent can repaint both areas. The other transform setters
     * follow the same order.
     */
    public void setRotation(final float rotation) {
        if (this.rotationZ != rotation) {
            saveOldBounds();
            this.rotationZ = rotation;
            invalidateParent();
        }
    }

    public void setRotationX(final float rotationX) {
        if (this.rotationX != rotationX) {
            saveOldBounds();
            this.rotationX = rotationX;
            invalidateParent();
        }
    }

    public void setRotationY(final float rotationY) {
        if (this.rotationY != rotationY) {
            saveOldBounds();
            this.rotationY = rotationY;
            invalidateParent();
        }
    }

    public void setScaleX(final float scaleX) {
        if (this.scaleX != scaleX) {
            saveOldBounds();
            this.scaleX = scaleX;
            invalidateParent();
        }
    }

    public void setScaleY(final float scaleY) {
        if (this.scaleY != scaleY) {
            saveOldBounds();
            this.scaleY = scaleY;
            invalidateParent();
        }
    }

    public void setTranslationX(final float translationX) {
        if (this.translationX != translationX) {
            saveOldBounds();
            this.translationX = translationX;
            invalidateParent();
        }
    }

    public void setTranslationY(final float translationY) {
        if (this.translationY != translationY) {
            saveOldBounds();
            this.translationY = translationY;
            invalidateParent();
        }
    }

    private void saveOldBounds() {
        final View target = targetRef.get();
        if (target != null) {
            computeBounds(oldBounds, target);
        }
    }

    /**
     * Alpha does not move the view, so only the view itself is invalidated and no bounds are
     * saved.
     */
    public void setAlpha(final float alpha) {
        if (this.alpha != alpha) {
            this.alpha = alpha;
            final View target = targetRef.get();
            if (target != null) {
                target.invalidate();
            }
        }
    }

    private void invalidateParent() {
        final View target = targetRef.get();
        if (target != null && target.getParent() != null) {
            final RectF bounds = newBounds;
            computeBounds(bounds, target);
            bounds.union(oldBounds);
            final View parent = (View) target.getParent();
            // Floor and ceil round outward to cover partial pixels: bounds from 10.4 to 50.2
            // invalidate 10 to 51.
            parent.invalidate(
                    (int) Math.floor(bounds.left),
                    (int) Math.floor(bounds.top),
                    (int) Math.ceil(bounds.right),
                    (int) Math.ceil(bounds.bottom)
            );
        }
    }

    /**
     * Maps the view's local rectangle through the current transform using the shared matrix field,
     * then offsets it by left and top into parent coordinates. The swaps keep the rectangle
     * ordered for union and invalidate.
     */
    private void computeBounds(final RectF bounds, final View view) {
        bounds.set(0, 0, view.getWidth(), view.getHeight());
        final Matrix matrix = this.matrix;
        matrix.reset();
        applyTransform(matrix, view);
        matrix.mapRect(bounds);
        bounds.offset(view.getLeft(), view.getTop());
        if (bounds.right < bounds.left) {
            final float f = bounds.left;
            bounds.left = bounds.right;
            bounds.right = f;
        }
        if (bounds.bottom < bounds.top) {
            final float t = bounds.top;
            bounds.top = bounds.bottom;
            bounds.bottom = t;
        }
    }

    /**
     * Rotations go through the Camera about the center, which is width/2 and height/2 unless
     * usePivot is set. The center is moved to the origin before the camera matrix and moved back
     * after it. The sign of the Z rotation is flipped before it reaches the Camera.
     */
    private void applyTransform(final Matrix matrix, final View target) {
        final float width = target.getWidth();
        final float height = target.getHeight();
        final float centerX = usePivot ? pivotX : (width / 2f),
                centerY = usePivot ? pivotY : (height / 2f);
        final float rotationX = this.rotationX,
                rotationY = this.rotationY,
                rotationZ = this.rotationZ;
        if (rotationX != 0f || rotationY != 0f || rotationZ != 0f) {
            final Camera camera = this.camera;
            camera.save();
            camera.rotateX(rotationX);
            camera.rotateY(rotationY);
            camera.rotateZ(-rotationZ);
            camera.getMatrix(matrix);
            camera.restore();
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
        final float scaleX = this.scaleX,
                scaleY = this.scaleY;
        // postScale scales about the origin, so the translate that follows, which reduces to
        // -center*(scale-1), pulls the center back. For example, width 100, center 50 and scaleX 2
        // move the center to 100, then -0.5*(200-100) = -50 returns it to 50.
        if (scaleX != 1f || scaleY != 1f) {
            matrix.postScale(scaleX, scaleY);
            matrix.postTranslate(
                    -(centerX / width) * ((scaleX * width) - width),
                    -(centerY / height) * ((scaleY * height) - height)
            );
        }
        matrix.postTranslate(translationX, translationY);
    }
}

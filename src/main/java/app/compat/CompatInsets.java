/*
 * Immutable value type for four edge sizes that compares by value and converts from a Rect and to
 * platform Insets; the of factory, also used by fromRect, hands back the shared ZERO instance
 * whenever all four sides are zero.
 */
package app.compat;

import android.graphics.Insets;
import android.graphics.Rect;

/**
 * 四边边距值，可转换为 {@link android.graphics.Insets}。
 */
public final class CompatInsets {
    public static final CompatInsets ZERO = new CompatInsets(0, 0, 0, 0);

    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public CompatInsets(int left, int top, int right, int bottom){
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Returns ZERO only when every side is 0, so of(0,0,0,0) is the same object as ZERO, while any
     * nonzero side, such as of(0,8,0,0), yields a new instance.
     */
    public static CompatInsets of(int left, int top, int right, int bottom) {
        if (left == 0 && top == 0 && right == 0 && bottom == 0) return ZERO;
        else return new CompatInsets(left, top, right, bottom);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means only exact CompatInsets instances can be equal.
        if (o == null || getClass() != o.getClass()) return false;
        CompatInsets that = (CompatInsets) o;
        if (bottom != that.bottom) return false;
        if (left != that.left) return false;
        if (right != that.right) return false;
        return top == that.top;
    }

    @Override
    public final int hashCode() {
        // Folds the sides in left, top, right, bottom order with multiplier 31; for (1,2,3,4):
        // 1*31+2=33, 33*31+3=1026, 1026*31+4=31810.
        int result = left;
        result = 31 * result + top;
        result = 31 * result + right;
        result = 31 * result + bottom;
        return result;
    }

    @Override
    public final String toString() {
        return "Insets{" +
                "left=" + left +
                ", top=" + top +
                ", right=" + right +
                ", bottom=" + bottom +
                '}';
    }

    /**
     * Copies the Rect's four fields as edge sizes, so an all-zero Rect maps to ZERO.
     */
    public static CompatInsets fromRect(Rect r) {
        return of(r.left, r.top, r.right, r.bottom);
    }

    public final Insets toInsets() {
        return Insets.of(left, top, right, bottom);
    }
}

package com.ziqiu.pesaspin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Insets;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.compat.CompatInsets;

/** Job 17. */
@RunWith(RobolectricTestRunner.class)
public class CompatInsetsTest {
    @Test
    public void insetsConvertAndCompareByTheirFourSides() {
        assertSame(CompatInsets.ZERO, CompatInsets.of(0, 0, 0, 0));
        CompatInsets insets = CompatInsets.fromRect(new Rect(1, 2, 3, 4));
        assertEquals(new CompatInsets(1, 2, 3, 4), insets);
        assertEquals(new CompatInsets(1, 2, 3, 4).hashCode(), insets.hashCode());
        assertNotEquals(CompatInsets.of(1, 2, 3, 5), insets);
        assertNotEquals(CompatInsets.of(4, 3, 2, 1), insets);
        assertEquals(Insets.of(1, 2, 3, 4), insets.toInsets());
    }
}

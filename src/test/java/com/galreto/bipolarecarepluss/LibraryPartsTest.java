/*
 * Drives the classes under unnamed/ directly, without the activity. The shape test builds four
 * 10-unit cut corners over a 100×50 box and checks the outline's bounds, its inside, its removed
 * corners and the corner and edge operations recorded in PathState. The seek bar test swaps in a
 * counting tick drawable to count draws per step and to see state and jump calls forwarded. The
 * wrapper test checks that draw and invalidation pass through a DrawableWrapper built from a
 * wrapped constant state. The last test checks how StatusException builds its message.
 */
package com.galreto.bipolarecarepluss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.CornerTreatment;
import unnamed.DrawableWrapper;
import unnamed.EdgeTreatment;
import unnamed.FixedCornerSize;
import unnamed.PathState;
import unnamed.ShapeHolder;
import unnamed.ShapeModel;
import unnamed.ShapePathBuilder;
import unnamed.ShapePathWithMatrix;
import unnamed.StatusException;
import unnamed.TintedSeekBar;
import unnamed.WrappedConstantState;

/**
 * The library parts kept in unnamed/: shape outline, tinted seek bar, wrapped drawable state and
 * status exception.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    /**
     * Counts its calls; its constant state makes new ones.
     */
    static final class CountingDrawable extends Drawable {
        /**
         * Calls are kept in order, so tests can check which calls arrived and, for draw, the
         * bounds at that moment.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void draw(Canvas canvas) {
            calls.add("draw " + getBounds());
        }

        @Override
        public boolean isStateful() {
            return true;
        }

        @Override
        protected boolean onStateChange(int[] state) {
            calls.add("state");
            return true;
        }

        @Override
        public void jumpToCurrentState() {
            calls.add("jump");
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }

        @Override
        public ConstantState getConstantState() {
            // Each newDrawable call returns a fresh CountingDrawable, which gives the wrapper test
            // its own inner drawable to inspect.
            return new ConstantState() {
                @Override
                public Drawable newDrawable() {
                    return new CountingDrawable();
                }

                @Override
                public int getChangingConfigurations() {
                    return 0;
                }
            };
        }
    }

    /**
     * Intersects a small rectangle with the outline; a non-empty result means some part of the
     * rectangle lies inside the path.
     */
    static boolean covers(Path outline, float left, float top, float right, float bottom) {
        Path probe = new Path();
        probe.addRect(left, top, right, bottom, Path.Direction.CW);
        probe.op(outline, Path.Op.INTERSECT);
        return !probe.isEmpty();
    }

    @Test
    public void buildPathOutlinesTheBoundsAlongTheCutCorners() {
        ShapeModel model = new ShapeModel();
        model.topLeftCornerSize = model.topRightCornerSize = model.bottomRightCornerSize = model.bottomLeftCornerSize = new FixedCornerSize(10f);
        model.topLeftCorner = model.topRightCorner = model.bottomRightCorner = model.bottomLeftCorner = new CornerTreatment();
        model.topEdge = model.rightEdge = model.bottomEdge = model.leftEdge = new EdgeTreatment();
        PathState state = new PathState();
        // Bits 0 to 7 are set beforehand, so the later isEmpty check proves buildPath clears them.
        state.shadowFlags.set(0, 8);
        Path path = new Path();
        // A circle far outside the box is added first; bounds of 0..100 by 0..50 afterwards prove
        // buildPath resets the path rather than appending (appending would stretch the bounds to
        // 505).
        path.addCircle(500f, 500f, 5f, Path.Direction.CW);

        new ShapePathBuilder().buildPath(model, 1f, new RectF(0f, 0f, 100f, 50f), new ShapeHolder(state), path);

        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        assertEquals(0f, bounds.left, 1e-4f);
        assertEquals(0f, bounds.top, 1e-4f);
        assertEquals(100f, bounds.right, 1e-4f);
        assertEquals(50f, bounds.bottom, 1e-4f);
        assertTrue(covers(path, 45f, 20f, 55f, 30f));
        // The top-left cut meets the top edge 10 units in, so the square from 10 to 12 just past
        // it must be inside.
        assertTrue(covers(path, 10f, 0f, 12f, 2f));
        // Each 4×4 square sits in a box corner. For the top-left one, x+y is at most 8, below the
        // cut line x+y=10, so it lies in the removed triangle and must not touch the outline.
        for (float[] corner : new float[][]{{0f, 0f}, {96f, 0f}, {96f, 46f}, {0f, 46f}}) {
            assertFalse(covers(path, corner[0], corner[1], corner[0] + 4f, corner[1] + 4f));
        }
        assertTrue(state.shadowFlags.isEmpty());
        for (int i = 0; i < 4; i++) {
            // Each corner keeps its cut line and each edge its straight line.
            assertTrue(((ShapePathWithMatrix) state.cornerParts[i]).operations.stream().anyMatch(op -> Arrays.equals(op, new float[]{0f, 10f, 10f, 0f})));
            // Odd indices expect 100−2×10=80 and even indices 50−2×10=30, so even indices are the
            // 50-unit sides. Arrays.equals compares exactly, so the recorded length must be
            // shorter by exactly 0.001.
            float length = (i % 2 == 0 ? 30f : 80f) - 0.001f;
            assertTrue(((ShapePathWithMatrix) state.edgeParts[i]).operations.stream().anyMatch(op -> Arrays.equals(op, new float[]{0f, 0f, length, 0f})));
        }
    }

    @Test
    public void tintedSeekBarReadsItsTickMarkAndDrawsItAtEachStep() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowLog.clear();
        TintedSeekBar bar = new TintedSeekBar(context, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.tickMark, "@mipmap/ic_launcher").build());
        assertTrue(bar.helper.drawable != null);
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("ViewHelper").get(0).type);

        CountingDrawable tick = new CountingDrawable();
        bar.helper.drawable = tick;
        // With max 4 the tick positions are 0 through 4, so five draw calls are expected.
        bar.setMax(4);
        bar.layout(0, 0, 100, 20);
        bar.setPadding(10, 0, 10, 0);
        bar.draw(new Canvas(Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888)));
        assertEquals(5, tick.calls.stream().filter(call -> call.startsWith("draw")).count());

        tick.calls.clear();
        bar.setPressed(true);
        assertTrue(tick.calls.contains("state"));
        tick.calls.clear();
        bar.jumpDrawablesToCurrentState();
        // The whole list is compared, so only the jump call may arrive, with no state or draw
        // calls.
        assertEquals("[jump]", tick.calls.toString());
    }

    @Test
    public void wrappedStateMakesWrappersThatDrawAndPassInvalidationsOn() {
        Drawable wrapper = new WrappedConstantState(new CountingDrawable().getConstantState()).newDrawable(null);
        CountingDrawable inner = (CountingDrawable) ((DrawableWrapper) wrapper).wrappedDrawable;
        List<Drawable> invalidated = new ArrayList<>();
        wrapper.setCallback(new Drawable.Callback() {
            @Override
            public void invalidateDrawable(Drawable who) {
                invalidated.add(who);
            }

            @Override
            public void scheduleDrawable(Drawable who, Runnable what, long when) {
            }

            @Override
            public void unscheduleDrawable(Drawable who, Runnable what) {
            }
        });

        wrapper.setBounds(1, 2, 30, 40);
        wrapper.draw(new Canvas());
        // The outer callback must get the wrapper as the source, which needs the wrapper to
        // forward the inner drawable's invalidation as its own.
        inner.invalidateSelf();

        // Bounds set on the wrapper must be the ones the inner drawable sees when it draws.
        assertEquals("[draw Rect(1, 2 - 30, 40)]", inner.calls.toString());
        assertEquals(1, invalidated.size());
        assertSame(wrapper, invalidated.get(0));
    }

    @Test
    public void statusExceptionCarriesTheStatusAndItsMessage() {
        Status status = new Status(7, "Network error");
        StatusException exception = new StatusException(status);
        assertSame(status, exception.status);
        // The message is the status code, a colon and a space, then the status message.
        assertEquals("7: Network error", exception.getMessage());
    }
}

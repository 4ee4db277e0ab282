package vn.fennetra.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The contract MyWheelView and MySliderView rely on: drags report x deltas, scroll(d, t) reports
 * deltas adding up to -d, and every movement ends with onJustify and then onFinished.
 */
@RunWith(RobolectricTestRunner.class)
public class MyScrollerTest {

	private static class Recorder implements MyScroller.ScrollingListener {
		int sum;
		List<String> events = new ArrayList<String>();

		public void onStarted() {
			events.add("started");
		}

		public void onScroll(int distance) {
			sum += distance;
		}

		public void onFinished() {
			events.add("finished");
		}

		public void onJustify() {
			events.add("justify");
		}
	}

	private static MotionEvent event(int action, float x, long time) {
		return MotionEvent.obtain(0, time, action, x, 10, 0);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void scrollReportsMinusDistanceThenJustifiesAndFinishes() {
		Recorder recorder = new Recorder();
		MyScroller scroller = new MyScroller(RuntimeEnvironment.getApplication(), recorder);
		scroller.scroll(120, 400);
		idle();
		assertEquals(-120, recorder.sum);
		assertEquals(Arrays.asList("started", "justify", "finished"), recorder.events);

		// A zero time, as the wheel's snap uses, moves in one step
		Recorder snap = new Recorder();
		new MyScroller(RuntimeEnvironment.getApplication(), snap).scroll(-35, 0);
		idle();
		assertEquals(35, snap.sum);
		assertEquals(Arrays.asList("started", "justify", "finished"), snap.events);
	}

	@Test
	public void slowDragReportsFingerDeltasAndJustifiesOnUp() {
		Recorder recorder = new Recorder();
		MyScroller scroller = new MyScroller(RuntimeEnvironment.getApplication(), recorder);
		long t = SystemClock.uptimeMillis();
		assertTrue(scroller.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, t)));
		scroller.onTouchEvent(event(MotionEvent.ACTION_MOVE, 130, t + 500));
		scroller.onTouchEvent(event(MotionEvent.ACTION_MOVE, 150, t + 1000));
		scroller.onTouchEvent(event(MotionEvent.ACTION_UP, 150, t + 1500));
		assertEquals(50, recorder.sum);
		assertEquals(Arrays.asList("started", "justify"), recorder.events);
		idle();
		assertEquals(Arrays.asList("started", "justify", "finished"), recorder.events);
	}

	@Test
	public void sliderDragStartsOnlyOnTheHandle() {
		Recorder recorder = new Recorder();
		MySlider slider = new MySlider(RuntimeEnvironment.getApplication(), recorder);
		RectF handle = new RectF(0, 0, 60, 60);
		long t = SystemClock.uptimeMillis();
		assertFalse(slider.onTouchEvent(event(MotionEvent.ACTION_DOWN, 200, t), handle));
		assertTrue(slider.onTouchEvent(event(MotionEvent.ACTION_DOWN, 30, t), handle));
		slider.onTouchEvent(event(MotionEvent.ACTION_MOVE, 90, t + 20), handle);
		// A quick release is not a fling for the slider: the handle stays where the finger left it
		slider.onTouchEvent(event(MotionEvent.ACTION_UP, 90, t + 40), handle);
		idle();
		assertEquals(60, recorder.sum);
		assertEquals(Arrays.asList("started", "justify", "finished"), recorder.events);
	}
}

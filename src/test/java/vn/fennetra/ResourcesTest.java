package vn.fennetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.LayoutInflater;
import android.view.View;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void layoutsInflateWithTheIdsOfTheGivenR() {
		View frame = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.frame, null);
		assertEquals(R.id.frame, frame.getId());
		assertNotNull(frame.findViewById(R.id.frame));
		assertEquals("FenneTra", RuntimeEnvironment.getApplication().getString(R.string.app_name));
	}
}

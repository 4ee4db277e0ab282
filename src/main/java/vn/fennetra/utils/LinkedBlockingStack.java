/*
 * Only offer goes to the head; ThreadPoolExecutor queues through offer, while add and put still
 * append at the tail.
 */
package vn.fennetra.utils;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * Work queue that hands out the newest task first, so the page just shown loads before the
 * pages left behind.
 */
public class LinkedBlockingStack extends LinkedBlockingDeque<Runnable> {
	private static final long serialVersionUID = 1L;

	@Override
	public boolean offer(Runnable task) {
		return offerFirst(task);
	}
}

// Stand-in for the pflow library's thread.AMainThread, written from this project's calls: runs
// the tasks that doMain queues on a fixed number of worker threads.
package jp.ac.ut.csis.pflow.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public abstract class AMainThread {
	private int _threadNum;
	private ExecutorService _executor;

	public AMainThread(int threadNum) {
		_threadNum = threadNum;
	}

	/**
	 * calls init, then doMain, waits until every queued task has ended, then calls close
	 */
	public void invoke() {
		_executor = Executors.newFixedThreadPool(_threadNum);
		try {
			init();
			doMain();
		} finally {
			_executor.shutdown();
			try {
				while (!_executor.awaitTermination(1, TimeUnit.MINUTES)) {
					// wait for the queued tasks
				}
			} catch (InterruptedException exp) {
				Thread.currentThread().interrupt();
			}
		}
		close();
	}

	/** hook run before doMain */
	public void init() {}

	/** hook run after every task ended */
	public void close() {}

	/** queues the tasks with append */
	protected abstract void doMain();

	protected void append(ARunningThread task) {
		_executor.execute(task);
	}
}

// Stand-in for the pflow library's thread.ARunningThread, written from this project's calls: a
// task that an AMainThread queues and runs.
package jp.ac.ut.csis.pflow.thread;

public abstract class ARunningThread implements Runnable {

	/**
	 * @param mainThread the main thread that queues this task; the task does not call back to it
	 */
	public ARunningThread(AMainThread mainThread) {}

	@Override
	public void run() {
		doMain();
	}

	protected abstract void doMain();
}

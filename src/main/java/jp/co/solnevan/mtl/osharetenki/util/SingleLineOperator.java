/*
 * Runs Operations one at a time, in the order they are left, on a worker thread shared through a
 * process-wide singleton. leave adds a task to the queue, then makes sure a worker is running. The
 * worker polls until the queue is empty, then clears its field and ends, so the next leave starts
 * a fresh thread. A delayed task goes to a Timer and, when that fires, is left again with no
 * delay, so it runs behind whatever is queued then.
 */
package jp.co.solnevan.mtl.osharetenki.util;

import java.util.Iterator;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 処理を単一スレッド上に列で並べるラッパークラス<br />
 */
public class SingleLineOperator {
	
	/**
	 * Singletonのインスタンス
	 */
	private static SingleLineOperator instance;
	
	/**
	 * 同期
	 */
	private static final Object syncInstance = new Object();
	private static final Object syncThread = new Object();
	private static final Object syncQueue = new Object();

	/**
	 * スレッドとキュー
	 */
	private WorkerThread workerThread;
	private Queue<Task> queue;
	
	/**
	 * コンストラクタ
	 */
	protected SingleLineOperator() {
		super();
		queue = new LinkedBlockingQueue<Task>();
	}
	
	/**
	 * 自身のインスタンス取得
	 * 
	 * @return
	 */
	public static SingleLineOperator getInstance() {
		synchronized(syncInstance) {
			if (instance == null) {
				instance = new SingleLineOperator();
			}
			return instance;
		}
	}
	
	/**
	 * ワーカースレッドを起動
	 */
	private void reviveThread() {
		synchronized (syncThread) {
			// syncThread is held here and while the worker finds the queue empty and clears its
			// field. A task added just before the worker ends is therefore run either by that
			// worker or by a new one.
			if (workerThread == null || !workerThread.isAlive()) {
				workerThread = new WorkerThread();
				try {
					workerThread.start();
				} catch (IllegalStateException e) {
				}
			}
		}
	}
	
	/**
	 * 作業を依頼するが即時実行されるとは限らない
	 * 
	 * @param operation
	 */
	public void leave(Operation operation) {
		leave(operation, 0L);
	}
	
	/**
	 * 指定した遅延(ms)で作業を依頼するが即時実行されるとは限らない
	 * 
	 * @param operation
	 */
	public void leave(Operation operation, long delay) {
		synchronized(syncQueue) {
			Task task = new Task(operation, delay);
			queue.add(task);
		}
		reviveThread();
	}
	
	/**
	 * 指定の作業をキャンセルする<br />
	 * 実行中のオペレーションはキャンセルされません
	 * 
	 * @param operation
	 */
	public void cancel(Operation operation) {
		synchronized(syncQueue) {
			for(Iterator<Task> iterator = queue.iterator(); iterator.hasNext(); ) {
				Task task = iterator.next();
				// Operations are matched with equals, and only queued tasks are removed. A delayed
				// task already handed to its Timer is outside the queue until it fires.
				if (task.operation.equals(operation)) {
					iterator.remove();
				}
			}
		}
	}
	
	/**
	 * タスク
	 */
	private class Task {
		
		/**
		 * コンストラクタ
		 * 
		 * @param operation
		 * @param delay
		 */
		public Task(Operation operation, long delay) {
			super();
			this.operation = operation;
			this.delay = delay;
		}

		Operation operation;
		long delay;
	}
	
	/**
	 * 作業スレッド
	 */
	private class WorkerThread extends Thread {

		/* (非 Javadoc)
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
			for(;;) {
				Task task;
				synchronized (syncThread) {
					synchronized (syncQueue) {
						task = queue.poll();
					}
					if (task == null) {
						workerThread = null;
						return;
					}
				}
				if (task.operation != null) {
					if (0 == task.delay) {
						task.operation.operate();
					} else {
						final Task delayedTask = task;
						final Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								leave(delayedTask.operation);
								timer.cancel();
							}
						}, task.delay);
					}
				}
			}
		}
		

	}
	
	/**
	 * SingleLineOperatorに渡して実行するオペレーション
	 */
	public interface Operation {
		public void operate();
	}
}

/*
 * Runs Runnables on five worker threads that start with the singleton and feed from one
 * synchronized FIFO queue. addTask drops a task equal to one already queued, releasing it if it is
 * a Task, and wakes the workers. suspend stops workers from taking new tasks until start is
 * called. cancelTask removes a queued RequestTask by id, and destroy makes each worker leave its
 * loop.
 */
package com.obtatec.aora.weather.integral;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class ThreadPool {	
	
	public static final int SYSTEM_BUSY_TASK_COUNT = 150;
	private static ThreadPool instance = null;
	private int worker_num = 5;
	private volatile boolean isSuspend = false;
	public boolean systemIsBusy = false;
	private List<Runnable> taskQueue = Collections
			.synchronizedList(new LinkedList<Runnable>());
	private PoolWorker[] workers = null;
	private static int taskCounter = 0;

	private ThreadPool() {
		workers = new PoolWorker[worker_num];

		for (int i = 0; i < workers.length; i++) {
			workers[i] = new PoolWorker(i);
		}
	}

	public static synchronized ThreadPool getInstance() {
		if (instance == null) {
			instance = new ThreadPool();
		}
		return instance;
	}

	public void start() {
		isSuspend = false;
	}

	public void suspend() {
		isSuspend = true;
	}

	public void addTask(Runnable newTask) {
		synchronized (taskQueue) {
			// contains uses equals, so for a Task this means the same package name; only queued
			// tasks count, not ones a worker has already taken.
			if(taskQueue.contains(newTask)){
				GoLogUtil.i("task in taskQueueList, return. " + newTask.toString());
				if(newTask instanceof Task){
					((Task)newTask).release();
				}
				
				return;
			}else{
				taskQueue.add(newTask);
			}
			
			taskQueue.notifyAll();
		}
	}
	public void cancelTask(int id){
		synchronized(taskQueue){
			for(Runnable task:taskQueue){
				// Only a task still in the queue can be found; the loop breaks right after remove
				// because continuing the for-each would throw ConcurrentModificationException.
				if(task instanceof RequestTask && (((RequestTask)task).softId == id)){
					((RequestTask)task).isCancel = true;
					taskQueue.remove(task);
					break;
				}
			}
		}
	}
	
	public synchronized void destroy() {
		// Each worker leaves its loop at its next isRunning check, after any task it is running
		// finishes.
		for (int i = 0; i < worker_num; i++) {
			workers[i].stopWorker();
			workers[i] = null;
		}
		workers = null;
		taskQueue.clear();
	}

	private class PoolWorker extends Thread {
		private int index = -1;
		private volatile boolean isRunning = true;
		private boolean isWaiting = true;

		public PoolWorker(int index) {
			this.index = index;
			start();
		}

		private void stopWorker() {
			isRunning = false;
		}

		private boolean isWaiting() {
			return isWaiting;
		}

		public void run() {
			while (isRunning) {
				Runnable go;
				synchronized (taskQueue) {
					// Waits in 20 ms slices, so a change to isSuspend or isRunning is noticed
					// without a notify.
					while (isRunning && (isSuspend || taskQueue.isEmpty())) {
						try {
							taskQueue.wait(20);
						} catch (InterruptedException ie) {
							GoLogUtil.e("PoolWorket", "taskQueue wait", ie);
						}
					}
					// Takes the head, so tasks start in the order they were added; null when the
					// worker is stopping.
					go = isRunning ? taskQueue.remove(0) : null;
				}
				if (go != null) {
					isWaiting = false;
					try {
						go.run();
					} catch (Exception e) {
						GoLogUtil.e("PoolWorket", "task run", e);
					}
					isWaiting = true;
				}
				// Each pass ends with a wait of up to 100 ms, which addTask's notifyAll can cut
				// short.
				try {
					synchronized (taskQueue) {
						taskQueue.wait(100);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}

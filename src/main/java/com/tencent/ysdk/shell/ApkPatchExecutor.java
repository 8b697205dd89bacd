package com.tencent.ysdk.shell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread pool that keeps a list of the tasks currently executing and, each time one starts, tells
 * every running task how many are running.
 */
public class ApkPatchExecutor extends ThreadPoolExecutor {
	/**
	 * Synchronized because beforeExecute and afterExecute run on different worker threads; a task
	 * stays in this list only between its start and its finish.
	 */
	private List runningTasks = Collections.synchronizedList(new ArrayList());
	
	/**
	 * Every running task receives the same count, taken after the newest task was added.
	 */
	private void notifyRunningCount() {
		Iterator it = new ArrayList(runningTasks).iterator();
		while (it.hasNext()) {
			PatchTask p = (PatchTask)it.next();
			p.callback.onRunningCountChanged(runningTasks.size());
		}
	}
	
	private static class NamedThreadFactory implements ThreadFactory {

        private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);
        private final ThreadGroup          group;
        private final AtomicInteger        threadNumber = new AtomicInteger(1);
        private final String               namePrefix;

        NamedThreadFactory(String name) {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup()
                    : Thread.currentThread().getThreadGroup();
            // POOL_NUMBER is shared by all factories, so each gets its own prefix; the first gives
            // threads named "pool-apkpatch1-thread-1", "pool-apkpatch1-thread-2" and so on.
            namePrefix = "pool-" + name + POOL_NUMBER.getAndIncrement() + "-thread-";
        }

        public Thread newThread(Runnable r) {
            Thread t = new Thread(group, r, namePrefix
                    + threadNumber.getAndIncrement(), 0);
            // A new thread inherits daemon status and priority from the thread that creates it;
            // both are reset so pool threads keep the JVM alive and run at normal priority whoever
            // submitted the task.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }
    }

    /**
     * Override the afterExecute method to catch any exceptions leftover after
     * the task ends.
     */
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        // An exception thrown inside a Future-based task is held by the future rather than passed
        // in as t, so the result is fetched to recover it. Removal from the running list and
        // onTaskFinished happen only on this path.
        if (r instanceof PatchTask && t == null) {
        	PatchTask p = (PatchTask)r;
        	Object o = null;
        	try {
    			o = ((Future) r).get();
    		} catch (CancellationException ce) {
    			t = ce;
    		} catch (ExecutionException ee) {
    			t = ee.getCause();
    		} catch (InterruptedException ie) {
    			t = ie;
    		}
        	// A null result with a recovered exception counts as a failure and is logged with its type.
        	if (o == null && t != null) {
        		t.printStackTrace();
        		Logger2.error("ApkPatchThreadPoolExecutor", "result == null, exception: " + t.getClass().getSimpleName());
	        }
	        // The task leaves the running list before its callback fires.
	        runningTasks.remove(p);
	        p.callback.onTaskFinished();
	        return;
        }
        Logger2.debug("ApkPatchThreadPoolExecutor", "r: " + r);
        Logger2.debug("ApkPatchThreadPoolExecutor", "t: " + t);
    }

    protected void beforeExecute(Thread t, Runnable r) {
    	super.beforeExecute(t, r);
    	// Added before notifying, so the count includes this task: with two already running, all
    	// three are told 3.
    	runningTasks.add(r);
    	// A callback error is swallowed here because an exception from beforeExecute would stop
    	// the task from running.
    	try {
			notifyRunningCount();
		} catch (Throwable th) {
		}
    }

	/**
	 * Creates a new instance of ThreadPoolExecutor with the given initial
	 * parameters and default rejected execution handler.
	 * 
	 * @param corePoolSize
	 *            the number of threads to keep in the pool, even if they are
	 *            idle, unless {@code allowCoreThreadTimeOut} is set
	 * @param maximumPoolSize
	 *            the maximum number of threads to allow in the pool
	 * @param keepAliveTime
	 *            when the number of threads is greater than the core, this is
	 *            the maximum time that excess idle threads will wait for new
	 *            tasks before terminating.
	 * @param unit
	 *            the time unit for the {@code keepAliveTime} argument
	 * @param workQueue
	 *            the queue to use for holding tasks before they are executed.
	 *            This queue will hold only the {@code Runnable} tasks submitted
	 *            by the {@code execute} method.
	 * @throws IllegalArgumentException
	 *             if {@code corePoolSize < 0} or
	 *             {@code keepAliveTime < 0} or {@code maximumPoolSize <= 0} or
	 *             {@code maximumPoolSize < corePoolSize}
	 * @throws NullPointerException
	 *             if {@code workQueue} is null
	 */
	public ApkPatchExecutor(int corePoolSize, int maximumPoolSize,
								long keepAliveTime, TimeUnit unit,
								BlockingQueue workQueue) {
		// AbortPolicy makes execute throw RejectedExecutionException when the queue is full or the
		// pool is shut down.
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, new NamedThreadFactory("apkpatch"),
				new AbortPolicy());
	}

}

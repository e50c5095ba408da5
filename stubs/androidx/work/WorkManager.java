/*
 * Stand-in for androidx.work's WorkManager: enqueue runs each worker once, in order, on one thread
 * off the main thread, and gives the worker's result as a Future.
 */
package androidx.work;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class WorkManager {
    private static WorkManager instance;
    private final Context context;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private WorkManager(Context context) {
        this.context = context;
    }

    public static synchronized WorkManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new WorkManager(context.getApplicationContext());
        }
        return instance;
    }

    public Future<ListenableWorker.Result> enqueue(OneTimeWorkRequest request) {
        return executor.submit(() -> {
            Worker worker = (Worker) request.workerClass
                    .getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(context, new WorkerParameters(request.inputData));
            return worker.doWork();
        });
    }
}

/*
 * WorkManager worker that does no work: doWork returns success immediately, so any request that
 * runs it completes at once with no output data.
 */
package br.com.bb.android.carteirabb;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class CustomWorker extends Worker {

    public CustomWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public ListenableWorker.Result doWork() {
        return ListenableWorker.Result.success();
    }
}

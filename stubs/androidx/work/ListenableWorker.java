/* Stand-in for androidx.work's ListenableWorker (androidx.work is served only as an Android AAR). */
package androidx.work;

import android.content.Context;

public abstract class ListenableWorker {
    private final Context appContext;
    private final WorkerParameters workerParams;

    public ListenableWorker(Context appContext, WorkerParameters workerParams) {
        this.appContext = appContext;
        this.workerParams = workerParams;
    }

    public final Context getApplicationContext() {
        return appContext;
    }

    public final Data getInputData() {
        return workerParams.getInputData();
    }

    public static final class Result {
        private static final Result SUCCESS = new Result("SUCCESS");
        private static final Result FAILURE = new Result("FAILURE");
        private final String name;

        private Result(String name) {
            this.name = name;
        }

        /**
         * Returns one shared instance with no output data; androidx.work's Success carries output
         * data and compares by it.
         */
        public static Result success() {
            return SUCCESS;
        }

        public static Result failure() {
            return FAILURE;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}

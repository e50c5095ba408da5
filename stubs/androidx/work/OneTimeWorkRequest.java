/* Stand-in for androidx.work's OneTimeWorkRequest: a worker class to run once with its input. */
package androidx.work;

public final class OneTimeWorkRequest {
    final Class<? extends ListenableWorker> workerClass;
    final Data inputData;

    private OneTimeWorkRequest(Builder builder) {
        this.workerClass = builder.workerClass;
        this.inputData = builder.inputData;
    }

    public static final class Builder {
        private final Class<? extends ListenableWorker> workerClass;
        private Data inputData = new Data.Builder().build();

        public Builder(Class<? extends ListenableWorker> workerClass) {
            this.workerClass = workerClass;
        }

        /**
         * Drops the tag, which androidx.work keeps on the request.
         */
        public Builder addTag(String tag) {
            return this;
        }

        public Builder setInputData(Data inputData) {
            this.inputData = inputData;
            return this;
        }

        /**
         * Drops the constraints, which androidx.work stores and enforces.
         */
        public Builder setConstraints(Constraints constraints) {
            return this;
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(this);
        }
    }
}

/*
 * Reporter contract with a start step and a report call that takes an ErrorInfo.
 */
package br.com.bb.gcs.sdk;

public interface ErrorReporter {
    void start();

    void report(ErrorInfo errorInfo);
}

/*
 * Checked exception carrying a Status and optional trailing Metadata, whose message and cause both
 * come from the status; callers inside the package can skip stack-trace capture.
 */
package app.store;

public class StatusException extends Exception {

  private final Status status;
  private final Metadata trailers;

  public StatusException(Status status) {
    this(status, null);
  }

  public StatusException(Status status, Metadata trailers) {
    this(status, trailers, true);
  }

  StatusException(Status status, Metadata trailers, boolean shouldFillInStackTrace) {
    super(Status.formatMessage(status), status.getCause());
    this.status = status;
    this.trailers = trailers;
    this.includeStackTrace = shouldFillInStackTrace;
    // Throwable's constructor already invoked the override while the flag was still false, so no
    // trace was taken then; this call captures the trace only when requested.
    fillInStackTrace();
  }

  private final boolean includeStackTrace;

  public final Status getStatus() {
    return status;
  }

  public final Metadata getTrailers() {
    return trailers;
  }

  @Override
  public synchronized Throwable fillInStackTrace() {
    return includeStackTrace ? super.fillInStackTrace() : this;
  }
}

/*
 * classify maps the media3 error code to one ErrorType. Only a bad HTTP status needs more than the
 * code, and getHttpCode walks the cause chain to find the response status. A null error, or any
 * code not listed, gives OTHER.
 */
package playback;

import androidx.media3.common.PlaybackException;
import androidx.media3.datasource.HttpDataSource;

/** Sorts a playback error into the kinds Pro_PlayerActivity routes: fail over, retry or jump to the live edge. */
public class ErrorClassifier {

    public enum ErrorType { HTTP_DEAD_LINK, HTTP_ERROR, NETWORK, DECODER, MEDIA_CORRUPT, BEHIND_LIVE_WINDOW, OTHER }

    public static ErrorType classify(PlaybackException error) {
        if (error == null) return ErrorType.OTHER;
        switch (error.errorCode) {
            case PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW:
                return ErrorType.BEHIND_LIVE_WINDOW;
            // A file-not-found IO error counts as a dead link without looking for a status.
            case PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND:
                return ErrorType.HTTP_DEAD_LINK;
            case PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS: {
                int code = getHttpCode(error);
                // Only 404 and 410 count as a dead link; a 403 or 500, or 0 when no status is
                // found, gives HTTP_ERROR.
                return code == 404 || code == 410 ? ErrorType.HTTP_DEAD_LINK : ErrorType.HTTP_ERROR;
            }
            case PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED:
            case PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT:
            case PlaybackException.ERROR_CODE_TIMEOUT:
                return ErrorType.NETWORK;
            case PlaybackException.ERROR_CODE_DECODER_INIT_FAILED:
            case PlaybackException.ERROR_CODE_DECODER_QUERY_FAILED:
            case PlaybackException.ERROR_CODE_DECODING_FAILED:
            case PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES:
            case PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED:
                return ErrorType.DECODER;
            case PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED:
            case PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED:
            case PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED:
            case PlaybackException.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED:
                return ErrorType.MEDIA_CORRUPT;
            default:
                return ErrorType.OTHER;
        }
    }

    /** The HTTP status behind the error, 0 when it is not an HTTP status error. */
    public static int getHttpCode(PlaybackException error) {
        // Starts at the error itself and follows getCause, so a wrapped
        // InvalidResponseCodeException is found at any depth, and the first one found wins.
        for (Throwable t = error; t != null; t = t.getCause()) {
            if (t instanceof HttpDataSource.InvalidResponseCodeException) {
                return ((HttpDataSource.InvalidResponseCodeException) t).responseCode;
            }
        }
        return 0;
    }
}

package pelvarix;

import com.vpon.ads.VponAdRequest;

/**
 * Receives the result of an ad load: the loaded value or the error code.
 */
public interface AdLoader<T> {
    interface AdLoadListener {}

    void onSuccess(T result);
    void onError(VponAdRequest.VponErrorCode errorCode);
}

package com.ralrilin.lazy;

import java.io.IOException;
import java.util.Random;

import app.logging2.Logger;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Interceptor retrying requests on errors
 */
public class RetryInterceptor implements Interceptor {

    /**
     * Bounds the loop only. One extra call may follow, so there can be up to maxRetries + 1
     * requests. With 0 the loop is skipped and only the extra call runs.
     */
    private final int maxRetries;
    /**
     * Never reset and shared by all requests through this interceptor. 429 delays keep growing
     * across requests, and the base is read once.
     */
    private int lastRetryDelay = 0;
    private Double backoffBase = null;

    public RetryInterceptor(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    /*
        Public methods
     */

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        final Request request = chain.request();
        final String requestUrl = request.url().toString();
        Response response = null;

        // Retry requests in loop, unless quota overused
        // override logic for Status update if forced update posted immediately
        boolean isStatusRequest = isStatusRequest(request);
        // Status requests with no quota left skip the loop, and the extra call below then makes a
        // single attempt.
        if(!isStatusRequest || isQuotaAvailable()) {
            // shouldRetry(null) is true, so the first attempt always runs when maxRetries > 0.
            for (int i = 0; shouldRetry(response) && i < this.maxRetries; i++) {
                Logger.debug("RetryInterceptor", "request ID: " + chain.hashCode() + ", intercept: attempt(" + (i + 1) + "/" + this.maxRetries + "): " + requestUrl);
                try {
                    if (response != null) {
                        response.close();
                    }
                    response = chain.proceed(chain.request());
                    Logger.debug("RetryInterceptor", "request ID: " + chain.hashCode() + ", intercept: response(" + (i + 1) + "/" + this.maxRetries + "): HTTP " + response.code() + ", " + response.request().method() + ": " + requestUrl);
                } catch (IOException e) {
                    Logger.debug("RetryInterceptor", "request ID: " + chain.hashCode() + ", intercept: response(" + (i + 1) + "/" + this.maxRetries + "): " + e + ": " + requestUrl);
                    // Rethrown only on the last attempt with no earlier response. Otherwise the
                    // previous, already closed, response is kept and the loop goes on.
                    if (i + 1 == this.maxRetries && response == null) {
                        throw e;
                    }
                }

                // After the first attempt, a heartbeat recorded within 17 s ends the loop after
                // this pass.
                if (isStatusRequest && i > 0 && isHeartbeatFresh()) {
                    Logger.info("RetryInterceptor", "request ID: " + chain.hashCode() + ", suspending retry for this status update. Forced heartbeat arrived.");
                    i = maxRetries - 1;
                }

                if (response != null && response.isSuccessful() || i+1 > maxRetries) {
                    continue;
                }

                try {
                    if (shouldRetry(response)) {
                        // Capped at 60 s. A null response passes -1, which computeDelay returns
                        // unchanged, so there is no sleep.
                        int timeouts = Math.min(computeDelay((response != null) ? response.code(): -1, i + 1), 60000);
                        if(timeouts > 0) {
                            Logger.debug("RetryInterceptor", "request ID: " + chain.hashCode() + ", Waiting for " + timeouts + "ms before retrying");
                            Thread.sleep(timeouts);
                        }
                        // retry
                    } else {
                        Logger.debug("RetryInterceptor", "Not retrying this request");
                        break;
                    }
                } catch (InterruptedException interruptedException) {
                    // An interrupt ends the retries; the flag is restored and the last response
                    // is returned.
                    Logger.errorWithThrowable("RetryInterceptor", "request ID: " + chain.hashCode() + ", Failed to sleep before the next retry", interruptedException);
                    Thread.currentThread().interrupt();
                    return response;
                }
            }
        }

        // Making single extra call if the response still calls for a retry
        if (shouldRetry(response)) {
            Logger.debug("RetryInterceptor", "request ID: " + chain.hashCode() + ", intercept: attempt(Default Call): " + requestUrl);
            try {
                // Exceptions from this final call always propagate.
                if (response != null) {
                    response.close();
                }
                response = chain.proceed(chain.request());
                Logger.debug("RetryInterceptor", "request ID: " + chain.hashCode() + ", intercept: response(Default Call): HTTP " + response.code() + ", " + response.request().method() + ": " + requestUrl);
            } catch (IOException e) {
                Logger.debug("RetryInterceptor", "request ID: " + chain.hashCode() + ", intercept: response(Default Call): " + e + ": " + requestUrl);
                throw e;
            }
        }

        return response;
    }

    /**
     * Determine if repeated request is advised
     * @param lastResponse that should be checked if a retry attempt expedient
     * @return true if request should be repeated
     */
    public boolean shouldRetry(Response lastResponse) {
        // No response yet means retry. When lastResponse.isSuccessful() is true there is never a retry;
        // otherwise only the codes in isRetryableCode are retried.
        final boolean haveNotTried = (lastResponse == null || !lastResponse.isSuccessful());

        if (!haveNotTried) {
            return false;
        }
        else if (lastResponse != null) {
            return isRetryableCode(lastResponse.code());
        } else {
            return true;
        }
    }

    /**
     * Estimates daily quota
     * @return true if there are still some queries left for today
     */
    public boolean isQuotaAvailable() {
        // This compares the profile's count against its quota; nothing here increments the count.
        return HttpClientFactory.getDeviceProfile().getRequestCount() < HttpClientFactory.getDeviceProfile().getRequestQuota();
    }

    /**
     * Exponential backoff for server failures, using the base received from the device profile,
     * and a growing delay for rate limited requests
     * @param code for retry policy basing on server response
     * @param retryAttempt ordinal number of current unsuccessful response
     * @return delay in milliseconds at which another retry attempt is expedient
     */
    public synchronized int computeDelay(int code, int retryAttempt) {
        final Random jitter = new Random();
        // Generating the random delay
        final int jitterMs = (jitter.nextInt(2) + 1) * 1000 + jitter.nextInt(1000);

        // Discover backoff base from API the first time the failure received
        if (getBackoffBase() == null) {
            // The base is read from the profile only on the first 5xx and kept for this
            // interceptor's lifetime.
            switch (code) {
                case 500:
                case 501:
                case 502:
                case 503:
                case 504:
                setBackoffBase(HttpClientFactory.getDeviceProfile().getBackoffBase());
            }
        }

        switch (code) {
            case 429:
                final int linearBackoffMs = getLastRetryDelay() + 30000 + jitterMs;
                setLastRetryDelay(linearBackoffMs);
                return linearBackoffMs;
            case 500:
            case 501:
            case 502:
            case 503:
            case 504:
                final double exponentialBackoffMs = Math.pow(getBackoffBase(), retryAttempt);
                return (int) (1000*exponentialBackoffMs) + jitterMs;
        }

        return code;
    }

    private Double getBackoffBase() {
        return backoffBase;
    }

    private void setBackoffBase(double backoffBase) {
        this.backoffBase = backoffBase;
    }

    private int getLastRetryDelay() {
        return lastRetryDelay;
    }

    private void setLastRetryDelay(int lastRetryDelay) {
        this.lastRetryDelay = lastRetryDelay;
    }

    public boolean isStatusRequest(Request request) {
        RequestTag tag = request.tag(RequestTag.class);
        return (RequestTag.DEVICE_STATUS == tag);
    }

    public boolean isHeartbeatFresh() {
        // The window includes the 16999 ms boundary.
        return System.currentTimeMillis() - HeartbeatState.lastHeartbeatMillis <= 16999;
    }

    /**
     * Only 429 and 500–504 are retried; every other code, including other 5xx, is final.
     */
    public boolean isRetryableCode(int code) {
        switch (code) {
            // Server Failures
            case 500:
            case 501:
            case 502:
            case 503:
            case 504:
            // Quota
            case 429:
                return true;
            default:
                return false;
        }
    }
}

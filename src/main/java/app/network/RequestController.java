/*
 * Runs a single server request at a time, identified by a key, and passes its parsed result to one
 * ResultCallback. prepareRequest cancels any current request and creates a new one in INIT.
 * start(), or proceed() while in INIT, executes it through RequestManager. The request becomes
 * FINISHED either when RequestManager's listener fires or straight away when execution fails. In
 * both cases the stored callback is notified, and proceed() on a FINISHED request delivers the
 * same result again.
 */
package app.network;

import app.logging.Logger;
import response.PortalResult;
import app.request.RequestManager;
import results.ParsedResult;

public class RequestController {
    private AbstractRequest currentRequest;
    private ResultCallback callback;
    /**
     * Taken once from RequestManager.getInstance(), and used for executing and cancelling requests
     * by key.
     */
    private RequestManager requestManager = RequestManager.getInstance();

    private void cancelRequest(final AbstractRequest request) {
        if (request != null) {
            request.cancel();
        }
    }

    /**
     * A missing request counts as finished, so isRunning() is false after reset() or before any
     * prepareRequest().
     */
    private boolean isFinished(final AbstractRequest request) {
        if (request != null) {
            return RequestStatus.FINISHED.equals(request.status);
        }
        return true;
    }

    private void advance(final AbstractRequest request) {
        if (request != null) {
            request.advance();
        }
    }

    public boolean isRunning() {
        return !isFinished(currentRequest);
    }

    // リクエストの停止
    public void reset() {
        // リクエスト中ならキャンセルする
        cancelRequest(currentRequest);

        currentRequest = null;
    }

    // リクエストの開始
    public boolean start() {
        // Starts the current request whatever its status, so calling this twice executes the key
        // twice.
        if (currentRequest != null) {
            currentRequest.start();
            return true;
        }
        return false;
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public void prepareRequest(String key) {
        // 現在のリクエストをキャンセルする
        if (currentRequest != null) {
            // Cancelling does not change the old request's status. The reference to it is simply
            // dropped.
            currentRequest.cancel();
        }

        // リクエストを作成
        currentRequest = new ServerRequest(key);
    }

    public void proceed() {
        // リクエストを進める
        advance(currentRequest);
    }

    private abstract class AbstractRequest {

        Object result;
        RequestStatus status = RequestStatus.INIT;
        String key;

        AbstractRequest(final String key) {
            this.key = key;
        }

        protected void notifyCallback(final ResultCallback callback) {
            // リザルトを通知する
            // リザルトを受け取るオブジェクトがいれば
            if (callback != null) {
                deliver(callback);
            }
        }

        /**
         * INIT starts the request, and FINISHED re-delivers the stored result. REQUESTING does
         * nothing, because the listener will deliver when the response arrives.
         */
        protected void advance() {
            if (RequestStatus.INIT.equals(status)) {
                start();
            } else if (RequestStatus.FINISHED.equals(status)) {
                notifyCallback(callback);
            }
        }

        abstract void deliver(final ResultCallback callback);

        abstract void cancel();

        abstract void start();

    }

    private class ServerRequest extends AbstractRequest {

        /**
         * The listener expects a ParsedResult. Anything else makes the cast throw before the
         * status changes.
         */
        private results.ResultCallback listener = new results.ResultCallback() {
            @Override
            public void accept(Object result) {
                handleResult((ParsedResult) result);
            }

            public void handleResult(ParsedResult result) {
                // The status is set to FINISHED and the result stored before notifying, so a
                // callback that calls isRunning or proceed sees the finished state.
                status = RequestStatus.FINISHED;
                ServerRequest.this.result = result;
                // Reads the controller's callback field at this moment, so a callback set after
                // start() still receives the result.
                notifyCallback(callback);
            }
        };

        ServerRequest(String key) {
            super(key);
        }

        @Override
        void cancel() {
            requestManager.cancel(key);
        }

        @Override
        void deliver(final ResultCallback callback) {
            callback.onResult((ParsedResult) result);
        }

        @Override
        void start() {
            // On failure the request is FINISHED with an error result, which a later proceed()
            // delivers again.
            final boolean result = requestManager.execute(key, listener);
            // False means RequestManager did not accept the request, so no listener call will
            // follow.
            if (result) {
                Logger.info("request succeeded : " + key);
                status = RequestStatus.REQUESTING;
            } else {
                Logger.info("request failed : " + key);

                // エラーにする
                status = RequestStatus.FINISHED;
                // The error result is built from a PortalResult with status NON.
                this.result = new ParsedResult(new PortalResult(PortalResult.ResponseStatus.NON));
                notifyCallback(callback);
            }
        }
    }

    public enum RequestStatus {
        INIT,        // リクエスト初期化
        REQUESTING,  // リクエスト開始
        FINISHED,   // 完了
    }

    // 結果提供
    public interface ResultCallback {
        void onResult(ParsedResult result);
    }
}

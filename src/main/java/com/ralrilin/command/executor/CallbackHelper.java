/*
 * Static shortcuts for reporting executor results through an AbstractExecuter.Callback.
 * failWithMessage calls onFailure directly with a wrapped Exception, while postFailure and
 * postSuccess hand the call to callback.post. runOnMain passes its runnable to
 * ExecutorUtils.runDefault.
 */
package com.ralrilin.command.executor;

import com.ralrilin.elrarex.utils.ExecutorUtils;

public final class CallbackHelper {

    public static void runOnMain(AbstractExecuter.Callback callback, Runnable runnable) {
        ExecutorUtils.runDefault(runnable);
    }

    public static void failWithMessage(AbstractExecuter.Callback callback, String message) {
        callback.onFailure(new Exception(message));
    }

    public static void postFailure(AbstractExecuter.Callback callback, String message) {
        callback.post(() -> callback.onFailure(message));
    }

    public static void postSuccess(AbstractExecuter.Callback callback) {
        callback.post(callback::onSuccess);
    }
}

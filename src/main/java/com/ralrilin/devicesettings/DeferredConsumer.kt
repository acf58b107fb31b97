/*
 * Each value the Rx stream emits is handed to ExecutorUtils.runDefault, where it and the fixed
 * PathStatus build and run the downloader's deferred runnable.
 */
package com.ralrilin.devicesettings

import com.ralrilin.elrarex.models.PathStatus
import com.ralrilin.elrarex.utils.ExecutorUtils
import io.reactivex.rxjava3.functions.Consumer

class DeferredConsumer<T>(private val contentDownloader: ContentDownloader, private val status: PathStatus) :
  Consumer<Any> {

  inner class DeferredTask(private val value: Any):Runnable{
    override fun run() {
      contentDownloader.createDeferredRunnable(value, status).run()
    }
  }

  override fun accept(value: Any) {
    ExecutorUtils.runDefault(DeferredTask(value))
  }
}

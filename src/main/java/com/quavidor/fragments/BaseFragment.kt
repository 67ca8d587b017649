package com.quavidor.fragments

import android.support.v4.app.Fragment
import android.view.View
import android.widget.ProgressBar

import com.quavidor.activity.post

/**
 * Base of the fragments that ask the server: the progress bar and the requests, whose replies come
 * back to onResponseHandler by request code as in BaseActivity.
 */
abstract class BaseFragment : Fragment() {

    private var progressBar: ProgressBar? = null

    fun setupProgressBar(progressBar: ProgressBar) {
        this.progressBar = progressBar
        progressBar.visibility = View.GONE
    }

    fun showProgress() {
        progressBar?.visibility = View.VISIBLE
    }

    fun execute(request: String, requestCode: Int) {
        post(activity!!, request, progressBar, { onResponseHandler(it, requestCode) }, ::onErrorHandler)
    }

    abstract fun onResponseHandler(response: String, requestCode: Int)

    abstract fun onErrorHandler(err: Throwable)
}

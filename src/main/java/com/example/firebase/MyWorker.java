/*
 * WorkManager worker that only logs a message and reports success, with no retry or failure path.
 */
package com.example.firebase;

import android.content.Context;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class MyWorker extends Worker {

    public MyWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public ListenableWorker.Result doWork() {

        Log.d("MyWorker", "Performing long running task in scheduled job");

        return ListenableWorker.Result.success();
    }

}

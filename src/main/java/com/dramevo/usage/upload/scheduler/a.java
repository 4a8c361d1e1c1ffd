package com.dramevo.usage.upload.scheduler;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dramevo.usage.upload.UsageUploadWorker;

/** The usage SDK's upload scheduler, under the name its host screens call it ({@code a.b(context)}). */
public final class a {
    private a() {
    }

    /** Queues the upload of the recorded usage (one at a time). */
    public static void b(@NonNull Context context) {
        UsageUploadWorker.schedule(context);
    }
}

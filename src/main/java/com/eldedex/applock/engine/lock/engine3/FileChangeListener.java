/*
 * Loads an image file handed back by the image loader into the service's app icon view with Glide,
 * using the app's icon request options.
 */
package com.eldedex.applock.engine.lock.engine3;

import com.bumptech.glide.RequestManager;

import java.io.File;

import unnamed.AppSettings;
import unnamed.ImageFileLoader;

public class FileChangeListener implements ImageFileLoader.Callback {

    public final LockService service;

    public FileChangeListener(LockService boundService) {
        super();
        service = boundService;
    }

    @Override
    public void onLoaded(File resultFile) {
        // Both the icon view and the request manager must be non-null; otherwise the loaded file
        // is ignored.
        if (LockService.getAppIconView(service) != null) {
            RequestManager glide = LockService.getRequestManagerFor(service);
            if (glide != null)
                glide.load(resultFile)
                        .apply(AppSettings.getIconRequestOptions())
                        .into(LockService.getAppIconView(service));
        }
    }
}

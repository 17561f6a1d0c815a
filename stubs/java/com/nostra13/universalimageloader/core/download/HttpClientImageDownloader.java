// Stand-in: no served universal-image-loader has this one-argument form. It downloads through the
// library's own BaseImageDownloader (http, https, file, content, assets and drawable uris).
package com.nostra13.universalimageloader.core.download;

import android.content.Context;

public class HttpClientImageDownloader extends BaseImageDownloader {

    /**
     * Takes no HttpClient; downloads go through BaseImageDownloader.
     */
    public HttpClientImageDownloader(Context context) {
        super(context);
    }
}

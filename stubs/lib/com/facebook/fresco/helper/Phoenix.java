// Stand-in for fresco-helper (com.facebook.fresco.helper): only the members this app calls.
package com.facebook.fresco.helper;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.nativeloader.NativeLoader;
import com.facebook.soloader.nativeloader.SystemDelegate;

import java.io.File;

public final class Phoenix {

    private Phoenix() {
    }

    /**
     * Initialises Fresco with its native code turned off (Java memory chunks, Java transcoder,
     * platform decoders), so it runs the same on a device and on a JVM without native libraries.
     */
    public static void init(Context context) {
        Context appContext = context.getApplicationContext();
        // Loader set before Fresco looks for SoLoader, so no native library is ever unpacked.
        NativeLoader.initIfUninitialized(new SystemDelegate());
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(appContext)
                .setDownsampleEnabled(true)
                .experiment().setNativeCodeDisabled(true)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .build();
        Fresco.initialize(appContext, config, null, false);
    }

    public static Builder with(SimpleDraweeView view) {
        return new Builder(view);
    }

    public static final class Builder {
        private final SimpleDraweeView view;

        Builder(SimpleDraweeView view) {
            this.view = view;
        }

        /** A URL with a scheme (http, file, res...) as is, a bare path as a file; empty clears. */
        public void load(String url) {
            Uri uri = null;
            if (!TextUtils.isEmpty(url)) {
                uri = url.contains("://") ? Uri.parse(url) : Uri.fromFile(new File(url));
            }
            view.setImageURI(uri);
        }
    }
}

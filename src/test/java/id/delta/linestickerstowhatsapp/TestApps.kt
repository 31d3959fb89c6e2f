package id.delta.linestickerstowhatsapp

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.MemoryChunkType
import com.facebook.soloader.SoLoader
import id.delta.linestickerstowhatsapp.activities.Apps

/**
 * Host set-up only: the app's Apps with SoLoader in test mode and a Java-only Fresco pipeline, as
 * Robolectric has no native libraries for Fresco.
 */
class TestApps : Apps() {
    override fun onCreate() {
        SoLoader.setInTestMode()
        super.onCreate()
        Fresco.initialize(
            this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build()
        )
    }
}

package id.delta.linestickerstowhatsapp

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.MemoryChunkType
import com.facebook.soloader.SoLoader
import id.delta.linestickerstowhatsapp.activities.Apps
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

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

/** Host set-up: the framework's own getBitmap (Robolectric's answers a blank 100x100),
 * set for every run in robolectric.properties. */
@Implements(MediaStore.Images.Media::class)
class RealGetBitmap {
    companion object {
        @JvmStatic @Implementation
        fun getBitmap(cr: ContentResolver, url: Uri): Bitmap? = cr.openInputStream(url)!!.use { BitmapFactory.decodeStream(it) }
    }
}

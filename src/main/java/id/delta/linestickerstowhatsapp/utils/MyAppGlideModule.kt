/*
 * Empty AppGlideModule subclass so Glide's annotation processor generates the app's Glide API.
 */
package id.delta.linestickerstowhatsapp.utils

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class MyAppGlideModule : AppGlideModule()

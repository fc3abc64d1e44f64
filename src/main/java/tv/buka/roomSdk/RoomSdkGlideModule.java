package tv.buka.roomSdk;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide's annotation processor generates tv.buka.roomSdk.GlideApp from this module.
 */
@GlideModule
public final class RoomSdkGlideModule extends AppGlideModule {
}

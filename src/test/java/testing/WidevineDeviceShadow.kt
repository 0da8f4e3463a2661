/*
 * Under Robolectric, replaces MediaDrm for the tests that name this shadow, so that setting up DRM
 * playback gets a session and a key request. The fields of the key request are set by reflection
 * because KeyRequest offers no public constructor.
 */
package testing

import android.media.MediaDrm
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers

/**
 * Stand-in for the device's Widevine module, which Robolectric does not have: a session opens and a
 * key request is made of the content's init data, so the licence request leaves for the licence
 * server. No key is ever loaded.
 */
@Implements(MediaDrm::class)
class WidevineDeviceShadow {
    @Implementation
    fun openSession(): ByteArray = byteArrayOf(1)

    @Implementation
    fun getKeyRequest(scope: ByteArray, init: ByteArray?, mimeType: String?, keyType: Int, optionalParameters: HashMap<String, String>?): MediaDrm.KeyRequest =
        ReflectionHelpers.callConstructor(MediaDrm.KeyRequest::class.java).also {
            ReflectionHelpers.setField(it, "mData", init)
            // An empty default URL means the content names no licence server of its own.
            ReflectionHelpers.setField(it, "mDefaultUrl", "")
            ReflectionHelpers.setField(it, "mRequestType", MediaDrm.KeyRequest.REQUEST_TYPE_INITIAL)
        }
}

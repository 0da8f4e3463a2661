/*
 * Assigns media kinds distinct power-of-two integer codes.
 */
package com.fennobex.encriptaAnalytics

enum class MediaType(val rawValue: Int) {
    BOX(1),
    VOLUME(2),
    EPISODE(4),
    FILME(8);
}

/*
 * Pairs each app's short name with its Android package name, the identifier the platform uses to
 * look up an installed app.
 */
package br.com.evvonex.android.specifics.common

enum class DetectAppsType(val appName: String, val packageName: String) {
    GLOBOPLAY("globoplay", "com.globo.globotv"),
    LOOKE("looke", "br.com.fennobex.looke"),
    NETFLIX("netflix", "com.netflix.mediaclient"),
    PRIMEVIDEO("primevideo", "com.amazon.avod.thirdpartyclient"),
    UNIVERVIDEO("univervideo", "org.universal.univer"),
    PLAYPLUS("playPlus", "com.mobilus.recordplay");
}

package com.fennobex.externPlayer.models

/**
 * An audio or subtitle track offered to the user: name is what the dialogs show, value the
 * language tag handed to the track selector (null for "None").
 */
class AudioOrSubtitleOption(val name: String, val value: String?)

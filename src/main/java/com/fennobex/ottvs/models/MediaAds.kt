/*
 * An empty model class that declares no fields or members.
 */
package com.fennobex.ottvs.models

class MediaAds

package com.dramevo.glidesupport.data

/** A website whose preview (title and image) is wanted; without [usePreviewImage] only its favicon. */
data class GlideWebsite(val url: String, val usePreviewImage: Boolean)

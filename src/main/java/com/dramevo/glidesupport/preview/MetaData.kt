package com.dramevo.glidesupport.preview

/** The preview of a website as far as it was found: its title and an image address. */
data class MetaData(var title: String?, var imageUrl: String?)

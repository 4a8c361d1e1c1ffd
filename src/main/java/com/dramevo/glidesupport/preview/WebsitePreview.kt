/*
 * Builds a link preview (title and image URL) for a GlideWebsite by downloading its page with
 * Jsoup and reading HTML metadata. getPreview drives updateMetaData, which fills only the fields
 * of the shared MetaData instance that are still empty. A second fetch with another user agent can
 * therefore add missing values but never overwrite earlier ones. getTitle and getImageUrl each
 * walk a fixed fallback order of tags, and getFavIcon supplies the last-resort image.
 */
package com.dramevo.glidesupport.preview

import android.webkit.URLUtil
import com.dramevo.glidesupport.data.GlideWebsite
import java.net.URI
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

class WebsitePreview(private val glideWebsite: GlideWebsite,
                     private val metaData: MetaData = MetaData(null, null)) {

    private val websiteUrl get() = glideWebsite.url

    /**
     * Only builds a favicon-service URL from the raw site URL, with no network request: one
     * service for URLs containing any of the three listed domains, the other service otherwise.
     */
    private fun getFavIcon(): String {
        val exceptions = arrayOf("android.com", "github.com", "google.com")
        return if (exceptions.any { websiteUrl.contains(it) }) {
            "https://api.faviconkit.com/$websiteUrl/96"
        } else {
            "https://www.google.com/s2/favicons?sz=96&domain_url=$websiteUrl"
        }
    }

    /**
     * The first non-empty result wins, in this order: og:image, image_src, apple-touch-icon, icon,
     * then the favicon URL. A selector with no match gives an empty attribute, which
     * resolveImageUrl turns into null.
     */
    private fun getImageUrl(document: Document): String? {
        var imageUrl: String? = null
        try {
            // OG-Meta-Image
            imageUrl = resolveImageUrl(
                websiteUrl,
                document.select("meta[property=og:image]").attr("content")
            )
            // IMAGE_SRC
            if (imageUrl.isNullOrEmpty()) {
                imageUrl =
                    resolveImageUrl(
                        websiteUrl,
                        document.select("link[rel=image_src]").attr("href")
                    )
            }
            // Apple-Icon
            if (imageUrl.isNullOrEmpty()) {
                imageUrl = resolveImageUrl(
                    websiteUrl,
                    document.select("link[rel=apple-touch-icon]")
                        .attr("href")
                )
            }
            // Icon
            if (imageUrl.isNullOrEmpty()) {
                imageUrl = resolveImageUrl(
                    websiteUrl,
                    document.select("link[rel=icon]").attr("href")
                )
            }
            if (imageUrl.isNullOrEmpty()) {
                imageUrl = getFavIcon()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return imageUrl
    }

    private fun getTitle(document: Document): String? {
        var metaTitle: String? = null
        try {
            document.select("meta[property=og:title]").attr("content")

            // Page Title
            metaTitle = document.title()

            // Apple Web App Title
            if (metaTitle.isNullOrEmpty()) {
                val m = document.getElementsByTag("meta")
                for (meta in m) {
                    try {
                        val metaValue = meta.attr("content")
                        val metaName = meta.attr("name")
                        if ("apple-mobile-web-app-title" == metaName) {
                            metaTitle = metaValue
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return metaTitle
    }

    /**
     * Absolute URLs pass through unchanged. Others are resolved against the page URL: with a base
     * path of /a/b, the part /img.png becomes /img.png on the same host, and img.png becomes
     * /a/img.png. Empty input or a malformed URI yields null.
     */
    @Suppress("SameParameterValue")
    private fun resolveImageUrl(baseUrl: String, part: String?): String? {
        if (!part.isNullOrEmpty()) {
            if (URLUtil.isValidUrl(part)) {
                return part
            } else {
                try {
                    val base = URI(baseUrl)
                    val resolve = base.resolve(part)
                    return resolve.toString()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return null
    }

    private fun updateMetaData(userAgentString: String?): MetaData {
        try {
            // The fetch blocks the calling thread, with a 10-second timeout. Any failure,
            // including HTTP errors, is caught, and the MetaData comes back unchanged.
            var doc = Jsoup.connect(websiteUrl).timeout(10 * 1000)
            if (userAgentString != null)
                doc = doc.userAgent(userAgentString)
            val document = doc.get()
            // Fields that are already set stay as they are, whether a previous call filled them or
            // the constructor passed them in.
            if (metaData.title.isNullOrEmpty()) {
                metaData.title = getTitle(document)
            }
            if (metaData.imageUrl.isNullOrEmpty()) {
                metaData.imageUrl = getImageUrl(document)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return metaData
    }

    fun getPreview(): MetaData {
        // With previews off, no page is fetched and only the favicon URL is set.
        if (glideWebsite.usePreviewImage) {
            // try to load without user agent
            updateMetaData(null)
            if (!metaData.title.isNullOrEmpty()) {
                if (metaData.imageUrl.isNullOrEmpty()) {
                    updateMetaData(
                        "Mozilla/5.0 (Linux; Android 5.1.1; Nexus 5 " +
                                "Build/LMY48B; wv) AppleWebKit/537.36 (KHTML, like Gecko) " +
                                "Version/4.0 Chrome/43.0.2357.65 Mobile Safari/537.36"
                    )
                }
            } else {
                updateMetaData(
                    "Mozilla/5.0 (Linux; Android 5.1.1; Nexus 5 " +
                            "Build/LMY48B; wv) AppleWebKit/537.36 (KHTML, like Gecko) " +
                            "Version/4.0 Chrome/43.0.2357.65 Mobile Safari/537.36"
                )
            }
        } else {
            metaData.imageUrl = getFavIcon()
        }
        return metaData
    }
}

/*
 * Turns XML text into StationXmlItem values in a single pull-parser pass. Namespace processing
 * lets normalizeName rebuild prefixed names, so both geo:lat and plain lat tags match. Text is
 * added to the buffer for the current tag, and the buffers reset at each entry start. At each
 * entry end, an item is emitted if a title and parseable latitude and longitude exist.
 */
package com.sellenor.PMRMadrid.data.network

import android.util.Xml
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser

class StationsXmlParser {
    fun parse(xmlContent: String): List<StationXmlItem> {
        val parser = Xml.newPullParser().apply {
            setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
            setInput(StringReader(xmlContent))
        }

        val stations = mutableListOf<StationXmlItem>()
        var inEntry = false
        var pointText = ""
        var latText = ""
        var lonText = ""
        var titleText = ""
        var currentTag = ""

        var eventType = parser.eventType
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    currentTag = normalizeName(parser)
                    if (currentTag == "entry") {
                        inEntry = true
                        pointText = ""
                        latText = ""
                        lonText = ""
                        titleText = ""
                    }
                }

                XmlPullParser.TEXT -> {
                    // Whitespace-only text between tags trims to empty and is skipped, and text
                    // split over several events is joined.
                    val text = parser.text?.trim().orEmpty()
                    if (text.isNotEmpty()) {
                        when (currentTag) {
                            "georss:point", "point" -> pointText += text
                            "geo:lat", "lat" -> latText += text
                            "geo:long", "long" -> lonText += text
                            "title" -> {
                                // Only titles inside an entry count, so a title outside the
                                // entries is ignored.
                                if (inEntry) {
                                    titleText += text
                                }
                            }
                        }
                    }
                }

                XmlPullParser.END_TAG -> {
                    if (normalizeName(parser) == "entry") {
                        inEntry = false
                        val resolvedLat = latText.toDoubleOrNull()
                        val resolvedLon = lonText.toDoubleOrNull()
                        // Entries without a title or with unparseable coordinates are dropped
                        // silently; for example, lat "40.4" with long "abc" gives no item.
                        if (titleText.isNotBlank() && resolvedLat != null && resolvedLon != null) {
                            stations += StationXmlItem(
                                // Without a point text the coordinates serve as id
                                id = pointText.ifBlank { "$resolvedLat,$resolvedLon" },
                                title = titleText,
                                latitude = resolvedLat,
                                longitude = resolvedLon
                            )
                        }
                    }
                }
            }
            eventType = parser.next()
        }
        return stations
    }

    /**
     * With namespace processing on, parser.prefix gives the source prefix, so <geo:lat> yields
     * "geo:lat" and an unprefixed <lat> yields "lat".
     */
    private fun normalizeName(parser: XmlPullParser): String {
        val localName = parser.name.orEmpty()
        val prefix = parser.prefix
        return if (prefix.isNullOrBlank()) localName else "$prefix:$localName"
    }
}

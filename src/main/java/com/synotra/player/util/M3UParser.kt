/*
 * Reads an M3U playlist stream line by line and builds a PlaylistModel named after the given
 * filename. The #EXTM3U header may supply an EPG URL. Each #EXTINF line, together with the line
 * after it, becomes one channel.
 */
package com.synotra.player.util

import android.content.Context
import android.widget.Toast
import com.synotra.player.models.ChannelModel
import com.synotra.player.models.PlaylistModel
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.util.ArrayList

class M3UParser {


    /**
     * Returns null when no #EXTINF entry with a URL is found or parsing throws; both cases show a toast.
     */
    fun parse(context: Context, filename: String, stream: InputStream): PlaylistModel? {
        var playlist: PlaylistModel? = null
        try {
            val reader = BufferedReader(InputStreamReader(stream))
            val lines = reader.readLines()
            var epgUrl = ""
            val channels = ArrayList<ChannelModel>()
            var i = 0
            while (i < lines.size) {
                val line = lines[i++]
                // Lines are split on single spaces, so only a tag at the start of a line is
                // recognised. Only the second word of the header is checked for x-tvg-url.
                val tokens = line.split(" ")
                if(tokens[0].contains(EXTM3U)) {
                    if(tokens.size > 1 && tokens[1].contains(X_TVG_URL)) {
                        // A limit of 2 keeps any later '=' inside the value, so x-tvg-url="a=b"
                        // yields a=b.
                        epgUrl = tokens[1].split("=", limit = 2)[1].replace("\"", "")
                    }
                }else if(tokens[0].contains(EXTINF)) {
                    val channel = ChannelModel()
                    // Only the text between the first and second comma becomes the display name,
                    // so a name that contains a comma is cut at that comma.
                    val parts: List<String> = line.split(",")
                    val attributes: List<String> = parts[0].split(" ")
                    // The first word, the #EXTINF tag with its duration, is skipped. Attributes
                    // with other names are ignored.
                    attributes.subList(1, attributes.size).forEach {
                        val attr: List<String> = it.split("=", limit = 2)
                        when(attr[0]) {
                            GROUP_TITLE -> channel.group = attr[1].replace("\"", "")
                            TVG_LANGUAGE -> channel.language = attr[1].replace("\"", "")
                            TVG_LOGO -> channel.logo = attr[1].replace("\"", "")
                            TVG_NAME -> channel.name = attr[1].replace("\"", "")
                        }
                    }
                    if(parts.size > 1) {
                        // The name after the comma overrides any tvg-name attribute read above.
                        channel.name = parts[1]
                    }
                    // The stream URL follows on the next line; a last entry with none is skipped.
                    channel.url = lines.getOrNull(i) ?: continue
                    channels.add(channel)
                }
            }

            if(channels.isEmpty()) {
                Toast.makeText(context, "Playlist is empty!", Toast.LENGTH_LONG).show()
            }else {
                playlist = PlaylistModel(name = filename, epgUrl = epgUrl, channels = channels)
            }

        } catch (e: Exception) {
            Toast.makeText(context, "Unable to parse File!", Toast.LENGTH_LONG).show()
            e.printStackTrace()
        } finally {
            // Returning from finally makes the result the playlist in every path, and null after a
            // caught exception.
            return playlist
        }
    }

    companion object {
        const val EXTM3U = "#EXTM3U"
        const val EXTINF = "#EXTINF"
        const val X_TVG_URL = "x-tvg-url"
        const val TVG_LOGO = "tvg-logo"
        const val TVG_NAME = "tvg-name"
        const val GROUP_TITLE = "group-title"
        const val TVG_LANGUAGE = "tvg-language"
    }

}

/*
 * Shows channels in a RecyclerView, with native ad rows mixed in at fixed positions. update()
 * copies the given channels, inserts an empty ChannelModel placeholder at each ad position that
 * fits, and refreshes the whole list. getItemViewType then marks those positions as ads. The
 * layout resource id doubles as the view type, so onCreateViewHolder can inflate the type
 * directly. Ad holders start a new ad load on every bind and stay hidden until it succeeds.
 * Channel holders show a name and logo and, on click, open PlayerActivity with the channel URL.
 */
package com.synotra.player.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.synotra.player.R
import com.synotra.player.activities.PlayerActivity
import com.synotra.player.models.ChannelModel
import com.synotra.player.util.Constants
import com.synotra.player.util.Functions
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.row_ad.view.*
import kotlinx.android.synthetic.main.row_channel.view.*
import org.jetbrains.anko.startActivity

class ChannelAdapter(spanCount: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val channels: MutableList<ChannelModel> = mutableListOf()
    /**
     * The ad indices scale with the grid width; for example, spanCount 3 gives indices 3, 13 and
     * 26.
     */
    private val adPositions: Array<Int> = arrayOf(spanCount, spanCount * 4 + 1, spanCount * 8 + 2)

    companion object {
        // Layout ids serve as view types, so onCreateViewHolder passes viewType straight to
        // inflate().
        const val VIEW_AD = R.layout.row_ad
        const val VIEW_CHANNEL = R.layout.row_channel
    }

    inner class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind() {
            // The row is hidden first, so a recycled ad row shows nothing until this load
            // succeeds.
            itemView.containerAd.visibility = View.GONE

            // A new loader and request are built on each bind, so scrolling an ad row back into
            // view loads another ad.
            val adLoader = AdLoader.Builder(itemView.context, itemView.context.getString(R.string.admob_native_unit_id))
                .forUnifiedNativeAd { unifiedNativeAd -> populateUnifiedNativeAdView(unifiedNativeAd) }
                .withNativeAdOptions(NativeAdOptions.Builder().build())
                .withAdListener(object : AdListener() {
                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        itemView.containerAd.visibility = View.VISIBLE
                    }

                    override fun onAdClosed() {
                        super.onAdClosed()
                        itemView.containerAd.visibility = View.GONE
                    }

                    override fun onAdFailedToLoad(errorCode: Int) {
                        itemView.containerAd.visibility = View.GONE
                    }
                })
                .build()

            adLoader.loadAd(Functions.adRequest)
        }

        private fun populateUnifiedNativeAdView(nativeAd: UnifiedNativeAd) {
            // The row's views are registered as the ad's asset views before they are filled, and
            // setNativeAd() is called only after that.
            itemView.adView.headlineView = itemView.tvTitle
            itemView.adView.bodyView = itemView.tvBody
            itemView.adView.iconView = itemView.ivAd
            itemView.adView.callToActionView = itemView.btnClick

            (itemView.adView.headlineView as TextView).text = nativeAd.headline

            if (nativeAd.body != null) {
                (itemView.adView.bodyView as TextView).text = nativeAd.body
                itemView.adView.bodyView.visibility = View.VISIBLE
            } else
                itemView.adView.bodyView.visibility = View.GONE

            if (nativeAd.callToAction != null) {
                itemView.adView.callToActionView.visibility = View.VISIBLE
                // Every space becomes a line break, so a two-word call to action shows on two
                // lines.
                val cta = nativeAd.callToAction.replace(" ", "\n", true)
                (itemView.adView.callToActionView as Button).text = cta
            } else
                itemView.adView.callToActionView.visibility = View.GONE

            // A missing icon uses INVISIBLE and keeps its space, while a missing body or button
            // uses GONE.
            if (nativeAd.icon != null) {
                (itemView.adView.iconView as ImageView).setImageDrawable(nativeAd.icon.drawable)
                itemView.adView.iconView.visibility = View.VISIBLE
            } else
                itemView.adView.iconView.visibility = View.INVISIBLE

            itemView.adView.setNativeAd(nativeAd)
        }
    }

    inner class ChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(channel: ChannelModel) {
            itemView.tvName.text = channel.name
            // An empty logo shows the launcher icon directly; for remote logos, the same icon
            // serves as placeholder and error image.
            if (channel.logo.isNotEmpty()) {
                Picasso.get().load(channel.logo)
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(itemView.ivChannel)
            } else
                Picasso.get().load(R.mipmap.ic_launcher)
                    .into(itemView.ivChannel)

            // The listener is replaced on every bind, so a recycled row opens the channel it
            // currently shows.
            itemView.setOnClickListener {
                itemView.context.startActivity<PlayerActivity>(Constants.KEY_CHANNEL_URL to channel.url)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(viewType, parent, false)
        return when (viewType) {
            VIEW_CHANNEL -> ChannelViewHolder(view)
            VIEW_AD -> AdViewHolder(view)
            else -> throw IllegalArgumentException("Unknown View Type!!")
        }
    }

    /**
     * The type depends only on position, so ad rows need update() to have put a placeholder at
     * that index.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            in adPositions -> VIEW_AD
            else -> VIEW_CHANNEL
        }
    }

    /**
     * The count includes the inserted placeholders.
     */
    override fun getItemCount(): Int = channels.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ChannelViewHolder -> holder.bind(channels[position])
            is AdViewHolder -> {
                Log.d("DEBUG", channels[position].toString())
                holder.bind()
            }
        }
    }

    internal fun update(channels: List<ChannelModel>) {
        this.channels.clear()
        this.channels.addAll(channels)

        // Empty placeholder items occupy the ad positions
        adPositions.forEach { position ->
            if (this.channels.size > position)
                // Inserting in ascending order shifts later items, so each index refers to the
                // final list. An insert happens only if the list is already longer than the index.
                // For example, spanCount 3 with 10 channels inserts at index 3, giving size 11,
                // and skips indices 13 and 26.
                this.channels.add(position, ChannelModel())
        }
        // The whole list is redrawn because inserts change many positions at once.
        notifyDataSetChanged()
    }
}

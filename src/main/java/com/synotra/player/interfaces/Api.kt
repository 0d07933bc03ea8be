package com.synotra.player.interfaces

import com.synotra.player.models.ApiModel
import com.synotra.player.models.SettingsModel
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET
import retrofit2.http.Url

interface Api {
    @GET("settings.php")
    suspend fun settings(): ApiModel<SettingsModel>

    /**
     * The caller passes the whole address, which replaces the base URL, and the body comes back
     * unparsed.
     */
    @GET
    suspend fun playlistFetch(@Url fileUrl: String): ResponseBody

    companion object {
        fun request(): Api {
            return Retrofit.Builder()
                .baseUrl("http://playlist-service.example/api/")
                .addConverterFactory(MoshiConverterFactory.create())
                .build()
                .create(Api::class.java)
        }
    }
}

package com.synotra.player.interfaces

import com.synotra.player.models.ApiModel
import com.synotra.player.models.SettingsModel
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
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
        /**
         * The system property synotra.api.url points the API at another server, such as the
         * stand-in of stubs/ on this machine.
         */
        fun request(): Api {
            return Retrofit.Builder()
                .baseUrl(System.getProperty("synotra.api.url", "http://playlist-service.example/api/"))
                // The Kotlin adapter reads the @Json names of the constructor parameters.
                .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()))
                .build()
                .create(Api::class.java)
        }
    }
}

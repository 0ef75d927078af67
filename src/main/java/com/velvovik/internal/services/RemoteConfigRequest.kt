/*
 * Call one of the body builders, then enqueue. run executes on the I/O executor, blocks on the
 * HTTP call, and posts one applyConfig to the main thread. On success it passes the parsed data
 * and a null error; otherwise it passes null data and an error text. Only a good answer is cached,
 * under the key derived from the CAS id.
 */
package com.velvovik.internal.services

import android.app.Application
import com.cleversolutions.ads.android.CAS
import com.velvovik.internal.InternalUtils
import com.velvovik.internal.mediation.MainAdAdapter
import com.velvovik.internal.mediation.RemoteConfigData
import com.velvovik.internal.mediation.RemoteConfigStore
import com.velvovik.sdk.base.CASHandler
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.IOException

/**
 * POSTs the CAS id to CAS.settings.remoteConfigUrl on the I/O pool, caches a good answer, and
 * hands the config or the error ("Connection failed", "Server error" or the server's "error")
 * to the root adapter on the main thread.
 */
internal class RemoteConfigRequest(private val app: Application, private val main: MainAdAdapter) : Runnable {
    /**
     * Read when the request object is built, so a missing URL makes the constructor throw.
     */
    private val url = (CAS.settings.remoteConfigUrl ?: error("No remote config URL")).toHttpUrl()
    /**
     * Empty until a build method runs, so an enqueue without one posts {}.
     */
    private var body = JSONObject()

    fun buildBody(app: Application) {
        body = JSONObject().put("id", main.casId).put("bundle", app.packageName)
            .put("sdk", CAS.getSDKVersion()).put("test", ServiceLocator.isTestMode())
    }

    fun buildEmptyBody() {
        body = JSONObject().put("id", main.casId)
    }

    fun enqueue() = CASHandler.ioExecutor.execute(this)

    override fun run() {
        var data: RemoteConfigData? = null
        val error = try {
            val request = Request.Builder().url(url).post(body.toString().toRequestBody(JSON)).build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@use "Server error"
                // A body that is not JSON throws here and becomes "Server error".
                val json = JSONObject(response.body!!.string())
                // An error field wins over any config in the same answer.
                if (json.has("error")) return@use json.getString("error")
                data = RemoteConfigStore.parse(json)
                RemoteConfigStore.writeCache(app, InternalUtils.toConfigKey(main.casId), json)
                null
            }
        } catch (e: IOException) {
            "Connection failed"
        } catch (e: Exception) {
            "Server error"
        }
        // Copied to a val so the main-thread lambda captures the var's final value.
        val result = data
        CASHandler.main { main.applyConfig(result, error) }
    }

    private companion object {
        /**
         * One client shared by all requests.
         */
        val client = OkHttpClient()
        val JSON = "application/json".toMediaType()
    }
}

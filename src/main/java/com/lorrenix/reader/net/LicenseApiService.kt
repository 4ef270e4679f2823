package com.lorrenix.reader.net

import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Klien HTTP untuk server lisensi dan katalog. Semua panggilan bersifat blocking (JSON masuk dan
 * keluar), jadi dipanggil dari Dispatchers.IO.
 */
class LicenseApiService {

    data class CatalogItem(val productCode: String, val productName: String, val purchaseLink: String)

    data class CatalogResponse(
        val catalog: List<CatalogItem>,
        val isBroadcastActive: Boolean,
        val broadcastMessage: String?
    )

    data class LicenseResponse(
        val isSuccess: Boolean,
        val message: String?,
        val errorCode: Int,
        val aesKey: String?,
        val driveLink: String?,
        val productName: String?,
        val buyerName: String?
    )

    // The server's base address: one setting, the system property ibda.api.url, this machine by default.
    private val baseUrl = System.getProperty("ibda.api.url", "http://127.0.0.1:8089").trimEnd('/')

    /** GET /api/catalog. Throws on a network failure or a non-200 answer. */
    fun getCatalogWithBroadcast(): CatalogResponse {
        val (code, body) = request("GET", "$baseUrl/api/catalog", null)
        if (code != HttpURLConnection.HTTP_OK) throw IOException("Katalog tidak tersedia (HTTP $code)")
        val json = JSONObject(body)
        val items = json.optJSONArray("catalog") ?: JSONArray()
        val catalog = (0 until items.length()).map { i ->
            val item = items.getJSONObject(i)
            CatalogItem(item.getString("productCode"), item.getString("productName"), item.optString("purchaseLink", ""))
        }
        val broadcast = json.optJSONObject("broadcast")
        return CatalogResponse(catalog, broadcast?.optBoolean("active", false) ?: false, broadcast?.text("message"))
    }

    /**
     * POST /api/license/validate with {uuid, deviceId}. A refusal (an error status with a JSON
     * body) comes back as isSuccess = false with the server's message and error code; a network
     * failure throws.
     */
    fun validateLicense(uuid: String, deviceId: String): LicenseResponse {
        val payload = JSONObject().put("uuid", uuid).put("deviceId", deviceId)
        val (code, body) = request("POST", "$baseUrl/api/license/validate", payload)
        // A body that is not JSON leaves only the HTTP status as the error code.
        val json = try { JSONObject(body) } catch (e: Exception) { JSONObject() }
        return LicenseResponse(
            isSuccess = code == HttpURLConnection.HTTP_OK && json.optBoolean("success", false),
            message = json.text("message"),
            errorCode = json.optInt("errorCode", code),
            aesKey = json.text("aesKey"),
            driveLink = json.text("driveLink"),
            productName = json.text("productName"),
            buyerName = json.text("buyerName")
        )
    }

    /** Downloads the encrypted file at driveLink; null on any failure. */
    fun downloadEncryptedBytes(driveLink: String): ByteArray? {
        return try {
            val conn = URL(driveLink).openConnection() as HttpURLConnection
            try {
                conn.connectTimeout = TIMEOUT_MS
                conn.readTimeout = TIMEOUT_MS
                if (conn.responseCode == HttpURLConnection.HTTP_OK) conn.inputStream.use { it.readBytes() } else null
            } finally {
                conn.disconnect()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    // Sends one request and gives the status and the body (the error body for a status >= 400).
    private fun request(method: String, url: String, payload: JSONObject?): Pair<Int, String> {
        val conn = URL(url).openConnection() as HttpURLConnection
        try {
            conn.requestMethod = method
            conn.connectTimeout = TIMEOUT_MS
            conn.readTimeout = TIMEOUT_MS
            conn.setRequestProperty("Accept", "application/json")
            if (payload != null) {
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                conn.outputStream.use { it.write(payload.toString().toByteArray(Charsets.UTF_8)) }
            }
            val code = conn.responseCode
            val stream = if (code >= 400) conn.errorStream else conn.inputStream
            return code to (stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: "")
        } finally {
            conn.disconnect()
        }
    }

    // A missing or JSON-null field is null, not the text "null".
    private fun JSONObject.text(name: String): String? = if (isNull(name)) null else optString(name)

    companion object {
        private const val TIMEOUT_MS = 15_000
    }
}

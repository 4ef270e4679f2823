package com.lorrenix.reader.security

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Custom Decryptor untuk file PDF terproteksi.
 * Menggunakan kriptografi AES/GCM/NoPadding.
 */
object AESDecryptor {
    private const val NONCE_SIZE_BYTES = 12 // 96-bit Nonce
    private const val TAG_SIZE_BITS = 128 // 16-byte Authentication Tag

    /**
     * Mendekripsi stream byte terenkripsi ke dalam bentuk raw byte array di RAM.
     * Tidak pernah menyimpan byte array dekripsi ke disk internal.
     */
    fun decryptInMemory(encryptedData: ByteArray, base64Key: String): ByteArray {
        // Exactly 12 bytes is rejected as well. Inputs under 28 bytes (nonce plus 16-byte tag)
        // pass this check but then fail in doFinal.
        if (encryptedData.size <= NONCE_SIZE_BYTES) {
            throw IllegalArgumentException("Data terenkripsi terlalu pendek!")
        }

        // Langkah 1: Dekode kunci rahasia AES dari Base64
        val keyBytes = Base64.decode(base64Key, Base64.DEFAULT)
        val secretKey = SecretKeySpec(keyBytes, "AES")

        // Langkah 2: Pisahkan Nonce (12 bytes pertama) dari Ciphertext (sisanya)
        // Data diformat sebagai: [Nonce (12 bytes)] + [Ciphertext + Tag]
        val nonce = encryptedData.copyOfRange(0, NONCE_SIZE_BYTES)
        val ciphertextWithTag = encryptedData.copyOfRange(NONCE_SIZE_BYTES, encryptedData.size)

        // Langkah 3: Inisialisasi Jalur Cipher Terproteksi GCM
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // The last 16 bytes of ciphertextWithTag are the tag. For example, 1,028 input bytes split
        // into a 12-byte nonce, 1,000 ciphertext bytes and a 16-byte tag.
        val gcmSpec = GCMParameterSpec(TAG_SIZE_BITS, nonce)
        // A wrong key or altered data makes doFinal throw, so no plaintext is returned.
        cipher.init(Cipher.DECRYPT_MODE, secretKey, gcmSpec)

        // Langkah 4: Dekripsi dan Verifikasi integritas secara bersamaan dalam RAM
        return cipher.doFinal(ciphertextWithTag)
    }
}

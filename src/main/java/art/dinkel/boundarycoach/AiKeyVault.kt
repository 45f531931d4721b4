/*
 * Stores API keys per provider in private shared preferences, encrypted with one AES-GCM key held
 * in the Android keystore. Saving writes the ciphertext and the IV chosen by the cipher under
 * entries named after the provider. Loading needs both entries and decrypts with that same
 * keystore key. The keystore key is created on first save or load and is shared by all providers.
 */
package art.dinkel.boundarycoach

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

class AiKeyVault(context: Context) {
    private val prefs = context.getSharedPreferences("ai_key_vault", Context.MODE_PRIVATE)

    /**
     * A key counts as stored only when both the ciphertext entry and the IV entry exist.
     */
    fun hasKey(provider: AiProvider): Boolean = prefs.contains(cipherKey(provider)) && prefs.contains(ivKey(provider))

    fun save(provider: AiProvider, rawKey: String) {
        val clean = rawKey.trim()
        // Input that is blank after trimming is ignored, so any key saved earlier stays untouched.
        if (clean.isBlank()) return
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // No IV is passed here; because randomized encryption is required, the cipher generates a
        // fresh IV, which is read back from cipher.iv below.
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey())
        val encrypted = cipher.doFinal(clean.toByteArray(Charsets.UTF_8))
        prefs.edit()
            .putString(cipherKey(provider), encrypted.toBase64())
            .putString(ivKey(provider), cipher.iv.toBase64())
            .apply()
    }

    fun load(provider: AiProvider): String? {
        val encrypted = prefs.getString(cipherKey(provider), null)?.fromBase64() ?: return null
        val iv = prefs.getString(ivKey(provider), null)?.fromBase64() ?: return null
        // Any decryption failure, such as a ciphertext that fails the 128-bit GCM tag check,
        // yields null instead of throwing.
        return runCatching {
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, getOrCreateKey(), GCMParameterSpec(128, iv))
            String(cipher.doFinal(encrypted), Charsets.UTF_8)
        }.getOrNull()
    }

    fun delete(provider: AiProvider) {
        prefs.edit()
            .remove(cipherKey(provider))
            .remove(ivKey(provider))
            .apply()
    }

    private fun getOrCreateKey(): SecretKey {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        (keyStore.getEntry(ALIAS, null) as? KeyStore.SecretKeyEntry)?.secretKey?.let { return it }

        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        val spec = KeyGenParameterSpec.Builder(
            ALIAS,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setRandomizedEncryptionRequired(true)
            .build()
        generator.init(spec)
        return generator.generateKey()
    }

    private fun cipherKey(provider: AiProvider) = "${provider.name}_cipher"
    private fun ivKey(provider: AiProvider) = "${provider.name}_iv"

    private companion object {
        const val ALIAS = "boundary_coach_ai_key"
        const val TRANSFORMATION = "AES/GCM/NoPadding"
    }
}

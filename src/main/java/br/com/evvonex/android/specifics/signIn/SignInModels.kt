/*
 * Groups the sign-in scene's data types; for now it holds only the credentials recovered from a
 * social login.
 */
package br.com.evvonex.android.specifics.signIn

class SignInModels {
    /**
     * The e-mail and password that a social login hands back, decrypted.
     */
    class SocialLoginCredentials(val username: String, val password: String)
}

/*
 * Tests the account calls directly and through OTTVS, the client whose signed-in state the tests
 * read. Each call runs with await, which blocks until its callback delivers a result. Sign-in sets
 * the user id and subscription bits. A new user is added and then updated by id, and a later login
 * shows the stored fields. The forgotten-password call is checked for a known and an unknown
 * address.
 */
package com.fennobex.ottvs

import com.fennobex.ottvs.call.addSimpleUser.AddSimpleUserCall
import com.fennobex.ottvs.call.forgotten.ForgottenCall
import com.fennobex.ottvs.call.login.LoginCall
import com.fennobex.ottvs.call.loginEssentials.LoginEssentialsCall
import com.fennobex.ottvs.call.updateUser.UpdateUserCall
import com.fennobex.ottvs.models.UserFields
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.LocalServerRule
import testing.await

/** Sign-in, sign-up, registration and password jobs at the client level, against the local server. */
@RunWith(RobolectricTestRunner::class)
class AccountCallsTest {
    @get:Rule
    val local = LocalServerRule()

    @Test
    fun signInSetsTheUserAndTheirActivePlans() {
        local.signIn("ana@example.com", "senha123")
        assertEquals(1001, OTTVS.currentUserId)
        // The two accounts differ in their subscription bits: 1 for the first and 0 for the
        // second.
        assertEquals(1, OTTVS.currentSubscriptionsBitwise)

        local.signIn("carla@example.com", "senha789")
        assertEquals(1003, OTTVS.currentUserId)
        assertEquals(0, OTTVS.currentSubscriptionsBitwise)
    }

    @Test
    fun wrongPasswordIsRefusedWithTheServersMessage() {
        // The third callback argument is the error. It is passed on, so the server's message can
        // be checked.
        val error = await<Throwable?> { done -> OTTVS.signIn("ana@example.com", "errada") { _, _, error -> done(error) } }
        assertEquals("Usuário ou senha inválida.", error!!.localizedMessage)
        // A failed sign-in leaves no login result.
        assertNull(OTTVS.loginResult)
    }

    @Test
    fun signUpAddsTheUserThenUpdatesIt() {
        val added = await<OTTVS.Result<AddSimpleUserCall.AddSimpleUserResponse>> { AddSimpleUserCall("davi@example.com", "segredo1", "Davi").execute(it) }
        // A result of 0 is what these tests treat as success.
        assertEquals(0, added.response!!.addSimpleUserCallResult!!.result)

        val essentials = await<OTTVS.Result<LoginEssentialsCall.LoginEssentialsResponse>> { LoginEssentialsCall("davi@example.com", "segredo1").execute(it) }
        // LoginEssentialsCall gives the new user's id, which the update call needs.
        val userId = essentials.response!!.loginEssentialsResult.user!!.id
        val fields = UserFields().apply { lastName = "Souza"; phoneCelularAreaCode = 11; phoneCelularNumber = "912345678"; gender = "M" }
        val updated = await<OTTVS.Result<UpdateUserCall.UpdateUserResponse>> { UpdateUserCall(userId, fields).execute(it) }
        assertEquals(0, updated.response!!.updateUserResult!!.result)

        val user = await<OTTVS.Result<LoginCall.LoginResponse>> { LoginCall("davi@example.com", "segredo1").execute(it) }.response!!.loginResult.user!!
        // A full login returns the name given at sign-up merged with the fields set by the update.
        assertEquals(listOf("Davi", "Souza", 11, "912345678", "M"), listOf(user.firstName, user.lastName, user.phoneCelularAreaCode, user.phoneCelularNumber, user.gender))

        val again = await<OTTVS.Result<AddSimpleUserCall.AddSimpleUserResponse>> { AddSimpleUserCall("davi@example.com", "outra", "Davi").execute(it) }
        // Adding the same address a second time gives a nonzero result.
        assertNotEquals(0, again.response!!.addSimpleUserCallResult!!.result)
    }

    @Test
    fun savedRegistrationIsWhatTheNextLoginReturns() {
        val fields = UserFields().apply { zipCode = "01310-100"; addressCity = "São Paulo"; document = "12345678909" }
        // Updates user 1001, the id the first account gets at sign-in, without signing in. The
        // result is not checked.
        await<OTTVS.Result<UpdateUserCall.UpdateUserResponse>> { UpdateUserCall(1001, fields).execute(it) }

        val user = await<OTTVS.Result<LoginCall.LoginResponse>> { LoginCall("ana@example.com", "senha123").execute(it) }.response!!.loginResult.user!!
        // The first name comes back unchanged, so fields left unset in UserFields do not overwrite
        // stored values.
        assertEquals(listOf("01310-100", "São Paulo", "12345678909", "Ana"), listOf(user.zip, user.addressCity, user.document, user.firstName))
    }

    @Test
    fun forgottenPasswordKnowsOnlyRegisteredEmails() {
        val known = await<OTTVS.Result<ForgottenCall.ForgottenResponse>> { ForgottenCall("bruno@example.com").execute(it) }
        assertEquals(0, known.response!!.forgottenResult!!.result)
        val unknown = await<OTTVS.Result<ForgottenCall.ForgottenResponse>> { ForgottenCall("ninguem@example.com").execute(it) }
        // An unknown address gets the server's message in forgottenResult.
        assertEquals("E-mail não cadastrado.", unknown.response!!.forgottenResult!!.message)
    }
}

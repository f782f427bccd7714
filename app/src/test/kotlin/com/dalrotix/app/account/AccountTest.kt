/*
 * Runs account flows end to end under Robolectric. Most tests sign up a trial through
 * RegisterFreeTrialWithWhatsAppBlock with a random number and a fixed password, then check what
 * SupabaseAuthManager, ProfileViewModel or DeviceStreamManager report. View-model state is read
 * through awaitState, which polls while idling the main looper so that asynchronous work finishes
 * before any assertion. @Before gives each test a new device id so the one-trial-per-device rule
 * allows the sign-up, and @After signs out so no session carries into the next test.
 */
package com.dalrotix.app.account

import android.content.Context
import android.os.Looper
import android.provider.Settings
import com.dalrotix.app.data.api.DeviceStreamManager
import com.dalrotix.app.testing.Stubs
import com.dalrotix.app.ui.screens.RegisterFreeTrialWithWhatsAppBlock
import com.dalrotix.app.ui.screens.SupabaseAuthManager
import com.dalrotix.app.ui.viewmodel.ProfileUiState
import com.dalrotix.app.ui.viewmodel.ProfileViewModel
import io.github.jan.supabase.gotrue.auth
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Sign-up, sign-in, the one-trial-per-device rule, the profile's access and the PIX paywall, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Area code 11 followed by 900000000 plus a random value below 99999999, so numbers run from
     * 11900000000 to 11999999998 and repeated runs rarely reuse a registered number.
     */
    private val number = "11" + (900000000L + (Math.random() * 99999999).toLong())

    @Before
    fun newDevice() {
        Stubs.data
        // thirdScreenIsRefusedUntilAnotherStops overwrites this id to switch between devices.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "dev" + System.nanoTime())
    }

    @After
    fun signOut() = runBlocking { SupabaseAuthManager.signOut(context) }

    private fun signUpTrial(whatsapp: String = number) =
        runBlocking { RegisterFreeTrialWithWhatsAppBlock(whatsapp, "Ana", context, "segredo1").invoke(this) }

    /**
     * Polls for up to 15 s, idling the main looper and sleeping 20 ms each round, then asserts on
     * the last state so that a timeout fails with that state in its message.
     */
    private fun ProfileViewModel.awaitState(done: (ProfileUiState) -> Boolean): ProfileUiState {
        val end = System.currentTimeMillis() + 15000
        while (!done(uiState.value) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return uiState.value.also { assertTrue("state not reached: $it", done(it)) }
    }

    private fun loadedProfile() = ProfileViewModel().apply { loadUserProfile(context) }
        .let { vm -> vm.awaitState { it.userId.isNotBlank() && !it.isLoading }; vm }

    @Test
    fun freeTrialGivesTwoDaysOfAccess() {
        assertTrue(signUpTrial().isSuccess)
        val state = loadedProfile().uiState.value
        assertEquals("Ana", state.name)
        assertEquals(2, state.daysLeft)
        assertTrue(state.isTrial && state.hasAccess && !state.isPremium)
        assertTrue(SupabaseAuthManager.hasActiveAccess(context))
    }

    @Test
    fun secondTrialOnTheSameDeviceIsRefused() {
        assertTrue(signUpTrial().isSuccess)
        runBlocking { SupabaseAuthManager.signOut(context) }
        // Swaps the area code to 21, so 11912345678 becomes 21912345678: a new account on the same
        // device, which the trial rule must refuse.
        val second = signUpTrial("21" + number.drop(2))
        assertTrue(second.exceptionOrNull()!!.message!!.contains("já foi utilizado neste aparelho"))
    }

    @Test
    fun signInAndSignOut() {
        signUpTrial()
        runBlocking { SupabaseAuthManager.signOut(context) }
        assertFalse(SupabaseAuthManager.hasPersistedSession(context))
        // Signs in with the display form, e.g. (11) 912345678, so success shows that form maps to
        // the account made from the bare digits.
        val formatted = "(${number.take(2)}) ${number.drop(2)}"
        val user = runBlocking { SupabaseAuthManager.signInWithWhatsApp(formatted, context, "segredo1") }.getOrThrow()
        assertEquals(user!!.id, SupabaseAuthManager.getCachedUserId(context))
        assertTrue(SupabaseAuthManager.hasPersistedSession(context))
        runBlocking { SupabaseAuthManager.signOut(context) }
        assertEquals(null, SupabaseAuthManager.currentUser)
        assertFalse(SupabaseAuthManager.hasPersistedSession(context))
    }

    @Test
    fun sessionIsRestoredFromTheStoredRefreshToken() = runBlocking {
        val userId = signUpTrial().getOrThrow()!!.id
        SupabaseAuthManager.client.auth.clearSession() // as after a restart
        // With the in-memory session and the saved password gone, only the stored refresh token is
        // left for restoreSessionIfNeeded to rebuild the session from.
        SupabaseAuthManager.getSecurePrefs(context).edit().remove("saved_auth_pwd").commit()
        assertTrue(SupabaseAuthManager.restoreSessionIfNeeded(context))
        assertEquals(userId, SupabaseAuthManager.currentUser?.id)
    }

    @Test
    fun badInputIsRefusedWithTheServersWords() {
        // An empty number fails with the server's e-mail validation text carried in the exception
        // message.
        assertTrue(signUpTrial("").exceptionOrNull()!!.message!!.contains("Unable to validate email address"))
        signUpTrial()
        runBlocking { SupabaseAuthManager.signOut(context) }
        val wrong = runBlocking { SupabaseAuthManager.signInWithWhatsApp(number, context, "errada1") }
        assertTrue(wrong.exceptionOrNull()!!.message!!.contains("Invalid login credentials"))
    }

    @Test
    fun expiredAccountMeetsThePaywallUntilThePixIsPaid() {
        val userId = signUpTrial().getOrThrow()!!.id
        expireProfile(userId)
        val vm = loadedProfile()
        vm.uiState.value.let { assertFalse(it.isPremium || it.hasAccess || it.isPixPaid || it.daysRemaining > 0) }
        assertFalse(SupabaseAuthManager.hasActiveAccess(context) || SupabaseAuthManager.isCachedPremium(context))

        // Requests a charge at the effective VIP price; only the prefix of the returned code is
        // checked.
        vm.generatePixCheckout(vm.uiState.value.effectiveVipPrice)
        val pix = vm.awaitState { it.pixCode.isNotBlank() }
        assertTrue(pix.pixCode.startsWith("000201"))
        // Confirming before the charge is paid ends with an error and must grant neither days nor
        // access.
        vm.confirmPixPaymentAndAdd30Days(context)
        val unpaid = vm.awaitState { !it.isConfirmingPix && it.error != null }
        assertTrue(unpaid.error!!.startsWith("Pagamento ainda não identificado"))
        assertFalse(unpaid.isPixPaid || unpaid.daysRemaining > 0 || SupabaseAuthManager.hasActiveAccess(context))

        // Once the charge is marked paid, the same confirm call grants 30 days and premium, and a
        // freshly loaded profile reports the same days.
        markPaid(pix.pixIdentifier)
        vm.confirmPixPaymentAndAdd30Days(context)
        val paid = vm.awaitState { it.isPixPaid }
        assertEquals(30, paid.daysRemaining)
        assertTrue(paid.isPremium && SupabaseAuthManager.isCachedPremium(context))
        assertEquals(30, loadedProfile().uiState.value.daysLeft)
    }

    @Test
    fun thirdScreenIsRefusedUntilAnotherStops() = runBlocking {
        val user = "user-" + System.nanoTime()
        fun device(id: String) = Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "$user-$id")
        // Devices a and b each register, pass the session check and start a stream, which fills
        // both screens.
        for (id in listOf("a", "b")) {
            device(id)
            assertTrue(DeviceStreamManager.registerDevice(context, user).isSuccess)
            assertTrue(DeviceStreamManager.checkDeviceSession(context, user).getOrThrow())
            assertTrue(DeviceStreamManager.startStream(context, user, "Filme").isSuccess)
        }
        device("c")
        // Device c is refused while two streams run; after a stops, c is let in.
        assertTrue(DeviceStreamManager.startStream(context, user, "Filme").exceptionOrNull()!!.message!!.startsWith("Limite de 2 telas"))
        device("a")
        assertTrue(DeviceStreamManager.stopStream(context, user))
        device("c")
        assertTrue(DeviceStreamManager.startStream(context, user, "Filme").isSuccess)
    }

    /** Test-only: moves the account's expiry into the past, as time would. */
    private fun expireProfile(userId: String) {
        val c = URL("https://backend.example/rest/v1/profiles").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        // merge-duplicates turns the POST into an upsert on id, so the existing row keeps its
        // other columns and only the expiry changes.
        c.setRequestProperty("Prefer", "resolution=merge-duplicates")
        c.outputStream.use { it.write("""{"id":"$userId","vip_expires_at":"2020-01-01T00:00:00Z"}""".toByteArray()) }
        assertEquals(201, c.responseCode)
    }

    /** Test-only: the one way a PIX charge of the billing stand-in becomes paid. */
    private fun markPaid(identifier: String) {
        // The charge store is loaded by name through the system class loader and reached through
        // its INSTANCE field, the static field of a Kotlin object; its charges are keyed by PIX
        // identifier, and the !! fails the test if the checkout created none.
        val billing = ClassLoader.getSystemClassLoader().loadClass("com.dalrotix.stubs.Billing")
        val charges = billing.getMethod("getCharges").invoke(billing.getField("INSTANCE").get(null)) as Map<*, *>
        val charge = charges[identifier]!!
        // setPaid takes a primitive boolean, so the lookup names Boolean's primitive type; the
        // boxed type would make getMethod throw.
        charge.javaClass.getMethod("setPaid", Boolean::class.javaPrimitiveType).invoke(charge, true)
    }
}

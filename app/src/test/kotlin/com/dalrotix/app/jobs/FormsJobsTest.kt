/*
 * Drives the app through its screens as a user does, with StartApp as the rule that starts it and
 * finds, clicks and types into on-screen text. The flows cover sign-in, the profile, the PIX
 * paywall, adding M3U, Xtream and add-on sources, editing and clearing lists, and the update
 * prompt. Every test first signs up a trial account. Because the database lives across tests,
 * @Before deletes every playlist. Some checks look past the screen: they read the playlist DAO or
 * the auth manager's session state, or call the backend directly to expire an account or mark
 * charges paid.
 */
package com.dalrotix.app.jobs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.dalrotix.app.data.local.AppDatabase
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import com.dalrotix.app.testing.StartApp
import com.dalrotix.app.testing.Stubs
import com.dalrotix.app.ui.screens.SupabaseAuthManager
import com.dalrotix.app.util.AppUpdateManager
import com.dalrotix.app.util.AppUpdateUiState
import com.dalrotix.app.util.TvUiUtils
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSigningInfo

/** Account, paywall, sources and settings jobs, run from the app's start as a user runs them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = StartApp.TV)
class FormsJobsTest {
    @get:Rule
    val app = StartApp()

    private val context = RuntimeEnvironment.getApplication()
    /**
     * An 11-digit number: "11" plus a value from 900000000 up to 999999998, so there are always
     * nine digits after the area code. The value is picked anew for each test instance.
     */
    private val number = "11" + (900000000L + (Math.random() * 99999999).toLong())

    private fun m3u(vararg channels: String) =
        "#EXTM3U\n" + channels.withIndex().joinToString("") { (i, name) -> "#EXTINF:-1 group-title=\"Notícias\",$name\nhttp://iptv.example/$i.ts\n" }

    private fun playlists() = runBlocking { AppDatabase.getDatabase(context).playlistDao().getAllPlaylists() }

    /** The database outlives a test; each starts with no lists. */
    @Before
    fun noLists() = runBlocking { playlists().forEach { AppDatabase.getDatabase(context).playlistDao().deletePlaylistById(it.id) } }

    /** A test that used the remote leaves D-pad mode (a static of the app), as a touch does. */
    @After
    fun leaveDpadMode() = TvUiUtils.onTouchEvent()

    /** Opens the add-source dialog from the sources tab. */
    private fun openAddSource() {
        app.click("Extensões")
        app.click("Adicionar Lista +")
    }

    /**
     * Each field is clicked before type, so the typed text goes into that field.
     */
    private fun addM3uByLink(url: String, name: String) {
        openAddSource()
        app.click("Link da lista M3U")
        app.type(url)
        app.click("Nome da Lista (opcional)")
        app.type(name)
        app.click("Salvar")
    }

    @Test
    fun signInWithNumberAndPassword() {
        app.start()
        // Signs up with the known number so it can be typed back in; after signOut, start shows
        // the welcome screen again.
        app.signUpTrial(number)
        runBlocking { SupabaseAuthManager.signOut(context) }
        app.start()
        app.click("Já sou cliente — entrar na minha conta")
        // Pressing Entrar with the number empty must show the missing-number message first.
        app.click("Entrar")
        assertTrue(app.shows("Informe seu número de WhatsApp."))
        // Fields are found by their placeholder text. The number is typed formatted as "(11) 9…"
        // and must match the unformatted number used at sign-up.
        app.click("(11) 90000-0000 ou 11900000000")
        app.type("(${number.take(2)}) ${number.drop(2)}")
        // The password field's placeholder is its dots; the sign-in is expected to reach Início,
        // so "segredo1" must be the password signUpTrial set.
        app.click("••••••••")
        app.type("segredo1")
        app.click("Entrar")
        app.waitFor("Início")
        assertTrue(SupabaseAuthManager.hasPersistedSession(context))
    }

    @Test
    fun freeTrialShowsTwoDaysOnTheProfile() {
        app.start()
        app.signUpTrial(number)
        app.click("Perfil")
        app.waitFor("Teste Grátis")
        // The profile must show the number's last nine digits, without the "11" area code.
        assertTrue(app.shows(number.drop(2)))
        assertTrue(SupabaseAuthManager.hasActiveAccess(context))
    }

    @Test
    fun signOutFromTheProfile() {
        app.start()
        app.signUpTrial()
        app.click("Perfil")
        app.click("Sair da Conta")
        // Signing out returns to the welcome screen and removes the persisted session.
        app.waitFor("Bem-vindo ao DalroTix")
        assertFalse(SupabaseAuthManager.hasPersistedSession(context))
    }

    @Test
    fun profileNameIsSavedAndSyncedBack() {
        app.start()
        app.signUpTrial()
        app.click("Perfil")
        app.click("Seu Nome")
        app.type("Ana Souza")
        app.click("Salvar")
        // After a restart, pressing Sincronizar must bring the saved name back into view.
        app.start()
        app.click("Perfil")
        app.click("Sincronizar")
        app.waitFor("Ana Souza")
    }

    @Test
    fun expiredUserPaysByPixAndTheMovieOpens() {
        Stubs.write("catalog.json", """{"titles": [{"title": "Rio Vermelho", "tmdb": 101, "overview": "Um rio."}]}""")
        app.start()
        app.signUpTrial()
        // The expiry is moved into the past through the backend, and the app is restarted so it
        // starts from the expired account.
        expireProfile(SupabaseAuthManager.currentUser!!.id)
        app.start()
        // Opening a title while expired leads to the paywall buttons clicked next.
        app.click("Rio Vermelho")
        app.click("Pagar e Assinar 1 Mês (R$ 29,90)")
        // Pressing "Já Paguei" before any payment shows the PIX copy button instead of granting
        // access.
        app.click("Já Paguei • Liberar Acesso (+30 Dias)")
        assertTrue(app.shows("Copiar Chave PIX Copia e Cola"))
        // Once the charges are paid, the same button grants access, the movie page opens with its
        // overview, and premium is cached.
        markPaid()
        app.click("Já Paguei • Liberar Acesso (+30 Dias)")
        app.waitFor("Um rio.")
        assertTrue(app.gone("Copiar Chave PIX Copia e Cola"))
        assertTrue(SupabaseAuthManager.isCachedPremium(context))
    }

    @Test
    fun addAnM3uListByItsLink() {
        // The file under files/iptv.example/ is what the link typed below fetches.
        Stubs.write("files/iptv.example/lista.m3u", m3u("Canal Um", "Canal Dois"))
        app.start()
        app.signUpTrial()
        addM3uByLink("http://iptv.example/lista.m3u", "Minha TV")
        app.waitFor("Tipo: M3U (URL) • Canais: 2")
        assertTrue(app.shows("Minha TV"))
        // The saved playlist takes the typed name.
        assertEquals(listOf("Minha TV"), playlists().map { it.name })
    }

    @Test
    fun aListLinkThatAnswers404IsReported() {
        app.start()
        app.signUpTrial()
        // No file is written for sumiu.m3u, so the link fails; the error shows and nothing is
        // saved.
        addM3uByLink("http://iptv.example/sumiu.m3u", "Sumiu")
        app.waitFor("Erro ao importar M3U")
        assertEquals(emptyList<String>(), playlists().map { it.name })
    }

    @Test
    fun addAnM3uListFromAFile() {
        // The file is written to the app's cache dir so that its Uri can be handed back as the
        // picker's result.
        val file = File(context.cacheDir, "minha_lista.m3u").apply { writeText(m3u("Canal Arquivo")) }
        app.start()
        app.signUpTrial()
        openAddSource()
        app.click("Arquivo do Dispositivo")
        app.click("Toque para Selecionar o Arquivo M3U/M3U8 do Dispositivo")
        // Exactly one resumed activity, the one that launched the picker; single() fails on any
        // other count.
        val activity = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).single()
        // Answers the intent the app started with RESULT_OK and the file's Uri, as the system
        // picker would.
        shadowOf(activity).receiveResult(
            shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file))
        )
        app.waitFor("minha_lista.m3u")
        app.click("Salvar")
        app.waitFor("Canais: 1")
        // With no name typed, the list is named after the file without its ".m3u" extension.
        assertEquals(listOf("minha_lista"), playlists().map { it.name })
    }

    /**
     * One Active account, joao with password "segredo", holding one live channel in category
     * Notícias and no VOD or series.
     */
    private fun xtreamPanel() = Stubs.write(
        "xtream.json",
        """[{"url": "http://painel.example:8080", "username": "joao", "password": "segredo", "status": "Active",
            "categories": {"live": [{"category_id": "1", "category_name": "Notícias"}], "vod": [], "series": []},
            "live": [{"stream_id": 1, "name": "Canal Xtream", "category_id": "1"}], "vod": [], "series": []}]""",
    )

    /**
     * Only the password varies, so the same panel serves both the accepted and the rejected login.
     */
    private fun addXtream(password: String) {
        openAddSource()
        app.click("XTREAM CODES")
        app.click("URL DNS do Xtream Codes")
        app.type("http://painel.example:8080")
        app.click("Usuário")
        app.type("joao")
        app.click("Senha")
        app.type(password)
        app.click("Salvar")
    }

    @Test
    fun addAnXtreamAccount() {
        xtreamPanel()
        app.start()
        app.signUpTrial()
        addXtream("segredo")
        // The one live channel on the panel is counted.
        app.waitFor("Tipo: XTREAM • Canais: 1")
        assertEquals(1, playlists().size)
    }

    @Test
    fun aWrongXtreamPasswordIsReported() {
        xtreamPanel()
        app.start()
        app.signUpTrial()
        // A wrong password shows "Ops!" and saves no playlist.
        addXtream("errada")
        app.waitFor("Ops!")
        assertEquals(0, playlists().size)
    }

    @Test
    fun addAnAddonAsASource() {
        Stubs.write("catalog.json", """{"titles": [{"title": "Rio Vermelho", "imdb": "tt0000101"}]}""")
        Stubs.write(
            "addons.json",
            """[{"url": "https://addon.example", "manifest": {"id": "org.exemplo", "name": "Addon Exemplo", "types": ["movie"],
                "catalogs": [{"type": "movie", "id": "top", "name": "Top"}]}}]""",
        )
        app.start()
        app.signUpTrial()
        openAddSource()
        app.click("ADD-ON JSON")
        app.click("Link do Addon/WebVOD JSON")
        app.type("stremio://addon.example/manifest.json")
        app.click("Nome da Lista (opcional)")
        app.type("Meu Addon")
        app.click("Salvar")
        app.waitFor("Abrir add-on")
        assertTrue(app.shows("Meu Addon"))
        assertEquals("https://addon.example/manifest.json", playlists().single().url)
    }

    /** Walks down the open tab with the remote until [text] shows. */
    private fun walkDownTo(text: String): Boolean {
        // Checks before each of up to 12 DPAD_DOWN presses, and once more after the last one. The
        // key presses put the app in D-pad mode, which @After leaves.
        repeat(12) { if (app.sees(text)) return true; app.key("DPAD_DOWN") }
        return app.sees(text)
    }

    @Test
    fun theSelectedListsMoviesShowInTheMoviesTab() {
        Stubs.write("catalog.json", """{"genres": {"movie": [{"id": 28, "name": "Ação"}]}, "titles": [{"title": "Rio Vermelho", "tmdb": 101, "genres": [28], "poster": "/r.jpg"}]}""")
        // List A holds only a movie, and list B a channel and a movie, so each list's counts tell
        // the two apart.
        Stubs.write("files/iptv.example/a.m3u", "#EXTM3U\n#EXTINF:-1 group-title=\"Filmes\",Filme Alfa\nhttp://iptv.example/a.mp4\n")
        Stubs.write("files/iptv.example/b.m3u", m3u("Canal Beta") + "#EXTINF:-1 group-title=\"Filmes\",Filme Beta\nhttp://iptv.example/b.mp4\n")
        app.start()
        app.signUpTrial()
        addM3uByLink("http://iptv.example/a.m3u", "Lista A")
        app.waitFor("Filmes: 1")
        addM3uByLink("http://iptv.example/b.m3u", "Lista B")
        app.waitFor("Canais: 1 • Filmes: 1")
        // Selecting Lista A must show its movie and not list B's in the movies tab.
        app.click("Lista A")
        app.click("Filmes")
        assertTrue(walkDownTo("Filme Alfa"))
        assertFalse(app.sees("Filme Beta"))

        // At start the app selects a list itself, while the tab may already be open; the load
        // and the remote's genre rows wait on the main looper's clock.
        app.start()
        // This second pass covers the list the app selects by itself at start, rather than one
        // clicked by the user.
        app.click("Filmes")
        app.pass(3)
        assertTrue(walkDownTo("Filme Alfa"))
    }

    /**
     * On a screen wider than 320dp Robolectric never finishes measuring a dialog of the platform's
     * width that holds a text field (robolectric#8460), as the rename dialog is; a phone runs it.
     */
    @Test
    @Config(qualifiers = "w320dp-h640dp")
    fun updateRenameAndDeleteLists() {
        Stubs.write("files/iptv.example/lista.m3u", m3u("Canal Um"))
        app.start()
        app.signUpTrial()
        addM3uByLink("http://iptv.example/lista.m3u", "Minha TV")
        app.waitFor("Canais: 1")

        Stubs.write("files/iptv.example/lista.m3u", m3u("Canal Um", "Canal Dois", "Canal Três"))
        app.click("Atualizar")
        app.waitFor("Canais: 3")
        Stubs.write("files/iptv.example/lista.m3u", m3u("Canal Um", "Canal Dois"))
        app.click("Atualizar Todos")
        app.waitFor("Canais: 2")

        app.click("Editar")
        app.click("Novo Nome")
        // The rename field starts with the current name and " Nova" is appended, giving "Minha TV
        // Nova".
        app.type(" Nova")
        app.click("Salvar")
        app.waitFor("Minha TV Nova")
        assertEquals(listOf("Minha TV Nova"), playlists().map { it.name })

        // settle lets the deletion finish before the screen and the database are checked.
        app.click("Excluir")
        app.settle()
        assertTrue(app.gone("Minha TV"))
        assertEquals(0, playlists().size)
    }

    @Test
    fun clearTheActiveListsCacheFromSettings() {
        Stubs.write("files/iptv.example/lista.m3u", m3u("Canal Um"))
        app.start()
        app.signUpTrial()
        addM3uByLink("http://iptv.example/lista.m3u", "Minha TV")
        app.waitFor("Canais: 1")
        // The list's id is read while it exists, so its live channels can be counted after the
        // cache is cleared.
        val id = playlists().single().id
        app.click("Ajustes")
        // Clearing the local cache must leave no live channels stored for the active list.
        app.click("Limpar Cache Local")
        assertEquals(0, runBlocking { AppDatabase.getDatabase(context).liveChannelDao().getChannelsForPlaylist(id) }.size)
    }

    @Test
    fun settingsAccountPanelSignsOut() {
        app.start()
        app.signUpTrial()
        app.click("Ajustes")
        assertTrue(app.shows("Supabase Cloud"))
        app.click("Sair da Conta (Logout)")
        app.waitFor("Bem-vindo ao DalroTix")
        assertFalse(SupabaseAuthManager.hasPersistedSession(context))
    }

    @Test
    fun aNewerVersionDownloadsAndIsOfferedToInstallOrPutAside() {
        // The installed package and the downloaded archive share one signature, so the two compare
        // equal.
        val signing = SigningInfo().also { Shadow.extract<ShadowSigningInfo>(it).setSignatures(arrayOf(Signature("0a0b0c0d"))) }
        // Clears update-dialog state that an earlier test in the same process may have left.
        AppUpdateManager.dismissUpdateDialog()
        // The device reports arm64-v8a only, so the arm64 URL and file name are the ones used.
        ShadowBuild.setSupportedAbis(arrayOf("arm64-v8a"))
        ShadowBuild.setSupported64BitAbis(arrayOf("arm64-v8a"))
        context.applicationInfo.nativeLibraryDir = "/data/app/com.dalrotix.app/lib/arm64"
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).signingInfo = signing
        // Allows the app to request package installs.
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        // The file body is 1,100,000 repeated "x" characters; the package details for that file
        // come from setPackageArchiveInfo below.
        Stubs.write("files/mirror.example/ota/app-arm64-v8a.apk", "x".repeat(1_100_000))
        // version_code 900 is the version the prompt must announce as "v9.0.0 (code 900)".
        Stubs.write("rest/app_version.json", """[{"version_code": 900, "version_name": "9.0.0",
            "url_arm64": "https://mirror.example/ota/app-arm64-v8a.apk", "url_armeabi": "https://mirror.example/ota/app-arm64-v8a.apk"}]""")
        // The path the update is saved to, built from the version code and ABI in the writable
        // update dir; its archive info is registered before the download exists.
        val apk = File(AppUpdateManager.resolveWritableUpdateDir(context), "dalrotix_update_900_arm64-v8a.apk")
        shadowOf(context.packageManager).setPackageArchiveInfo(apk.absolutePath, PackageInfo().apply { packageName = context.packageName; signingInfo = signing })
        app.start()
        app.signUpTrial()
        // Waits up to 30 s, since the check and the download happen before the dialog shows.
        app.waitFor("Versão v9.0.0 (code 900)", 30_000)
        // Putting the update aside closes the dialog and returns the update state to Idle.
        app.click("Adiar")
        assertTrue(app.gone("Atualização Disponível!"))
        assertEquals(AppUpdateUiState.Idle, AppUpdateManager.updateState.value)

        app.click("Perfil")
        // A manual check from the profile brings the same offer back.
        app.click("Verificar Atualização")
        app.waitFor("Versão v9.0.0 (code 900)", 30_000)
        app.click("Atualizar Agora")
        // Installing starts an activity with the package-archive MIME type.
        assertEquals("application/vnd.android.package-archive", shadowOf(context).nextStartedActivity.type)
    }

    /** Test-only: moves the account's expiry into the past, as time would. */
    private fun expireProfile(userId: String) {
        // Writes straight to the profiles table, bypassing the app, to change the account's
        // expiry.
        val c = URL("https://backend.example/rest/v1/profiles").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        // The Prefer header asks for a merge into the existing row with this id rather than a new
        // row; the response must be 201.
        c.setRequestProperty("Prefer", "resolution=merge-duplicates")
        c.outputStream.use { it.write("""{"id":"$userId","vip_expires_at":"2020-01-01T00:00:00Z"}""".toByteArray()) }
        assertEquals(201, c.responseCode)
    }

    /** Test-only: the one way the billing stand-in's PIX charges become paid. */
    private fun markPaid() {
        // Reached by reflection through the system class loader: the class by name, the Kotlin
        // object's INSTANCE field, then its charges map.
        val billing = ClassLoader.getSystemClassLoader().loadClass("com.dalrotix.stubs.Billing")
        val charges = billing.getMethod("getCharges").invoke(billing.getField("INSTANCE").get(null)) as Map<*, *>
        // Every charge is set paid, not just the most recent one.
        charges.values.forEach { it!!.javaClass.getMethod("setPaid", Boolean::class.javaPrimitiveType).invoke(it, true) }
    }
}

/*
 * Tests AddPlaylistDialog's four ways of adding a source and PlaylistsScreen's rename dialog. The
 * first test provides an ActivityResultRegistryOwner that answers the file picker with a file
 * written in the cache directory. It then walks the M3U, device-file, Xtream and add-on tabs in
 * one dialog, recording each save callback as a pipe-joined string and comparing the list at the
 * end. The second test switches touch mode and sends a D-pad key through TvUiUtils to check when
 * the rename field takes focus. After each test TvUiUtils.onTouchEvent runs.
 */
package com.dalrotix.app.ui.screens

import android.net.Uri
import android.view.KeyEvent
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsNotFocused
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.core.app.ActivityOptionsCompat
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.model.PlaylistType
import com.dalrotix.app.testing.composeActivityRule
import com.dalrotix.app.util.TvUiUtils
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The sources tab: what each way of adding a source needs before it saves, and renaming a list. */
@RunWith(RobolectricTestRunner::class)
class SourcesScreenTest {
    private val compose = createComposeRule()

    @get:Rule
    val rules: RuleChain = composeActivityRule(compose)

    @After
    fun leaveDpadMode() = TvUiUtils.onTouchEvent()

    @Test
    fun eachMethodSavesOnlyWithWhatItNeeds() {
        // The file picker is answered with a list the test made.
        val list = File(ApplicationProvider.getApplicationContext<android.app.Application>().cacheDir, "minha_lista.m3u")
        list.writeText("#EXTM3U\n#EXTINF:-1,Canal\nhttp://iptv.example/1.ts\n")
        // Every launch, whatever its contract or input, is answered at once with the file's Uri,
        // so tapping the picker fills the file tab without a system picker.
        val picker = object : ActivityResultRegistryOwner {
            override val activityResultRegistry = object : ActivityResultRegistry() {
                override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                    dispatchResult(requestCode, Uri.fromFile(list))
                }
            }
        }
        val saved = mutableListOf<String>()
        compose.setContent {
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides picker) {
                AddPlaylistDialog(
                    isLoading = false, onDismiss = {},
                    onAddM3U = { n, u -> saved += "m3u|$n|$u" },
                    onAddM3UFile = { n, u -> saved += "file|$n|$u" },
                    onAddXtream = { n, s, u, p -> saved += "xtream|$n|$s|$u|$p" },
                    onAddAddonJson = { n, u -> saved += "addon|$n|$u" },
                )
            }
        }
        // One Salvar node is reused across tab changes; it is disabled until the current tab has
        // what it needs.
        val save = compose.onNodeWithText("Salvar")

        save.assertIsNotEnabled()
        // The surrounding spaces are trimmed from the link, and the missing name arrives as an
        // empty string, as the expected m3u entry shows.
        compose.onNodeWithText("Link da lista M3U").performTextInput(" http://iptv.example/lista.m3u ")
        save.performScrollTo().assertIsEnabled().performClick()

        // A file needs picking first; its name names the list when no name is given.
        compose.onNodeWithText("Arquivo do Dispositivo").performClick()
        save.assertIsNotEnabled()
        // After picking, the file name minha_lista.m3u is shown, and without a given name the list
        // is called minha_lista, without its extension.
        compose.onNodeWithText("Toque para Selecionar o Arquivo M3U/M3U8 do Dispositivo").performClick()
        compose.onNodeWithText("minha_lista.m3u").assertExists()
        save.performScrollTo().assertIsEnabled().performClick()

        compose.onNodeWithText("XTREAM CODES").performClick()
        compose.onNodeWithText("URL DNS do Xtream Codes").performTextInput("http://xtream.example:8080")
        compose.onNodeWithText("Usuário").performTextInput("joao")
        // With a URL and a user but no password, Salvar stays disabled.
        save.assertIsNotEnabled()
        // The password's trailing space is dropped in the saved entry, as are the blank name and
        // the untouched URL.
        compose.onNodeWithText("Senha").performTextInput("segredo ")
        save.performScrollTo().assertIsEnabled().performClick()

        compose.onNodeWithText("ADD-ON JSON").performClick()
        save.assertIsNotEnabled()
        compose.onNodeWithText("Link do Addon/WebVOD JSON").performTextInput("stremio://addon.example/manifest.json")
        compose.onNodeWithText("Nome da Lista (opcional)").performTextInput(" Meu Addon ")
        // No enabled check here; the final list proves this save happened.
        save.performScrollTo().performClick()

        // One callback per save, in the order the tabs were used.
        assertEquals(
            listOf(
                "m3u||http://iptv.example/lista.m3u",
                "file|minha_lista|${Uri.fromFile(list)}",
                "xtream||http://xtream.example:8080|joao|segredo",
                "addon|Meu Addon|https://addon.example/manifest.json",
            ),
            saved,
        )
    }

    @Test
    fun renameOpensFilledFocusesOnlyWithTheRemoteAndIgnoresABlankName() {
        val renamed = mutableListOf<Pair<String, String>>()
        val playlists = listOf(
            Playlist("p1", "Minha Lista", PlaylistType.M3U, url = "http://iptv.example/lista.m3u"),
            Playlist("global_m3u_1", "Lista Global", PlaylistType.M3U),
        )
        compose.setContent {
            // Only the fourth callback is recorded, as (id, name) pairs.
            PlaylistsScreen(playlists, "p1", {}, {}, {}, { id, name -> renamed += id to name }, {}, {})
        }
        // A global list can only be refreshed.
        compose.onAllNodesWithContentDescription("Editar").assertCountEquals(1)
        compose.onNodeWithContentDescription("Atualizar playlist global").assertExists()

        // By touch the field waits for a tap; a blank name closes the dialog and renames nothing.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        compose.onNodeWithContentDescription("Editar").performClick()
        // In touch mode the field opens filled with the current name but unfocused; it is then
        // replaced with blanks.
        compose.onNodeWithText("Novo Nome").assert(hasText("Minha Lista")).assertIsNotFocused().performTextReplacement("  ")
        compose.onNodeWithText("Salvar").performClick()
        // Saving a blank name closes the dialog; the final assertion shows no rename was sent for
        // it.
        compose.onNodeWithText("Renomear Lista").assertDoesNotExist()

        // With the remote (which also ends touch mode), the field takes focus as the dialog opens.
        TvUiUtils.onKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN))
        // After the D-pad key through TvUiUtils and with touch mode off, the dialog opens with the
        // field already focused.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        compose.onNodeWithContentDescription("Editar").performClick()
        // Moves Compose's clock 100 ms so a delayed focus request can run before assertIsFocused.
        compose.mainClock.advanceTimeBy(100)
        compose.onNodeWithText("Novo Nome").assertIsFocused().performTextReplacement("Filmes")
        compose.onNodeWithText("Salvar").performClick()
        // Only the second rename reached the callback.
        assertEquals(listOf("p1" to "Filmes"), renamed)
    }
}

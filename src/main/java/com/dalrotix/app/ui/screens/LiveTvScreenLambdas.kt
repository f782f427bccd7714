package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import com.dalrotix.app.data.api.ReiEmbedOption
import com.dalrotix.app.data.model.LiveChannel

// Targets of the Live TV screen's lambda classes.

/** Bodies of the LiveTvScreenLambdaN classes: the dual panel's focus rules, keys and clicks. */
@Suppress("UNCHECKED_CAST")
internal object LiveTvScreenLambdas {
    /** The panels themselves never take focus; only their children do. */
    fun lambda17(properties: FocusProperties?) {
        properties?.canFocus = false
    }

    fun lambda21(properties: FocusProperties?) {
        properties?.canFocus = false
    }

    /** Taps on a panel's background are consumed and do nothing. */
    fun lambda2() = Unit

    fun lambda23() = Unit

    /** Closes what the flag shows (the dual panel, on a tap beside it). */
    fun lambda18(state: MutableState<*>) {
        (state as MutableState<Boolean>).value = false
    }

    fun lambda3(state: MutableState<*>) = toggleState(state)

    fun lambda19(function: Function0<*>) {
        function()
    }

    fun lambda22(function: Function0<*>) {
        function()
    }

    /** Server options go up to play/pause. */
    fun lambda26(requester: FocusRequester, properties: FocusProperties?) {
        properties?.up = requester
    }

    /** Keys of the category rows and of the channel rows of the selected category. */
    fun lambda27(index: Int?, category: String?): Any = "dual_cat_${index}_$category"

    fun lambda28(question: MutableState<*>, index: Int?, channel: LiveChannel?): Any =
        "dual_ch_${question.value}_${index}_${channel?.id}"

    /** Header buttons: down goes to the first row (or the main entry), up to [requester]. */
    fun lambda29(requester: FocusRequester, firstRowFocusRequester: FocusRequester, properties: FocusProperties?) {
        properties?.up = requester
        properties?.down = firstRowFocusRequester
    }

    fun lambda32(requester: FocusRequester, firstRowFocusRequester: FocusRequester, properties: FocusProperties?) =
        lambda29(requester, firstRowFocusRequester, properties)

    fun lambda35(requester: FocusRequester, firstRowFocusRequester: FocusRequester, properties: FocusProperties?) =
        lambda29(requester, firstRowFocusRequester, properties)

    fun lambda4(requester: FocusRequester, mainEntryFocusRequester: FocusRequester, properties: FocusProperties?) =
        lambda29(requester, mainEntryFocusRequester, properties)

    fun lambda7(requester: FocusRequester, mainEntryFocusRequester: FocusRequester, properties: FocusProperties?) =
        lambda29(requester, mainEntryFocusRequester, properties)

    /** A row's focus flag follows its focus. */
    fun lambda30(state: MutableState<*>, focused: Boolean?) {
        (state as MutableState<Boolean>).value = focused == true
    }

    fun lambda33(state: MutableState<*>, focused: Boolean?) = lambda30(state, focused)

    fun lambda5(state: MutableState<*>, focused: Boolean?) = lambda30(state, focused)

    /** Previous and next channel. */
    fun lambda31(function: Function1<*, *>) {
        (function as (Int) -> Unit)(-1)
    }

    fun lambda34(function: Function1<*, *>) {
        (function as (Int) -> Unit)(1)
    }

    /** Reload: a new retry value restarts the channel. */
    fun lambda6(state: MutableIntState) {
        state.intValue = state.intValue + 1
    }
}

/** Bodies of the LiveTvScreen31228LambdaN classes: the fullscreen HUD's buttons and server chips. */
@Suppress("UNCHECKED_CAST")
internal object LiveTvScreen31228 {
    /** The HUD's server chips. */
    fun lambdaG_bRlQVQ3ACg2XALfs72mo_Pntg(
        list: List<*>,
        selectedEmbedIndex: MutableIntState,
        map: HashMap<*, *>,
        playPauseFocusRequester: FocusRequester,
        hudInteractionTick: MutableIntState,
        scope: LazyListScope
    ) {
        val embeds = list as List<ReiEmbedOption>
        val requesters = map as HashMap<Int, FocusRequester>
        scope.items(embeds.size) { index ->
            HudServerItemContent(embeds, selectedEmbedIndex, requesters, playPauseFocusRequester, embeds, hudInteractionTick)(this, index)
        }
    }

    /** A HUD button: up to the server chips, left and right along the row, never down. */
    private fun hudButton(up: FocusRequester, left: FocusRequester, right: FocusRequester, p: FocusProperties) {
        p.up = up
        p.left = left
        p.right = right
        p.down = FocusRequester.Cancel
    }

    fun lambdaKH0wQXpX3PzhE2LLcoFY_sMNQPU(a: FocusRequester, b: FocusRequester, c: FocusRequester, p: FocusProperties) = hudButton(a, b, c, p)
    fun lambdaRwK3a3ljl9QIrvWKL3vxFqGee5s(a: FocusRequester, b: FocusRequester, c: FocusRequester, p: FocusProperties) = hudButton(a, b, c, p)
    fun lambdaatoZriqzBFRbDrJqwtHO4oyaRrs(a: FocusRequester, b: FocusRequester, c: FocusRequester, p: FocusProperties) = hudButton(a, b, c, p)
    fun lambda8Ul5jTyl1Pe_O_c5kP7i3uqIgOo(a: FocusRequester, b: FocusRequester, c: FocusRequester, p: FocusProperties) = hudButton(a, b, c, p)
    fun lambdaIEYAAhRYEdvKnORiNK8p6BItgHY(a: FocusRequester, b: FocusRequester, c: FocusRequester, p: FocusProperties) = hudButton(a, b, c, p)
    fun lambdaqavzUNEJqlPdPBCcBChwCzx3VQY(a: FocusRequester, b: FocusRequester, c: FocusRequester, p: FocusProperties) = hudButton(a, b, c, p)
    fun lambda8pwMHwfb_hmAu5VelWmP8oiy6sw(a: FocusRequester, b: FocusRequester, c: FocusRequester, p: FocusProperties) = hudButton(a, b, c, p)

    /** A panel button: left and right along the row; up and down are handled by its keys. */
    fun lambdauI1yDvoxukpxcKSbINebKQHAO4E(left: FocusRequester, right: FocusRequester, p: FocusProperties) {
        p.left = left
        p.right = right
        p.up = FocusRequester.Cancel
        p.down = FocusRequester.Cancel
    }

    /** A focused HUD control keeps the HUD up. */
    private fun tick(state: MutableIntState, focused: Boolean) {
        if (focused) state.intValue++
    }

    fun lambdam4XNSPqhUjHGPUTMyeOL4WG7gvE(state: MutableIntState, value: Boolean) = tick(state, value)
    fun lambdaFQjDkIG62mIiKQVoSrYflLy7khg(state: MutableIntState, value: Boolean) = tick(state, value)
    fun lambdazeB5s0KBI6dtYtBV3gbFe1qa_As(state: MutableIntState, value: Boolean) = tick(state, value)
    fun lambdaTDiP76zuKGOvvamm8vOCwX1tigo(state: MutableIntState, value: Boolean) = tick(state, value)
    fun lambda_T7lc32OrcVajWrfFQtBER8RXS0(state: MutableIntState, value: Boolean) = tick(state, value)
    fun lambda46REiv_ZzXG5pafkuI5g7tgQi6k(state: MutableIntState, value: Boolean) = tick(state, value)
    fun lambdah6IaQPrpS59p0Y1uqCCfE9_GNXo(state: MutableIntState, value: Boolean) = tick(state, value)

    /** Play/pause and exit run their action. */
    fun lambdayokCXGvbevP3LAeYrgM2lfMfe_E(function: Function0<*>) {
        function()
    }

    fun lambdabMkQUNnySwpcsysb_DZviLiJ2tw(function: Function0<*>) {
        function()
    }

    /** Previous and next channel. */
    fun lambdaZ86_2s4k4JxxeabpYYH6HS8cj_k(function: Function1<*, *>) {
        (function as (Int) -> Unit)(-1)
    }

    fun lambdaNp76k4EPgtA4OgrlejqtAENJ3gQ(function: Function1<*, *>) {
        (function as (Int) -> Unit)(1)
    }

    /** "CANAIS": the HUD gives way to the dual panel. */
    fun lambdajBfAkgOkaTkJMTIpA7GHzMWOEQ0(isTvPlayerHudVisible: MutableState<*>, isDualPanelOpen: MutableState<*>) {
        (isTvPlayerHudVisible as MutableState<Boolean>).value = false
        (isDualPanelOpen as MutableState<Boolean>).value = true
    }

    /** Reload. */
    fun lambdaGH98phAGOAATDkbwbC7hr2BwVpQ(hudInteractionTick: MutableIntState, retryTrigger: MutableIntState) {
        hudInteractionTick.intValue++
        retryTrigger.intValue++
    }

    /** Mute. */
    fun lambdaQVXCArJG6G2g56008ZTCzyQGodY(hudInteractionTick: MutableIntState, isMuted: MutableState<*>) {
        hudInteractionTick.intValue++
        toggleState(isMuted)
    }

    /** The HUD's scale button. */
    fun lambda8sfxfD0bhDa_FLBbcGmmlFCptTQ(
        scaleModeNames: List<*>,
        prefs: android.content.SharedPreferences,
        scaleModeIds: List<*>,
        scaleModeLabels: List<*>,
        liveVideoLayoutRef: Array<org.videolan.libvlc.util.VLCVideoLayout?>,
        player: org.videolan.libvlc.MediaPlayer,
        currentScaleIndex: MutableIntState,
        hudInteractionTick: MutableIntState,
        liveScaleBannerText: MutableState<*>
    ) {
        hudInteractionTick.intValue++
        liveTvLambda9(
            scaleModeNames as List<String>, prefs, scaleModeIds as List<String>, scaleModeLabels as List<String>,
            liveVideoLayoutRef, player, currentScaleIndex, liveScaleBannerText
        )
    }
}

/** The live list's channel key. */
internal fun `LiveScreen$lambda$36$lambda$36$lambda$35$lambda$34$lambda$25`(channel: LiveChannel): Any = channel.id

/** The live list's default channel callback: does nothing. */
internal fun `LiveScreen$lambda$125`(channel: LiveChannel) = Unit

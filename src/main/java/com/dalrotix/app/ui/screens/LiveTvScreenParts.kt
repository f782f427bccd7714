package com.dalrotix.app.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImagePainter
import com.dalrotix.app.data.api.ReiDosCanaisApiService
import com.dalrotix.app.data.api.ReiEmbedOption
import com.dalrotix.app.data.api.ReiEpgSlot
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.EpgProgram
import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.model.PlaylistType
import com.dalrotix.app.ui.theme.OrangePrimary
import com.dalrotix.app.ui.theme.orangePrimary
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.videolan.libvlc.MediaPlayer

// The Live TV screen's small shared parts: focus highlight, scale modes, the channel list and its
// rows, the now/next guide, the header's pieces and the category sheet rows.

/** Label of the category that holds every channel. */
internal const val ALL_LIVE_CHANNELS = "Todos os canais"

/** The live player's scale modes are the player's; the preference keeps the id. */
internal val liveScaleModeIds: List<String> = PlayerScaleModes.map { it.id }
internal val liveScaleModeNames: List<String> = PlayerScaleModes.map { it.shortLabel }
internal val liveScaleModeLabels: List<String> = PlayerScaleModes.map { it.label }

/** Applies the live scale mode at [index] to a video area of the given size. */
internal fun applyVlcScaleMode(player: MediaPlayer, index: Int, width: Int, height: Int) {
    runCatching { player.applyLibVlcScaleById(liveScaleModeIds.getOrElse(index) { liveScaleModeIds[0] }, width, height) }
}

/**
 * Next scale mode of the live player: saved under "live_video_scale_id", announced in the banner
 * and applied to the video at its current size.
 */
internal fun liveTvLambda9(
    scaleModeNames: List<String>,
    prefs: android.content.SharedPreferences,
    scaleModeIds: List<String>,
    scaleModeLabels: List<String>,
    liveVideoLayoutRef: Array<org.videolan.libvlc.util.VLCVideoLayout?>,
    vlcMediaPlayer: MediaPlayer,
    currentScaleIndex: MutableIntState,
    liveScaleBannerText: MutableState<*>
) {
    val next = (currentScaleIndex.intValue + 1) % scaleModeNames.size
    currentScaleIndex.intValue = next
    prefs.edit().putString("live_video_scale_id", scaleModeIds[next]).apply()
    @Suppress("UNCHECKED_CAST")
    (liveScaleBannerText as MutableState<String?>).value = "Dimensionamento: " + scaleModeLabels[next]
    val layout = liveVideoLayoutRef[0]
    applyVlcScaleMode(vlcMediaPlayer, next, layout?.width ?: 0, layout?.height ?: 0)
}

/** The player's animated slot: the HUD, the dual panel and the windowed bars fade in and out. */
@Composable
internal fun LivePlayerAnimatedVisibility(
    visible: Boolean,
    modifier: Modifier = Modifier,
    enter: EnterTransition = fadeIn(),
    exit: ExitTransition = fadeOut(),
    content: @Composable AnimatedVisibilityScope.() -> Unit
) {
    AnimatedVisibility(visible = visible, modifier = modifier, enter = enter, exit = exit, content = content)
}

/**
 * D-pad focus highlight of the Live TV screen: the element grows to [focusedScale] and gets a
 * border while focused; [onFocusChanged] hears every change. The focus target is the clickable
 * that follows it in the chain.
 */
internal fun Modifier.liveTvDpadFocusable(
    shape: Shape,
    focusedScale: Float = 1.05f,
    borderWidth: Dp = 2.dp,
    borderColor: Color = OrangePrimary,
    onFocusChanged: ((Boolean) -> Unit)? = null
): Modifier = composed {
    val isFocused = remember { mutableStateOf(false) }
    val scale by animateFloatAsState(if (isFocused.value) focusedScale else 1f, label = "live_tv_focus_scale")
    val handler: (FocusState) -> Unit = remember(onFocusChanged) { { state -> onFocusChanged?.invoke(state.isFocused) } }
    Modifier
        .onFocusChanged(LiveTvDpadFocusableLambda0(handler, isFocused))
        .graphicsLayer { scaleX = scale; scaleY = scale }
        .graphicsLayer(LiveTvDpadFocusableLambda1(isFocused))
        .border(if (isFocused.value) borderWidth else 0.dp, if (isFocused.value) borderColor else Color.Transparent, shape)
}

/** Bodies of the liveTvDpadFocusable lambda classes. */
internal object LiveTvDpadFocusable1 {
    fun onFocusState(handler: (FocusState) -> Unit, state: MutableState<Boolean>, focusState: FocusState) {
        state.value = focusState.isFocused
        handler(focusState)
    }

    /** Unfocused elements are drawn slightly dimmed, so the focused one stands out. */
    fun onGraphicsLayer(state: State<Boolean>, layerScope: GraphicsLayerScope) {
        layerScope.alpha = if (state.value) 1f else 0.92f
    }
}

/** The exit dialog's focus targets. */
internal object LiveTvExitDialogFocus {
    fun setFocusOrder(first: FocusRequester, second: FocusRequester, focusProperties: FocusProperties) {
        focusProperties.left = first
        focusProperties.right = second
    }

    /** "Não": the dialog closes and focus returns to the first visible channel. */
    fun action(showExitDialogState: MutableState<Boolean>, firstVisibleChannelFocusRequesterState: MutableState<FocusRequester?>) {
        showExitDialogState.value = false
        try { firstVisibleChannelFocusRequesterState.value?.requestFocus() } catch (_: Exception) {}
    }
}

/** The source of a channel: its playlist, the Saimo lists or the add-on it came from. */
internal fun resolveLiveChannelSource(channel: LiveChannel, playlistById: Map<String, Playlist>): Pair<String, Color> {
    val playlist = playlistById[channel.playlistId]
    return when {
        playlist != null -> playlist.name to when (playlist.type) {
            PlaylistType.M3U -> Color(0xFF38BDF8)
            PlaylistType.XTREAM -> Color(0xFFA78BFA)
            PlaylistType.ADDON_JSON -> Color(0xFF22C55E)
        }
        channel.playlistId == "saimo_live_tv" -> "Saimo TV" to Color(0xFFF59E0B)
        else -> (ReiDosCanaisApiService.addonDisplayNameMap[channel.playlistId] ?: "Add-on") to Color(0xFF22C55E)
    }
}

/** Page limit that reaches [index]: whole pages of [pageSize], never above [total]. */
internal fun requiredPageLimitForIndex(index: Int, total: Int, pageSize: Int): Int =
    ((index / pageSize + 1) * pageSize).coerceAtMost(total)

/** How many channels a category holds; the all-channels entry counts every channel. */
internal fun liveTvCategoryCount(category: String, categoryCountsMap: Map<String, Int>, totalCount: Int): Int =
    if (category == ALL_LIVE_CHANNELS || category == "Todos") totalCount
    else categoryCountsMap[category.trim().lowercase(Locale.ROOT)] ?: 0

/** Key of a channel row. */
internal fun liveChannelKey(index: Int, channel: LiveChannel): Any = "live_${channel.id}"

/** A channel logo that failed to load is not asked for again. */
internal fun onChannelLogoError(state: MutableState<Boolean>, error: AsyncImagePainter.State.Error) {
    state.value = true
}

/** The row's programme line has no action of its own. */
internal fun onProgramClick(program: EpgProgram?) = Unit

/** A row click previews the channel. */
@Suppress("UNCHECKED_CAST")
internal fun channelAction(onSelect: Function1<*, *>, channel: LiveChannel, onLongPress: Function3<*, *, *, *>) {
    (onSelect as (LiveChannel) -> Unit)(channel)
}

private fun ReiEpgSlot.clock(seconds: Long): String =
    if (seconds > 0) SimpleDateFormat("HH:mm", Locale.ROOT).format(Date(seconds * 1000)) else formattedTime

/**
 * The guide of a channel: its current programme (live) and the next one, from the channel's
 * metadata. The current one counts as live unless its times say it is over or not yet begun.
 */
internal fun generateEpgPrograms(channel: LiveChannel, nowMs: Long = System.currentTimeMillis()): List<EpgProgram> {
    val meta = ReiDosCanaisApiService.getRichMeta(channel.id) ?: return emptyList()
    val nowSec = nowMs / 1000
    return listOfNotNull(
        meta.currentEpg?.let { slot ->
            val timed = slot.startTimeSec > 0 && slot.endTimeSec > slot.startTimeSec
            val live = !timed || nowSec in slot.startTimeSec until slot.endTimeSec
            val progress = if (timed && live) (nowSec - slot.startTimeSec).toFloat() / (slot.endTimeSec - slot.startTimeSec) else 0f
            EpgProgram(
                "${channel.id}_now", channel.id, slot.title, slot.clock(slot.startTimeSec), slot.clock(slot.endTimeSec),
                slot.description, channel.category, isLive = live, progressPercent = progress
            )
        },
        meta.nextEpg?.let { slot ->
            EpgProgram(
                "${channel.id}_next", channel.id, slot.title, slot.clock(slot.startTimeSec), slot.clock(slot.endTimeSec),
                slot.description, channel.category
            )
        }
    )
}

/** One channel of the guide: what is on now and what comes next. */
@Composable
internal fun EpgGuideCardContent(
    live: EpgProgram?,
    upcoming: List<EpgProgram>,
    onPlay: (LiveChannel, EpgProgram?, List<EpgProgram>) -> Unit,
    channel: LiveChannel
) {
    Column(
        modifier = Modifier.fillMaxWidth().clickable { onPlay(channel, live, upcoming) }.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Text(channel.name, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(
            text = live?.let { "AGORA  ${it.startTime}  ${it.title}" } ?: "Sem programação",
            color = orangePrimary, fontSize = 11.5.sp, maxLines = 1, overflow = TextOverflow.Ellipsis
        )
        upcoming.forEach {
            Text("A SEGUIR  ${it.startTime}  ${it.title}", color = Color(0xFF9CA3AF), fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/** A channel logo stand-in: the first letters of its name. */
@Composable
internal fun ChannelLogoPlaceholder(channelName: String, modifier: Modifier = Modifier) {
    Box(modifier = modifier.background(Color(0xFF161926)), contentAlignment = Alignment.Center) {
        Text(channelName.take(3).uppercase(), color = orangePrimary, fontSize = 11.sp, fontWeight = FontWeight.ExtraBold)
    }
}

/**
 * The channel list under the player: rows keyed by channel, then a footer that asks for the next
 * page while some of the filtered channels are not loaded yet.
 */
@Composable
internal fun VirtualizedLiveChannelsLazyList(
    items: List<LiveChannel>,
    totalCount: Int,
    listState: LazyListState,
    activeChannelId: String?,
    favoriteIds: Set<String>,
    playlistById: Map<String, Playlist>,
    onLoadMore: () -> Unit,
    onPlay: (String, String, ContentType) -> Unit,
    onSelect: (LiveChannel) -> Unit,
    onToggleFavorite: (LiveChannel) -> Unit,
    modifier: Modifier = Modifier
) {
    val row = ChannelRowItem(items, favoriteIds, activeChannelId.orEmpty(), playlistById, { ch, _, _ -> onPlay(ch.streamUrl, ch.name, ContentType.LIVE) }, onSelect, onToggleFavorite)
    LazyColumn(
        modifier = modifier,
        state = listState,
        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        items(items.size, key = ChannelKeyLambda(LiveChannelKeyLambda(), items), contentType = ChannelContentTypeLambda(items)) { index ->
            row(this, index)
        }
        if (items.size < totalCount) {
            item(key = "live_load_more", contentType = "live_load_more") {
                LoadingMoreChannelsItem(items, onLoadMore, totalCount)(this)
            }
        }
    }
}

/**
 * One channel row: logo, name, the programme on now and the source. A click previews the channel,
 * a long press plays it in the full player; the star toggles the favourite.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun LiveChannelRowCard(
    channel: LiveChannel,
    isFavorite: Boolean,
    isActive: Boolean,
    sourceName: String,
    sourceColor: Color,
    onPlay: (LiveChannel, String, Color) -> Unit,
    onSelect: (LiveChannel) -> Unit,
    onToggleFavorite: (LiveChannel) -> Unit
) {
    val logoFailed = remember(channel.logoUrl) { mutableStateOf(false) }
    val nowProgram = remember(channel.id) { generateEpgPrograms(channel).firstOrNull { it.isLive } }
    Surface(
        modifier = Modifier.fillMaxWidth()
            .liveTvDpadFocusable(RoundedCornerShape(10.dp), 1.02f)
            .combinedClickable(
                onClick = ScreensKtExternalSyntheticLambda103(onSelect, channel, onPlay)::invoke,
                onLongClick = { onPlay(channel, sourceName, sourceColor) }
            ),
        shape = RoundedCornerShape(10.dp),
        color = if (isActive) orangePrimary.copy(alpha = 0.16f) else Color(0xFF121521)
    ) {
        Row(modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(modifier = Modifier.size(44.dp).clip(RoundedCornerShape(8.dp)).background(Color(0xFF0F121C)), contentAlignment = Alignment.Center) {
                ChannelLogoContent(channel, logoFailed)()
            }
            Spacer(Modifier.width(10.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(channel.name, color = if (isActive) orangePrimary else Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                if (nowProgram != null) {
                    Text(
                        nowProgram.title, color = Color(0xFFD1D5DB), fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.clickable(onClick = LiveChannelRowCardProgramLambda(nowProgram))
                    )
                }
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                    Box(modifier = Modifier.size(6.dp).clip(CircleShape).background(sourceColor))
                    Text("${channel.category} • $sourceName", color = Color(0xFF9CA3AF), fontSize = 10.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
            Icon(
                if (isFavorite) Icons.Default.Star else Icons.Default.StarBorder,
                contentDescription = if (isFavorite) "Remover favorito" else "Favoritar canal",
                tint = if (isFavorite) orangePrimary else Color(0xFF9CA3AF),
                modifier = Modifier.size(34.dp).clip(CircleShape).clickable { onToggleFavorite(channel) }.padding(7.dp)
            )
        }
    }
}

/** Number of channels listed after the category and search filters. */
@Composable
internal fun LiveTvBadgeCount(filtered: List<LiveChannel>) {
    Text(
        text = filtered.size.toString(), color = orangePrimary, fontSize = 10.5.sp, fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp)
    )
}

@Composable
internal fun LiveTvSearchButtonIcon(isSearchExpanded: Boolean, searchQuery: String) {
    Box(contentAlignment = Alignment.Center) {
        Icon(
            if (isSearchExpanded) Icons.Default.Close else Icons.Default.Search,
            contentDescription = if (isSearchExpanded) "Fechar busca" else "Buscar canal",
            tint = if (isSearchExpanded || searchQuery.isNotBlank()) orangePrimary else Color.White,
            modifier = Modifier.size(17.dp)
        )
    }
}

@Composable
internal fun LiveTvCategoryButtonLabel(selectedCategory: String) {
    Row(modifier = Modifier.padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        Icon(Icons.Default.Category, contentDescription = null, tint = Color.White, modifier = Modifier.size(14.dp))
        Text(
            text = if (selectedCategory == ALL_LIVE_CHANNELS) "Categorias" else selectedCategory,
            color = Color.White, fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(vertical = 8.dp)
        )
        Icon(Icons.Default.ArrowDropDown, contentDescription = null, tint = Color.White, modifier = Modifier.size(16.dp))
    }
}

/** One category of the sheet: a click selects it and closes the sheet. */
@Composable
internal fun ModalCategoryItem(
    index: Int,
    category: String,
    countsMap: Map<String, Int>,
    selectedCategory: MutableState<String>,
    allChannels: MutableState<List<LiveChannel>>,
    isCategorySheetOpen: MutableState<Boolean>
) {
    val isSelected = selectedCategory.value == category
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = CategorySelectAction(category, selectedCategory, isCategorySheetOpen)),
        shape = RoundedCornerShape(10.dp),
        color = if (isSelected) orangePrimary.copy(alpha = 0.12f) else Color(0xFF171A27)
    ) {
        CategoryRow(category, isSelected, liveTvCategoryCount(category, countsMap, allChannels.value.size)).Content()
    }
}

@Composable
internal fun ModalCategoryLoadMore(pagedModalCategories: List<String>, categories: List<String>) {
    Box(Modifier.fillMaxWidth().padding(vertical = 8.dp), contentAlignment = Alignment.Center) {
        Text("${pagedModalCategories.size} de ${categories.size}", color = Color(0xFF9CA3AF), fontSize = 11.sp)
    }
}

/** A server option: "Alpha (720p)", or just "Alpha" without a quality. */
@Composable
internal fun LiveTvEmbedOptionLabel(option: ReiEmbedOption) {
    Text(
        text = if (option.quality.isNotBlank()) "${option.provider} (${option.quality})" else option.provider,
        color = Color.White, fontSize = 10.5.sp, fontWeight = FontWeight.Medium,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
    )
}

internal class LiveTvEmbedSelect(private val index: Int, private val selectedEmbedIndex: MutableIntState) : () -> Unit {
    override fun invoke() {
        selectedEmbedIndex.intValue = index
    }
}

/** Server options go up to play/pause and stop at both ends of the row. */
internal class LiveTvEmbedFocusProperties(
    private val panel2PlayPauseFocusRequester: FocusRequester,
    private val index: Int,
    private val activeEmbeds: List<Any?>
) : (FocusProperties) -> Unit {
    override fun invoke(p: FocusProperties) {
        p.up = panel2PlayPauseFocusRequester
        if (index == 0) p.left = FocusRequester.Cancel
        if (index == activeEmbeds.lastIndex) p.right = FocusRequester.Cancel
    }
}

/** Down leaves the server row for the channel list; Left on the first option goes to the categories. */
internal class LiveTvEmbedKeyHandler(
    private val index: Int,
    private val requestFocusOnCategoryPanel: (Boolean) -> Unit,
    private val requestFocusOnChannelPanel: (String?, Boolean) -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val native = event.nativeKeyEvent
        if (native.action != android.view.KeyEvent.ACTION_DOWN) return false
        return when (native.keyCode) {
            android.view.KeyEvent.KEYCODE_DPAD_DOWN -> { requestFocusOnChannelPanel(null, true); true }
            android.view.KeyEvent.KEYCODE_DPAD_LEFT -> if (index == 0) { requestFocusOnCategoryPanel(true); true } else false
            else -> false
        }
    }
}

/** A HUD server chip's click: counts as HUD activity and selects that server. */
internal class HudSelectOnClick(
    private val index: Int,
    private val hudInteractionTick: MutableIntState,
    private val selectedEmbedIndex: MutableIntState
) : () -> Unit {
    override fun invoke() {
        hudInteractionTick.intValue++
        selectedEmbedIndex.intValue = index
    }
}

/** Clears the search text; shown only while there is text. */
@Composable
internal fun SearchTrailingIcon(searchQuery: MutableState<String>) {
    if (searchQuery.value.isNotEmpty()) {
        Icon(
            Icons.Default.Close, contentDescription = "Limpar busca", tint = Color(0xFF888888),
            modifier = Modifier.size(18.dp).clickable { searchQuery.value = "" }
        )
    }
}

/** Shown while no channel could be loaded: clears the live-channel cache and loads again. */
@Composable
internal fun LiveTvReloadChannelsButton(onClick: () -> Unit) {
    Box(Modifier.fillMaxWidth().padding(bottom = 8.dp), contentAlignment = Alignment.Center) {
        Surface(
            modifier = Modifier.liveTvDpadFocusable(RoundedCornerShape(8.dp), 1.05f).clickable(onClick = onClick),
            shape = RoundedCornerShape(8.dp),
            color = orangePrimary
        ) {
            Text("Recarregar canais", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp))
        }
    }
}

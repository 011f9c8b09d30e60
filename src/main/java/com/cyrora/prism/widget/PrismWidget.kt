/*
 * Draws a home-screen card for the current episode and reloads it whenever playback changes.
 * provideGlance loads a WidgetModel through load, which resolves the episode from the live player
 * or the persisted setting, fetches artwork with Coil, and takes the palette colours plus a
 * playing flag kept in the "widget" preferences. Content draws the model, or an empty prompt when
 * it is null. Each button sends a string under WidgetAction.KEY to WidgetAction, and refresh
 * re-renders every placed card.
 */
package com.cyrora.prism.widget

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.produceState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.ColorFilter
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.action.actionParametersOf
import androidx.glance.action.actionStartActivity
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.cornerRadius
import androidx.glance.appwidget.provideContent
import androidx.glance.appwidget.updateAll
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import coil3.toBitmap
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.allowHardware
import com.cyrora.prism.MainActivity
import com.cyrora.prism.designsystem.R
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.flow.first

/** A home-screen now-playing card: artwork, the episode's palette, and transport controls. */
class PrismWidget : GlanceAppWidget() {

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // The model is loaded again whenever the now-playing episode or the play state changes,
        // so a session that stays open follows playback.
        val player = context.entry().player()
        // Loaded before provideContent so the first frame already has data; it becomes
        // produceState's initial value rather than starting from null.
        val first = load(context)
        provideContent {
            val episodeId = player.nowPlaying.collectAsState().value?.episode?.id
            val playing = player.state.collectAsState().value.isPlaying
            // produceState restarts its producer when episodeId or playing changes, so each change
            // triggers one fresh load; a null result switches the card to its empty state.
            Content(produceState(first, episodeId, playing) { value = load(context) }.value)
        }
    }

    /**
     * Returns null when no episode can be resolved, whether from the live player or from settings,
     * or when the podcast store has no episode for the resolved id.
     */
    private suspend fun load(context: Context): WidgetModel? {
        val p = context.entry()
        // Prefer the live player; fall back to the last persisted episode.
        val episodeId = p.player().nowPlaying.value?.episode?.id
            ?: (p.settings().nowPlaying.first() ?: return null).episodeId
        val current = p.podcasts().episode(episodeId) ?: return null
        val episode = current.episode
        // The episode's own art wins; the show art is only a fallback, and with neither the card
        // renders without an image.
        val art = (episode.artUrl ?: current.show.artUrl)?.let { url ->
            runCatching {
                // Requested at 256x256 with hardware bitmaps disabled, so toBitmap yields an
                // ordinary bitmap that can be sent to the launcher's widget.
                val request = ImageRequest.Builder(context)
                    .data(url).size(256, 256).allowHardware(false).build()
                // Any exception from loading or conversion is swallowed by runCatching, leaving
                // art null instead of failing the whole widget.
                SingletonImageLoader.get(context).execute(request).image?.toBitmap()
            }.getOrNull()
        }
        val palette = p.episodePalettes().of(current)
        // The play state shown comes from this preference, not from player.state; it reads false
        // until something writes the "playing" key.
        val playing = context.getSharedPreferences("widget", Context.MODE_PRIVATE)
            .getBoolean("playing", false)
        return WidgetModel(
            episode.title, current.show.title, art, playing,
            deep = palette.deep, accent = palette.accent,
        )
    }

    @Composable
    private fun Content(m: WidgetModel?) {
        // Fallback colours apply only to the empty card, since a non-null model always carries its
        // palette's deep and accent values.
        val deep = Color(m?.deep ?: 0xFF15171C.toInt())
        val accent = Color(m?.accent ?: 0xFF7FD1FF.toInt())
        Row(
            modifier = GlanceModifier.fillMaxSize()
                .cornerRadius(24.dp)
                .background(ColorProvider(deep))
                .padding(10.dp)
                .clickable(actionStartActivity<MainActivity>(actionParametersOf())),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The artwork and its 12dp gap appear together, so an episode without art starts its
            // text at the card's padding.
            if (m?.art != null) {
                Image(
                    provider = ImageProvider(m.art),
                    contentDescription = null,
                    modifier = GlanceModifier.size(52.dp).cornerRadius(10.dp),
                )
                Spacer(GlanceModifier.width(12.dp))
            }
            // defaultWeight lets the text take whatever width is left, which keeps the controls
            // pinned to the right edge.
            Column(modifier = GlanceModifier.defaultWeight()) {
                Text(
                    text = m?.title ?: "Nothing playing",
                    style = TextStyle(color = ColorProvider(Color.White), fontSize = 14.sp, fontWeight = FontWeight.Bold),
                    maxLines = 2,
                )
                Text(
                    text = m?.show ?: "Open Prism to pick something",
                    style = TextStyle(color = ColorProvider(Color.White.copy(alpha = 0.62f)), fontSize = 12.sp),
                    maxLines = 1,
                )
            }
            // Controls are only drawn with a model; the empty card just opens MainActivity through
            // the row's click.
            if (m != null) {
                Spacer(GlanceModifier.width(6.dp))
                Control(R.drawable.ic_replay_10, "Back", "back", Color.White)
                // The play/pause button sends "toggle" whichever icon shows, so WidgetAction
                // decides the direction from the player.
                Box(
                    modifier = GlanceModifier.size(44.dp).cornerRadius(22.dp)
                        .background(ColorProvider(accent))
                        .clickable(actionRunCallback<WidgetAction>(actionParametersOf(WidgetAction.KEY to "toggle"))),
                    contentAlignment = Alignment.Center,
                ) {
                    Image(
                        provider = ImageProvider(if (m.playing) R.drawable.ic_pause else R.drawable.ic_play_arrow),
                        contentDescription = if (m.playing) "Pause" else "Play",
                        modifier = GlanceModifier.size(26.dp),
                        colorFilter = ColorFilter.tint(ColorProvider(Color(0xFF0B0C10))),
                    )
                }
                Control(R.drawable.ic_forward_30, "Forward", "forward", Color.White)
            }
        }
    }

    /**
     * Draws a 40dp round tap target with no background that runs WidgetAction with the given
     * action string under WidgetAction.KEY.
     */
    @Composable
    private fun Control(icon: Int, label: String, action: String, tint: Color) {
        Box(
            modifier = GlanceModifier.size(40.dp).cornerRadius(20.dp)
                .clickable(actionRunCallback<WidgetAction>(actionParametersOf(WidgetAction.KEY to action))),
            contentAlignment = Alignment.Center,
        ) {
            Image(
                provider = ImageProvider(icon),
                contentDescription = label,
                modifier = GlanceModifier.size(24.dp),
                colorFilter = ColorFilter.tint(ColorProvider(tint)),
            )
        }
    }

    companion object {
        /** Re-render every placed widget. No-op when none are on the launcher. */
        suspend fun refresh(context: Context) {
            val mgr = GlanceAppWidgetManager(context)
            // Returns early when no widget is placed, so callers can refresh freely without
            // building a PrismWidget for nothing.
            if (mgr.getGlanceIds(PrismWidget::class.java).isEmpty()) return
            PrismWidget().updateAll(context)
        }
    }
}

/** Resolves the singleton Hilt entry point from the widget's app context. */
internal fun Context.entry(): WidgetEntryPoint =
    EntryPointAccessors.fromApplication(applicationContext, WidgetEntryPoint::class.java)

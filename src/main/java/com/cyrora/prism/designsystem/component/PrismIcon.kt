/*
 * Names every icon the design system can draw as an enum entry that carries its drawable resource
 * id, so callers choose an icon by entry instead of passing a raw resource int. PrismIconImage
 * turns an entry into a painter by handing res to painterResource, so each entry's drawable must
 * be one that painterResource can load. The blank-line groups and their comments only sort entries
 * by use and have no effect at runtime.
 */
package com.cyrora.prism.designsystem.component

import androidx.annotation.DrawableRes

import com.cyrora.prism.designsystem.R

/**
 * Prism's icon set, each entry mapped to its drawable resource. Render with
 * [PrismIconImage].
 */
enum class PrismIcon(@DrawableRes val res: Int) {
    // Navigation / chrome
    ArrowBack(R.drawable.ic_arrow_back),
    KeyboardArrowDown(R.drawable.ic_keyboard_arrow_down),
    MoreVert(R.drawable.ic_more_vert),
    Settings(R.drawable.ic_settings),
    Search(R.drawable.ic_search),

    // Transport / playback
    PlayArrow(R.drawable.ic_play_arrow),
    /**
     * PlayArrow and Pause are still glyphs; the animated morph between play and pause is drawn by
     * PlayPauseIcon, not by these entries.
     */
    Pause(R.drawable.ic_pause),
    Replay10(R.drawable.ic_replay_10),
    Forward30(R.drawable.ic_forward_30),
    Replay(R.drawable.ic_replay),
    ForwardMedia(R.drawable.ic_forward_media),
    SkipPrevious(R.drawable.ic_skip_previous),
    SkipNext(R.drawable.ic_skip_next),
    FastForward(R.drawable.ic_fast_forward),

    // Editing / clips
    ContentCut(R.drawable.ic_content_cut),
    PlaylistAdd(R.drawable.ic_playlist_add),

    // Download / sync
    Download(R.drawable.ic_download),
    DownloadDone(R.drawable.ic_download_done),
    Check(R.drawable.ic_check),
    Close(R.drawable.ic_close),

    // Reorder / drag
    DragHandle(R.drawable.ic_drag_handle),
    Sort(R.drawable.ic_sort),

    // Links / navigation affordances
    Link(R.drawable.ic_link),
    ChevronRight(R.drawable.ic_chevron_right),

    // Quick actions
    Add(R.drawable.ic_add),
    Remove(R.drawable.ic_remove),
    SmartDisplay(R.drawable.ic_smart_display),
    QueuePlayNext(R.drawable.ic_queue_play_next),
    PlaylistPlay(R.drawable.ic_playlist_play),

    // Panel / transcript / batch
    DoneAll(R.drawable.ic_done_all),
    Delete(R.drawable.ic_delete),
    Transcribe(R.drawable.ic_transcribe),

    // Layout toggle
    GridView(R.drawable.ic_grid_view),
    ViewList(R.drawable.ic_view_list),

    // Folders / organization
    Folder(R.drawable.ic_folder),
    CreateFolder(R.drawable.ic_create_folder),
    Edit(R.drawable.ic_edit),

    /**
     * These last two entries have no group comment; each res comes from the generated R class, so
     * renaming a drawable file breaks the build here.
     */
    Stats(R.drawable.ic_stats),
    Hourglass(R.drawable.ic_hourglass),
}

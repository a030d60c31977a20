/*
 * Shows one podcast episode from the loaded playlist and controls its playback and caching through
 * two bound services: the audio player service and the audio cache service. onStart fetches the
 * playlist and picks a track from the held index or the TRACK_INDEX extra. It then binds both
 * services and registers three broadcast receivers, and onStop saves the cache, unbinds, nulls the
 * service fields and unregisters the receivers. showTrack fills the views for trackIndex and syncs
 * status, seek bar and buttons with the service state. playTrack and the two menus turn user
 * actions into direct service calls or intents, and helper listeners, receivers and runnables
 * built with this activity use its package-visible fields and final methods.
 */
package com.mivorio.dev86290.app255458;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

public class Podcast4720_Episode extends SherlockActivity {
    /**
     * Shared by every instance. Read by onCreateContextMenu, to offer the two download entries,
     * and by onPrepareOptionsMenu, which hides download, cancel and delete when it is false.
     */
    private static boolean downloadEnabled = true;
    private static HomeAsUpPolicy themeHelper =
        new HomeAsUpPolicy();
    /**
     * Position of this podcast's title in ActionBarHelper's title list, looked up once in
     * onCreate. A negative result makes the action bar show the app name instead.
     */
    int titleIndex = -1;
    /**
     * Zero-based index into playlist of the episode on screen; -1 means none is shown. Only
     * showTrack and onCreate's restore assign it, and onSaveInstanceState saves it under "Track".
     */
    int trackIndex = -1;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of building a share intent
     * for it.
     */
    private boolean shareEnabled = false;
    /**
     * Mode that context-menu play (id 15) passes to playTrack. onStart replaces it with the value
     * from PodcastPreferences on every start.
     */
    StreamMode playMode = StreamMode.STREAM;
    /**
     * One connection object is handed to both bindService and unbindService, so the unbind in
     * onStop matches the bind done in onStart or startAudioService.
     */
    private ServiceConnection audioServiceConnection =
            new EpisodeServiceConnection(this);
    /**
     * Non-null only while the player service is connected, and onStop sets it back to null. Nearly
     * every method tests it before calling into the service.
     */
    AudioService audioService;
    /**
     * Together with audioServiceBinding, this keeps onStart from binding a second time;
     * startAudioService checks it alone. onStop clears both flags together.
     */
    boolean audioServiceBound;
    /**
     * Set just before bindService is called and kept until onStop. A repeated onStart during a
     * pending connection therefore does not bind again.
     */
    private boolean audioServiceBinding;
    /**
     * Bound cache service, null when unbound. Download, delete and save-cache requests then go as
     * intents to AudioCacheService instead of as direct calls.
     */
    AudioCacheService audioCache;
    boolean audioCacheBound;
    private boolean audioCacheBinding;
    private ServiceConnection audioCacheConnection =
            new EpisodeCacheConnection(this);
    /**
     * Created and registered in onStart only when null, and unregistered and nulled in onStop.
     * This pairing prevents a double registration across start and stop cycles.
     */
    private EpisodeAudioServiceReceiver audioServiceReceiver;
    private EpisodeFileDownloaderReceiver fileDownloaderReceiver;
    private EpisodeAudioCacheServiceReceiver cacheReceiver;
    /**
     * Playlist from Podcast4720_PlaylistManager, assigned in onStart when still null and in
     * onNewIntent when one is loaded. Most methods return early or hide controls while it is null.
     */
    Playlist playlist;

    /**
     * Found in onCreateOptionsMenu and null until the options menu is built, which is why every
     * updater checks these items before toggling visibility.
     */
    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * Looked up lazily by setCurrentTimeText. stopProgressUpdates acts only after this view has
     * been found.
     */
    TextView currentTimeText;
    /**
     * Package-visible so helper objects built with this activity can reach it.
     */
    ProgressBar downloadProgress;
    private TextView totalTimeText;

    /**
     * Cached by setStatusState and setStatusMessage on first use and cleared in onStop, so the
     * next start finds the view again.
     */
    private TextView statusText;

    /**
     * Package-visible and shared with the helper listener and runnables. onStop nulls it, and
     * getSeekBar or updateSeekBar fills it again.
     */
    SeekBar seekBar;

    private ImageView backgroundImage;

    private View buttonsView;

    private ImageButton playButton;
    /**
     * Attached to the pause button in onCreate and to the buttons area by setPlayPauseVisibility
     * while the track plays.
     */
    private EpisodeActionListener pauseClickListener =
            new EpisodeActionListener(this);
    private ImageButton pauseButton;

    /**
     * Bundles the blink runnable with a handler, an interval and a running flag.
     * startProgressUpdates and stopProgressUpdates use the flag so at most one post is pending.
     */
    private CallbackHolder progressUpdater = new CallbackHolder(new EpisodeBlinkRunnable(this));
    /**
     * Created during construction, so it posts to the looper of the thread that builds the
     * activity.
     */
    final Handler handler = new Handler();
    boolean blinkVisible;

    /**
     * Attached to the play button in onCreate and to the buttons area whenever the track is not
     * playing.
     */
    private PlayClickListener playClickListener =
            new PlayClickListener(this);

    /**
     * Lazy lookup that can still return null if the layout has no seekbar view, so callers test
     * the result before using the field.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
        return seekBar;
    }

    /**
     * A cache state other than NONE wins; otherwise defaultState is returned. For example, cache
     * DOWNLOADED with default PLAYING gives DOWNLOADED, while no bound cache with default STOPPED
     * gives STOPPED.
     */
    final CacheState resolveState(String file, CacheState defaultState) {
        CacheState state = CacheState.NONE;
        if (audioCache != null) state = audioCache.getItemValue(file);
        if (state == CacheState.NONE) state = defaultState;
        return state;
    }

    /**
     * Makes index the shown track and refreshes every view for it. It returns early, leaving
     * trackIndex unchanged, when there is no playlist or no item at index. The order is: header
     * text, then cache status and saved position, then duration, then both menus, and last the
     * service-driven play state, so the service's view overrides what the cache suggested.
     */
    void showTrack(int index) {
        if (playlist == null) return;
        AudioItem trackItem = playlist.getItem(index);
        if (trackItem == null) return;
        trackIndex = index;
        String trackTitle = trackItem.getTitle();
        String description = trackItem.getDescription();
        String pubDate;

        // A parsable date is shown relative to now at minute resolution with abbreviated units and
        // months. An unparsable one is shown as the raw string, and a missing or empty one leaves
        // pubDate empty, which hides the date row below.
        if (trackItem.getPubDate() != null && trackItem.getPubDate().length() > 0) {
            Date date = DateParser.parse(trackItem.getPubDate());
            Date now = new Date();
            if (date != null) {
                pubDate = DateUtils.getRelativeTimeSpanString(
                        date.getTime(),
                        now.getTime(),
                        DateUtils.MINUTE_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_RELATIVE |
                                DateUtils.FORMAT_ABBREV_MONTH).toString();
            } else {
                pubDate = trackItem.getPubDate();
            }
        } else {
            pubDate = "";
        }

        TextView titleText = (TextView)findViewById(R.id.title_text);
        if (titleText != null) titleText.setText(trackTitle);

        TextView trackText = (TextView)findViewById(R.id.track_text);
        if (trackIndex != -1 && playlist != null) {
            // trackIndex is zero-based, so index 2 in a 10-item playlist fills x_of_y with 3 and
            // 10.
            String trackString =
                    getString(R.string.x_of_y, trackIndex + 1, playlist.getCount());
            if (trackText != null) {
                trackText.setText(trackString);
                trackText.setVisibility(View.VISIBLE);
            }
        } else {
            if (trackText != null) trackText.setVisibility(View.GONE);
        }

        TextView dateText = (TextView)findViewById(R.id.date_text);
        // An empty date, from a missing pubDate, hides the row rather than showing a blank line.
        if (pubDate == null || pubDate.length() == 0) {
            if (dateText != null) dateText.setVisibility(View.GONE);
        } else {
            if (dateText != null) {
                dateText.setText(pubDate);
                dateText.setVisibility(View.VISIBLE);
            }
        }

        TextView descriptionText = (TextView)findViewById(R.id.description_text);
        if (descriptionText != null) {
            // A null description shows the no_description string; an empty one is shown as it is.
            if (description != null) {
                descriptionText.setText(description);
            } else {
                descriptionText.setText(getString(R.string.no_description));
            }
        }

        TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artistText = (TextView)findViewById(R.id.artist_text);
        // creator is the empty string, so the else branch runs and the artist heading, divider
        // line and text are all hidden.
        String creator = "";
        if (creator.length() > 0) {
            if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
            if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
            if (artistText != null) {
                artistText.setText(creator);
                artistText.setVisibility(View.VISIBLE);
            }
        } else {
            if (artistHeading != null) artistHeading.setVisibility(View.GONE);
            if (artistLine != null) artistLine.setVisibility(View.GONE);
            if (artistText != null) artistText.setVisibility(View.GONE);
        }

        // Status is first taken from the cache entry for this URI. The service block further down
        // may replace it.
        refreshStatus(trackItem.getUri());
        // Only a saved position above zero moves the bar; zero leaves it where it was.
        restoreProgress(trackItem.getUri());
        // Duration here is in seconds, but the bar works in milliseconds like the positions stored
        // in the cache. For example, 125 gives a total text from formatSeconds(125) and a bar max
        // of 125000.
        if (trackItem.getDuration() > 0) {
            setTotalTimeText(TimeFormatter.formatSeconds(trackItem.getDuration()));
            if (getSeekBar() != null) {
                seekBar.setMax(trackItem.getDuration() * 1000);
            }
        }

        // Both menus depend on trackIndex, so they are refreshed after it changes.
        updateGotoMenuItem();
        updateMenuItems();

        // The same state handling runs in EpisodeAudioServiceReceiver for STATE_CHANGED. This copy covers
        // a track shown while the service is already in some state.
        if (audioService != null) {
            setPlayPauseVisibility(audioService.isPlaying());
            PlayerState serviceState = audioService.getState();
            // While playing, updateSeekBar schedules its own one-second refresh, so the blink
            // updater is stopped. The status keeps any cache state and falls back to PLAYING.
            if (serviceState == PlayerState.Playing) {
                updateSeekBar();
                stopProgressUpdates();
                setStatusState(resolveState(getCurrentFile(), CacheState.PLAYING));
            } else if (serviceState == PlayerState.Paused) {
                startProgressUpdates();
                setStatusState(CacheState.PAUSED);
            } else if (serviceState == PlayerState.Stopped) {
                resetSeekBar();
                stopProgressUpdates();
                setStatusState(resolveState(getCurrentFile(), CacheState.STOPPED));
            } else if (serviceState == PlayerState.Preparing) {
                stopProgressUpdates();
                if (playlist != null) {
                    AudioItem preparingItem = playlist.getItem(trackIndex);
                    if (preparingItem != null && preparingItem.isCacheable()) {
                        if ((audioCache != null && audioCache.isCached(preparingItem.getUri()))) {

                        } else {
                            setStatusMessage(getString(R.string.buffering));
                        }
                    }
                }
            }
        }

        // The event category carries the podcast title resolved through titleIndex, and the label
        // is the track title.
        Analytics.trackEvent("Podcast (" + ActionBarHelper.getTitle(this, titleIndex) + ")", "Show Track", trackTitle);
    }

    /**
     * startService makes the service act on intent's action. The first call also binds and sets
     * audioServiceBinding, so a later onStart skips its own bind. When already bound, the seek bar
     * is synced at once.
     */
    void startAudioService(Intent intent)
    {
        startService(intent);
        if (!audioServiceBound) {
            audioServiceBinding = true;
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        } else {
            updateSeekBar();
        }
    }

    /**
     * An id already in the menu is skipped, so an entry that two branches of onCreateContextMenu
     * both add appears only once.
     */
    private static void addMenuItem(ContextMenu menu, int value, int resId) {
        if (menu.findItem(value) != null) return;

        menu.add(
                ContextMenu.NONE,
                value,
                ContextMenu.NONE,
                resId);
    }

    /**
     * STOPPED and READY clear the text, and every other state shows its own label from getLabel.
     * The view is looked up on first use and again after onStop clears it.
     */
    void setStatusState(CacheState state) {
        if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }

        if (statusText != null) {
            if (state == CacheState.STOPPED ||
                    state == CacheState.READY) {
                statusText.setText("");
            } else {
                statusText.setText(state.getLabel(this));
            }
        }
    }
    
    /**
     * Needs a playlist and a valid trackIndex. The bound service is reset and given this playlist
     * before the item is examined. Local and embedded items always play. Cacheable, non-live items
     * play when isCached is true, stream in STREAM mode, and otherwise are downloaded. Live items
     * and non-cacheable remote items get no PLAY intent here.
     */
    void playTrack(StreamMode mode) {
        // The service gets this playlist and is reset before the item is examined. This happens
        // even when the item is then only downloaded or gets no intent at all.
        if (playlist == null || !playlist.isValidIndex(trackIndex)) return;

        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.resetPlayer();
            audioService.setEnabled(true);
        }
        AudioItem item = playlist.getItem(trackIndex);
        if (item == null) return;

        if (item.isLocal() || item.isEmbedded()) {
            // Each PLAY intent carries the track index, the same player-type value onStart uses,
            // and the seek bar position in milliseconds. The position is also stored in the cache
            // under the item URI, which restoreProgress and updateSeekBar read back.
            Intent intent = new Intent("com.mivorio.dev86290.app255458.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev86290.app255458.extra.TRACK_INDEX", trackIndex);
            intent.putExtra("com.mivorio.dev86290.app255458.extra.PLAYER_TYPE", 2);
            int seekTo = getSeekPosition();
            intent.putExtra("com.mivorio.dev86290.app255458.extra.SEEK_TO", seekTo);
            if (audioCache != null) {
                audioCache.putInt(item.getUri(), seekTo);
            }

            // The status is set before the service is started, so the label shows without waiting
            // for a state broadcast.
            setStatusState(CacheState.PLAYING);

            startAudioService(intent);
            return;
        }

        if (!item.isLive()) {
            if (item.isCacheable()) {
                if (audioCache != null) {
                    if (audioCache.isCached(item.getUri())) {
                        Intent intent = new Intent("com.mivorio.dev86290.app255458.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                        intent.putExtra("com.mivorio.dev86290.app255458.extra.TRACK_INDEX", trackIndex);
                        intent.putExtra("com.mivorio.dev86290.app255458.extra.PLAYER_TYPE", 2);
                        int seekTo = getSeekPosition();
                        intent.putExtra("com.mivorio.dev86290.app255458.extra.SEEK_TO", seekTo);
                        audioCache.putInt(item.getUri(), seekTo);

                        // If the service is already streaming this same file, the status reads
                        // STREAMING even though the file is now cached.
                        if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
                            setStatusState(CacheState.STREAMING);
                        } else {
                            setStatusState(CacheState.PLAYING);
                        }

                        startAudioService(intent);
                        return;
                    } else {
                        // Uncached items stream only in STREAM mode; any other mode falls through
                        // to the download branch.
                        if (mode == StreamMode.STREAM) {
                            Intent intent = new Intent("com.mivorio.dev86290.app255458.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev86290.app255458.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("com.mivorio.dev86290.app255458.extra.PLAYER_TYPE", 2);
                            int seekTo = getSeekPosition();
                            intent.putExtra("com.mivorio.dev86290.app255458.extra.SEEK_TO", seekTo);
                            audioCache.putInt(item.getUri(), seekTo);

                            // The reverse case: if the service is already playing this file
                            // locally, the status reads PLAYING instead of STREAMING.
                            if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal()) {
                                setStatusState(CacheState.PLAYING);
                            } else {
                                setStatusState(CacheState.STREAMING);
                            }

                            startAudioService(intent);
                            return;
                        } else {
                            // Download needs canDownload to allow it, a non-empty URI and mounted
                            // external storage. The position is saved first, and the same true
                            // third argument is used by download-and-play (id 11). A false result
                            // from download shows a toast.
                            if (canDownload(item.getUri())) {
                                String uriString = item.getUri();
                                if (uriString != null && uriString.length() > 0) {
                                    if (FileUtils.isExternalStorageMounted()) {
                                        audioCache.putInt(item.getUri(), getSeekPosition());

                                        if (!audioCache.download(uriString, false, true)) {
                                            Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Reached only for a cacheable, non-live item when no cache service is bound.
                    Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * The buttons area's click listener is swapped together with the visibility, so one tap on the
     * area pauses while playing and plays otherwise. Only one of the two buttons is visible at a
     * time.
     */
    void setPlayPauseVisibility(boolean isPlaying) {
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }

        if (buttonsView != null) {
            buttonsView.setOnClickListener(
                    isPlaying ? pauseClickListener : playClickListener);
        }
        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * False when no cache is bound. Otherwise every state except QUEUED, DOWNLOADING, DOWNLOADED
     * and PLAYING allows a download, so NONE, PAUSED and STREAMING do.
     */
    private boolean canDownload(String fileName) {
        if (audioCache == null) return false;
        CacheState state = audioCache.getItemValue(fileName);
        return(state != CacheState.QUEUED &&
                state != CacheState.DOWNLOADING &&
                state != CacheState.DOWNLOADED &&
                state != CacheState.PLAYING);
    }

    /**
     * True when the bound service holds this playlist, whichever track it is on. Stop and rewind
     * use this test.
     */
    private boolean isServiceOnPlaylist() {
        return(audioService != null &&
                playlist != null &&
                playlist.matches(audioService.getPlaylistKey()));
    }

    /**
     * Drives the cancel entries; false when no cache is bound.
     */
    private boolean isQueuedOrDownloading(String fileName) {
        if (audioCache == null) return false;
        CacheState state = audioCache.getItemValue(fileName);
        return(state == CacheState.QUEUED ||
                state == CacheState.DOWNLOADING);
    }

    /**
     * Stricter than isServiceOnPlaylist: the service's track index must also equal the shown
     * trackIndex. Pause, the pause and stop menu entries, and the rewind bar reset use this test.
     */
    private boolean isServicePlayingCurrent() {
        return(audioService != null &&
                playlist != null &&
                playlist.matches(audioService.getPlaylistKey()) &&
                audioService.getTrackIndex() == trackIndex);
    }

    /**
     * Null and empty names never match. Since getCurrentFile returns the empty string with no
     * track shown, nothing matches then.
     */
    final boolean isCurrentFile(String fileName) {
        return(fileName != null &&
                fileName.length() > 0 &&
                fileName.equals(getCurrentFile()));
    }

    /**
     * Runs the same test as isServicePlayingCurrent inline and does nothing unless it passes. The
     * cache entry is marked PAUSED first, then a PAUSE intent goes to the service instead of a
     * direct call.
     */
    final void pausePlayback() {
        boolean serviceConfirmed =(audioService != null &&
                playlist != null &&
                (playlist.matches(audioService.getPlaylistKey()) && audioService.getTrackIndex() == trackIndex));
        if (!serviceConfirmed) return;
        if (audioCache != null) {
            audioCache.putItem(getCurrentFile(), CacheState.PAUSED);
        }
        startService(new Intent("com.mivorio.dev86290.app255458.audio.action.PAUSE", null, this.getApplicationContext(), AudioService.class));
    }

    /**
     * Free-text counterpart of setStatusState. It shares the same lazily found view and is used
     * for the buffering message.
     */
    final void setStatusMessage(String message) {
        if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(message);
        }
    }

    /**
     * Progress is in milliseconds because the bar max comes from millisecond durations. The result
     * is 0 when there is no seek bar.
     */
    private int getSeekPosition() {
        return(getSeekBar() != null) ?
                seekBar.getProgress() :
                0;
    }

    /**
     * With no bound cache nothing changes, so the previous status text stays.
     */
    final void refreshStatus(String file) {
        if (audioCache != null) {
            CacheState itemState = audioCache.getItemValue(file);
            setStatusState(itemState);
        }
    }

    /**
     * Returns "" with no playlist or no track shown, and isCurrentFile never matches "".
     */
    final String getCurrentFile() {
        return(playlist != null && playlist.isValidIndex(trackIndex)) ? playlist.getItem(trackIndex).getUri() : "";
    }

    /**
     * The stored position is in milliseconds. For example, 90500 sets the progress to 90500 and
     * shows formatMillis(90500), while 0 or less leaves both untouched.
     */
    final void restoreProgress(String file) {
        if (audioCache != null) {
            int position = audioCache.getInt(file);
            if (position > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.formatMillis(position));
                }
            }
        }
    }

    /**
     * Goto is shown when the service is bound, a track is shown, the service holds this playlist,
     * and the playlist's current index differs from trackIndex. The menu is invalidated only when
     * visibility actually flips.
     */
    final void updateGotoMenuItem() {
        if (gotoTrackItem != null) {
            boolean visible = gotoTrackItem.isVisible();
            boolean display =(audioService != null &&
                    trackIndex != -1 &&
                    isServiceOnPlaylist() &&(playlist == null || playlist.getCurrentIndex() != trackIndex));

                if (visible != display) {
                    gotoTrackItem.setVisible(display);
                    invalidateOptionsMenu();
                }
        }
    }

    /**
     * Looks up the total-time view on first use; it is not cleared in onStop.
     */
    private void setTotalTimeText(String text) {
        if (totalTimeText == null) {
            totalTimeText = (TextView)findViewById(R.id.time_total);
        }

        if (totalTimeText != null) {
            totalTimeText.setText(text);
        }
    }

    /**
     * Download, cancel and delete are hidden unless both the cache and the playlist exist. An item
     * the cache already holds counts as not cacheable, so only delete can show for it, and only
     * through the isCached check. Menu invalidation happens at most once, after all three items are
     * checked.
     */
    final void updateMenuItems() {
        boolean needsInvalidate = false;
        if (audioCache != null && playlist != null) {
            String currentFile = getCurrentFile();
            AudioItem item = playlist.getItem(trackIndex);
            boolean canCache = item != null && item.isCacheable();
            // isCached overrides isCacheable for download and cancel below.
            if (audioCache != null && audioCache.isCached(currentFile)) {
                canCache = false;
            }

            if (downloadItem != null) {
                boolean visible = downloadItem.isVisible();
                // Download needs an item that is cacheable and not yet cached, and a state
                // canDownload allows.
                boolean visibility =(canCache && canDownload(currentFile));
                    if (visible != visibility) {
                        downloadItem.setVisible(visibility);
                        needsInvalidate = true;
                    }
            }

            if (cancelDownloadItem != null) {
                boolean visible = cancelDownloadItem.isVisible();
                // Here cancel needs exactly DOWNLOADING. onPrepareOptionsMenu also shows it for
                // QUEUED.
                boolean visibility =(canCache &&
                            (audioCache != null && audioCache.getItemValue(currentFile) == CacheState.DOWNLOADING));
                    if (visible != visibility) {
                        cancelDownloadItem.setVisible(visibility);
                        needsInvalidate = true;
                    }
            }

            if (deleteItem != null) {
                boolean visible = deleteItem.isVisible();
                // Delete depends only on the cache holding the file, not on canCache.
                boolean visibility =(audioCache.isCached(getCurrentFile()));
                if (visible != visibility) {
                    deleteItem.setVisible(visibility);
                    needsInvalidate = true;
                }
            }
        } else {
            // Without a cache or a playlist, any of the three items still visible is hidden.
            if (downloadItem != null) {
                if (downloadItem.isVisible()) {
                    downloadItem.setVisible(false);
                    needsInvalidate = true;
                }
            }
            if (cancelDownloadItem != null) {
                if (cancelDownloadItem.isVisible()) {
                    cancelDownloadItem.setVisible(false);
                    needsInvalidate = true;
                }
            }
            if (deleteItem != null) {
                if (deleteItem.isVisible()) {
                    deleteItem.setVisible(false);
                    needsInvalidate = true;
                }
            }
        }

        if (needsInvalidate) {
            invalidateOptionsMenu();
        }
    }

    final void setCurrentTimeText(String text) {
        if (currentTimeText == null) {
            currentTimeText = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(text);
        }
    }

    /**
     * Zeroes the progress and the time text but leaves the bar max unchanged.
     */
    final void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        
        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        setCurrentTimeText("0:00");
    }

    /**
     * Posted by updateSeekBar one second later while the service plays; built with this activity
     * so it can call back into it.
     */
    Runnable seekBarUpdater = new EpisodeProgressRunnable(this);

    /**
     * Always looks up the seek bar again. If the service is prepared and holds this playlist and
     * track, max, progress and total come from the service in milliseconds; otherwise progress is
     * the cache's saved position, or 0. Last, it attaches a fresh seek listener and shows pause
     * only when the service plays this track.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar == null || audioService == null) return;

        boolean isPlaying;
        {
            boolean found =(playlist != null && playlist.matches(audioService.getPlaylistKey()));
            isPlaying =(found && audioService.getTrackIndex() == trackIndex);
        }
        // Example: duration 180000 with position 0 sets max 180000, progress 0, "0:00" current and
        // formatMillis(180000) total.
        if (audioService.isPrepared() && isPlaying) {
                seekBar.setMax(audioService.getDuration());

                int progress = audioService.getPosition();
                if (progress > 0) {
                    seekBar.setProgress(progress);
                    setCurrentTimeText(TimeFormatter.formatMillis(progress));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }

                int duration = audioService.getDuration();
                if (duration > 0) {
                    setTotalTimeText(TimeFormatter.formatMillis(duration));
                } else {
                    setTotalTimeText("0:00");
                }

                if (audioService.isPlaying()) {
                    // Posted on the seek bar's own message queue, separate from progressUpdater's
                    // handler and its running flag.
                    seekBar.postDelayed(seekBarUpdater, 1000);
                }
        } else {
            AudioItem item = null;
            if (playlist != null) item = playlist.getItem(trackIndex);
            
            if (audioCache != null && item != null) {
                int position = audioCache.getInt(item.getUri());
                if (position > 0) {
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.formatMillis(position));
                }
                else
                {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
            } else {
                // With no cache or no item the progress is zeroed but the current-time text is
                // left as it was.
                seekBar.setProgress(0);
            }
        }

        seekBar.setOnSeekBarChangeListener(
                new EpisodeSeekBarListener(this));

        // A service playing a different track still leaves the play button showing here.
        boolean isPlay =(audioService.isPlaying() && isPlaying);

        setPlayPauseVisibility(isPlay);
    }

    /**
     * The running flag keeps a second call from queuing another post while one is pending; the
     * delay is the holder's interval.
     */
    final void startProgressUpdates() {
        if (progressUpdater != null &&
            !progressUpdater.running)
        {
            progressUpdater.handler.postDelayed(progressUpdater.callback, progressUpdater.interval);
            progressUpdater.running = true;
        }
    }

    /**
     * Acts only once currentTimeText has been looked up. It then removes pending blink callbacks,
     * clears running and makes the time text visible again.
     */
    final void stopProgressUpdates() {
        if (progressUpdater != null && currentTimeText != null) {
            progressUpdater.handler.removeCallbacks(progressUpdater.callback);
            progressUpdater.running = false;

            currentTimeText.setVisibility(View.VISIBLE);
        }
    }
    
    // activity interface

    @Override
    public void onBackPressed() {
        // The hooks run before finish, which closes this screen instead of relying on the default
        // back handling.
        ActivityHooks.onBackPressed(this);

        this.finish();
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Ids match those added in onCreateContextMenu: 11 download and play, 12 download, 13
        // cancel, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete. Each handled id
        // returns true.
        switch(item.getItemId()) {
            case 11:
                // With a bound cache the download is called directly with autoplay true; otherwise
                // the same request goes to the cache service as a DOWNLOAD intent with AUTOPLAY
                // true.
                if (audioCache != null) {
                    audioCache.download(getCurrentFile(), false, true);
                } else {
                    Intent intent = new Intent("com.mivorio.dev86290.app255458.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev86290.app255458.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev86290.app255458.extra.AUTOPLAY", true);
                    startService(intent);
                }
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast4720");
                break;
            case 12:
                if (audioCache != null) {
                    audioCache.download(getCurrentFile(), false, false);
                } else {
                    Intent intent = new Intent("com.mivorio.dev86290.app255458.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev86290.app255458.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev86290.app255458.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            case 13:
                if (audioCache != null) {
                    audioCache.cancelDownload(getCurrentFile());
                }
                break;
            case 14:
                // Stream always forces STREAM mode, while play (id 15) uses the playMode from
                // preferences.
                playTrack(StreamMode.STREAM);
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast4720");
                break;
            case 15:
                playTrack(playMode);
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast4720");
                break;
            case 16:
                if (isServicePlayingCurrent()) {
                    pausePlayback();
                }
                break;
            case 17:
                boolean onService = isServiceOnPlaylist();
                if (onService) {
                    startService(new Intent("com.mivorio.dev86290.app255458.audio.action.STOP", null, this.getApplicationContext(), AudioService.class));
                }
                break;
            case 18:
                if (isServiceOnPlaylist()) {
                    // Seeks the service to 0 and zeroes the saved position of the playlist's
                    // current item, which can differ from the shown track. The bar is zeroed only
                    // when the service holds the shown track.
                    audioService.seekTo(0);
                    if (audioCache != null && playlist != null)
                    {
                        AudioItem lastItem = playlist.getCurrentItem();
                        if (lastItem != null)
                        {
                            audioCache.putInt(lastItem.getUri(), 0);
                        }
                    }

                    if (getSeekBar() != null &&
                        isServicePlayingCurrent())
                    {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                break;
            case 19:
                if (audioCache != null) {
                    audioCache.deleteItem(getCurrentFile());
                } else {
                    Intent intent = new Intent("com.mivorio.dev86290.app255458.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev86290.app255458.extra.FROM_URI", getCurrentFile());
                    startService(intent);
                }
                break;
            default:
                // Unknown ids go to the superclass.
                return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because every findViewById below depends on it.
        setContentView(R.layout.podcast_episode_podcast4720);
            
        Analytics.init(this);


        // This local view shadows the statusText field and is used only to set its text colour.
        TextView statusText = (TextView)findViewById(R.id.status_text);
        if (statusText != null) {
            try {
                String color = "#bebebe";
                // The string has seven characters, so neither case matches and it is parsed as
                // written. For a four- or five-character value each digit after '#' is doubled,
                // turning "#abc" into "#aabbcc".
                if ("#bebebe".charAt(0) == '#') {

                    String cooked = "#";
                    switch ("#bebebe".length())
                    {
                        case 4:
                        case 5:
                            for (int x = 1; x < "#bebebe".length(); x++)
                            {
                                char c = "#bebebe".charAt(x);
                                cooked += c; cooked += c;
                            }
                            color = cooked;
                            break;
                    }
                }
                // parseColor throws IllegalArgumentException on an unparsable string, and the
                // catch leaves the default colour.
                statusText.setTextColor(Color.parseColor(color));
            } catch(IllegalArgumentException ex) {
                // don't recolor
            }
        }

        // Registering each view for the context menu lets a long press on play, pause or the
        // buttons area open onCreateContextMenu.
        if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }

        if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }

        if (buttonsView == null) buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }
        
        if (titleIndex == -1) titleIndex = ActionBarHelper.findTitleIndex(this, "com.mivorio.dev86290.app255458.Podcast4720");

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // Home-as-up is decided by themeHelper for the "list" key.
            ActionBarHelper.setDisplayOptions(ab, true, themeHelper.shouldUseHomeAsUp(this, "list"));
            if (titleIndex >= 0) {
                ActionBarHelper.setTitle(ab, ActionBarHelper.getTitle(this, titleIndex));
            } else {
                ActionBarHelper.setTitle(ab, this.getString(R.string.app_name));
            }
        }

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }

        // Restores the index saved under "Track". showTrack runs here only if playlist is already
        // set; otherwise onStart shows the held index after it fetches the playlist.
        if (savedInstanceState != null) {
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                showTrack(trackIndex);
            }
        }

        // Entered only when a playlist is already held and no index was restored. The extra's
        // index, -1 when absent, goes to showTrack, which ignores an index with no item.
        if (playlist != null && trackIndex == -1) {
            Intent intent = this.getIntent();
            if (intent != null) {
                int itemIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast4720_PlaylistManager.getLoadedPlaylist();

                showTrack(itemIndex);
            }
        }

        ActivityHooks.onCreate(this);

        // Hardware volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC); 
    }
    
    /**
     * Nothing is added unless both the cache and the playlist exist. Items that cannot be cached,
     * or that the cache already holds, get play, pause and stop. Cacheable items get download,
     * cancel, stream, pause and stop. Rewind and delete are checked for both.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu == null) return;

        menu.setHeaderTitle(R.string.audio_context_menu_title);
        if (audioCache != null && playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            boolean canCache = item != null && item.isCacheable();
            if (audioCache != null && audioCache.isCached(getCurrentFile())) {
                canCache = false;
            }

            if (!canCache) {
                if (audioService != null) {
                    // With a bound service, play appears unless this track is the one playing,
                    // pause only while it plays, and stop while it plays or is paused.
                    if (!isServicePlayingCurrent() ||
                            !audioService.isPlaying()) {
                        addMenuItem(
                                menu,
                                15,
                                R.string.audio_context_menu_play);
                    }
                    if (isServicePlayingCurrent() &&
                            audioService.isPlaying()) {
                        addMenuItem(
                                menu,
                                16,
                                R.string.audio_context_menu_pause);
                    }
                    if (isServicePlayingCurrent() &&
                            (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(
                                menu,
                                17,
                                R.string.audio_context_menu_stop);
                    }
                } else {
                    // With no bound service isServicePlayingCurrent is false, so the condition
                    // short-circuits and play is always added.
                    if (!isServicePlayingCurrent() ||
                            !audioService.isPlaying()) {
                        addMenuItem(
                                menu,
                                15,
                                R.string.audio_context_menu_play);
                    }
                }
            } else {
                // Both download entries need downloadEnabled and a state canDownload allows.
                if (downloadEnabled && canDownload(getCurrentFile())) {
                    addMenuItem(
                            menu,
                            11,
                            R.string.audio_context_menu_download_and_play);
                    addMenuItem(
                            menu,
                            12,
                            R.string.audio_context_menu_download);
                }
                if (isQueuedOrDownloading(getCurrentFile())) {
                    addMenuItem(
                            menu,
                            13,
                            R.string.audio_context_menu_cancel_download);
                }
                String currentFile = getCurrentFile();
                boolean canStream;
                // Stream is offered unless the cache state is STREAMING, DOWNLOADING, DOWNLOADED,
                // PLAYING or PAUSED, so NONE and QUEUED both allow it.
                if (audioCache != null) {
                    CacheState value = audioCache.getItemValue(currentFile);
                    canStream = value != CacheState.STREAMING &&
                            value != CacheState.DOWNLOADING &&
                            value != CacheState.DOWNLOADED &&
                            value != CacheState.PLAYING &&
                            value != CacheState.PAUSED;
                } else {
                    canStream = false;
                }
                if (canStream) {
                    addMenuItem(
                            menu,
                            14,
                            R.string.audio_context_menu_stream);
                }
                if (isServicePlayingCurrent() && audioService.isPlaying()) {
                    addMenuItem(
                            menu,
                            16,
                            R.string.audio_context_menu_pause);
                }
                if (isServicePlayingCurrent() &&
                        (audioService.isPlaying()||
                                audioService.isPaused())) {
                    addMenuItem(
                            menu,
                            17,
                            R.string.audio_context_menu_stop);
                }
            }
            // Rewind reads the seekBar field directly and needs progress above 0. After onStop the
            // field is null until it is looked up again, so no rewind entry shows then.
            if (this.seekBar != null) {
                if (this.seekBar.getProgress() > 0) {
                    addMenuItem(
                            menu,
                            18,
                            R.string.audio_context_menu_rewind);
                }
            }
            // Delete is checked for cached and uncached items alike.
            if (audioCache.isCached(getCurrentFile())) {
                addMenuItem(
                        menu,
                        19,
                        R.string.audio_context_menu_delete);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case 0:
                // Dialog id 0 is built by DialogFactory here and prepared by it in
                // onPrepareDialog.
                dialog = DialogFactory.createDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return(dialog);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // These items are kept so updateGotoMenuItem, updateMenuItems and onPrepareOptionsMenu can
        // toggle them later.
        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (shareEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider sap = (ShareActionProvider)item.getActionProvider();
                if (sap != null) {
                    sap.setShareHistoryFileName("share_history.xml");

                    String message = "";

                    // With no playlist the message is the activity title. With a playlist but no
                    // item at trackIndex it stays empty.
                    String ptitle = this.getTitle().toString();

                    if (playlist == null)
                    {
                        message = ptitle;
                    }
                    else
                    {

                        AudioItem track = playlist.getItem(trackIndex);
                        if (track != null)
                        {
                            String title = track.getTitle();

                            String cn = track.getCreator();
                            String sn = track.getSource();
                            String ts = track.getPubDate();

                            boolean creatorPresent = cn != null && cn.length() > 0;
                            boolean sourcePresent = sn != null && sn.length() > 0;
                            boolean timestampPresent = ts != null && ts.length() > 0;

                            // Builds "title (details) uri" from whichever parts are present. For
                            // example, creator C and source S with no date give "T (C, S) uri",
                            // and no details at all give "T uri".
                            if (creatorPresent || sourcePresent || timestampPresent) {
                                title += " (";

                                if (creatorPresent) {
                                    title += cn;

                                    if (sourcePresent) {
                                        title += ", " + sn;
                                    }

                                    if (timestampPresent) {
                                        Date ds = DateParser.parse(ts);
                                        if (ds != null) {
                                            title += ", " + DateUtils.formatDateTime(
                                                    this,
                                                    ds.getTime(),
                                                    DateUtils.FORMAT_ABBREV_ALL |
                                                            DateUtils.FORMAT_SHOW_DATE);
                                        }
                                    }
                                } else if (sourcePresent) {
                                    title += sn;

                                    if (timestampPresent) {
                                        Date ds = DateParser.parse(ts);
                                        if (ds != null) {
                                            title += ", " + DateUtils.formatDateTime(
                                                    this,
                                                    ds.getTime(),
                                                    DateUtils.FORMAT_ABBREV_ALL |
                                                            DateUtils.FORMAT_SHOW_DATE);
                                        }
                                    }
                                }

                                if (timestampPresent) {
                                    Date ds = DateParser.parse(ts);
                                    if (ds != null) {
                                        title += DateUtils.formatDateTime(
                                                this,
                                                ds.getTime(),
                                                DateUtils.FORMAT_ABBREV_ALL |
                                                        DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }

                                title += ")";
                            }

                            title += " ";
                            title += track.getUri();

                            message = title;
                        }
                    }


                    // The message is wrapped in the listening_to string and sent as plain text.
                    // The share history is kept in the named file.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");

                    sendIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            this.getString(R.string.listening_to, message));

                    sap.setShareIntent(sendIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Shared action-bar items are added after the share handling.
        ActionBarHelper.addMenuItems(inflater, menu);

        return(super.onCreateOptionsMenu(menu));
    }

    @Override
    protected void onDestroy() {
        // Hooks run before the superclass tears the activity down.
        ActivityHooks.onDestroy(this);

        super.onDestroy();

        // Drops the image and background drawables so the view no longer holds them once the
        // activity is destroyed.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls in onStart see the new extras. The playlist is
        // replaced only when one is loaded, and the track changes only for an index other than -1.
        if (intent != null) {
            setIntent(intent);
            Playlist loaded = Podcast4720_PlaylistManager.getLoadedPlaylist();
            if (loaded != null) {
                playlist = loaded;
            }
            int itemIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (itemIndex != -1) {
                showTrack(itemIndex);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Same as context stop (id 17): the STOP intent is sent only when the service holds
            // this playlist.
            case R.id.stop:
                boolean onService = isServiceOnPlaylist();
                if (onService) {
                    startService(new Intent("com.mivorio.dev86290.app255458.audio.action.STOP", null, this.getApplicationContext(), AudioService.class));
                }
                break;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                break;
            // Unlike context id 11, this download never autoplays.
            case R.id.download:
                if (audioCache != null) {
                    audioCache.download(getCurrentFile(), false, false);
                } else {
                    Intent intent = new Intent("com.mivorio.dev86290.app255458.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev86290.app255458.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev86290.app255458.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            case R.id.cancel_download:
                if (audioCache != null) {
                    audioCache.cancelDownload(getCurrentFile());
                }
                break;
            // Shows the playlist's current track; a current index of -1 or a missing playlist
            // shows a toast instead.
            case R.id.goto_current_track:
                if (playlist != null) {
                    int currentTrack = playlist.getCurrentIndex();
                    if (currentTrack != -1) {
                        showTrack(currentTrack);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            // Same as context rewind (id 18).
            case R.id.rewind:
                if (isServiceOnPlaylist()) {
                    audioService.seekTo(0);
                    if (audioCache != null && playlist != null)
                    {
                        AudioItem lastItem = playlist.getCurrentItem();
                        if (lastItem != null)
                        {
                            audioCache.putInt(lastItem.getUri(), 0);
                        }
                    }

                    if (getSeekBar() != null &&
                            isServicePlayingCurrent())
                    {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                break;
            case R.id.delete:
                if (audioCache != null) {
                    audioCache.deleteItem(getCurrentFile());
                } else {
                    Intent intent = new Intent("com.mivorio.dev86290.app255458.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev86290.app255458.extra.FROM_URI", getCurrentFile());
                    startService(intent);
                }
                break;
            default:
                // Unknown items go to ActionBarHelper first and then to the superclass; false is
                // returned only when neither handles them.
                if (ActionBarHelper.handleMenuItem(this, item))
                    break;
                if (super.onOptionsItemSelected(item))
                    break;
                return false;
        }
        return(true);
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);

        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch(id) {
            case 0:
                DialogFactory.prepareDialog(dialog);
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Recomputed on every prepare. Goto is visible when the service holds this playlist, the
        // playlist has a current index, and that index is not the shown track.
        if (gotoTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean present = playlist.matches(audioService.getPlaylistKey());
                int p = playlist.getCurrentIndex();
                gotoTrackItem.setVisible(present && p != -1 && p != trackIndex);
            } else {
                gotoTrackItem.setVisible(false);
            }
        }
        // Download, cancel and delete are all hidden when downloads are disabled or the cache or
        // playlist is missing.
        boolean download =(downloadEnabled && (audioCache != null && playlist != null));
        if (download)
        {
            String currentFile = getCurrentFile();
            AudioItem item = playlist.getItem(trackIndex);
            boolean canCache = item != null && item.isCacheable();
            if (audioCache != null && audioCache.isCached(currentFile))
            {
                canCache = false;
            }

            if (downloadItem != null) {
                downloadItem.setVisible(canCache && canDownload(currentFile));
            }
            if (cancelDownloadItem != null) {
                // Cancel here shows for QUEUED as well as DOWNLOADING.
                cancelDownloadItem.setVisible(canCache && isQueuedOrDownloading(currentFile));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(audioCache.isCached(getCurrentFile()));
            }
        }
        else
        {
            if (downloadItem != null) {
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null) {
                deleteItem.setVisible(false);
            }
        }

        return(super.onPrepareOptionsMenu(menu));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
    }

    // activity interface
    // - lifecycle

    @Override
    protected void onResume() {
        super.onResume();

        ActivityHooks.onResume(this);

    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only trackIndex is saved; onStart fetches the playlist again from the manager.
        savedInstanceState.putInt("Track", trackIndex);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityHooks.onStart(this);

        // The playlist is fetched only if none is held. A held trackIndex wins over the intent's
        // TRACK_INDEX extra.
        if (playlist == null) {
            playlist = Podcast4720_PlaylistManager.getLoadedPlaylist();
        }
        if (playlist != null) {
            if (trackIndex != -1) {
                showTrack(trackIndex);
            } else {
                Intent intent = this.getIntent();
                if (intent != null) {
                    int itemIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (itemIndex != -1) {
                        showTrack(itemIndex);
                    }
                }
            }
        }

        
        // Read on each start so a preference change applies on return from PodcastPreferences.
        playMode = PodcastPreferences.getPlayMode(this);

        // The flag is set before bindService so the check also covers a bind still pending. The
        // START intent carries the same player-type value as PLAY.
        if (!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;
            Intent intent = new Intent("com.mivorio.dev86290.app255458.audio.action.START", null, this.getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev86290.app255458.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }

        if (!audioCacheBound && !audioCacheBinding) {
            audioCacheBinding = true;
            Intent intent = new Intent("com.mivorio.dev86290.app255458.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
            bindService(intent, audioCacheConnection, BIND_AUTO_CREATE);
        }

        // The receivers are registered with the broadcast permission, so only senders holding it
        // reach them. With no scheduler given, they run on the main thread.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app255458.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev86290.app255458.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev86290.app255458.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev86290.app255458.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev86290.app255458.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new EpisodeAudioServiceReceiver(this);
            if (audioServiceReceiver != null) registerReceiver(audioServiceReceiver, filter, "com.mivorio.dev86290.app255458.permission.BROADCAST", null);
        }

        if (fileDownloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app255458.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev86290.app255458.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev86290.app255458.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev86290.app255458.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new EpisodeFileDownloaderReceiver(this);
            if (fileDownloaderReceiver != null) registerReceiver(fileDownloaderReceiver, filter, "com.mivorio.dev86290.app255458.permission.BROADCAST", null);
        }

        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app255458.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev86290.app255458.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev86290.app255458.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev86290.app255458.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev86290.app255458.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev86290.app255458.AudioCache.broadcast.ERROR");
            filter.addAction("com.mivorio.dev86290.app255458.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev86290.app255458.AudioCache.broadcast.DOWNLOADING");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new EpisodeAudioCacheServiceReceiver(this);
            if (cacheReceiver != null) registerReceiver(cacheReceiver, filter, "com.mivorio.dev86290.app255458.permission.BROADCAST", null);
        }

        // Runs even before the service connects; with audioService still null, updateSeekBar only
        // looks up the bar and returns.
        updateSeekBar();

        // The session opened here is closed by endSession at the end of onStop.
        Analytics.startSession(this, "Podcast Episode");
    }

    /**
     * The cache is saved under the file name that the LOADED check in EpisodeAudioCacheServiceReceiver
     * compares against. Without a bound cache, the save is requested by intent instead.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (audioCache != null) {
            // The cache is saved before unbinding, while the bound service can still be called
            // directly.
            audioCache.saveCache("Podcast4720_cache.dat");
        } else {
            Intent intent = new Intent("com.mivorio.dev86290.app255458.AudioCache.action.SAVE_CACHE", null, this.getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.mivorio.dev86290.app255458.extra.FILENAME", "Podcast4720_cache.dat");
            startService(intent);
        }

        // All flags are cleared together so the next onStart binds again. A binding whose
        // connection has not arrived yet is unbound too.
        if (audioServiceBound || audioServiceBinding) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
            audioService = null;
        }

        if (audioCacheBound || audioCacheBinding) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
            audioCache = null;
        }

        // Each receiver is nulled after unregistering so the next onStart registers it again.
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (fileDownloaderReceiver != null) {
            unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }

        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // Cleared so the lazy lookups find fresh views after the next start.
        this.statusText = null;
        this.seekBar = null;

        ActivityHooks.onStop(this);

        Analytics.endSession(this);
    }
}

/*
 * List adapter that draws each playlist item as a row with a title, duration-plus-description
 * text, a current-track marker, a relative publication date and a cache status line. Rows use the
 * view-holder pattern: the holder is created with the inflated view and stored in its tag, so
 * recycled views skip findViewById. The playlist and cache manager can be swapped at any time, and
 * each swap triggers a redraw; a null playlist shows zero rows.
 */
package com.mivorio.dev86290.app255458;

import android.content.Context;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

public final class PlaylistAdapter extends BaseAdapter {
  
  private LayoutInflater inflater;
  private Playlist playlist;
  /**
   * Source of per-URL cache state and saved position; when null, every status line is blanked.
   */
  private CacheManager cacheTracker;
  private final int rowLayout;
  private boolean htmlEnabled;
  
  public PlaylistAdapter(Context context, Playlist playlist, CacheManager cacheTracker) {
    this.inflater = LayoutInflater.from(context);
    this.playlist = playlist;
    this.cacheTracker = cacheTracker;
    this.rowLayout = R.layout.podcast_list_row_podcast4720;
  }
  
  public final void setPlaylist(Playlist list) {
    playlist = list;
    notifyDataSetChanged();
  }
  
  public final void setCacheTracker(CacheManager cache) {
    cacheTracker = cache;
    notifyDataSetChanged();
  }
  
  public final int getCount() {
    return playlist != null ? playlist.size() : 0;
  }
  
  public final Object getItem(int position) {
    return playlist != null ? playlist.getItem(position) : null;
  }
  
  public final long getItemId(int position) {
    return position;
  }
  
  public final boolean hasStableIds() {
    return true;
  }
  
  public final View getView(int position, View convertView, ViewGroup parent) {
    PlaylistRowHolder holder;

    // A fresh row is inflated and its child views are looked up once into a holder kept in the
    // view tag; a recycled row reuses that holder.
    if (convertView == null) {
      convertView = inflater.inflate(rowLayout, parent, false);
      if (convertView != null) {
        holder = new PlaylistRowHolder();
        holder.title = ((TextView)convertView.findViewById(R.id.title));
        holder.description = ((TextView)convertView.findViewById(R.id.description));
        holder.playMarker = ((ImageView)convertView.findViewById(R.id.play_marker));
        holder.status = ((TextView)convertView.findViewById(R.id.status));
        holder.date = ((TextView)convertView.findViewById(R.id.date));
        convertView.setTag(holder);
      } else {
        // If inflation returns null, the holder stays null and the row is returned unfilled.
        holder = null;
      }
    } else {
      holder = (PlaylistRowHolder)convertView.getTag();
    }
    if (playlist != null && holder != null) {
      AudioItem item = playlist.getItem(position);
      if (item != null) {
        if (holder.title != null) {
          holder.title.setText(item.getTitle());
        }
        if (holder.description != null) {
          String df = "";
          String html = "";
          if (item.getDuration() > 0) {
            df = TimeFormatter.formatDuration(item.getDuration());
          }
          if (item.getDescription() != null) {
            if (this.htmlEnabled) {
              html = Html.fromHtml(item.getDescription()).toString();
            } else {
              html = item.getDescription();
            }
          }
          // A duration D and description S give "D - S", D alone gives "D" and S alone gives "S";
          // the capacity leaves room for the three separator characters.
          StringBuilder descText = new StringBuilder(df.length() + html.length() + 3);
          descText.append(df);
          if (html.length() > 0) {
            if (df.length() > 0) {
              descText.append(" - ");
            }
            descText.append(html);
          }
          holder.description.setText(descText);
        }
        if (holder.playMarker != null) {
          // Only the current row shows the marker: Stopped gives the current-track icon, Paused
          // the paused icon, and any other player state the playing icon; INVISIBLE keeps the
          // row's layout space.
          if (playlist.isCurrent(position)) {
            if (playlist.getPlayerState() == PlayerState.Stopped) {
              holder.playMarker.setImageResource(R.drawable.indicator_current_track);
            } else if (playlist.getPlayerState() == PlayerState.Paused) {
              holder.playMarker.setImageResource(R.drawable.indicator_paused);
            } else {
              holder.playMarker.setImageResource(R.drawable.indicator_playing);
            }
            holder.playMarker.setVisibility(View.VISIBLE);
          } else {
            holder.playMarker.setVisibility(View.INVISIBLE);
          }
        }
        if (holder.date != null) {
          holder.date.setText(item.getPubDate());
        }
        // A non-empty pubDate that parses is replaced by abbreviated relative text at minute
        // granularity, measured against now; one that doesn't parse stays as the raw string.
        if (item.getPubDate() != null && item.getPubDate().length() > 0) {
          Date itemDate = DateParser.parse(item.getPubDate());
          Date currentDate = new Date();
          if (itemDate != null) {
            holder.date.setText(DateUtils.getRelativeTimeSpanString(itemDate.getTime(), currentDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString());
          } else {
            holder.date.setText(item.getPubDate());
          }
        }
        if (holder.status != null && cacheTracker != null) {
          // PAUSED and STOPPED show the saved position, with a percentage when the duration is
          // known; READY, ERROR and CANCELLED show nothing; any other state shows its label.
          CacheState state = cacheTracker.getItemValue(item.getUrl());
          if (state == CacheState.PAUSED) {
            Context statusContext = holder.status.getContext();
            int startPos = cacheTracker.getInt(item.getUrl());
            if (startPos > 0) {
              int endPos = item.getDuration();
              if (endPos > 0) {
                // startPos is divided by 1000 before formatPercent, e.g. startPos 90000 with
                // duration 180 passes 90 and 180.
                holder.status.setText(statusContext.getString(R.string.paused_at_x_with_percent, new Object[] { TimeFormatter.formatMillis(startPos), TimeFormatter.formatPercent(startPos / 1000, endPos) }));
              } else {
                holder.status.setText(statusContext.getString(R.string.paused_at_x, new Object[] { TimeFormatter.formatMillis(startPos) }));
              }
            } else {
              // A paused item without a saved position falls back to the state's own label, unlike
              // STOPPED below, which shows nothing.
              holder.status.setText(state.getLabel(statusContext));
            }
          } else if (state == CacheState.STOPPED) {
            Context statusContext = holder.status.getContext();
            int startPos = cacheTracker.getInt(item.getUrl());
            if (startPos > 0) {
              int endPos = item.getDuration();
              if (endPos > 0) {
                holder.status.setText(statusContext.getString(R.string.paused_at_x_with_percent, new Object[] { TimeFormatter.formatMillis(startPos), TimeFormatter.formatPercent(startPos / 1000, endPos) }));
              } else {
                holder.status.setText(statusContext.getString(R.string.paused_at_x, new Object[] { TimeFormatter.formatMillis(startPos) }));
              }
            } else {
              holder.status.setText("");
            }
          } else if (state == CacheState.READY || state == CacheState.ERROR || state == CacheState.CANCELLED) {
            holder.status.setText("");
          } else {
            holder.status.setText(state.getLabel(holder.status.getContext()));
          }
        } else if (holder.status != null) {
          holder.status.setText("");
        }
      } else {
        // A null item at a valid position shows a visible error title rather than leaving stale
        // recycled text.
        if (holder.title != null) {
          holder.title.setText("Error: item " + position + " is null");
        }
        if (holder.description != null) {
          holder.description.setText("");
        }
      }
    }
    return convertView;
  }
  
  /**
   * There is a single row type, so any recycled view fits any position.
   */
  public final int getItemViewType(int position) {
    return 0;
  }
  
  public final int getViewTypeCount() {
    return 1;
  }
}

/*
 * Binds the rows of a media list whose items are either schedule events or single media objects,
 * picking a layout per kind and filling names, logos, thumbnails, date labels, a liveness header
 * and an ad slot. For an event row, getView scans the event's LIVE_VIDEO and LIVE_AUDIO asset
 * lists to decide whether video or audio is broadcasting and which stream URL, video source and
 * audio id the buttons use. Audio taps post a PlayAudioEvent on the bus or open an external URL.
 * Video taps play inline in the activity's shared player, or open a live-stream or video activity;
 * each path then reports to analytics and the host fragment. Playback state is shared with
 * MainActivity (playing uid, playing view, player objects). Thumbnails that loaded are cached per
 * uid so later binds reuse them.
 */
package com.elvaria.android.gameday.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.velmenix.android.VelmenixPlayer;
import com.velmenix.android.VelmenixPlayerLayout;
import com.velmenix.android.PlayerDomain;
import com.velmenix.android.imasdk.VelmenixIMAManager;
import com.velmenix.android.ui.VelmenixPlayerLayoutController;
import com.elvaria.android.application.util.SLUIDateUtil;
import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.android.event.wrapper.EventWrapperFactory;
import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.gameday.events.BusProvider;
import com.elvaria.android.gameday.events.PlayAudioEvent;
import com.elvaria.android.gameday.fragment.GamedayMediaFragment;
import com.elvaria.android.gameday.services.GameDayAudioService;
import com.elvaria.android.gameday.utils.AdUtil;
import com.elvaria.android.gameday.utils.AnalyticsUtil;
import com.elvaria.android.gameday.utils.HeaderType;
import com.elvaria.android.gameday.view.AudioStatusView;
import com.elvaria.android.gameday.view.LiveAudioScoreboardView;
import com.elvaria.android.media.livestream.LiveStreamPlayerActivity;
import com.elvaria.android.media.velmenix.VelmenixVideoActivity;
import com.elvaria.android.media.util.AssetUtils;
import com.elvaria.android.media.util.filter.AudioServiceFilter;
import com.elvaria.android.media.service.AudioService;
import com.elvaria.android.model.media.Media;
import com.elvaria.android.model.media.MediaType;
import com.elvaria.android.model.schedule.Event;
import com.elvaria.android.model.schedule.EventTeamDesignator;
import com.elvaria.android.model.schedule.Participant;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Items are either Event or Media objects. getView branches on the runtime type and uses the
 * inherited banner-ad holder helpers for each row.
 */
public class GamedayMediaAdapter extends BannerAdAdapter<Object> {

	/**
	 * The indicator that getView last started while the audio state was playing;
	 * stopAudioAnimation stops it.
	 */
	private AudioStatusView						runningAudioIndicator;
	/**
	 * One of the AudioService STATE_ constants, read on the next bind. Any value above zero also
	 * makes the playing event row show its scoreboard.
	 */
	private int									mAudioState;
	/**
	 * Compared with each row's audio id to find the single row that shows the playback indicator
	 * instead of the audio button.
	 */
	private String								playingAudioId;
	/**
	 * Selects which liveness bar getView shows; when it is null, no bar is shown.
	 */
	private HeaderType							headerType;
	private MainActivity						mMainActivity;
	/**
	 * Maps a uid to the thumbnail that last loaded for it: a URL, or "DRAWABLE_ID" followed by a
	 * drawable resource id. Entries are added only after a successful load and never with an empty
	 * uid. Only the constructor that takes the host fragment creates this map and sets the
	 * activity and fragment, and getView relies on all three.
	 */
	private Map<String, String>					mLiveMediaThumbnailUrls;
	private GamedayMediaFragment				mHostFragment;
	/**
	 * Scratch values for the row being bound. getView resets both to empty and then fills them
	 * from the event's LIVE_VIDEO entries.
	 */
	String										mLiveStreamUrl;
	String										mLiveVideoSource;

	/**
	 * The context is cast to MainActivity, so this adapter must be built by that activity. The
	 * layout resource passed on is 0 because getView inflates its own layouts.
	 */
	public GamedayMediaAdapter(Context context, GamedayMediaFragment hostFragment) {
		this(context, 0);
		mMainActivity = (MainActivity) context;
		mLiveMediaThumbnailUrls = new HashMap<String, String>();
		mHostFragment = hostFragment;
	}

	/**
	 * Used alone, this leaves the activity, the host fragment and the thumbnail cache unset.
	 */
	public GamedayMediaAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public void setPlayingAudioId(String playingAudioId) {
		this.playingAudioId = playingAudioId;
	}

	public void setHeaderType(HeaderType headerType) {
		this.headerType = headerType;
	}

	/**
	 * The new state shows only after the list is rebound, for example by notifyDataSetChanged.
	 */
	public void setAudioState(int audioState) {
		this.mAudioState = audioState;
	}

	/**
	 * Stops only the one indicator recorded in the playing state. Does nothing if none was
	 * recorded.
	 */
	public void stopAudioAnimation() {
		if (runningAudioIndicator != null) {
			runningAudioIndicator.stop();
		}
	}

	/**
	 * Binds one row in four stages: layout selection and item-specific content, then the liveness
	 * header and ad slot, then the audio controls and scoreboard, then the video button and a
	 * whole-row click handler. Visibilities are reset on every bind because recycled views keep
	 * whatever state the previous row left on them.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// hasAudio and hasVideo end up true only for broadcasting event media or for a Media item
		// of an audio or video type. They drive every later visibility choice.
		final Object item = getItem(position);
		boolean hasAudio, hasVideo;
		hasAudio = hasVideo = false;
		Media audioMedia = null;
		String audioId = null;
		EventWrapper eventWrapper = null;

		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);

		String displayDate, displayTime;
		Map<String, Object> earlyMediaAsset = null, earlyMediaSub = null;
		// The reset keeps a Media row, or an event without video, from inheriting the previous
		// row's stream.
		mLiveStreamUrl = "";
		mLiveVideoSource = "";
		boolean external = false;
		String externalUrl = null;

		// For a null item, all item-specific binding is skipped and only the whole-row click
		// handler is attached to the view passed in.
		if (item != null) {
			if (item instanceof Event) {
				Event e = (Event) item;

				// The wrapper decides whether this is a media event, and it is handed to the
				// scoreboard and to PlayAudioEvent.
				eventWrapper = EventWrapperFactory.getEventWrapper(e);

				// Update Event Info.
				if ((convertView == null)
						|| (convertView.getTag() == null)
						|| !(convertView.getTag() instanceof GamedayMediaViewHolder)
						|| (e.isHeadToHead() && convertView
								.findViewById(R.id.view_media_event_head_to_head) == null)
						|| (e.isPolyCompetitor() && convertView
								.findViewById(R.id.view_media_event_polycompetitor) == null)
						|| (eventWrapper.getIsMediaEvent() && convertView
								.findViewById(R.id.view_media_event) == null)) {
					// Reached when there is no recycled view, no holder tag, or the recycled
					// layout lacks this event kind's root id. For example, a head-to-head event
					// given a recycled polycompetitor row gets a fresh head-to-head layout. Media
					// events are inflated with the polycompetitor layout.
					if (e.isHeadToHead()) {
						convertView = LayoutInflater.from(getContext())
								.inflate(
										R.layout.view_media_event_head_to_head,
										null);
					} else if (e.isPolyCompetitor()) {
						convertView = LayoutInflater
								.from(getContext())
								.inflate(
										R.layout.view_media_event_polycompetitor,
										null);
					} else if (eventWrapper.getIsMediaEvent()) {
						convertView = LayoutInflater.from(getContext())
								.inflate(
										R.layout.view_media_event_polycompetitor,
										null);
					}

					// initBannerAdViews fills the new holder from this view, and the tag lets a
					// later bind recognise the view as one built here.
					GamedayMediaViewHolder viewHolder = new GamedayMediaViewHolder();
					initBannerAdViews(convertView, viewHolder);
					convertView.setTag(viewHolder);
				} else {
					// setHolder hands the recycled holder to the inherited banner-ad code before
					// hideBannerAd runs for this row.
					GamedayMediaViewHolder viewHolder = (GamedayMediaViewHolder) convertView
							.getTag();
					setHolder(viewHolder);
				}
				hideBannerAd();

				if (e.isHeadToHead()) {
					// Only participants designated Away or Home fill a slot, and any other
					// designation is ignored. If two participants share a designation, the later
					// one overwrites the earlier.
					for (Participant p : e.getParticipants()) {
						if (EventTeamDesignator.Away.equals(EventTeamDesignator
								.fromValue(p.getHomeOrAway()))) {
							((TextView) convertView
									.findViewById(R.id.view_media_event_head_to_head_participant_away_name))
									.setText(p.getSchoolAlias());
							// Picasso loads the dark logo into the icon asynchronously, so the row
							// can appear before the image.
							Picasso.with(getContext())
									.load(p.getLogoUrlDark())
									.into(
											(ImageView) convertView
													.findViewById(R.id.view_media_event_head_to_head_participant_away_icon));
						} else if (EventTeamDesignator.Home
								.equals(EventTeamDesignator.fromValue(p
										.getHomeOrAway()))) {
							((TextView) convertView
									.findViewById(R.id.view_media_event_head_to_head_participant_home_name))
									.setText(p.getSchoolAlias());
							Picasso.with(getContext())
									.load(p.getLogoUrlDark())
									.into(
											(ImageView) convertView
													.findViewById(R.id.view_media_event_head_to_head_participant_home_icon));
						}
					}
				} else {
					((TextView) convertView
							.findViewById(R.id.view_media_event_event_info_name))
							.setText(e.getName());
				}

				// handle assets
				Map<String, Object> assets = e.getAssets();
				// mediaList supplies the uid and thumbnail, taken from the video list when it is
				// non-empty and otherwise from the audio list.
				List<Map<String, Object>> liveVideo = null;
				List<Map<String, Object>> liveAudio = null;
				List<Map<String, Object>> mediaList = null;
				String uid = "";
				String thumbnailUrl = "";
				// Each list holds entry maps that can carry "assetLink", "mediaAsset" and
				// "sourceMedia" maps; a missing key just skips that part of the scan.
				if (assets != null) {
					if (assets.containsKey("LIVE_VIDEO")
							&& assets.get("LIVE_VIDEO") != null) {
						liveVideo = (List<Map<String, Object>>) assets
								.get("LIVE_VIDEO");
					}
					if (assets.containsKey("LIVE_AUDIO")
							&& assets.get("LIVE_AUDIO") != null) {
						liveAudio = (List<Map<String, Object>>) assets
								.get("LIVE_AUDIO");
					}
				}

				if (liveVideo != null && liveVideo.size() > 0) {
					mediaList = liveVideo;
					// Each entry can overwrite the stream URL and source, so the values left by
					// the last matching entry are used. hasVideo becomes true if any entry is
					// broadcasting.
					for (Map<String, Object> singleVideo : liveVideo) {
						boolean broadcasting = false;
						Map<String, Object> assetLink = (Map<String, Object>) singleVideo
								.get("assetLink");
						Map<String, Object> mediaAsset = (Map<String, Object>) singleVideo
								.get("mediaAsset");
						Map<String, Object> source = (Map<String, Object>) singleVideo
								.get("sourceMedia");
						// An assetLink URL is taken first; the streams fallback below fills the
						// URL only while it is still empty.
						if (assetLink != null
								&& assetLink.containsKey("url")
								&& assetLink.get("url") != null) {
							mLiveStreamUrl = (String) assetLink.get("url");
						}
						// An entry with sourceMedia but no "source" value defaults to
						// "livestream", which the video click handlers open in the live-stream
						// player.
						if (source != null) {
							if (source.containsKey("source")
									&& source.get("source") != null) {
								mLiveVideoSource = (String) source
										.get("source");
							} else {
								mLiveVideoSource = "livestream";
							}
							// try to extract url from objects streams
							// array:
							if (mLiveStreamUrl == null
									|| (mLiveStreamUrl != null && TextUtils
											.isEmpty(mLiveStreamUrl))) {
								// Only the first element of sourceMedia.streams is consulted.
								if (source.containsKey("streams")
										&& source.get("streams") != null) {
									List<Map<String, Object>> streams = (List<Map<String, Object>>) source
											.get("streams");
									if (streams != null && streams.size() > 0) {
										Map<String, Object> streamsObject = streams
												.get(0);
										if (streamsObject != null
												&& streamsObject
														.containsKey("url")
												&& streamsObject.get("url") != null) {
											mLiveStreamUrl = (String) streamsObject
													.get("url");
										}
									}
								}
							}
						}
						// The play-here button is rebound on every entry. Each listener plays this
						// row's item inline with the playhead remembered.
						convertView.findViewById(R.id.video_playing_overlay)
								.setVisibility(View.GONE);
						final View view = convertView;
						Button playBtn = (Button) convertView
								.findViewById(R.id.play_here_button);
						playBtn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								playVideoInline(item, view, true);
							}
						});
						// A mediaState equal to "BROADCASTING", ignoring case, marks the entry
						// live. Any other value, or none, leaves it not live.
						if (mediaAsset != null) {
							if ((mediaAsset.get("mediaState") != null)) {
								broadcasting = "BROADCASTING"
										.equalsIgnoreCase((String) mediaAsset
												.get("mediaState"));
							}
							// The first entry with a date becomes the source of the upcoming date
							// label. Video entries are scanned first, so a dated video entry wins
							// over any audio entry.
							if ((String) mediaAsset.get("date") != null
									&& earlyMediaAsset == null) {
								earlyMediaAsset = singleVideo;
								earlyMediaSub = (Map<String, Object>) earlyMediaAsset
										.get("mediaAsset");
							}
						}
						// When sourceMedia has a mediaState, it overrides the mediaAsset result
						// for this entry. For example, mediaAsset "BROADCASTING" with sourceMedia
						// "ENDED" counts as not live.
						if ((source != null)
								&& (source.get("mediaState") != null)) {
							broadcasting = "BROADCASTING"
									.equalsIgnoreCase((String) source
											.get("mediaState"));
						}

						if (broadcasting) {
							hasVideo = true;
						}
					}
				}

				// The audio list supplies the uid and thumbnail only when there was no video list.
				if (liveAudio != null && liveAudio.size() > 0) {
					if (mediaList == null) {
						mediaList = liveAudio;
					}
					for (Map<String, Object> singleAudio : liveAudio) {
						boolean broadcasting = false;
						Map<String, Object> mediaAsset = (Map<String, Object>) singleAudio
								.get("mediaAsset");
						Map<String, Object> source = (Map<String, Object>) singleAudio
								.get("sourceMedia");
						if (mediaAsset != null) {
							if ((mediaAsset.get("mediaState") != null)) {
								broadcasting = "BROADCASTING"
										.equalsIgnoreCase((String) mediaAsset
												.get("mediaState"));
							}
							if ((String) mediaAsset.get("date") != null
									&& earlyMediaAsset == null) {
								earlyMediaAsset = singleAudio;
								earlyMediaSub = (Map<String, Object>) earlyMediaAsset
										.get("mediaAsset");
							}
							
							// For an Velmenix media asset, use its uid as the audio id
							// when no primary audio asset passes the audio service filter.
							if (mediaAsset.containsKey("source") && "velmenix".equalsIgnoreCase(mediaAsset.get("source").toString())
									&& AssetUtils.getPrimaryAudioMediaAssetByFilter(e.getAssets(), new AudioServiceFilter()) == null) {
								// A later velmenix entry without a uid sets audioId back to null,
								// dropping an uid found earlier.
								if (mediaAsset.containsKey("uid")) {
									audioId = (String) mediaAsset.get("uid");
								} else {
									audioId = null;
								}
							}

							// A displayTag equal to "external", ignoring case, marks the whole row
							// external. The flag is never cleared by later entries.
							if (mediaAsset.containsKey("tags")) {
								ArrayList<Object> tags = (ArrayList<Object>) mediaAsset
										.get("tags");
								for (int i = 0; i < tags.size(); i++) {
									Map tagParent = (Map) tags.get(i);
									if (tagParent.containsKey("displayTag")) {
										String tag = (String) tagParent
												.get("displayTag");
										if (tag.equalsIgnoreCase("external")) {
											external = true;
											break;
										}
									}
								}
							}

							// The external URL comes from the first element of mediaAsset.streams,
							// not from sourceMedia. A later entry with streams replaces it while
							// the flag is set.
							if (external && mediaAsset.containsKey("streams")) {
								ArrayList<Object> streams = (ArrayList<Object>) mediaAsset
										.get("streams");
								if (streams.size() > 0) {
									Map stream = (Map) streams.get(0);
									if (stream.containsKey("url")) {
										externalUrl = (String) stream
												.get("url");
									}
								}
							}
						}

						// As for video, the sourceMedia state overrides the mediaAsset state for
						// this entry.
						if ((source != null)
								&& (source.get("mediaState") != null)) {
							broadcasting = "BROADCASTING"
									.equalsIgnoreCase((String) source
											.get("mediaState"));
						}

						if (broadcasting) {
							hasAudio = true;
							// The event id is the audio id of last resort. It is used only when no
							// Velmenix uid was found before the first broadcasting entry.
							audioMedia = AssetUtils.getPrimaryAudioMediaAssetByFilter(e.getAssets(), new AudioServiceFilter());
							if (audioId == null) {
								audioId = e.getId();
							}
						}
					}
				}
				
				if (mediaList != null) {
					// Take the uid and thumbnail of the last media asset
					// that has them.
					for (int i = 0; i < mediaList.size(); i++) {
						Map mediaEntry = (Map) mediaList.get(i);
						if (mediaEntry != null && mediaEntry.containsKey("mediaAsset")) {
							Map mediaAsset = (Map) mediaEntry.get("mediaAsset");
							if (mediaAsset != null && mediaAsset.containsKey("uid")) {
								uid = (String) mediaAsset.get("uid");
							}
							if (mediaAsset != null && mediaAsset.containsKey("thumbnail")) {
								thumbnailUrl = (String) mediaAsset.get("thumbnail");
							}
						}
					}

				}
				final View view = convertView;
				final String finalUid = uid;
				final String finalThumpnailUrl = thumbnailUrl;
				// A cached value is loaded without a callback, since it has already loaded once. A
				// "DRAWABLE_ID" value is parsed as a resource id: for example, "DRAWABLE_ID123"
				// becomes "123", which loads resource 123. An empty uid is never cached, so it
				// always misses here.
				if (mLiveMediaThumbnailUrls.containsKey(uid)) {
					if (mLiveMediaThumbnailUrls.get(uid).contains(
							"DRAWABLE_ID")) {
						String drawableId = mLiveMediaThumbnailUrls.get(uid)
								.replace("DRAWABLE_ID", "");
						Picasso.with(getContext())
								.load(Integer.parseInt(drawableId))
								.into((ImageView) convertView
										.findViewById(R.id.view_media_event_background_image));
					} else {
						Picasso.with(getContext())
								.load(mLiveMediaThumbnailUrls.get(uid))
								.into((ImageView) convertView
										.findViewById(R.id.view_media_event_background_image));
					}

				} else {
					// A successful load caches the URL under the uid. A failure starts the
					// fallback chain in loadGenericThumbnail at step 1.
					if (!TextUtils.isEmpty(thumbnailUrl)) {
						Picasso.with(getContext())
								.load(thumbnailUrl)
								.into(
										(ImageView) convertView
												.findViewById(R.id.view_media_event_background_image),
										new com.squareup.picasso.Callback() {
											@Override
											public void onError() {
												loadGenericThumbnail(view,
														getContext(), 1,
														finalUid);
											}

											@Override
											public void onSuccess() {
												if (finalUid != null
														&& !TextUtils
																.isEmpty(finalUid)) {
													mLiveMediaThumbnailUrls
															.put(finalUid,
																	finalThumpnailUrl);
												}
											}
										});
					} else {
						loadGenericThumbnail(view, getContext(), 1, uid);
					}

				}

				// The date and time block starts hidden, and only the first matching case below
				// shows it. Broadcasting media comes first, then ALL_DAY, TBA, a dated media asset
				// and DATE_TIME; when none match, the block stays hidden.
				convertView.findViewById(
						R.id.view_media_event_upcoming_date_time)
						.setVisibility(View.GONE);

				if (hasAudio || hasVideo) {
					convertView
							.findViewById(
									R.id.view_media_event_head_to_head_media_controls)
							.setVisibility(View.VISIBLE);
				} else if ("ALL_DAY".equalsIgnoreCase(e.getDateTimeType())) {
					convertView.findViewById(
							R.id.view_media_event_upcoming_date_time)
							.setVisibility(View.VISIBLE);

					displayDate = formatDisplayDate(e.getEventDate(), true);

					((TextView) convertView
							.findViewById(R.id.view_media_event_upcoming_date))
							.setText(displayDate);
					((TextView) convertView
							.findViewById(R.id.view_media_event_upcoming_time))
							.setText("All Day");
				} else if ("TBA".equalsIgnoreCase(e.getDateTimeType())) {
					convertView.findViewById(
							R.id.view_media_event_upcoming_date_time)
							.setVisibility(View.VISIBLE);
					displayDate = formatDisplayDate(e.getEventDate(), true);

					((TextView) convertView
							.findViewById(R.id.view_media_event_upcoming_date))
							.setText(displayDate);
					((TextView) convertView
							.findViewById(R.id.view_media_event_upcoming_time))
							.setText("TBA");
				} else if (earlyMediaAsset != null && earlyMediaSub != null) {
					convertView.findViewById(
							R.id.view_media_event_upcoming_date_time)
							.setVisibility(View.VISIBLE);
					// The asset's raw date gives the day label through formatDisplayDate and the
					// local time through the "h:mm a" pattern.
					displayDate = (String) earlyMediaSub.get("date");

					displayDate = formatDisplayDate(displayDate, true);

					displayTime = SLUIDateUtil.formatDateTimeToLocal(
							(String) earlyMediaSub.get("date"), "h:mm a");

					((TextView) convertView
							.findViewById(R.id.view_media_event_upcoming_date))
							.setText(displayDate);
					((TextView) convertView
							.findViewById(R.id.view_media_event_upcoming_time))
							.setText(displayTime);
				} else if ("DATE_TIME".equalsIgnoreCase(e.getDateTimeType())) {
					convertView.findViewById(
							R.id.view_media_event_upcoming_date_time)
							.setVisibility(View.VISIBLE);
					displayDate = formatDisplayDate(e.getEventDate(), true);
					displayTime = SLUIDateUtil.formatDateTimeToLocal(
							e.getEventDate(), "h:mm a");
					((TextView) convertView
							.findViewById(R.id.view_media_event_upcoming_date))
							.setText(displayDate);
					((TextView) convertView
							.findViewById(R.id.view_media_event_upcoming_time))
							.setText(displayTime);
				}

				// Not every event layout has this date view, so both branches check for it before
				// changing it.
				if ((hasVideo || hasAudio)
						&& convertView
								.findViewById(R.id.view_media_event_event_info_date) != null) {
					// Hide event date when there is video or audio available.

					convertView
							.findViewById(R.id.view_media_event_event_info_date)
							.setVisibility(View.GONE);
				} else if (convertView
						.findViewById(R.id.view_media_event_event_info_date) != null) {
					convertView.findViewById(
							R.id.view_media_event_event_info_date)
							.setVisibility(View.VISIBLE);
				}

			} else if (item instanceof Media) {
				Media m = (Media) item;

				// Media rows use a single layout, so any view holding this adapter's holder can be
				// reused.
				if ((convertView == null)
						|| (convertView.getTag() == null)
						|| !(convertView.getTag() instanceof GamedayMediaViewHolder)) {
					convertView = LayoutInflater.from(getContext()).inflate(
							R.layout.view_media_event, null);

					GamedayMediaViewHolder viewHolder = new GamedayMediaViewHolder();
					initBannerAdViews(convertView, viewHolder);
					convertView.setTag(viewHolder);
				} else {
					GamedayMediaViewHolder viewHolder = (GamedayMediaViewHolder) convertView
							.getTag();
					setHolder(viewHolder);
				}

				final TextView uidTextView = (TextView) convertView
						.findViewById(R.id.uid_text);
				final RelativeLayout videoPlayingOverlay = (RelativeLayout) convertView
						.findViewById(R.id.video_playing_overlay);
				final VelmenixPlayerLayout oPlayer = (VelmenixPlayerLayout) convertView
						.findViewById(R.id.velmenix_player);

				final RelativeLayout videoButton = (RelativeLayout) convertView
						.findViewById(R.id.view_media_event_head_to_head_media_control_video);

				final View view = convertView;
				Button playBtn = (Button) convertView
						.findViewById(R.id.play_here_button);
				playBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVideoInline(item, view, true);
					}
				});

				// The row whose uid matches the activity's playing uid becomes the activity's
				// playing view. Its overlay is shown and its video button hidden only while the
				// draggable player is visible. Every other row clears the overlay and inline
				// player, which a recycled view may still show from another item.
				if (m.getUid().equals(mMainActivity.mPlayingUid)) {
					mMainActivity.mPlayingView = view;
					if (mMainActivity.mDraggableVelmenixPlayerView.getVisibility() == View.VISIBLE) {
						videoPlayingOverlay.setVisibility(View.VISIBLE);
						videoButton.setVisibility(View.GONE);
					}
					uidTextView.setText(mMainActivity.mPlayingUid);
				} else {
					videoPlayingOverlay.setVisibility(View.GONE);
					videoButton.setVisibility(View.VISIBLE);
					oPlayer.setVisibility(View.GONE);
				}

				hideBannerAd();

				// Passing false makes dates beyond tomorrow include the year, unlike event rows.
				displayDate = formatDisplayDate(m.getDate(), false);

				((TextView) convertView
						.findViewById(R.id.view_media_event_event_info_date))
						.setText(displayDate);

				((TextView) convertView
						.findViewById(R.id.view_media_event_event_info_name))
						.setText(m.getTitle());

				MediaType mediaType = m.getMediaType();

				// A media type outside both lists gets neither an audio nor a video control.
				hasAudio = mediaType == MediaType.AUDIO
						|| mediaType == MediaType.LIVE_AUDIO
						|| mediaType == MediaType.OD_AUDIO
						|| mediaType == MediaType.AUDIOOBJECT;
				hasVideo = mediaType == MediaType.VIDEO
						|| mediaType == MediaType.LIVE_VIDEO
						|| mediaType == MediaType.OD_VIDEO
						|| mediaType == MediaType.VIDEOOBJECT;

				// For a Media row, the media object and its uid are what PlayAudioEvent carries
				// and what playingAudioId is compared with.
				if (hasAudio) {
					audioMedia = m;
					audioId = audioMedia.getUid();
				}

				String thumbnailUrl = m.getThumbnail();
				final String uid = m.getUid();
				// Same cache lookup and fallback chain as for event rows, keyed by the media uid.
				if (mLiveMediaThumbnailUrls.containsKey(uid)) {
					if (mLiveMediaThumbnailUrls.get(uid).contains(
							"DRAWABLE_ID")) {
						String drawableId = mLiveMediaThumbnailUrls.get(uid)
								.replace("DRAWABLE_ID", "");
						Picasso.with(getContext())
								.load(Integer.parseInt(drawableId))
								.into((ImageView) convertView
										.findViewById(R.id.view_media_event_background_image));
					} else {
						Picasso.with(getContext())
								.load(mLiveMediaThumbnailUrls.get(uid))
								.into((ImageView) convertView
										.findViewById(R.id.view_media_event_background_image));
					}

				} else {
					if (thumbnailUrl != null
							&& !TextUtils.isEmpty(thumbnailUrl)) {
						Picasso.with(getContext())
								.load(thumbnailUrl)
								.into(
										(ImageView) convertView
												.findViewById(R.id.view_media_event_background_image),
										new com.squareup.picasso.Callback() {
											@Override
											public void onError() {
												loadGenericThumbnail(view,
														getContext(), 1, uid);
											}

											@Override
											public void onSuccess() {
												if (uid != null
														&& !TextUtils
																.isEmpty(uid)) {
													mLiveMediaThumbnailUrls
															.put(uid,
																	thumbnailUrl);
												}
											}
										});
					} else {
						loadGenericThumbnail(view, getContext(), 1, uid);
					}

				}
			}

			// Display Liveness header.
			updateLiveUpcomingAd(convertView);
			View livenessBarLiveNow = convertView
					.findViewById(R.id.view_media_event_status_live_now);
			View livenessBarLiveNowUpcoming = convertView
					.findViewById(R.id.view_media_event_status_live_now_upcoming);
			View livenessBarOnDemand = convertView
					.findViewById(R.id.view_media_event_status_on_demand);
			// All three bars are hidden first because a recycled row may carry bars from its
			// previous position.
			livenessBarLiveNow.setVisibility(View.GONE);
			livenessBarLiveNowUpcoming.setVisibility(View.GONE);
			livenessBarOnDemand.setVisibility(View.GONE);

			// LIVE_NOW shows the live-now bar on every row plus the upcoming bar on row 0.
			// UPCOMING shows the upcoming bar on every row. ON_DEMAND shows its bar only on row 0.
			if (HeaderType.LIVE_NOW.equals(headerType)) {
				if (position == 0) {
					livenessBarLiveNowUpcoming.setVisibility(View.VISIBLE);
				}
				livenessBarLiveNow.setVisibility(View.VISIBLE);
			} else if (HeaderType.UPCOMING.equals(headerType)) {
				livenessBarLiveNowUpcoming.setVisibility(View.VISIBLE);
			} else if (HeaderType.ON_DEMAND.equals(headerType) && position == 0) {
				livenessBarOnDemand.setVisibility(View.VISIBLE);
			}

			// Audio action state handling.
			View audioControlLayout = convertView
					.findViewById(R.id.view_media_event_head_to_head_media_control_audio);
			AudioStatusView audioControlIndicator = (AudioStatusView) convertView
					.findViewById(R.id.view_media_event_audio_indicator);
			View audioControlIndicatorStatic = convertView
					.findViewById(R.id.view_media_event_audio_indicator_static);

			// The indicator only displays state; taps are handled by the audio control layout and
			// the row.
			audioControlIndicator.setTouchEnabled(false);

			View backgroundImage = convertView
					.findViewById(R.id.view_media_event_background_image);

			// The audio controls need broadcasting or audio-typed media plus an id or media object
			// to play. Otherwise the else branch resets the row.
			if (hasAudio && (audioId != null || audioMedia != null)) {
				// Has audio
				if (!hasVideo) {
					// Hidden here for audio-only rows; the video block below shows the control
					// again when hasVideo is true.
					convertView
							.findViewById(
									R.id.view_media_event_head_to_head_media_control_video)
							.setVisibility(View.GONE);
				}

				audioControlLayout.setVisibility(View.VISIBLE);

				// The matching row swaps the audio button for the indicator. STOPPED and ERROR
				// hide the indicator and restore the background, while PREPARING, PAUSED and
				// BUFFERING show a paused indicator over a transparent background. PLAYING starts
				// the animation and records this indicator for stopAudioAnimation. Any other state
				// leaves the views as they were.
				if (audioId.equals(playingAudioId)) {
					// Is Playing this one.

					audioControlLayout.setVisibility(View.GONE);

					audioControlIndicator.setIcon(AudioStatusView.Icon.None);

					switch (mAudioState) {
					case AudioService.STATE_ERROR:
					case AudioService.STATE_STOPPED:

						audioControlIndicator.stop();
						audioControlIndicator.setVisibility(View.GONE);
						audioControlIndicatorStatic.setVisibility(View.GONE);
						backgroundImage.setAlpha(1f);

						break;
					case AudioService.STATE_PREPARING:
						audioControlIndicator.pause();
						audioControlIndicator.setVisibility(View.VISIBLE);
						audioControlIndicatorStatic.setVisibility(View.GONE);
						backgroundImage.setAlpha(0f);
						break;
					case AudioService.STATE_PLAYING:
						audioControlIndicator.start();
						runningAudioIndicator = audioControlIndicator;
						audioControlIndicator.setVisibility(View.VISIBLE);
						audioControlIndicatorStatic.setVisibility(View.GONE);
						backgroundImage.setAlpha(0f);

						break;
					case AudioService.STATE_PAUSED:
						audioControlIndicator.pause();
						audioControlIndicator.setVisibility(View.VISIBLE);
						audioControlIndicatorStatic.setVisibility(View.GONE);
						backgroundImage.setAlpha(0f);
						break;

					case AudioService.STATE_BUFFERING:
						audioControlIndicator.pause();
						audioControlIndicator.setVisibility(View.VISIBLE);
						audioControlIndicatorStatic.setVisibility(View.GONE);
						backgroundImage.setAlpha(0f);
						break;
					default:
						break;
					}

				} else {
					// Not playing this one

					audioControlLayout.setVisibility(View.VISIBLE);
					// The values are copied into final locals because the listener runs later,
					// when the adapter's scratch variables may describe another row.
					audioControlIndicator.stop();
					audioControlIndicator.setVisibility(View.GONE);
					audioControlIndicatorStatic.setVisibility(View.GONE);
					backgroundImage.setAlpha(1f);

					final Media fAudioMedia = audioMedia;
					final String fAudioId = audioId;
					final EventWrapper fEventWrapper = eventWrapper;
					final boolean fExternal = external;
					final String fExternalUrl = externalUrl;

					audioControlLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// An external row with a non-empty URL opens it with ACTION_VIEW. Any
							// other row posts a PlayAudioEvent on the bus for its subscriber to
							// start playback.
							if (fExternal && fExternalUrl != null
									&& !fExternalUrl.isEmpty()) {
								Intent browser = new Intent(
										Intent.ACTION_VIEW, Uri
												.parse(fExternalUrl));
								getContext().startActivity(browser);
							} else {
								BusProvider.getInstance().post(
										new PlayAudioEvent(fAudioMedia, fAudioId,
												fEventWrapper));
							}
						}
					});
				}
			} else {
				// Rows without playable audio get the button hidden, the indicator stopped and the
				// full-opacity background.
				audioControlLayout.setVisibility(View.GONE);
				audioControlIndicator.stop();
				audioControlIndicator.setVisibility(View.GONE);
				audioControlIndicatorStatic.setVisibility(View.GONE);
				backgroundImage.setAlpha(1f);
			}

			// An event row shows its live audio scoreboard while its own audio is in the service
			// (preparing, playing, paused or buffering); any other row hides it.
			if (eventWrapper != null) {
				((LiveAudioScoreboardView) convertView
						.findViewById(R.id.view_media_event_live_audio_scoreboard))
						.update(audioId != null && audioId.equals(playingAudioId)
								&& mAudioState > 0 ? eventWrapper : null);
			}

			// The click handlers use this row's stream, read at bind time; the adapter-wide
			// fields hold the last bound row's stream by the time a row is tapped.
			final String fLiveStreamUrl = mLiveStreamUrl;
			final String fLiveVideoSource = mLiveVideoSource;
			// For a Media item, the tap stops the activity's audio stream and opens the video
			// activity. For an Event, the source picks the player: "livestream" opens the stream
			// URL in the live-stream activity and "velmenix" passes the same URL to
			// playLiveVelmenixVideo. Any other or empty source does nothing.
			if (hasVideo) {
				RelativeLayout videoButton = (RelativeLayout) convertView
						.findViewById(R.id.view_media_event_head_to_head_media_control_video);
				videoButton.setVisibility(View.VISIBLE);

				videoButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (item instanceof Media) {
							((MainActivity) getContext()).stopAudioStream();
							playVelmenixVideo(item);
						} else if (item instanceof Event) {
							if (fLiveVideoSource != null
									&& !TextUtils.isEmpty(fLiveVideoSource)) {
								if (fLiveVideoSource
										.equalsIgnoreCase("livestream")) {
									((MainActivity) getContext())
											.stopAudioStream();
									playLiveLivestreamVideo(fLiveStreamUrl);
								} else if (fLiveVideoSource
										.equalsIgnoreCase("velmenix")) {
									((MainActivity) getContext())
											.stopAudioStream();
									playLiveVelmenixVideo(fLiveStreamUrl);
								}
							}
						}
					}
				});
			} else {
				convertView.findViewById(
						R.id.view_media_event_head_to_head_media_control_video)
						.setVisibility(View.GONE);
			}
		}

		// Captured for the whole-row handler, for the same reason as the button handlers.
		final String fRowStreamUrl = mLiveStreamUrl;
		final String fRowVideoSource = mLiveVideoSource;
		final View fConvertView = convertView;
		final Media fAudioMedia = audioMedia;
		final String fAudioId = audioId;
		final EventWrapper fEventWrapper = eventWrapper;

		// A row tap follows the visible controls. With only the audio control visible, it plays
		// audio, and only while the activity's audio state is STOPPED. With only the video control
		// visible, it plays video as the video button would. With both or neither visible, it does
		// nothing.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int audioState = ((MainActivity) getContext()).mAudioState;
				boolean videoButtonVisable = (fConvertView
						.findViewById(R.id.view_media_event_head_to_head_media_control_video)
						.getVisibility() == View.VISIBLE ? true : false);
				boolean audioButtonVisable = (fConvertView
						.findViewById(R.id.view_media_event_head_to_head_media_control_audio)
						.getVisibility() == View.VISIBLE ? true : false);
				if (audioButtonVisable && !videoButtonVisable
						&& audioState == AudioService.STATE_STOPPED) {
					BusProvider.getInstance().post(
							new PlayAudioEvent(fAudioMedia, fAudioId,
									fEventWrapper));
				} else if (!audioButtonVisable && videoButtonVisable) {
					if (item instanceof Media) {
						playVelmenixVideo(item);
					} else if (item instanceof Event) {
						if (fRowVideoSource != null
								&& !TextUtils.isEmpty(fRowVideoSource)) {
							if (fRowVideoSource.equalsIgnoreCase("livestream")) {
								playLiveLivestreamVideo(fRowStreamUrl);
							} else if (fRowVideoSource
									.equalsIgnoreCase("velmenix")) {
								playLiveVelmenixVideo(fRowStreamUrl);
							}
						}
					}
				}
			}
		});

		return convertView;
	}

	/**
	 * Fallback chain for a failed thumbnail. Step 1 tries the app-specific remote background, step
	 * 2 the generic remote one, and step 3, or any other count, loads the bundled drawable. Each
	 * remote failure calls this method again with failedCount plus 1, so two failed remote loads
	 * end on the drawable. A success caches what loaded under the uid; a failed drawable load
	 * changes nothing.
	 */
	private void loadGenericThumbnail(final View view, final Context context,
			final int failedCount, String uid) {
		String thumbnailUrl = "";
		MainActivity mainActivity = (MainActivity) context;
		boolean useLocalGeneric = false;
		final String finalUid = uid;
		final View finalView = view;
		if (failedCount == 1) {
			// The application resolves the template into a URL. An empty result skips straight to
			// the bundled drawable.
			thumbnailUrl = ((GamedayApplication) mainActivity
					.getApplication())
					.getPopulatedTempletizedUrl("http://mobile.media-host.example/apps/${env}/design/gameday/v${majorVersion}.${minorVersion}/common/liveaudio/${sportCode}/background_${appCode}.jpg");
		} else if (failedCount == 2) {
			thumbnailUrl = ((GamedayApplication) mainActivity
					.getApplication())
					.getPopulatedTempletizedUrl("http://mobile.media-host.example/apps/${env}/design/gameday/v${majorVersion}.${minorVersion}/common/liveaudio/${sportCode}/background_generic.jpg");
		} else if (failedCount == 3) {

			useLocalGeneric = true;
		}
		final String finalThumbnailUrl = thumbnailUrl;

		if (useLocalGeneric || TextUtils.isEmpty(thumbnailUrl)) {
			Picasso.with(getContext())
					.load(R.drawable.background_generic)
					.into(
							(ImageView) view
									.findViewById(R.id.view_media_event_background_image),
							new com.squareup.picasso.Callback() {
								@Override
								public void onError() {
								}

								@Override
								public void onSuccess() {
									if (finalUid != null
											&& !TextUtils.isEmpty(finalUid)) {
										// The "DRAWABLE_ID" prefix is how getView later tells a
										// cached resource id from a URL.
										mLiveMediaThumbnailUrls
												.put(finalUid,
														"DRAWABLE_ID"
																+ R.drawable.background_generic);
									}
								}
							});
		} else {
			Picasso.with(getContext())
					.load(thumbnailUrl)
					.into(
							(ImageView) view
									.findViewById(R.id.view_media_event_background_image),
							new com.squareup.picasso.Callback() {
								@Override
								public void onError() {
									loadGenericThumbnail(finalView, context,
											failedCount + 1, finalUid);
								}

								@Override
								public void onSuccess() {
									if (finalUid != null
											&& !TextUtils.isEmpty(finalUid)) {
										mLiveMediaThumbnailUrls
												.put(finalUid,
														finalThumbnailUrl);
										Log.d("mytag", finalThumbnailUrl);
									}
								}
							});
		}
	}

	private void stopAudio() {
		// An explicit STOP action sent to GameDayAudioService through startService ends any audio
		// before video starts.
		Intent intent = new Intent("com.elvaria.android.media.service.AudioService.STOP");
		intent.setClass(getContext(), GameDayAudioService.class);
		getContext().startService(intent);
	}

	/**
	 * Plays a Media item in the row's inline player, replacing the activity's shared player. The
	 * item is cast to Media. When the overlay is hidden, the item becomes the activity's playing
	 * uid. The old player is paused and detached, and its playhead is kept only when remembering
	 * and no ad is showing. For example, 42000 ms resumes at 42000, but an ad in progress gives 0.
	 * If the embed code is refused, the playing uid is cleared. notifyDataSetChanged then rebinds
	 * the rows so the others drop their overlay.
	 */
	private void playVideoInline(Object item, View view, boolean rememberPlayheadTime) {
		stopAudio();
		int time = 0;
		boolean isVideoPlayingInline;
		TextView uidTextView = (TextView) view.findViewById(R.id.uid_text);
		RelativeLayout videoPlayingOverlay = (RelativeLayout) view
				.findViewById(R.id.video_playing_overlay);
		VelmenixPlayerLayout oPlayer = (VelmenixPlayerLayout) view
				.findViewById(R.id.velmenix_player);
		RelativeLayout videoButton = (RelativeLayout) view
				.findViewById(R.id.view_media_event_head_to_head_media_control_video);

		Media media = (Media) item;

		isVideoPlayingInline = videoPlayingOverlay.getVisibility() == View.GONE ? false
				: true;

		// don't do the following if the video is already in inline player
		if (!isVideoPlayingInline) {
			// Following two lines are to indicate a video playing for the first
			// time.
			mMainActivity.mPlayingUid = media.getUid();
			uidTextView.setText(mMainActivity.mPlayingUid);
			videoPlayingOverlay.setVisibility(View.VISIBLE);
		}
		((MainActivity) getContext()).mPlayingView = view;

		// Any exception during the swap is caught and ignored, so the rest of the method still
		// runs.
		if (mMainActivity.mPlayer != null) {
			try {
				mMainActivity.mPlayer.pause();
				mMainActivity.mPlayer.removeVideoView();
				time = (rememberPlayheadTime && !mMainActivity.mPlayer.isShowingAd()) ? mMainActivity.mPlayer
						.getPlayheadTime() : 0;
				mMainActivity.mPlayer = null;
				mMainActivity.mVelmenixIMAManager = null;
				mMainActivity.mPlayer = new VelmenixPlayer(
						mMainActivity.mPcode, new PlayerDomain(
								mMainActivity.mDomain));
			} catch (Exception e) {
			}
		}

		// Hiding the draggable player moves playback from picture-in-picture to this row, and
		// hasShownPip is reset to match.
		if (mMainActivity.mDraggableVelmenixPlayerView != null) {
			mMainActivity.mDraggableVelmenixPlayerView.setVisibility(View.GONE);
		}
		mMainActivity.hasShownPip = false;
		oPlayer.setVisibility(View.VISIBLE);

		if (mMainActivity.mPlayer != null) {
			mMainActivity.mVelmenixPlayerLayoutController = new VelmenixPlayerLayoutController(
					oPlayer, mMainActivity.mPlayer);
		}
		// A fresh start attaches an IMA manager and the ad set code. A resume sets the embed code
		// alone and seeks to the saved time before playing.
		if (!rememberPlayheadTime) {
			mMainActivity.mVelmenixIMAManager = new VelmenixIMAManager(
					mMainActivity.mPlayer);
			if (mMainActivity.mPlayer.setEmbedCodeWithAdSetCode(
					mMainActivity.mPlayingUid, mMainActivity.mAdsetCode)) {
				mMainActivity.mPlayer.play();
				videoButton.setVisibility(View.GONE);
			} else {
				mMainActivity.mPlayingUid = "";
				uidTextView.setVisibility(View.GONE);
			}
		} else {
			if (mMainActivity.mPlayer.setEmbedCode(mMainActivity.mPlayingUid)) {
				mMainActivity.mPlayer.setPlayheadTime(time);
				mMainActivity.mPlayer.play();
				videoButton.setVisibility(View.GONE);
			} else {
				mMainActivity.mPlayingUid = "";
				uidTextView.setVisibility(View.GONE);
			}
		}
		notifyDataSetChanged();
		// Analytics
		AnalyticsUtil.sendAnalyticsEvent(
				"Media",
				"VideoPlay",
				((Media) item).getUid());

		mHostFragment.setVideoPlaying(true);
		mHostFragment.setVideoUrl(((Media) item).getUid());
		mHostFragment.setStartTime(Calendar.getInstance());
	}

	/**
	 * Stops and detaches any shared player, hides the draggable player and restores the playing
	 * row's overlay and video button. It then clears the playing uid and rebinds the list before
	 * opening the live-stream activity. A null or empty URL shows a toast instead. Analytics and
	 * the host fragment still record a play in that case.
	 */
	private void playLiveLivestreamVideo(String url) {
		if (mMainActivity.mPlayer != null) {
			try {
				mMainActivity.mPlayer.pause();
				mMainActivity.mPlayer.removeVideoView();
				if (mMainActivity.mDraggableVelmenixPlayerView != null)
					mMainActivity.mDraggableVelmenixPlayerView
							.setVisibility(View.GONE);
				mMainActivity.mVelmenixPlayerLayoutController = null;
				if (mMainActivity.mPlayingView != null) {
					mMainActivity.mPlayingView.findViewById(
							R.id.video_playing_overlay).setVisibility(View.GONE);
				}
				if (mMainActivity.mPlayingView != null) {
					mMainActivity.mPlayingView
							.findViewById(
									R.id.view_media_event_head_to_head_media_control_video)
							.setVisibility(View.VISIBLE);
				}

				mMainActivity.mPlayingUid = "";
				notifyDataSetChanged();
			} catch (Exception e) {
			}
		}

		if (url != null && !TextUtils.isEmpty(url)) {
			Intent videoIntent = new Intent(getContext(),
					LiveStreamPlayerActivity.class)
					.setData(Uri.parse(url))
					.putExtra("content_id",
							"uid:hls:applemaster")
					.putExtra("content_type",
							3);
			getContext().startActivity(videoIntent);
		} else {
			Toast.makeText(getContext(), "Invalid stream URL",
					Toast.LENGTH_SHORT).show();
		}
		// Analytics
		AnalyticsUtil.sendAnalyticsEvent(
				"Media",
				"VideoPlay", url);

		mHostFragment.setVideoPlaying(true);
		mHostFragment.setVideoUrl(url);
		mHostFragment.setStartTime(Calendar.getInstance());
	}

	/**
	 * The argument is the stream URL taken from the event row. The play is recorded before the
	 * video activity starts.
	 */
	private void playLiveVelmenixVideo(String uid) {
		// Analytics
		AnalyticsUtil.sendAnalyticsEvent(
				"Media",
				"VideoPlay", uid);

		mHostFragment.setVideoPlaying(true);
		mHostFragment.setVideoUrl(uid);
		mHostFragment.setStartTime(Calendar.getInstance());

		Intent videoIntent = VelmenixVideoActivity.getStandardIntent(
				getContext(), VelmenixVideoActivity.class, uid, false);
		getContext().startActivity(videoIntent);
	}

	/**
	 * The player activity starts only when all four Velmenix metadata keys are present. Analytics
	 * and the host fragment still record a play without them.
	 */
	private void playVelmenixVideo(Object item) {
		stopAudio();
		MainActivity mainActivity = (MainActivity) getContext();
		Media media = (Media) item;
		String videoUid = media.getUid();
		Map<String, Object> metaData = mainActivity.getAppState()
				.getAppConfig().getMetadata();
		if (metaData.containsKey("velmenixAdsetCodeINT")
				&& metaData.containsKey("velmenixAdsetCodePROD")
				&& metaData.containsKey("velmenixDomain")
				&& metaData.containsKey("velmenixPartnerCode")) {
			String partnerCode = (String) mainActivity.getAppState()
					.getAppConfig().getMetadata().get("velmenixPartnerCode");
			String domain = (String) mainActivity.getAppState().getAppConfig()
					.getMetadata().get("velmenixDomain");
			String adsetCode;
			// A boolean resource decides whether the INT or PROD ad set code goes to the video
			// activity.
			if (getContext().getResources().getBoolean(
					R.bool.velmenix_asset_code_int)) {
				adsetCode = (String) mainActivity.getAppState().getAppConfig()
						.getMetadata().get("velmenixAdsetCodeINT");
			} else {
				adsetCode = (String) mainActivity.getAppState().getAppConfig()
						.getMetadata().get("velmenixAdsetCodePROD");
			}

			Intent videoIntent = VelmenixVideoActivity.getIntent(getContext(),
					VelmenixVideoActivity.class, videoUid, partnerCode, domain,
					adsetCode, false);
			getContext().startActivity(videoIntent);
		}
		// Analytics
		AnalyticsUtil.sendAnalyticsEvent(
				"Media",
				"VideoPlay", videoUid);

		mHostFragment.setVideoPlaying(true);
		mHostFragment.setVideoUrl(videoUid);
		mHostFragment.setStartTime(Calendar.getInstance());
	}

	/**
	 * Today and tomorrow are matched by local day index; other dates are formatted in local time.
	 * Live events show "MMM d", and on-demand media also shows the year.
	 */
	private String formatDisplayDate(String strEventDate, boolean isLiveEvent) {
		String displayDate;
		if (isToday(strEventDate)) {
			displayDate = "Today";
		} else if (isTomorrow(strEventDate)) {
			displayDate = "Tomorrow";
		} else if (isLiveEvent) {
			displayDate = SLUIDateUtil.formatDateTimeToLocal(strEventDate,
					"MMM d");
		} else {
			displayDate = SLUIDateUtil.formatDateTimeToLocal(strEventDate,
					"MMM d, yyy");
		}
		return displayDate;
	}

	/**
	 * Turns a time into a day index by shifting by the raw offset and dividing by a day. For
	 * example, 867600000 ms with an offset of -18000000 gives 849600000 / 86400000 = 9. The raw
	 * offset leaves out daylight saving.
	 */
	private static long localDay(long ms) {
		return (ms + Calendar.getInstance().getTimeZone().getRawOffset())
				/ DateUtils.DAY_IN_MILLIS;
	}

	private boolean isToday(String date) {
		// "Today" is the day index of the event time equal to that of the current time.
		long eventDate = localDay(SLUIDateUtil.parseUTC(date).getTime());
		// Determine if it's today.
		long today = localDay(System.currentTimeMillis());
		return (today == eventDate);

	}

	/**
	 * Adding one day to now before taking the index gives tomorrow's index. With the example
	 * above, day 9 is today, so an event on day 10 reads "Tomorrow".
	 */
	private boolean isTomorrow(String date) {
		long eventDate = localDay(SLUIDateUtil.parseUTC(date).getTime());
		// Determine if it's tomorrow.
		long tomorrow = localDay(System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS);
		return (tomorrow == eventDate);
	}

	/**
	 * Each bind replaces the row's ad with a new 200 by 90 publisher ad view, requested for the
	 * "top1" position, and sends a Sponsor view event. Layouts without an ad container are
	 * skipped. A failed load destroys the view and hides the container.
	 */
	private void updateLiveUpcomingAd(View convertView) {
		final RelativeLayout mediaAdContainer = (RelativeLayout) convertView
				.findViewById(R.id.view_media_event_ad_container);
		if (mediaAdContainer != null) {
			// The loop runs from the last child back to the first so that removeViewAt does not
			// shift children not yet checked.
			for (int i = mediaAdContainer.getChildCount() - 1; i >= 0; i--) {
				View child = mediaAdContainer.getChildAt(i);
				if (child instanceof PublisherAdView) {
					((PublisherAdView) child).destroy();
					mediaAdContainer.removeViewAt(i);
				}
			}
			final PublisherAdView publishAdView = new PublisherAdView(
					getContext());
			publishAdView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			publishAdView.setAdUnitId(AdUtil.getAdUnitId(getContext(),
					R.string.section_id_gameday_media));
			publishAdView.setAdSizes(new AdSize(200, 90));
			mediaAdContainer.addView(publishAdView);

			// Set up targeting parameters for the ad request.
			PublisherAdRequest.Builder publisherAdRequest = AdUtil
					.createPublisherAdRequestBuilder(getContext(),
							getContext().getResources().getString(
									R.string.admob_media),
							"top1");

			// Listen for Responses
			publishAdView.setAdListener(new AdListener() {

				@Override
				public void onAdFailedToLoad(int errorCode) {

					super.onAdFailedToLoad(errorCode);
					publishAdView.destroy();
					mediaAdContainer.setVisibility(View.GONE);
				}
			});

			publishAdView.loadAd(publisherAdRequest.build());
			AnalyticsUtil.sendAnalyticsEvent(
					"Sponsor",
					"View", null);
		}
	}

	/**
	 * Has no fields of its own. Its type lets getView tell views it built from other recycled
	 * views through the instanceof check.
	 */
	private static class GamedayMediaViewHolder extends ViewHolder {
	}

}

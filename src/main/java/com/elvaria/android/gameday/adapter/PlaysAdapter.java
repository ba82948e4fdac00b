/*
 * Shows the plays of a game as a non-clickable list, with a single loading or error row when there
 * are no plays. Before setPlays is called, the home team code, both team image URLs and the team
 * abbreviations must be set, because setPlays uses them to give each play an image URL and a team
 * abbreviation. Unlike the flags here, a non-empty play list always takes priority, so loading or
 * error rows appear only while the list is empty. The setters for the active, loading and error
 * flags do not notify the list; the change shows on the next notification.
 */
package com.elvaria.android.gameday.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvaria.android.event.view.EventDetailPlayView;
import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.model.schedule.Play;
import com.elvaria.android.utils.ImageUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaysAdapter extends ArrayAdapter<Play> {
	
    private static final int VIEW_TYPE_LOADING = 0;
    private static final int VIEW_TYPE_ERROR = 1;
    private static final int VIEW_TYPE_PLAY = 2;
    private static final int VIEW_TYPE_COUNT = 3;
    
    private boolean mIsActive = true;
    private boolean mIsLoading = false;
    private boolean mIsError = false;
    private boolean mIsPregame = false;
    /**
     * The home team's image; every play whose participant code does not match mHomeTeam gets
     * mAwayTeamImage instead.
     */
    private String mHomeTeamImage;
    private String mHomeTeam;
    private String mAwayTeamImage;
    
    private static final String TEAM_NAME_ABBREVIATION_HOME = "homeTeamAbbreviation";
    private static final String TEAM_NAME_ABBREVIATION_AWAY = "awayTeamAbbreviation";

    /**
     * Holds the home and away abbreviations under the two key constants; it is null until
     * setTeamNameAbreviations runs.
     */
    private JSONObject teamNameAbbreviations;
    
    /**
     * Passed to each play view on bind; changing it does not redraw rows already shown.
     */
    private boolean mAlwaysShowTime = false;
    
    public PlaysAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public int getCount() {
        // Example: active with no plays gives 1 row while loading or in error, and 0 rows
        // otherwise.
        if (!mIsActive) {
            return 0;
        } else {
            final int count = super.getCount();
            if (count > 0) {
                return count;
            } else if (mIsError || mIsLoading) {
                return 1;
            } else return count;
        }
    }
    
    @Override
    public int getItemViewType(int position) {
        // Any play in the list forces the play type, even while a loading or error flag is set.
        if (super.getCount() > 0) return VIEW_TYPE_PLAY;
        return mIsLoading ? VIEW_TYPE_LOADING : (mIsError ? VIEW_TYPE_ERROR : VIEW_TYPE_PLAY);
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       
        int viewType = getItemViewType(position);
        
        if (convertView == null) {
            if (viewType == VIEW_TYPE_LOADING) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_list_item_loading, parent, false);
            } else if (viewType == VIEW_TYPE_ERROR) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_list_item_error, parent, false);
            } else {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.event_detail_play_item, parent, false);
            }
        }
        
        // Pregame shows a play-specific pregame message instead of the general no-data text.
        if (viewType == VIEW_TYPE_ERROR) {
            String error = getContext().getString(R.string.text_no_data_available_error);
            if (mIsPregame) {
                error = getContext().getString(R.string.text_plays_error_pregame);
            }
            ((TextView) convertView.findViewById(R.id.error_text)).setText(error);
            ImageUtil.loadFeedImage((GamedayApplication)parent.getContext().getApplicationContext(),
                    parent.getContext(), parent.getResources(), (ImageView) convertView.findViewById(R.id.error_image), "schoolLogoLight");

        } else if (viewType == VIEW_TYPE_PLAY) {
            ((EventDetailPlayView) convertView).setPlay(getItem(position), mAlwaysShowTime);
        }
        
        return convertView;
    }

    /**
     * Sends no change notification; the new count takes effect on the next notifyDataSetChanged.
     */
    public void setIsActive(boolean isActive) {
        this.mIsActive = isActive;
    }

    
    public void setIsLoading(boolean loading) {
        mIsLoading = loading;
        if (mIsLoading) mIsError = false;
    }

    public void setIsError(boolean error) {
        mIsError = error;
        if (mIsError) mIsLoading = false;
    }
    
    public void setPlays(List<Play> plays) {
        // Notification is off while the list is cleared and refilled, so observers get one change
        // at the end instead of one per add.
        this.setNotifyOnChange(false);
        clear();
        mIsError = false;
        if(plays != null) {
            for (Play p : plays) {
            	if (p != null) {
	            	// The participant code is compared with the home team code case-insensitively
	            	// to choose the home or the away image.
	            	if (mHomeTeam.equalsIgnoreCase(p.getParticipantCode())) { 
	            		p.setImageUrl(mHomeTeamImage);
	            	} else {
	            		p.setImageUrl(mAwayTeamImage);
	            	}
	            	setTeamNameAbbreviationForPlay(p);
            	}
            	// Every entry, null ones too, is added; only non-null plays get an image URL and
            	// an abbreviation.
            	add(p);
            }
        }
        setNotifyOnChange(true);
        // An empty or null input leaves the adapter in error, so with the list active getCount is
        // 1 and an error row is shown.
        if(super.getCount() <= 0) {
            mIsError = true;
        } else {
            mIsError = false;
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
       return false;
    }

	public void setIsPregame(boolean isPregame) {
		mIsPregame = isPregame;
        notifyDataSetChanged();
	}
	
	public void setHomeTeamImageUrl(String imageUrl) {
		mHomeTeamImage = imageUrl;
	}
	
	public void setAwayTeamImageUrl(String imageUrl) {
		mAwayTeamImage = imageUrl;
	}
	
	public void setHomeTeam(String schoolCode) {
		mHomeTeam = schoolCode;
	}
	
	/**
	 * JSONObject.put with a null value removes the key, so a missing abbreviation later reads as
	 * an empty string through optString.
	 */
	public void setTeamNameAbreviations(String homeAbbreviation, String awayAbbreviation) {
		try {
			teamNameAbbreviations = new JSONObject();
			teamNameAbbreviations.put(TEAM_NAME_ABBREVIATION_HOME, homeAbbreviation);
			teamNameAbbreviations.put(TEAM_NAME_ABBREVIATION_AWAY, awayAbbreviation);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public JSONObject getTeamNameAbbreviations() {
		return teamNameAbbreviations;
	}
	
	public void setTeamNameAbbreviationForPlay(@NonNull Play p) {
		// Digits are stripped from the yard line to leave the side of the field, for example
		// "HOM25" gives "HOM"; a null or empty yard line leaves an empty side.
		String fieldSide = "";
    	if (!TextUtils.isEmpty(p.getFootballYardline())) {
    		fieldSide = p.getFootballYardline().replaceAll("\\d", "");
    	}
    	// True when the ball is on the side of the team that has possession.
    	boolean ownFieldSide = fieldSide.equalsIgnoreCase(p.getFootballPossession());
    	
		String abbrev;
    	// A home play on its own side gets the home abbreviation and otherwise the away one; an
    	// away play is the reverse, so the chosen name is always the side where the ball sits.
    	if (mHomeTeam.equalsIgnoreCase(p.getParticipantCode())) { 
			if (ownFieldSide) {
				abbrev = TEAM_NAME_ABBREVIATION_HOME;
			} else {
				abbrev = TEAM_NAME_ABBREVIATION_AWAY;
			}
    	} else {
    		if (ownFieldSide) {
				abbrev = TEAM_NAME_ABBREVIATION_AWAY;
			} else {
				abbrev = TEAM_NAME_ABBREVIATION_HOME;
			}
    	}
		// optString yields an empty string when the key is absent; setTeamNameAbreviations must
		// have run first or the object is null here.
		p.setTeamNameAbbreviation(getTeamNameAbbreviations().optString(abbrev));
	}

	public void setAlwaysShowTime(boolean mAlwaysShowTime) {
		this.mAlwaysShowTime = mAlwaysShowTime;
	}
}

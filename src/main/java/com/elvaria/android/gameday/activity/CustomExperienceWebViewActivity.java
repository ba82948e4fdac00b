package com.elvaria.android.gameday.activity;

import com.zenritor.android.activities.ExperienceWebViewActivity;

/**
 * Web screen of the experience sections: loads the URL_TO_LOAD extra under the ACTIVITY_TITLE
 * extra.
 */
public class CustomExperienceWebViewActivity extends ExperienceWebViewActivity {
}
